/*
 * Static helpers for EditText fields. One call styles the hint, shows the cursor and installs a
 * character filter. Another hides the soft keyboard, and a text watcher rewrites typed text and
 * cuts it to a maximum length with a toast. fixEditTextBug ends by calling setInputFilter, so one
 * call applies both. The length watcher shows its toast through the DialogUtils instance passed
 * in.
 */
package com.albevia.budiu.framework.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.albevia.budiu.R;

public class EditUtil {

	public static void fixEditTextBug(EditText edt) {
		if (edt != null) {
			// Long-click is turned off only for the listed device codes; an empty DEVICE string
			// skips the check.
			if (!TextUtils.isEmpty(android.os.Build.DEVICE)) {
				if ("M9".equalsIgnoreCase(android.os.Build.DEVICE) || "MX".equalsIgnoreCase(android.os.Build.DEVICE) 
						|| "mx2".equalsIgnoreCase(android.os.Build.DEVICE) || "mx4pro".equalsIgnoreCase(android.os.Build.DEVICE)) {
					edt.setLongClickable(false);
				}
			}

			if (edt.getHint() != null) {
				// The whole hint gets a 14sp span, so its size stays fixed whatever the field's
				// text size is.
				SpannableString ss = new SpannableString(edt.getHint());//定义hint的值  
				AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14,true);//设置字体大小 true表示单位是sp  
				ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				edt.setHint(new SpannableString(ss));
			}
			edt.setCursorVisible(true);
			edt.setHintTextColor(Color.GRAY);
			setInputFilter(edt);
		}
	}

	public static void hideInputMethod(Context cnt, EditText edt) {
		if (edt != null) {
			try {
				// Any failure here, such as a null context, is caught and only printed.
				InputMethodManager imm = (InputMethodManager) cnt
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setInputFilter(EditText edt) {
		if (edt != null) {
			// setFilters replaces the whole filter array, so a maxLength filter set earlier on the
			// field is dropped.
			edt.setFilters(new InputFilter[] { new InputFilter() {

				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					// Kept characters are collected here; returning this buffer, even when nothing
					// was removed, makes the edit use it.
					StringBuffer buffer = new StringBuffer();
					char emoji;
					for (int i = start; i < end; i++) {
						emoji = source.charAt(i);
						// 0xD83C and 0xD83D are high surrogates; skipping i drops the low
						// surrogate that follows, so a two-unit emoji goes whole. The other values
						// are single-unit symbols, so only they are skipped.
						if (emoji == 0xD83C || emoji == 0xD83D || emoji == 0x274C
								|| emoji == 0x2615 || emoji == 0x26BD
								|| emoji == 0x2753 || emoji == 0x2728
								|| emoji == 0x2B50 || emoji == 0x26A1
								|| emoji == 0x2601||emoji == 0x2B55
								||emoji == 0x26C4) {
							if (emoji == 0xD83C || emoji == 0xD83D) i++;
						} else
							buffer.append(emoji);
					}

					if (source instanceof Spanned && buffer.length() == end - start) {
						SpannableString string = new SpannableString(buffer);
						// Spans are copied by their source offsets, which match only when no
						// characters were removed.
						TextUtils.copySpansFrom((Spanned) source, start, end,
								null, string, 0);
						return string;
					} else {
						return buffer;
					}
				}
			} });
		}
	}
	
	/**
	 * Passes each change through StringFilteUtil.stringFilter and trims text longer than
	 * mMaxLenth. For example, with a limit of 10, pasting to 13 characters shows a toast and
	 * deletes positions 10 to 13.
	 */
	public static void showInputLenthMethop(final EditText edt,final DialogUtils mdialog,final int mMaxLenth){
		edt.addTextChangedListener(new TextWatcher() {
			int mCount;
			int mEnd;

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mCount = before + count;
				String editable = edt.getText().toString();
				String str = StringFilteUtil.stringFilter(editable);
				if (!editable.equals(str)) {
					// setText re-enters this watcher with the filtered text.
					edt.setText(str);
				}
				edt.setSelection(edt.length());
				// mCount ends as the current length, overriding the before + count sum, and
				// afterTextChanged compares it with the limit.
				mCount = edt.length();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (mCount > mMaxLenth) {
					mEnd = edt.getSelectionEnd();
					mdialog.showToast(R.string.input_lenth);
					// The caret was moved to the end, so mEnd is the length and everything past
					// mMaxLenth is removed.
					s.delete(mMaxLenth, mEnd);
					edt.setText(s.toString());
				}
			}
		});
	}

}
