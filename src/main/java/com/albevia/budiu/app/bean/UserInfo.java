/*
 * Holds a user's profile together with the babies bound to them. copy makes a deep copy of the
 * list, and delete makes the same copy minus one baby.
 */
package com.albevia.budiu.app.bean;

public class UserInfo {
	public BabyInfo[] babylist;
	public String bluetooth;
	public String uid;
	public String hicon;
	public String photourl;
	public String nickname;

	/**
	 * 复制对象
	 * 
	 * @param userInfo
	 */
	public void copy(UserInfo userInfo) {
		// Each BabyInfo goes into a new object, so edits to the copy's babies don't reach this
		// list; a null or empty list becomes null in the target.
		if(babylist!=null&&babylist.length>0){
			// 对象赋值
			userInfo.babylist = new BabyInfo[babylist.length];
			for (int i = 0; i < babylist.length; i++) {
				userInfo.babylist[i] = new BabyInfo();
				babylist[i].copy(userInfo.babylist[i]);
			}
		}
		else{
			userInfo.babylist=null;
		}
		userInfo.bluetooth = bluetooth;
		userInfo.uid = uid;
		userInfo.hicon = hicon;
		userInfo.photourl = photourl;
		userInfo.nickname = nickname;
	}

	/**
	 * 复制对象,并去掉第del个宝宝
	 * 
	 * @param userInfo
	 * @param del
	 */
	public void delete(UserInfo userInfo,int del) {
		// Entries before del keep their index, and later ones shift down by one: three babies with
		// del=1 give [0,2]. A del at or past the last index drops the last baby, and a list of one
		// or none yields null.
		if(babylist!=null&&babylist.length>1){
			userInfo.babylist = new BabyInfo[babylist.length-1];
			for (int i = 0; i < babylist.length-1; i++) {
				if(i<del){
					userInfo.babylist[i] = new BabyInfo();
					babylist[i].copy(userInfo.babylist[i]);
				}
				else{
					userInfo.babylist[i] = new BabyInfo();
					babylist[i+1].copy(userInfo.babylist[i]);
				}
			}
		}
		else{
			userInfo.babylist=null;
		}
		userInfo.bluetooth = bluetooth;
		userInfo.uid = uid;
		userInfo.hicon = hicon;
		userInfo.photourl = photourl;
		userInfo.nickname = nickname;
	}


}
