/*
 * Formats a count of seconds as HH:mm:ss, padding each part below 10 with a leading zero.
 */
package com.lantetor.xiaomei.tools;

public class TimeUtil {

	public static String seconds2HH_mm_ss(long totalTime) {

		long hour = 0;
		long minutes = 0;
		long seconds = 0;


		// Example: 3725 gives hour 1 and remainder 125, so minutes 2 and seconds 5, returned as
		// 01:02:05.
		long remainSeconds = totalTime % 3600;
		if (totalTime >= 3600) {
			hour = totalTime / 3600;
			if (remainSeconds != 0) {
				if (remainSeconds >= 60) {
					minutes = remainSeconds / 60;
					seconds = remainSeconds % 60;
					if (seconds == 0) {
						seconds = 0;
					}
				} else {
					minutes = 0;
					seconds = remainSeconds % 60;
				}
			} else {
				minutes = 0;
				seconds = 0;
			}
		} else {
			minutes = totalTime / 60;
			seconds = totalTime % 60;
			if (seconds != 0) {
				hour = 0;
			} else {
				hour = 0;
				seconds = 0;
			}
		}


		// Hours are not capped, so 360000 seconds gives 100:00:00.
		String resultHour = hour < 10 ? "0" + hour : hour + "";
		String resultMinutes = minutes < 10 ? "0" + minutes : minutes + "";
		String resultSeconds = seconds < 10 ? "0" + seconds : seconds + "";


		return resultHour + ":" + resultMinutes + ":" + resultSeconds;

	}
}
