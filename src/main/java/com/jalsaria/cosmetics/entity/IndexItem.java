/*
 * A non-clickable list entry with a title and an optional id. getView renders it as a newly
 * inflated TextView from its own layout.
 */
package com.jalsaria.cosmetics.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;

public class IndexItem implements CityListItem {

	private String index;
	private String id;

	public IndexItem(String index,String id) {
		this.index = index;
		this.id = id;
	}
	
	/**
	 * With this constructor the id stays null.
	 */
	public IndexItem(String index) {
		this.index = index;
	}

	public String getTitle() {
		return index;
	}

	public boolean isClickable() {
		return false;
	}

	public int getLayout() {
		return R.layout.text_layoutfor_index;
	}

	public View getView(Context ctx, int position, View convertView,
	         LayoutInflater inflater) {
	     // convertView is ignored, so each call inflates a new TextView.
	     TextView textView = (TextView) inflater.inflate(getLayout(), null);
	     textView.setText(getTitle());
	     return textView;
	}

	public String getId() {
		return id;
	}

}
