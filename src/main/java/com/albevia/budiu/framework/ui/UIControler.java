/*
 * Builds the app's top-level views from a config table and answers lookups by id. init stores the
 * table, then constructs each row's class through its Context constructor, sets its identity,
 * either inflates its layout or calls init, and tags it with the class's simple name. Other
 * classes find views by id here, and onSkinChange is passed to every built view.
 */
package com.albevia.budiu.framework.ui;

import android.content.Context;

import com.albevia.budiu.UnCeHandler;
import com.albevia.budiu.framework.log.Log;

import java.lang.reflect.Constructor;

public class UIControler {
	
	public static final String TAG = UIControler.class.getSimpleName();
	/**
	 * Empty until init, so lookups made before then return null.
	 */
	public Object[][] vcs = new Object[][]{};
	
	private UIControler() {
	    
	}
	
	public static UIControler getInstance() {
	    	
		return SingletonContainer.instance;
	}
	
    private static class SingletonContainer {
        private static UIControler instance = new UIControler();
    }
	
	public void init(Context context, Object[][] view_configs) {

		// The caller's array is kept, not copied, and initView writes the built instances into
		// column 2 of its rows.
		vcs = view_configs;
		initView(context);
	}
	
	
	/**
	 * Linear scan on column 0. The first matching row wins, and a row whose construction failed
	 * yields null.
	 */
	public ViewInterface getViewByID(int id){
		
		ViewInterface vi = null;
		int Rid;
		for (int i = 0; i < vcs.length; i++) {
			Rid = (Integer) vcs[i][0];
			if (id == Rid) {
				vi = (ViewInterface)vcs[i][2];
				break;
			}
		}

		return vi;
	}
	
	public void onSkinChange(){
		
		for (int i = 0; i < vcs.length; i++) {
			ViewInterface vb = (ViewInterface)vcs[i][2];
			if(vb != null){
				vb.onSkinChange();
			}
		}
	}
	
	// Each config row: {id, view class, instance (filled here), layout resource or null}
	@SuppressWarnings("unchecked")
	void initView(Context context){
		
		Class<? extends ViewInterface> clazz;
		Constructor<? extends ViewInterface> con;
		ViewInterface vb = null;
		for (int i = 0; i < vcs.length; i++) {
            Thread.setDefaultUncaughtExceptionHandler(UnCeHandler.getInstance()); 
			clazz = (Class<? extends ViewInterface>) vcs[i][1];
			try {
				Log.v(TAG, "constructor " + ((Class<? extends ViewInterface>)vcs[i][1]).getSimpleName());
				// A class without a public (Context) constructor, or one whose constructor throws,
				// is logged and leaves column 2 unchanged, so the step below skips that row.
				con = clazz.getConstructor(Context.class);
				vcs[i][2] = con.newInstance(context);
			} catch (Exception e) {
			    
		        e.printStackTrace();
	            Log.e(TAG, " constructor failed! ", e);
			}
	        
	        try {
	            vb = (ViewInterface) vcs[i][2];
	            if (vb != null) {
	            	Log.v(TAG, "init " + ((Class<? extends ViewInterface>)vcs[i][1]).getSimpleName());
	            	vb.setIdentity((Integer) vcs[i][0]);
	                // A non-null resource goes through inflate, which itself ends in init. A null
	                // resource calls init directly.
	                if((Integer) vcs[i][3] != null){
	                	vb.inflate(context, (Integer) vcs[i][3]);
	                }else{
	                	vb.init();
	                }
	            	// The tag is set only after inflate or init, so getTAG returns null while init
	            	// runs.
	            	vb.setTAG(clazz.getSimpleName());
	            } else {
	            	
	            	Log.i(TAG, clazz.getSimpleName() + " init failed!!!");
	            }
	            
            } catch (Exception e) {
    		    
    	        e.printStackTrace();
                Log.e(TAG, clazz.getSimpleName() + " init failed! ", e);
    		}
		}
	}
}
