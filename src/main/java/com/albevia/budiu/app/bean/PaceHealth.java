/*
 * Holds the pace section of a health report: title, body text and tips.
 */
package com.albevia.budiu.app.bean;

public class PaceHealth {
	public String title;
	public String content;
	public String tips;
}
