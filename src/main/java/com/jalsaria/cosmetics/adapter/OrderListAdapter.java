/*
 * Lists SearchTeacherInfo rows showing avatar, nickname, auth text and signature. Tapping a row
 * opens UserInfoActivityForPull with that person's nickname and uid. The adapter also holds the
 * page's blank-state view and hides it whenever the data set is refreshed with at least one item.
 * Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.jalsaria.cosmetics.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.UserInfoActivityForPull;
import com.jalsaria.cosmetics.entity.SearchTeacherInfo;

import java.util.List;

/**
 * 我订阅的微明星：头像、昵称、认证和签名，点击打开她的主页。
 * 有数据时隐藏页面的空白提示（订阅后重新加载时空白提示还留着）。
 */
public class OrderListAdapter extends BaseAdapter {

	private Context context;
	private List<SearchTeacherInfo> teachers;
	/**
	 * The hosting page owns this view. In this adapter it is only ever set to GONE and never made
	 * visible again.
	 */
	private RelativeLayout blankView;

	public OrderListAdapter(Context context, List<SearchTeacherInfo> teachers, RelativeLayout blankView) {
		this.context = context;
		this.teachers = teachers;
		this.blankView = blankView;
	}

	@Override
	public void notifyDataSetChanged() {
		// When the list is empty, the blank view's visibility is left as it was, and the list
		// still refreshes through super.
		if (!teachers.isEmpty()) {
			blankView.setVisibility(View.GONE);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return teachers.size();
	}

	@Override
	public Object getItem(int position) {
		return teachers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_order_list, null);
			holder.userHead = (ImageView) convertView.findViewById(R.id.user_head);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.userTag = (TextView) convertView.findViewById(R.id.user_tag);
			holder.userSign = (TextView) convertView.findViewById(R.id.user_sign);
			holder.userName.setTypeface(UIApplication.typeface);
			holder.userTag.setTypeface(UIApplication.typeface);
			holder.userSign.setTypeface(UIApplication.typeface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so that the click listener below can capture it.
		final SearchTeacherInfo teacher = teachers.get(position);
		UIApplication.imageLoader.displayImage(teacher.getAvatar(), holder.userHead, UIApplication.circleOptions);
		holder.userName.setText(teacher.getNickname());
		holder.userTag.setText(teacher.getAuth_text());
		holder.userSign.setText(teacher.getSignature());
		// A new listener is attached on every bind and replaces the one from the recycled row's
		// previous item. A reused row therefore always opens the person it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoActivityForPull.class);
				// The profile screen receives the nickname under "name" and the id under "uid".
				intent.putExtra("name", teacher.getNickname());
				intent.putExtra("uid", teacher.getUid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView userHead;
		TextView userName;
		TextView userTag;
		TextView userSign;
	}
}
