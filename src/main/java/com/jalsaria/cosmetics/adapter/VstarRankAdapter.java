/*
 * Shows a ranking of users with a circular avatar, nickname, signature and auth label, plus one
 * summary line whose wording depends on the mode given at construction. Rows are inflated once,
 * with their views kept in a holder tag. Each bind fills them from the VstarRankInfo at that
 * position and rebinds the ripple click, which opens the user's profile screen with the nickname
 * and uid.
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

import com.jalsaria.image.cache.ImageLoadingListenerImpl;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.UserInfoActivityForPull;
import com.jalsaria.cosmetics.entity.VstarRankInfo;
import com.jalsaria.cosmetics.util.StringUtils;
import com.jalsaria.cosmetics.view.ImageView;
import com.jalsaria.cosmetics.view.RippleView;

import java.util.List;

public class VstarRankAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Chooses the summary line: "subscribe" shows course and subscriber counts, and "wallet" shows
	 * the money received. Any other value leaves that text as it was.
	 */
	private String mode;
	private List<VstarRankInfo> rankList;
	private ImageLoadingListenerImpl displayOptions;

	public VstarRankAdapter(Context context, List<VstarRankInfo> rankList,
			String mode) {
		this.context = context;
		this.rankList = rankList;
		this.mode = mode;
		displayOptions = new ImageLoadingListenerImpl(1, null);
	}

	@Override
	public int getCount() {
		return rankList.size();
	}

	@Override
	public Object getItem(int position) {
		return rankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VstarRankViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new VstarRankViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_vstart_rank, null);
			viewHolder.rippleView = (RippleView) convertView
					.findViewById(R.id.vstar_rippleview);
			viewHolder.head = (ImageView) convertView
					.findViewById(R.id.user_head);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.sign = (TextView) convertView
					.findViewById(R.id.user_sign);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.user_content);
			viewHolder.tag = (TextView) convertView.findViewById(R.id.user_tag);
			viewHolder.name.setTypeface(UIApplication.typeface);
			viewHolder.sign.setTypeface(UIApplication.typeface);
			viewHolder.content.setTypeface(UIApplication.typeface);
			viewHolder.tag.setTypeface(UIApplication.typeface);
			viewHolder.head.setOptionType(3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (VstarRankViewHolder) convertView.getTag();
		}

		final VstarRankInfo info = rankList.get(position);
		if (info != null) {
			// Here the thumbnail suffix is added to every avatar URL, whatever its host, and the
			// load goes through this adapter's own listener.
			UIApplication.imageLoader.displayImage(info.getAvatar() + "!appavatar", viewHolder.head,
					UIApplication.circleOptions, displayOptions);
			viewHolder.name.setText(info.getNickname());
			viewHolder.sign.setText(info.getSignature());
			viewHolder.tag.setText(info.getAuth_text());
			if (mode.equals("subscribe")) {
				// Example: 12 courses and 340 subscribers read "12篇教程  340人已订阅", with two spaces
				// between the parts.
				viewHolder.content.setText(info.getCourse_count() + "篇教程  "
						+ info.getSubscribe_count() + "人已订阅");
			} else if (mode.equals("wallet")) {
				// The amount goes through StringUtils.formatNumber and is wrapped between the
				// fixed prefix and the "元" suffix.
				viewHolder.content.setText("已收到红包"
						+ StringUtils.formatNumber(info.getMoney_count()) + "元");
			}
		}
		viewHolder.rippleView
				.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

					@Override
					public void onRippleComplete(RippleView rippleView) {
						// When there is no entry at this position the tap does nothing, since
						// there is no uid to open.
						if (info == null) {
							return;
						}
						Intent intent = new Intent(context,
								UserInfoActivityForPull.class);
						intent.putExtra("name", info.getNickname());
						intent.putExtra("uid", info.getUid());
						context.startActivity(intent);
					}
				});
		return convertView;
	}

	private class VstarRankViewHolder {
		TextView name;
		TextView sign;
		TextView content;
		TextView tag;
		ImageView head;
		RippleView rippleView;
	}
}
