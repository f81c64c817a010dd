/*
 * Formats chart values as whole numbers with thousands grouping.
 */
package com.albevia.budiu.app.view.health;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class MyValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;

    public MyValueFormatter(){

        // With no fraction digits, values round half to even, so 2.5 gives "2". In an English
        // locale, 1234567.8 gives "1,234,568".
        mFormat = new DecimalFormat("###,###,###,##0");
    }


    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value);
    }
}
