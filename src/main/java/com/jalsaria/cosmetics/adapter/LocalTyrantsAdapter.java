/*
 * Binds a list of LocalTyrantsInfo to rows showing rank, circular avatar, nickname and total money
 * sent. Rows are recycled through a ViewHolder kept in the view's tag. Typefaces are set once per
 * inflated row, and each getView call only rebinds the text and the image.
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
import com.jalsaria.cosmetics.entity.LocalTyrantsInfo;

import java.util.List;

/**
 * 土豪榜的一行：名次（按列表位置）、头像、昵称和送出的红包总额
 */
public class LocalTyrantsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The list is held by reference as passed in, so changes made by its owner show up after
	 * notifyDataSetChanged.
	 */
	private List<LocalTyrantsInfo> tyrants;

	public LocalTyrantsAdapter(Context context, List<LocalTyrantsInfo> tyrants) {
		this.context = context;
		this.tyrants = tyrants;
	}

	@Override
	public int getCount() {
		return tyrants.size();
	}

	@Override
	public Object getItem(int position) {
		return tyrants.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift whenever the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_local_tyrants, null);
			holder.rankNum = (TextView) convertView.findViewById(R.id.rank_num);
			holder.userHead = (ImageView) convertView.findViewById(R.id.user_head);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.userMoney = (TextView) convertView.findViewById(R.id.user_money);
			holder.rankNum.setTypeface(UIApplication.typeface);
			holder.userName.setTypeface(UIApplication.typeface);
			holder.userMoney.setTypeface(UIApplication.typeface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LocalTyrantsInfo tyrant = tyrants.get(position);
		// The rank comes from the row's position, not from the data: index 0 shows "1" and index 9
		// shows "10". The list must therefore arrive already in rank order.
		holder.rankNum.setText(String.valueOf(position + 1));
		UIApplication.imageLoader.displayImage(tyrant.getAvatar(), holder.userHead, UIApplication.circleOptions);
		holder.userName.setText(tyrant.getNickname());
		// The total is inserted as received between a fixed prefix and the currency unit, with no
		// number formatting applied.
		holder.userMoney.setText("送出红包" + tyrant.getTotal_money() + "元");
		return convertView;
	}

	/**
	 * Holds the four views of an inflated row, so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		TextView rankNum;
		ImageView userHead;
		TextView userName;
		TextView userMoney;
	}
}
