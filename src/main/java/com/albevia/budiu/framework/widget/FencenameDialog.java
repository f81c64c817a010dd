/*
 * Opens an input dialog for a fence name as soon as it is constructed, with a text field and six
 * preset buttons that each fill the field with a fixed string resource. The caller wires the OK
 * row through setPositiveButton, reads the entry with getString and closes the dialog with
 * dismiss. showKeyboard focuses the field and asks the input method to show the soft keyboard for
 * it.
 */
package com.albevia.budiu.framework.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.utils.EditUtil;

public class FencenameDialog implements View.OnClickListener{
	EditText edt_fencename;
	Button bt_youeryuan,bt_fudaoban,bt_xingquban,bt_nainai,bt_waipo,bt_gongyuan;
	RelativeLayout ok_ly;
	AlertDialog alertdialog;
	Context context;
	
	public FencenameDialog(Context mcontext){
		context=mcontext;
		alertdialog=new AlertDialog.Builder(context).create();
		// A placeholder EditText is set as the view before show() so the dialog window accepts
		// soft-keyboard input; setContentView then replaces it with the real layout.
		alertdialog.setView(new EditText(context));
		alertdialog.show();
		Window window=alertdialog.getWindow();
		window.setContentView(R.layout.edit_fence_dialog);
		edt_fencename=(EditText) window.findViewById(R.id.edt_fence_name);
		EditUtil.fixEditTextBug(edt_fencename);
		bt_youeryuan=(Button) window.findViewById(R.id.btn_fence_name1);
		bt_fudaoban=(Button) window.findViewById(R.id.btn_fence_name2);
		bt_xingquban=(Button) window.findViewById(R.id.btn_fence_name3);
		bt_nainai=(Button) window.findViewById(R.id.btn_fence_name4);
		bt_waipo=(Button) window.findViewById(R.id.btn_fence_name5);
		bt_gongyuan=(Button) window.findViewById(R.id.btn_fence_name6);
		ok_ly=(RelativeLayout) window.findViewById(R.id.re_ok_bt);
		
		bt_youeryuan.setOnClickListener(this);
		bt_fudaoban.setOnClickListener(this);
		bt_xingquban.setOnClickListener(this);
		bt_nainai.setOnClickListener(this);
		bt_waipo.setOnClickListener(this);
		bt_gongyuan.setOnClickListener(this);
	}

	/**
	 * text is not used, and only the listener is attached to the OK row; nothing here closes the
	 * dialog, so the listener has to call dismiss() itself.
	 */
	public void setPositiveButton(String text,View.OnClickListener listener)
	{//设置确定按钮事件
		
		ok_ly.setOnClickListener(listener);	
	}
	
	public void dismiss()
	{//设置对话框隐藏事件
		alertdialog.dismiss();
	}
	
	public String getString(){
		// Returns the field's current text, which is an empty string when nothing has been typed
		// or chosen.
		String editstring=null;
		if(edt_fencename.getText().toString()!=null){
			editstring=edt_fencename.getText().toString();
		}
		return editstring;
	}
	//软键盘弹出
    public void showKeyboard() {
        if (edt_fencename != null) {  
        	edt_fencename.setFocusable(true);
        	edt_fencename.setFocusableInTouchMode(true); 
        	edt_fencename.requestFocus();  
        	InputMethodManager inputManager =  
                    (InputMethodManager)edt_fencename.getContext(). getSystemService(Context.INPUT_METHOD_SERVICE);  
  
            inputManager.showSoftInput(edt_fencename, 0);  
        	
        }  
    }

	@Override
	public void onClick(View view) {
		// Ids not listed change nothing; a preset replaces any typed text instead of appending to
		// it.
		switch (view.getId()){
		case R.id.btn_fence_name1:
			edt_fencename.setText(R.string.fence_youeryuan);
			break;
		case R.id.btn_fence_name2:
			edt_fencename.setText(R.string.fence_fudaoban);
			break;
		case R.id.btn_fence_name3:
			edt_fencename.setText(R.string.fence_xingquban);
			break;
		case R.id.btn_fence_name4:
			edt_fencename.setText(R.string.fence_nainaijia);
			break;
		case R.id.btn_fence_name5:
			edt_fencename.setText(R.string.fence_waipojia);
			break;
		case R.id.btn_fence_name6:
			edt_fencename.setText(R.string.fence_gongyuan);
			break;
		}
	}
}
