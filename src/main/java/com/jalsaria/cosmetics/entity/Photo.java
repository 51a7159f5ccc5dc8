/*
 * A serializable image record: id, data path and bucket name, plus orientation, width, height, a
 * match string and an isFirst flag. These three field names match the MediaStore columns "_id",
 * "_data" and "bucket_display_name". It has no logic beyond accessors and toString.
 */
package com.jalsaria.cosmetics.entity;

import java.io.Serializable;

public class Photo implements Serializable{

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String _id;
	private String _data;
	private String bucket_display_name;
	private String matchStr;
	/**
	 * Starts false and changes only through setFirst.
	 */
	private boolean isFirst = false;

	private String orientation;
	/**
	 * Dimensions and orientation are strings, so callers must parse them before doing arithmetic.
	 */
	private String photoWidth, photoHeight;
	
	public String getPhotoHeight() {
		return photoHeight;
	}

	public void setPhotoHeight(String photoHeight) {
		this.photoHeight = photoHeight;
	}

	public String getPhotoWidth() {
		return photoWidth;
	}

	public void setPhotoWidth(String photoWidth) {
		this.photoWidth = photoWidth;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getMatchStr() {
		return matchStr;
	}

	public void setMatchStr(String matchStr) {
		this.matchStr = matchStr;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String value) {
		this._id = value;
	}

	public String get_data() {
		return _data;
	}

	public void set_data(String value) {
		this._data = value;
	}

	public String getBucket_display_name() {
		return bucket_display_name;
	}

	public void setBucket_display_name(String bucket_display_name) {
		this.bucket_display_name = bucket_display_name;
	}

	/**
	 * The output leaves out photoWidth and photoHeight.
	 */
	@Override
	public String toString() {
		return "Photo [_id=" + _id + ", _data=" + _data
				+ ", bucket_display_name=" + bucket_display_name + ", orientation=" + orientation
				+ ", matchStr=" + matchStr + ", isFirst=" + isFirst + "]";
	}

	
	
}
