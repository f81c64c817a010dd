/*
 * Carries the profile and live device state of one bound baby as public string fields, all kept as
 * text even where they hold numbers or codes. copy fills another instance field by field, and
 * toString renders a single-line form for logging.
 */
package com.albevia.budiu.app.bean;

public class BabyInfo {
	// 唯一标识
	public String uid;
	// 宝宝手环mac
	public String mac;
	// 宝宝名字
	public String baby_nickname;
	// 宝宝头像图片URL,未绑定为空,暂用URL的UTF-8编码
	public String baby_icon;
	// 宝宝性别,0:男,1:女,2:保密
	public String baby_gender;
	// 宝宝年龄, 绑定宝宝,　默认为0，未绑定为空
	public String baby_age;
	// 宝宝生日,未绑定为空
	public String baby_birthday;
	// 宝宝身高,单位cm,未绑定为空
	public String baby_height;
	// 宝宝体重,单位Kg,预留字段,未绑定为空
	public String baby_weight;
	// 宝宝绑定时间,时间戳,够买米表的时间,未绑定为空
	public String bind_time;
	// 宝宝绑定角色 :0:游客,1:创建者,2:管理员,6:普通成员
	public String role;
	// 蓝牙设备心跳回来的手机号
	public String phone;
	// 宝宝绑定状态,0:未下发,1:已下发
	public String status;
	// 蓝牙状态 0 不在线　1　 在线
	public String bluetooth;
	// GSM: 0:设备不在线 ;5:有信号. (通过状态:METE结果中判定 设备状态( 0: 正常 1: 离线 2:省电 3:低电)相应的位标为1则判断为电量不足／离线)
	public String gsm;
	// num: 0-5 当前设备信号格数
	public String num;

	/**
	 * 复制对象
	 * 
	 * @param babyInfo
	 */
	public void copy(BabyInfo babyInfo) {
		// Overwrites every field of the given object with this one's values, so the target must be
		// non-null. Strings are immutable, so sharing the references still leaves the target
		// unaffected by later changes to this object.
		babyInfo.uid = uid;
		babyInfo.mac = mac;
		babyInfo.baby_nickname = baby_nickname;
		babyInfo.baby_icon = baby_icon;
		babyInfo.baby_gender = baby_gender;
		babyInfo.baby_age = baby_age;
		babyInfo.baby_birthday = baby_birthday;
		babyInfo.baby_height = baby_height;
		babyInfo.baby_weight = baby_weight;
		babyInfo.bind_time = bind_time;
		babyInfo.role = role;
		babyInfo.phone = phone;
		babyInfo.status = status;
		babyInfo.bluetooth = bluetooth;  
		babyInfo.gsm = gsm;
		babyInfo.num = num;
	}

	@Override
	public String toString() {
		// Labels the phone field as bluetooth_phone in the output, and null fields print as the
		// text null, so a fresh object gives uid=null and so on.
		return "{uid=" + uid + ";mac=" + mac + ";baby_nickname=" + baby_nickname
				+ ";baby_icon=" + baby_icon + ";baby_gender=" + baby_gender
				+ ";baby_age=" + baby_age + ";baby_birthday=" + baby_birthday
				+ ";baby_height=" + baby_height + ";baby_weight=" + baby_weight
				+ ";bind_time=" + bind_time + ";role=" + role
				+ ";bluetooth_phone=" + phone + ";status=" + status
				+ ";bluetooth=" + bluetooth + ";gsm=" + gsm + ";num=" + num
				+ "}";
	}
}
