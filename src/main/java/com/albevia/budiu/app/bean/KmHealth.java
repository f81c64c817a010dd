/*
 * Holds the km section of a health report: title, body text and tips.
 */
package com.albevia.budiu.app.bean;

public class KmHealth {
	public String title;
	public String content;
	public String tips;
}
