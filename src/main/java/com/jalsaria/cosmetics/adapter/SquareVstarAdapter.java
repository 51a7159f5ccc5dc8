/*
 * Lists featured users, each with a nickname and a circular avatar. When the ripple on a card
 * finishes, the user's profile screen opens with the nickname and uid as extras. Views are found
 * once per inflated row and kept in a holder tag, and each bind rewrites the name, avatar and
 * click target for the current position.
 */
package com.jalsaria.cosmetics.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.UserInfoActivityForPull;
import com.jalsaria.cosmetics.entity.SquareVstarInfo;
import com.jalsaria.cosmetics.view.ImageView;
import com.jalsaria.cosmetics.view.RippleView;

import java.util.List;

public class SquareVstarAdapter extends BaseAdapter {

	private Context context;
	private List<SquareVstarInfo> vstars;

	public SquareVstarAdapter(Context context, List<SquareVstarInfo> vstars) {
		this.context = context;
		this.vstars = vstars;
	}

	@Override
	public int getCount() {
		return vstars.size();
	}

	@Override
	public Object getItem(int position) {
		return vstars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SquareVstarViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new SquareVstarViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_square_vstar, null);
			viewHolder.card = (RippleView) convertView
					.findViewById(R.id.vstar_view);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.vstar_name);
			viewHolder.name.setTypeface(UIApplication.typeface);
			viewHolder.head = (ImageView) convertView
					.findViewById(R.id.vstar_headview);
			// Applied once when the row is inflated; recycled rows keep it.
			viewHolder.head.setOptionType(3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SquareVstarViewHolder) convertView.getTag();
		}
		final SquareVstarInfo vstar = vstars.get(position);
		viewHolder.name.setText(vstar.getNickname());
		loadAvatar(viewHolder.head, vstar.getAvatar());
		// The listener is replaced on each bind so it captures the vstar now at this position; the
		// activity starts only after the ripple animation completes.
		viewHolder.card
				.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

					@Override
					public void onRippleComplete(RippleView rippleView) {
						Intent intent = new Intent(context,
								UserInfoActivityForPull.class);
						intent.putExtra("name", vstar.getNickname());
						intent.putExtra("uid", vstar.getUid());
						context.startActivity(intent);
					}
				});
		return convertView;
	}

	/**
	 * Null or empty URLs make no load call at all. Other URLs load through the shared loader with
	 * the circle options, and only URLs under the site's own avatar prefix get the suffix. For
	 * example, a.jpg under that prefix is requested as a.jpg!appavatar, while URLs on any other
	 * host pass unchanged.
	 */
	private void loadAvatar(android.widget.ImageView headview, String imageUrl) {
		if (imageUrl != null && !imageUrl.equals("")) {
			// 站内头像使用缩略图
			if (imageUrl.startsWith("http://img.avatar-host.example/")) {
				imageUrl += "!appavatar";
			}
			UIApplication.imageLoader.displayImage(imageUrl, headview,
					UIApplication.circleOptions, null);
		}
	}

	private class SquareVstarViewHolder {
		RippleView card;
		TextView name;
		ImageView head;
	}
}
