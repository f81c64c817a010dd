/*
 * Holds one user-to-wristband binding record with the baby profile, role, status and timestamps,
 * all kept as strings.
 */
package com.albevia.budiu.app.bean;

public class User {
	// id
	public String id;
	// 用户unique_id
	public String uid;
	// 该手环的mac
	public String mac;
	// 手环上绑定的宝宝昵称
	public String baby_nickname;
	// 手环上绑定的宝宝头像
	public String baby_icon;
	// 手环上绑定的宝宝性别
	public String baby_gender;
	// 手环上绑定的宝宝年龄
	public String baby_age;
	// 绑定手环的角色:1.创建者，2.管理员，3.成员
	public String role;
	// 该手环绑定的手机号
	public String phone;
	// 状态,0:创建未发MET,1:绑定手环
	public String status;
	// 绑定时间
	public String create_time;
	// 最近更新时间
	public String update_time;
	// 备用头像
	public String hicon;

	/**
	 * Dumps every field on one line, with the phone value labelled bluetooth_phone rather than
	 * phone.
	 */
	@Override
	public String toString() {
		return "{id=" + id + ";uid=" + uid + ";mac=" + mac + ";baby_nickname="
				+ baby_nickname + ";baby_icon=" + baby_icon + ";baby_gender="
				+ baby_gender + ";baby_age=" + baby_age + ";role=" + role
				+ ";bluetooth_phone=" + phone + ";status=" + status
				+ ";create_time=" + create_time + ";update_time="
				+ update_time + ";hicon=" + hicon + "}";
	}
}
