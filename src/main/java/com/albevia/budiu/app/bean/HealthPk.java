/*
 * Holds two text values; copy overwrites both on a non-null target object.
 */
package com.albevia.budiu.app.bean;

public class HealthPk {
	public String noghup;
	public String top;

	/**
	 * 复制对象
	 * 
	 * @param healthPk
	 */
	public void copy(HealthPk healthPk) {
		healthPk.noghup = noghup;
		healthPk.top = top;
	}
}
