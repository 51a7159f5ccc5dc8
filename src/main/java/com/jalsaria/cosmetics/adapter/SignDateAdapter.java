/*
 * Draws a row of daily sign-in markers, one per entry of signStates. An entry of "0" means not
 * signed, and any other string is shown in the circle as "+value". Each cell also gets a weekday
 * label and a connector line to the next cell, and the line's color depends on both this entry and
 * the next one.
 */
package com.jalsaria.cosmetics.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;

import java.util.List;

public class SignDateAdapter extends BaseAdapter {

	private Context context;
	private List<String> signStates;
	/**
	 * Holds seven weekday labels, Monday first, indexed by position; positions past 6 have no
	 * label, so the list is meant to hold at most seven entries.
	 */
	private String[] dayNames = { "一", "二", "三", "四", "五", "六", "日" };

	public SignDateAdapter(Context context, List<String> signStates) {
		this.context = context;
		this.signStates = signStates;
	}

	@Override
	public int getCount() {
		return signStates.size();
	}

	@Override
	public Object getItem(int position) {
		return signStates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SignDateViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new SignDateViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_sign_date, null);
			viewHolder.circle = (TextView) convertView
					.findViewById(R.id.sign_cricle);
			viewHolder.line = convertView.findViewById(R.id.sign_line);
			viewHolder.dateText = (TextView) convertView
					.findViewById(R.id.sign_date_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SignDateViewHolder) convertView.getTag();
		}
		viewHolder.dateText.setText(dayNames[position]);
		// 最后一项不显示连接线
		if (position == signStates.size() - 1) {
			viewHolder.line.setVisibility(View.GONE);
		} else {
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		String currentSignState = signStates.get(position);
		// The connector gets the highlight color only when this day and the next are both signed,
		// and the size check keeps get(position + 1) from running on the last cell. Example:
		// states "5","0","3","3" give a plain line after cells 0 and 1, a highlighted line after
		// cell 2 and no line after cell 3.
		if (currentSignState.equals("0")
				|| signStates.size() <= position + 1
				|| signStates.get(position + 1).equals("0")) {
			viewHolder.line.setBackgroundColor(0xffe2e2e2);
		} else {
			viewHolder.line.setBackgroundColor(0xffffb54b);
		}
		if (currentSignState.equals("0")) {
			viewHolder.circle.setBackgroundResource(R.drawable.cricle_);
			viewHolder.circle.setText("");
			viewHolder.dateText.setTextColor(0xff9a9a9a);
		} else {
			viewHolder.circle.setBackgroundResource(R.drawable.cricle_p);
			viewHolder.circle.setText("+" + currentSignState);
			viewHolder.dateText.setTextColor(0xffffb54b);
		}
		return convertView;
	}

	private class SignDateViewHolder {
		TextView circle;
		View line;
		TextView dateText;
	}
}
