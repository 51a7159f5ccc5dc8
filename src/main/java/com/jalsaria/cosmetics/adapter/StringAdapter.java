/*
 * Shows a list of plain strings, one per row, in the selector's row layout, and reuses inflated
 * rows through a view holder kept in the row's tag.
 */
package com.jalsaria.cosmetics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;

import java.util.List;

public class StringAdapter extends BaseAdapter {

	private List<String> items;

	private Context context;

	public StringAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		StringViewHolder holder;
		if (convertView == null) {
			holder = new StringViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_select_item, null);
			bindViews(holder, convertView);
		} else {
			holder = (StringViewHolder) convertView.getTag();
		}
		// The text is set on every bind, because a recycled row still shows its previous string.
		holder.titleText.setText(items.get(position));

		return convertView;
	}

	static final class StringViewHolder {

		TextView titleText;
	}

	/**
	 * Stores the holder as the tag, which the recycled branch of getView reads back.
	 */
	private void bindViews(StringViewHolder holder, View convertView) {

		holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
		convertView.setTag(holder);
	}
}
