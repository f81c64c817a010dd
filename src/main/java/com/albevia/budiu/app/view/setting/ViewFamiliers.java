/*
 * Sets up a vertical screen with the app background colour and does nothing more: its lifecycle,
 * skin, request and click-callback hooks all have empty bodies.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.MonkeyClick;

public class ViewFamiliers extends LVCBase implements View.OnClickListener, CallBackClickHandler
{
    public ViewFamiliers(Context context)
    {
        super(context);
        
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.color_bg);
    }
    
    @Override
    public void init()
    {
        super.init();        
        // changeSkin runs once after the base init and again on each onSkinChange; its body is
        // empty.
        changeSkin();
    }
    
    @Override
    public void onCome()
    {
       
    }
    
    @Override
    public void onLeave()
    {
    }
    
    @Override
    public void viewHandle(Request data)
    {
        
    }
    
    @Override
    public void netHandle(Request data)
    {
        
    }
    
    @Override
    public void onSkinChange()
    {
        changeSkin();
    }
    
    public void changeSkin()
    {
       
    }
    
    @Override
    public void onClick(View v)
    {
        // Would pass a click to MonkeyClick with this view as the callback handler, but
        // onClickMonkey below ignores it.
        MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
    }
    
    @Override
    public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent,
            View v, int position)
    {
    }
    
}
