/*
 * Small static UI helpers: a distance label, a configured Paint, digit extraction, and calls that
 * reach MapActivity or HomeActivity through their static instances, doing nothing or returning
 * false when there is no instance.
 */
package com.lantetor.xiaomei.tools;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.lantetor.xiaomei.activities.HomeActivity;
import com.lantetor.xiaomei.activities.MapActivity;

public class UtilTool {

	/**
	 * pos is read as longitude,latitude; the distance is divided by 1000 and truncated, so 1999.9
	 * shows as 1 km. A string without a comma throws.
	 */
	public static void setDistance(String pos, TextView textView) {
		String[] split = pos.split(",");
		Double latitude = Double.valueOf(split[1]);
		Double longitude = Double.valueOf(split[0]);
		Double distance = UtilPublic.getDistance(latitude, longitude);
		int kilometres = (int) (distance / 1000);
		textView.setText(kilometres + " km");
	}

	/**
	 * 动态画笔
	 * 
	 */
	public static Paint setPaint(int color, int width, Paint.Style style) {
		Paint paint = new Paint();
		paint.setAntiAlias(true); // 去除锯齿
		paint.setColor(color); // 设置颜色
		paint.setStyle(style);// 样式
		paint.setStrokeWidth(width);// 画笔宽度

		return paint;
	}

	public static boolean isFree(String hostName) {
		MapActivity instance = MapActivity.getInstance();
		if (instance != null) {
			return instance.isFree(hostName);
		}
		return false;
	}

	/**
	 * 得到字符串中的数字，字符串为空时返回null
	 */
	public static String numForStr(String str) {
		// Keeps only ASCII 0 to 9: a1b2 gives 12, a string with no digits gives an empty string,
		// and only null or empty input gives null.
		String s = "";
		if (!TextUtils.isEmpty(str)) {
			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) >= 48 && str.charAt(i) <= 57) {
					s += str.charAt(i);
				}
			}
			return s;
		}
		return null;
	}

	public static void freshHomeAdapter() {
		HomeActivity instance = HomeActivity.getInstance();
		if (instance != null) {
			if (instance.adapter != null) {
				instance.adapter.notifyDataSetChanged();
			}
		}
	}
}
