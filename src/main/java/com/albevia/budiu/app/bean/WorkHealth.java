/*
 * Holds a start and end value with content text and tips.
 */
package com.albevia.budiu.app.bean;

public class WorkHealth {
	public String start;
	public String end;
	public String content;
	public String tips;
}
