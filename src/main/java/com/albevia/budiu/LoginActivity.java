/*
 * Hosts the login flow. The activity installs its view container and starts a LoginView that shows
 * R.id.view_login, then forwards activity results to its views as Requests through updateView. If
 * the application reports it is not initialized, onCreate sends the user to EntryActivity and
 * finishes without building any UI. startActivityForResult rebuilds the outgoing intent for
 * request codes 101 and 102 and records the caller's from_view id in mFromView, which
 * onActivityResult later uses as the target for the result. The run scene and the current activity
 * are shared through the AppData and AppContext singletons.
 */
package com.albevia.budiu;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.view.AppView;
import com.albevia.budiu.framework.view.AppViewActivity;
import com.squareup.leakcanary.RefWatcher;

import java.util.List;

public class LoginActivity extends AppViewActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    
    /**
     * View id that started the last 101 or 102 request, set in startActivityForResult; -1 means
     * none, and onActivityResult then drops results for those codes.
     */
    private int mFromView = -1;
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	Log.i(TAG, "onWindowFocusChanged");
    	// Measures only while the stored height is still 0 and the window has focus; frame.top,
    	// the offset below the status bar, is stored so later focus changes skip the measurement.
    	if (Constants.getInt("statusbarheight") == 0 && hasFocus) {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            Constants.putInt("statusbarheight", frame.top);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Replaces the stored intent so later getIntent calls see this one rather than the intent
    	// that first created the activity.
    	setIntent(intent);
    	Log.i(TAG, "onNewIntent");
    	AppData.getInstance().putString("app_run_scene", "app_scene_login");
    }
    
    /**
     * Returns true after redirecting to EntryActivity and finishing this activity when the
     * application object reports it is not initialized; callers must then skip building their UI.
     */
    private boolean restart() {
        boolean restart = false;
        if (!((BudiuApplication)AppContext.getInstance().getContext()).isInited()) {
            Log.i(TAG, "restart");
            restart = true;
            Intent intent = new Intent(this, EntryActivity.class);
            startActivity(intent);
            finish();
        }
        return restart;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The identity is set before super.onCreate and is later the key under which this activity
		// is registered as, and removed as, a UI observable.
		setIdentity(R.id.activity_login);
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		RefWatcher refWatcher = BudiuApplication.getRefWatcher(this);
		refWatcher.watch(this);
		
		AppData.getInstance().putString("app_run_scene", "app_scene_login");
		AppContext.getInstance().setCurAct(this);
		// Only when no restart occurred is the layout inflated, the activity registered under its
		// identity, and the first LoginView started with view_id_key R.id.view_login, which
		// LoginView reads in onAttach to pick its sub view.
		if (!restart()) {
			setContentView(R.layout.activity_login);
			ComponentControler.getInstance().addUIObservable(getIdentity(), this);
			getAppViewManager().install(R.id.container, true); //必须在setContentView后
			Request rqt = new Request(LoginView.class);
			rqt.putExtra("view_id_key", R.id.view_login);
			getAppViewManager().startView(rqt);
		}
    }
	
	@Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

	@Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        AppContext.getInstance().setCurAct(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // The shared current-activity slot is set in onCreate and onResume and cleared here, so it
        // points at this activity only while it is in the foreground.
        AppContext.getInstance().setCurAct(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.i(TAG, "onDestroy");
    	setContentView(R.layout.activity_null);
    	ComponentControler.getInstance().delUIObservable(getIdentity());
    	
		// After clearViews, any AppView still in the manager's list is taken from the front one at
		// a time and given onUserLeave, then onDetach, until the list is empty.
		getAppViewManager().clearViews(null);
		List<AppView> view = getAppViewManager().getViews();
		if (view != null) {
	        while (view.size() > 0) {
	            AppView appView = view.remove(0);
	            if (appView != null) {
	                appView.onUserLeave();
	                appView.onDetach();
	            }
	        }
	    }
    	
    	// Clears the shared slot only if it still points here, so a newer activity that already
    	// registered itself is not overwritten.
    	if (AppContext.getInstance().getCurAct() == this) {
    		AppContext.getInstance().setCurAct(null);
    	}
    }

	@Override
	public void onFinish() {	
		// Finishing the flow sends the whole task to the background instead of destroying this
		// activity.
		moveTaskToBack(true);
	}

    @Override
    public void viewHandle(Request rqt) {
    }
    
    @Override
    public void netHandle(Request rqt) {
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 results carry a zxing_scan_result_type. Each handled type builds a
        // scan_data bundle with view_action_type, view_action_result and the view_action_login
        // flag. It wraps that bundle as the view_action_result of a Request whose own
        // view_action_type is 2 and delivers it to R.id.view_bind_device. Unknown types, a non-OK
        // result or null data do nothing.
        if (requestCode == 1000) {
        	if (resultCode == RESULT_OK) {
        		if (data != null) {
	        		int result_type = data.getIntExtra("zxing_scan_result_type", -1);
	        		Request rqt = new Request();
	        		Bundle scan_data = new Bundle();
	        		switch (result_type) {
	        		case 0: {
	        			// Type 0 also passes the scanned text as user_baby_mac and names
	        			// R.id.view_baby_info as the result view.
	        			scan_data.putString("user_baby_mac", data.getStringExtra("zxing_scan_result_data"));
	        			scan_data.putInt("view_action_type", 0);
	        			scan_data.putInt("view_action_result", R.id.view_baby_info);
	        			scan_data.putString("view_action_mflag", "view_action_login");
	        			rqt.putExtra("view_action_type", 2);
	        			rqt.putExtra("view_action_result", scan_data);
	    		    	updateView(R.id.view_bind_device, rqt);
	        		}
	        			break;
	        		case 1: {
	        			scan_data.putInt("view_action_type", 0);
	        			scan_data.putInt("view_action_result", R.id.view_bind_hand);
	        			scan_data.putString("view_action_mflag", "view_action_login");
	        			rqt.putExtra("view_action_type", 2);
	        			rqt.putExtra("view_action_result", scan_data);
	    		    	updateView(R.id.view_bind_device, rqt);
	        			}
	        			break;
	        		case 2: {
	        			// Type 2 uses action 13 with view_bind_device itself as the result, where
	        			// types 0 and 1 use action 0.
	        			scan_data.putInt("view_action_type", 13);
	        			scan_data.putInt("view_action_result", R.id.view_bind_device);
	        			scan_data.putString("view_action_mflag", "view_action_login");
	        			rqt.putExtra("view_action_type", 2);
	        			rqt.putExtra("view_action_result", scan_data);
	    		    	updateView(R.id.view_bind_device, rqt);
	        			}
	        			break;
	        		}
        		}
        	}
        } else {
        	// Results for 101 and 102 are delivered only when startActivityForResult recorded a
        	// source view.
        	if (mFromView != -1) {
	            if (requestCode == 101) {
	            	if (resultCode == RESULT_OK) {
	            		if (data != null) {
		                	 Uri uri = data.getData();
		                	 String path = "";
		                	 // A URI with an authority is queried for its MediaStore DATA column
		                	 // to get a file path; a URI without one is used directly through
		                	 // getPath.
		                	 if (!TextUtils.isEmpty(uri.getAuthority())) {
		                         Cursor cursor = getContentResolver().query(uri, 
		                                           new String[] { MediaStore.Images.Media.DATA }, 
		                                           null, null, null);
		                         if (cursor == null) {
	                		          Toast.makeText(this, R.string.getpicture_fail, Toast.LENGTH_LONG).show();
	                		          return;
	                	         }
		                         int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		                         // An empty cursor or a missing DATA column closes the cursor,
		                         // shows getpicture_fail and delivers nothing.
		                         if (!cursor.moveToFirst() || columnIndex == -1) {
		                              cursor.close();
		                              Toast.makeText(this, R.string.getpicture_fail, Toast.LENGTH_LONG).show();
		                              return;
		                         }
		                         path = cursor.getString(columnIndex);
		                         cursor.close();
		                         Log.i(TAG, "path=" + path);
		                	 } else {
		                		 Log.i(TAG, "path=" + uri.getPath());
		                		 path = uri.getPath();
		                	 }
		                 
		                	 Request rqt = new Request();
		                	 Bundle img_data = new Bundle();
		                	 // The source view receives action 101 with the resolved path as its
		                	 // result, wrapped in an outer action type 2.
		                	 img_data.putInt("view_action_type", 101);
		                	 img_data.putString("view_action_result", path);
		                	 rqt.putExtra("view_action_type", 2);
		                	 rqt.putExtra("view_action_result", img_data);
		                	 updateView(mFromView, rqt);
	            		}
	                }
	            } else if (requestCode == 102) {
	            	if (resultCode == RESULT_OK) {
	            		// Request 102 carries nothing from the returned intent; the output
	            		// location is the EXTRA_OUTPUT that startActivityForResult copied from the
	            		// caller's intent.
	            		Request rqt = new Request();
		               	 Bundle img_data = new Bundle();
		               	 img_data.putInt("view_action_type", 102);
		               	 rqt.putExtra("view_action_type", 2);
		               	 rqt.putExtra("view_action_result", img_data);
		               	 updateView(mFromView, rqt);
	            	}
	            }
        	}
        }
    }
    
    @Override
	public void startActivityForResult(Intent intent_w, int requestCode) {
		// For 101 and 102 a fresh intent copies only the listed fields, so from_view stays here as
		// mFromView and is not passed to the launched activity; every other request code is
		// launched unchanged.
		Intent intent = new Intent();
    	if (requestCode == 101) {
        	intent.setAction(intent_w.getAction());
        	intent.setType(intent_w.getType());
        	mFromView = intent_w.getIntExtra("from_view", -1);
        } else if (requestCode == 102) {
        	intent.setAction(intent_w.getAction());
        	// Example: a caller intent with from_view 5 and request 102 forwards EXTRA_OUTPUT and
        	// orientation (default 0) and sets mFromView to 5.
        	intent.putExtra(MediaStore.EXTRA_OUTPUT, (Parcelable)intent_w.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        	intent.putExtra("orientation", intent_w.getIntExtra("orientation", 0));
        	mFromView = intent_w.getIntExtra("from_view", -1);
        } else if (requestCode == 1000) {
        	intent = intent_w;
        } else {
        	intent = intent_w;
        }
    	
		super.startActivityForResult(intent, requestCode);
	}
}
