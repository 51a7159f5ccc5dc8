/*
 * Lists subscribed users (ManagerUserInfo), showing circular avatar, nickname, skin type and how
 * long ago they subscribed. Rows are recycled through a ViewHolder stored in the view's tag.
 * Typefaces are set once per inflated row, and only the data is rebound on each getView.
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
import com.jalsaria.cosmetics.entity.ManagerUserInfo;
import com.jalsaria.cosmetics.util.TimeUtil;

import java.util.List;

/**
 * 订阅用户列表的一行：头像、昵称、肤质和订阅时间
 */
public class UserListAdapter extends BaseAdapter {

	private Context context;
	private List<ManagerUserInfo> users;

	public UserListAdapter(Context context, List<ManagerUserInfo> users) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids do not follow a user when the list is reordered.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_manager_user, null);
			holder.userHead = (ImageView) convertView.findViewById(R.id.user_head);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			// The skin-type text goes into the view with id user_skin_age.
			holder.userSkinType = (TextView) convertView.findViewById(R.id.user_skin_age);
			holder.userAddTime = (TextView) convertView.findViewById(R.id.user_addtime);
			holder.userName.setTypeface(UIApplication.typeface);
			holder.userSkinType.setTypeface(UIApplication.typeface);
			holder.userAddTime.setTypeface(UIApplication.typeface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ManagerUserInfo user = users.get(position);
		UIApplication.imageLoader.displayImage(user.getAvatar(), holder.userHead, UIApplication.circleOptions);
		holder.userName.setText(user.getNickname());
		holder.userSkinType.setText(user.getSkin_type());
		// The relative time from TimeUtil is followed by a fixed "subscribed" suffix, so the row
		// reads as how long ago the user subscribed.
		holder.userAddTime.setText(TimeUtil.getTimeAgo(user.getAdd_time()) + "订阅");
		return convertView;
	}

	private class ViewHolder {
		ImageView userHead;
		TextView userName;
		TextView userSkinType;
		TextView userAddTime;
	}
}
