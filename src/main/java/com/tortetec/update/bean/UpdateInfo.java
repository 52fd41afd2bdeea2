/*
 * Wraps an update response made of an integer status and a data entry, which is fetched as a
 * string and parsed again as its own JSONObject for UpdateDataInfo.
 */
package com.tortetec.update.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {
	private int status;
	private UpdateDataInfo data;

	/**
	 * A JSONException from either key is printed and leaves data null, so getData may return null.
	 */
	public UpdateInfo(JSONObject object) {
		try {
			status = object.getInt("status");
			data = new UpdateDataInfo(new JSONObject(object.getString("data")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setData(UpdateDataInfo data) {
		this.data = data;
	}

	public UpdateDataInfo getData() {
		return data;
	}

	@Override
	public String toString() {
		return "UpdateInfo{, " +
				"status='" + status + '\'' +
				data +
				'}';
	}

}
