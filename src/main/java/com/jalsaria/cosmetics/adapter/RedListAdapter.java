/*
 * Lists received red packets (ManagerRedInfo), showing the sender's circular avatar, nickname, a
 * relative time and the amount. Rows are recycled through a ViewHolder kept in the view's tag.
 * Typefaces are applied once per inflated row, and each bind only rebinds the text and the image.
 */
package com.jalsaria.cosmetics.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.ManagerRedInfo;
import com.jalsaria.cosmetics.util.TimeUtil;

import java.util.List;

/**
 * 收到的红包的一行：送红包的人、时间和金额
 */
public class RedListAdapter extends BaseAdapter {

	private Context context;
	private List<ManagerRedInfo> reds;

	public RedListAdapter(Context context, List<ManagerRedInfo> reds) {
		this.context = context;
		this.reds = reds;
	}

	@Override
	public int getCount() {
		return reds.size();
	}

	@Override
	public Object getItem(int position) {
		return reds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Suppresses the lint warning about inflating with a null parent, which getView does below.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_red_list, null);
			holder.userHead = (ImageView) convertView.findViewById(R.id.user_head);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.redTime = (TextView) convertView.findViewById(R.id.red_time);
			holder.redMoney = (TextView) convertView.findViewById(R.id.red_money);
			holder.userName.setTypeface(UIApplication.typeface);
			holder.redTime.setTypeface(UIApplication.typeface);
			holder.redMoney.setTypeface(UIApplication.typeface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Read by position from the list the caller passed in, so the list must not shrink between
		// getCount and getView.
		ManagerRedInfo red = reds.get(position);
		UIApplication.imageLoader.displayImage(red.getAvatar(), holder.userHead, UIApplication.circleOptions);
		holder.userName.setText(red.getNickname());
		// add_time is passed to TimeUtil.getTimeAgo, which turns it into relative text instead of
		// showing the raw value.
		holder.redTime.setText(TimeUtil.getTimeAgo(red.getAdd_time()));
		// The amount is shown with a leading plus and the currency unit, so a money value of "5"
		// displays as "+5元".
		holder.redMoney.setText("+" + red.getMoney() + "元");
		return convertView;
	}

	private class ViewHolder {
		ImageView userHead;
		TextView userName;
		TextView redTime;
		TextView redMoney;
	}
}
