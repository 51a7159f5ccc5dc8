/*
 * Each city-list row supplies its own layout id and builds its own view. This lets one adapter mix
 * clickable cities with letter headers by handing getView to each item and using isClickable to
 * tell the two kinds apart.
 */
package com.jalsaria.cosmetics.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A row of the city list: CityItem (clickable city) or IndexItem (letter header).
 */
public interface CityListItem {

	public String getTitle();

	public boolean isClickable();

	public int getLayout();

	/**
	 * Receives the recycled convertView and an inflater, so the item can either reuse the old view
	 * or inflate its own layout.
	 */
	public View getView(Context ctx, int position, View convertView, LayoutInflater inflater);

	public String getId();
}
