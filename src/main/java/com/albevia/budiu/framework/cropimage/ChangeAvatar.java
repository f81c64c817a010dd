/*
 * Full-screen black overlay that loads an image file, lets the user rotate and crop it, and saves
 * the crop to a given path. Call the constructor, then init with a layout holding the avatar ids,
 * then open, and close when done. open decodes the file through createBitmap, which shrinks it
 * near screen size and turns it upright, then hands it to a new CropImage. Button clicks go
 * through onClick to that CropImage. CropImage gets mHandler so it can show and hide the progress
 * bar.
 */
package com.albevia.budiu.framework.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.widget.CancelCallback;

import java.io.File;
import java.io.FileInputStream;

public class ChangeAvatar extends LinearLayout implements View.OnClickListener{

	private Context mContext = null;
	private CancelCallback mCancelCB = null;
	private CropImageView mImageView = null;
	private CropImage mCrop = null;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private String mPath = "";
	private String mSavePath;
	private ProgressBar mProgressBar = null;
	private static final String TAG = "ChangeAvatar";
	public static final int SHOW_PROGRESS = 2000;
	public static final int REMOVE_PROGRESS = 2001;
	/**
	 * Shows or hides the progress bar in response to CropImage's messages; mProgressBar is only
	 * created in init, so init must run first. REMOVE_PROGRESS also drops any pending
	 * SHOW_PROGRESS, so a delayed show cannot bring the bar back after the work ends.
	 */
	private Handler mHandler = new Handler(){	
		 @Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SHOW_PROGRESS:
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			case REMOVE_PROGRESS:
				mHandler.removeMessages(SHOW_PROGRESS);
				mProgressBar.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};
	public ChangeAvatar(Context context, CancelCallback cancel_cb) {
		super(context);
		mContext = context;
		mCancelCB = cancel_cb;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.parseColor("#000000"));
		// Consuming every touch keeps taps from falling through to views beneath this overlay.
		setOnTouchListener(new OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	private void initProgressbar(){
		mProgressBar = new ProgressBar(mContext);
		mProgressBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The inflated layout must contain the cancel, rotate, save, bottom and image ids, and
	 * avatar_image must be a CropImageView, or the lookups below fail.
	 */
	public void init(int layout_index){
		LayoutInflater mLayoutInflater=LayoutInflater.from(mContext);
		mLayoutInflater.inflate(layout_index, this, true);
		findViewById(R.id.avatar_cancel).setOnClickListener(this);
		findViewById(R.id.avatar_rotate_left).setOnClickListener(this);
		findViewById(R.id.avatar_rotate_right).setOnClickListener(this);
		findViewById(R.id.avatar_save).setOnClickListener(this);
		
		findViewById(R.id.avatar_cancel).setBackgroundResource(R.drawable.cancel);
	    findViewById(R.id.avatar_rotate_left).setBackgroundResource(R.drawable.rotate_left);
		findViewById(R.id.avatar_rotate_right).setBackgroundResource(R.drawable.rotate_right);
		findViewById(R.id.avatar_save).setBackgroundResource(R.drawable.save);
		findViewById(R.id.avatar_bottom).setBackgroundColor(Color.parseColor("#eceeee"));

		mImageView = (CropImageView)findViewById(R.id.avatar_image);
	
		initProgressbar();
	}
	
	@Override
	public void onClick(View view) {
		if(view == null){
			return;
		}
		int viewId = view.getId();
		// Until open has created a CropImage, and again after close, only cancel responds.
		if(mCrop == null && viewId != R.id.avatar_cancel){
			return;
		}
		if(viewId == R.id.avatar_cancel){
			if(mCancelCB != null){
				mCancelCB.cancel();
			}
		}else if(viewId == R.id.avatar_save){
			// Crops first, then writes the result to the save path given to open, and only then
			// reports ok.
			Bitmap sourceBitmap = mCrop.cropAndSave();
			mCrop.saveTo(sourceBitmap,mSavePath);
			if(mCancelCB != null){
				mCancelCB.ok();
			}
		}else if(viewId == R.id.avatar_rotate_left){
			mCrop.startRotate(-90);
		}else if(viewId == R.id.avatar_rotate_right){
			mCrop.startRotate(90);
		}
	}
	
	public void open(String path,String savetopath)
	{
		Log.d(TAG, "进入头像编辑视图");
		mPath = path;
		mSavePath = savetopath;
		// A null path or a failed decode only shows a toast and leaves mCrop as it was.
		if(mPath == null){
			Toast.makeText(mContext, "没有找到图片", Toast.LENGTH_SHORT).show();
		}else{
			Log.i(TAG, "得到的图片的路径是 = "+path);
			try{
				Bitmap bitmap =  createBitmap(mPath,mScreenWidth,mScreenHeight);
				if(bitmap != null){
					resetImageView(bitmap);
				}else{
					Toast.makeText(mContext, "没有找到图片", Toast.LENGTH_SHORT).show();
				}

			}catch(Exception e){
				Toast.makeText(mContext, "没有找到图片", Toast.LENGTH_SHORT).show();
				return;
			}			
		}
	}
	
	public void close(){
		Log.d(TAG, "离开头像编辑视图");
		// Needs init to have run, since mImageView comes from the inflated layout; nulling mCrop
		// afterwards turns off the rotate and save buttons.
		mImageView.clear();
		mImageView.setImageBitmap(null);
		
		if(mCrop != null){
			mCrop.release();
			mCrop = null;
		}
	}

	private void resetImageView(Bitmap b)
	{
		mImageView.clear();
		mImageView.setImageBitmap(b);
		mImageView.setImageBitmapResetBase(b, true);
		
		mCrop = new CropImage(mContext,mImageView,mHandler);
		mCrop.crop(b);
		 
	}
	
	/**
	 * Returns null on any exception or out-of-memory error, which open turns into a toast.
	 */
	private Bitmap createBitmap(String path,int w,int h){  
		try{
	        
	        //获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转
	        int degree = ImageUtils.readPictureDegree(path);
	        
	    	BitmapFactory.Options opts=new BitmapFactory.Options();//创建Options对象
	        opts.inJustDecodeBounds = true;//只去图片的宽高等信息
	        //返回bitmap为空
	        BitmapFactory.decodeStream(new FileInputStream(new File(path)),null,opts); 
	       
	        
	        int w0 = opts.outWidth;
	        int h0 = opts.outHeight;
	        
	        // Any angle other than 0 or 180 is treated as a quarter turn, so width and height swap
	        // to measure the upright image.
	        if(degree != 0 && degree != 180)
	        {
	        	h0 = opts.outWidth;
		        w0 = opts.outHeight;
	        }
	        
	        int nWidth = w0;//原始bitmap尺寸
	        int nHeight = h0;
	        double radio = 0;//伸缩比例
	        // If either side is smaller than the screen, radio stays 0 and the sample size below
	        // becomes 1, so the full image is decoded.
	        if(nWidth < w || nHeight < h){
	        	
	        }else if(nWidth > nHeight ){
	        	radio = nWidth/(w*1.0);
	        	nWidth = w;
	        	nHeight = (int)(nHeight/radio);
	        }else{
	        	radio = nHeight/(h*1.0);
	        	nHeight = h;
	        	nWidth = (int)(nWidth/radio);
	        }

	        opts = new BitmapFactory.Options();//创建Options对象
	        // Truncating and adding 1 gives at least 1 and never less than the ratio; 3.70 becomes
	        // 4, so that image decodes at about 1000x750.
	        opts.inSampleSize = (int)radio+1;
	        opts.inJustDecodeBounds = false;//不是只求宽高，要创建bitmap
	        // RGB_565 uses two bytes per pixel and drops alpha, halving memory compared with
	        // ARGB_8888.
	        opts.inPreferredConfig = Bitmap.Config.RGB_565;
	        opts.outHeight = nHeight;
	        opts.outWidth = nWidth;  
	     
	        
	        if(degree != 0 && degree != 180)
	        {
	        	opts.outHeight = nWidth;
		        opts.outWidth = nHeight;
	        }
	        
	        // Opens a fresh stream because the bounds pass above already read the first one.
	        Bitmap cbitmap = BitmapFactory.decodeStream(new FileInputStream(new File(path)),null,opts); 
	        
	        // Turns the decoded bitmap by the angle read earlier so it shows upright.
	        Bitmap resultBitmap = ImageUtils.rotaingImageView(degree,cbitmap);

			return resultBitmap;	
		}catch(Exception e){
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}

		return null; 
		
    } 	
	
	
	

}
