/*
 * Lists color entries as single text rows that show each entry's color name, reusing row views
 * through a view holder.
 */
package com.jalsaria.cosmetics.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.ColorInfo;
import com.jalsaria.cosmetics.util.DensityUtils;

import java.util.List;

public class ColorAdapter extends BaseAdapter {
	private Context context;
	private List<ColorInfo> colors;
	private int textSize;

	public ColorAdapter(Context context, List<ColorInfo> colors) {
		this.context = context;
		this.colors = colors;
	}

	@Override
	public int getCount() {
		return colors.size();
	}

	@Override
	public Object getItem(int position) {
		return colors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_remind_select_time, null);
			holder.textView = (TextView) convertView.findViewById(R.id.textView1);
			// The typeface is set only when a row is inflated; recycled rows keep it, so binding
			// below only has to change the text.
			holder.textView.setTypeface(UIApplication.typeface);
			if (textSize != 0) {
				holder.textView.setTextSize(DensityUtils.spToPx(context, textSize));
				holder.textView.setGravity(Gravity.CENTER);
			}
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set in its tag at inflation, which avoids
			// repeated findViewById calls.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(colors.get(position).getColor_name());
		return convertView;

	}

	private class ViewHolder {
		TextView textView;
	}
}
