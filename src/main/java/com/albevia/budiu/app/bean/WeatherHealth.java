/*
 * Holds the weather section of a health report: city, icon, temperature, text and tips.
 */
package com.albevia.budiu.app.bean;

public class WeatherHealth {
	public String title;
	public String city;
	public String icon;
	public String temperature;
	public String content;
	public String tips;
}
