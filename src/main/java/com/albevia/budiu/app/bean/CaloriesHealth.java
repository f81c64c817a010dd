/*
 * Holds the calories section of a health report: title, body text and tips.
 */
package com.albevia.budiu.app.bean;

public class CaloriesHealth {
	public String title;
	public String content;
	public String tips;
}
