/*
 * Carries the result of an app update check: download URL, update notes, update time, upgrade
 * flag, version code and version name, all as strings. Update time, upgrade flag and version name
 * have setters but no getters, so only apk_url, update_info and version_code can be read back.
 */
package com.jalsaria.cosmetics.entity;

public class CheckUpdateEntity {

	private String apk_url;
	private String update_info;
	private String update_time;
	private String upgrade;
	/**
	 * Stored as a string, so it must be parsed first before any numeric comparison with the
	 * installed version code.
	 */
	private String version_code;
	private String version_name;

	public String getApk_url() {
		return apk_url;
	}

	public void setApk_url(String apk_url) {
		this.apk_url = apk_url;
	}

	public String getUpdate_info() {
		return update_info;
	}

	public void setUpdate_info(String update_info) {
		this.update_info = update_info;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public void setUpgrade(String upgrade) {
		this.upgrade = upgrade;
	}

	public String getVersion_code() {
		return version_code;
	}

	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}
}
