/*
 * Polls a fixed URL every 5000 ms from construction on, reads the JSON body, and passes its data
 * string to XmCoordinate to refresh the stored latitude and longitude. Polling runs on the Timer's
 * own thread, and each construction starts another timer.
 */
package com.lantetor.xiaomei.tools;

import com.lantetor.xiaomei.bean.XmCoordinate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see 定时从服务器获取位置
 * 
 */
public class XmLocationByServer {

	/**
	 * Both stay 0 until the first successful poll, and each later successful poll overwrites
	 * anything set through the setters.
	 */
	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	XmLocationByServer() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				sendGetRequest(
						"https://www.tour-app.example/app_cms/cms/getGps");
			}
		}, 0, 5000);
	}

	private void sendGetRequest(String urlString) {
		URL url;
		HttpURLConnection conn;
		InputStream inputStream = null;
		ByteArrayOutputStream dataOutputStream = null;
		JSONObject json;
		try {
			url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(8000);
			conn.setConnectTimeout(8000);
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			// Non-200 responses are skipped, which leaves the last coordinates in place.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = conn.getInputStream();
				dataOutputStream = new ByteArrayOutputStream();
				byte buf[] = new byte[2048];
				int len = 0;
				while ((len = inputStream.read(buf)) != -1) {
					dataOutputStream.write(buf, 0, len);
				}
				// Decodes the buffered body with the platform's default charset.
				String response = dataOutputStream.toString();
				json = new JSONObject(response);

				// A body without a data field is ignored. Any other IO or JSON error is printed
				// and also keeps the previous coordinates.
				try {
					String data = json.getString("data");
					locationChanged(data);
					T.log(data);
				} catch (JSONException e) {
					// 没有data字段时不处理
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			try {
				if (dataOutputStream != null) {
					dataOutputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void locationChanged(String location) {
		if (location != null) {
			XmCoordinate coordinate = new XmCoordinate(location);
			latitude = coordinate.getLatitude();
			longitude = coordinate.getLongitude();
		}

	}
}
