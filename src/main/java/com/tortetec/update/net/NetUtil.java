/*
 * Fetches the update description from UpdateConstant.getUpdateUri with an HTTP GET, reads the body
 * as UTF-8 text and turns it into an UpdateInfo. The two overloads run the same steps; one opens
 * the connection through a given Network, the other through the default route. Once
 * UpdateConstant.isCheckedUpdate is set, both return null even on a 200 response.
 */
package com.tortetec.update.net;

import android.net.Network;
import android.text.TextUtils;
import android.util.Log;

import com.tortetec.update.UpdateConstant;
import com.tortetec.update.bean.UpdateInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetUtil {
	public static final String TAG = NetUtil.class.getSimpleName();

	/**
	 * Returns null for an empty URL, a status other than 200, a flag already set, or any
	 * exception; a null network fails at openConnection and also ends in the catch with null.
	 */
	public static UpdateInfo getAppUpdateInfo(Network network) {
		String urlStr = UpdateConstant.getUpdateUri();
		if (TextUtils.isEmpty(urlStr)) {
			return null;
		}

		URL url;
		InputStream in;
		HttpURLConnection httpURLConnection = null;
		Reader reader = null;
		Writer writer = null;
		String Result;
		UpdateInfo updateInfo = null;
		char[] buffer = new char[1024];

		try {
			url = new URL(urlStr);
			httpURLConnection = (HttpURLConnection)
					network.openConnection(url);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setDoOutput(false);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Content-type", "text/html");
			httpURLConnection.connect();

			// For error statuses HttpURLConnection's getInputStream throws, so those responses
			// reach the catch; other non-200 codes fall to the default branch with updateInfo
			// still null.
			int resCode = httpURLConnection.getResponseCode();
			in = httpURLConnection.getInputStream();
			Log.e(TAG, "checkUpdate ResponseCode = " + resCode);
			switch (resCode) {
				case HttpURLConnection.HTTP_OK:
					// Only check for updates once
					if (UpdateConstant.isCheckedUpdate) {
						return null;
					}

					// Read the response
					writer = new StringWriter();
					reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					int n;
					while ((n = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, n);
					}

					Result = writer.toString();
					Log.e(TAG, "Result : " + Result);

					// Parse the JsonObject to UpdateInfo
					JSONObject resJsonObject = new JSONObject(Result);
					updateInfo = new UpdateInfo(resJsonObject);
					UpdateConstant.isCheckedUpdate = true;
					Log.e(TAG, "updateInfo : " + updateInfo);
					break;

				default:
					break;
			}
			httpURLConnection.disconnect();
			return updateInfo;

		} catch (Exception e) {
			e.printStackTrace();
			return null;

		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
	}

	/**
	 * Same steps as the overload above, but the connection comes from URL.openConnection on the
	 * default network.
	 */
	public static UpdateInfo getAppUpdateInfo() {
		String urlStr = UpdateConstant.getUpdateUri();
		if (TextUtils.isEmpty(urlStr)) {
			return null;
		}

		URL url;
		InputStream in;
		HttpURLConnection httpURLConnection = null;
		Reader reader = null;
		Writer writer = null;
		String Result;
		UpdateInfo updateInfo = null;
		char[] buffer = new char[1024];

		try {
			url = new URL(urlStr);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setDoOutput(false);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Content-type", "text/html");
			httpURLConnection.connect();

			int resCode = httpURLConnection.getResponseCode();
			in = httpURLConnection.getInputStream();
			Log.e(TAG, "CheckUpdate ResponseCode = " + resCode);
			switch (resCode) {
				case HttpURLConnection.HTTP_OK:
					// Only check for updates once
					if (UpdateConstant.isCheckedUpdate) {
						return null;
					}

					// Read the response
					writer = new StringWriter();
					reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					int n;
					while ((n = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, n);
					}

					Result = writer.toString();
					Log.e(TAG, "Result : " + Result);

					// Parse the JsonObject to UpdateInfo
					JSONObject resJsonObject = new JSONObject(Result);
					updateInfo = new UpdateInfo(resJsonObject);
					UpdateConstant.isCheckedUpdate = true;
					Log.e(TAG, "updateInfo : " + updateInfo);
					break;

				default:
					break;
			}
			httpURLConnection.disconnect();
			return updateInfo;

		} catch (Exception e) {
			e.printStackTrace();
			return null;

		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
	}
}
