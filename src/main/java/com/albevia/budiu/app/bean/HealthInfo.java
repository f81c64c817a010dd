/*
 * Groups one health report: an array of data entries plus pace, calories, weather and km sections.
 */
package com.albevia.budiu.app.bean;

public class HealthInfo {
	public DataHealth[] data;
	public PaceHealth pace;
	public CaloriesHealth calories;
	public WeatherHealth weather;
	public KmHealth km;
}
