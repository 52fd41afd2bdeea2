/*
 * Holds one update record read from a JSONObject: two integer fields and six string fields are
 * copied by key in the constructor and then exposed through getters and setters. UpdateInfo builds
 * it from its nested data entry, and NetUtil logs it through toString.
 */
package com.tortetec.update.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDataInfo {
	private int versionId;
	private String appName;
	private int statusId;
	private String versionName;
	private String detailZH;
	private String detailEN;
	private String detailZHTW;
	private String createTime;

	/**
	 * Keys are read in declaration order, so the first missing key throws a JSONException that is
	 * printed, and that field and every later one stay null or 0. For example, if statusId is
	 * absent, versionId and appName are set, statusId stays 0 and the five strings after it stay
	 * null. versionId and statusId are fetched as strings and passed to Integer.parseInt, whose
	 * NumberFormatException is not caught here.
	 */
	public UpdateDataInfo(JSONObject object) {
		try {
			versionId = Integer.parseInt(object.getString("versionId"));
			appName = object.getString("appName");
			statusId = Integer.parseInt(object.getString("statusId"));
			versionName = object.getString("versionName");
			detailZH = object.getString("detailZH");
			detailEN = object.getString("detailEN");
			detailZHTW = object.getString("detailZHTW");
			createTime = object.getString("createTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setVersionId(int versionId) {
		this.versionId = versionId;
	}

	public int getVersionId() {
		return versionId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public int getStatusId() {
		return statusId;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setDetailZH(String detailZH) {
		this.detailZH = detailZH;
	}

	public String getDetailZH() {
		return detailZH;
	}

	public void setDetailEN(String detailEN) {
		this.detailEN = detailEN;
	}

	public String getDetailEN() {
		return detailEN;
	}

	public void setDetailZHTW(String detailZHTW) {
		this.detailZHTW = detailZHTW;
	}

	public String getDetailZHTW() {
		return detailZHTW;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	@Override
	public String toString() {
		// Every value is quoted, ints included, e.g. versionId='3'.
		return "UpdateDataInfo{, " +
				"versionId='" + versionId + '\'' +
				", appName='" + appName + '\'' +
				", statusId='" + statusId + '\'' +
				", versionName='" + versionName + '\'' +
				", detailZH='" + detailZH + '\'' +
				", detailEN='" + detailEN + '\'' +
				", detailZHTW='" + detailZHTW + '\'' +
				", createTime='" + createTime + '\'' +
				'}';
	}
}
