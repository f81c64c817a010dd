/*
 * Runnable that tries to draw its image from memory through the listener. If that fails, it looks
 * up the URL and path through the inherited BCA and pushes the status to 4 and then to 1. Both the
 * listener and BCA must be set, or run does nothing.
 */
package com.albevia.budiu.framework.bcache;

import android.graphics.BitmapFactory;

import com.albevia.budiu.framework.utils.MD5Utils;

public class BTaskCacheable extends BCacheable implements Runnable {

	BCacheImageView imageview = null;
	private String url = null;
	private String path = null;
	
	private BStatusListener SL = null;
	BitmapFactory.Options decodeOpts = null;
	
	public BTaskCacheable(BCacheImageView iv,
			int type,int id,BitmapFactory.Options opts,BStatusListener SL) {
		super(type,id);
		this.imageview = iv;
		this.SL = SL;
		this.decodeOpts = opts;
	}

	public BStatusListener getSL() {
		return SL;
	}

	public void setSL(BStatusListener sL) {
		SL = sL;
	}
	
	@Override
	public void run() {
		if(SL != null && BCA!= null)
		{
			if(imageview != null){
				boolean bb = SL.setDrawableToViewFromMem(imageview,type,id,curMode,decodeOpts,BCA);
				if(!bb){
					url = BCA.getUrl(type,id);
					if(url != null){
						path = BCA.getPath(type,id);
						int nstatus = SL.getStatus(url);
						// The status changes only when it is not already 4, 1 or 7. After 4 is
						// set, it is read again, and 1 is skipped if the listener now reports 7 or
						// 6.
						if(nstatus != 4 && nstatus != 1 && nstatus != 7){
							SL.statusChanged(url,path,type,id,4);
							nstatus = SL.getStatus(url);
							if(nstatus != 7 && nstatus != 6){
								SL.statusChanged(url,path,type,id,1);
							}
						}
					}
				}
			}
			
		}
	}
	/**
	 * Returns true only when MD5 is not null and equals the MD5Utils digest of data.
	 */
	private boolean checkMD5(byte[] data,String MD5)
	{
		boolean bb = false;
		if (MD5 != null)
		{
			String dataMD5 = MD5Utils.getMD5(data);
			if (dataMD5.equals(MD5))
			{
				bb = true;
			}
		}
		return bb;
	}
}
