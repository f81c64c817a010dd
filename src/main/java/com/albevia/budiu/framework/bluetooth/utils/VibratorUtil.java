/*
 * Static helpers that fetch the system Vibrator from an activity to vibrate once, run a pattern
 * once or repeatedly, or cancel.
 */
package com.albevia.budiu.framework.bluetooth.utils;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class VibratorUtil {
	/*
	 *  震动milliseconds毫秒 
	 */
	public static void Vibrate(Activity activity, long milliseconds) { 
		Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE); 
		vib.vibrate(milliseconds); 
	} 

	/*
	 *  创建震动模式和重复震动类型 
	 *  参数pattern表震动时间，重复类型是从pattern数组中的哪一位开始重复，-1为只震动一次
	 */
	public static void Vibrate(Activity activity, long[] pattern, boolean isRepeat) { 
		Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE); 
		// Repeating restarts at index 1, skipping the leading delay. A pattern shorter than two
		// elements makes repeating vibrate throw.
		vib.vibrate(pattern, isRepeat ? 1 : -1); 
	}
	/*
	 *  取消震动 
	 */
	public static void VibrateCancel(Activity activity) { 
		Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE); 
		vib.cancel(); 
	} 
}
