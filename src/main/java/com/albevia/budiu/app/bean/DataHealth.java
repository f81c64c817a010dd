/*
 * Holds one titled text entry; HealthInfo carries an array of these.
 */
package com.albevia.budiu.app.bean;

public class DataHealth {
	public String title;
	public String content;
}
