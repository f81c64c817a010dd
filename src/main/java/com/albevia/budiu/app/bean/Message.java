/*
 * Holds one message record for a phone and wristband as text fields; toString gives a one-line
 * dump that labels phone as bluetooth_phone.
 */
package com.albevia.budiu.app.bean;

public class Message {
	// 唯一标识
	public String id;
	// 手机号
	public String phone;
	// 蓝牙ID
	public String mac;
	// 标题 ,可以为空
	public String title;
	// 消息内容
	public String content;
	// 创建时间,服务器时间戳,单位秒
	public String create_time;
	// 消息状态,1:已读,0:未读
	public String states;
	// 头像地址
	public String icon;
	// point　小蓝点
	public String point;

	@Override
	public String toString() {
		return "{id=" + id + ";bluetooth_phone=" + phone + ";mac=" + mac
				+ ";title=" + title + ";content=" + content + ";create_time="
				+ create_time + ";states=" + states + ";icon=" + icon
				+ ";point=" + point + "}";
	}
}
