/*
 * Tracks one chip activation for a uid and mac pair. startActivate sends the activation request
 * and marks it in progress, and getActivateStatus sends a status query and counts it.
 * handleResponse sorts each status reply into int codes: 0 success, 1 waiting, 2 failed, 3
 * cancelled.
 */
package com.albevia.budiu.app.view.safe;

import com.albevia.budiu.app.net.NetAPI;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ChipActivateUtil {

	public static final String TAG = ChipActivateUtil.class.getSimpleName();
	
	private final static int ACTIVATE_SUCCESS = 0x00;
	private final static int ACTIVATE_WAITING = 0x01;
	private final static int ACTIVATE_FAILED = 0x02;
	private final static int ACTIVATE_CANCLE = 0x03;
	
	private final static int MAX_TRY_NUM = 15;
	
	private int mComponentID;

	private String mCurUid;
	private String mCurMac;
	private boolean isActivating;
	private int mTryCount;
	
	public ChipActivateUtil(int component_id, String uid, String mac){
		
		this.mComponentID = component_id;
		this.mCurUid = uid;
		this.mCurMac = mac;
		
		mTryCount = 0;
	}
	
	public String getUid(){
		return mCurUid;
	}
	
	public String getMac(){
		return mCurMac;
	}
	
	public boolean isActivating(){
		return isActivating;
	}
	
	public void startActivate(){

		isActivating = true;
		
		NetAPI.requestActivateChip(mComponentID, mCurUid, mCurMac);
	}
	
	public void cancelActivate(){

		isActivating = false;
	}
	
	public void getActivateStatus(){
		
		mTryCount++;
		
		NetAPI.requestGetActivateStatus(mComponentID, mCurUid, mCurMac, "0");
	}

	/**
	 * Order sets precedence. Any need_activate other than "1" means success, even after
	 * cancelActivate. Otherwise a cancel wins over the retry limit. For example, after 15 queries
	 * that still read "1" while activating, the result is failed.
	 */
	public int handleResponse(String data){
		
		JsonParser parser = new JsonParser();
		JsonObject obj = (JsonObject) parser.parse(data);
		
		if(obj != null){
			String status = obj.get("data").getAsJsonObject().get("need_activate").getAsString();
			if(!"1".equals(status)){
				return ACTIVATE_SUCCESS;
			}
		}

		if(!isActivating){
			return ACTIVATE_CANCLE;
		}
		
		if(mTryCount >= MAX_TRY_NUM){
			return ACTIVATE_FAILED;
		}
		
		return ACTIVATE_WAITING;
	}
}
