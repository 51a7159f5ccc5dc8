/*
 * Lists tutorial courses as cards. Each card shows a cover scaled to the screen width by its
 * stored aspect ratio, a title, subscriber and view counts, the video length, and the author's
 * name and circular avatar. Rows are inflated once, with their views cached in a
 * TutorialViewHolder tag. Each bind fills the card from the TutorialListInfo at that position and
 * rebinds the ripple click, which opens the play screen for the course id. One
 * ImageLoadingListenerImpl is built in the constructor and passed to every cover load, and
 * getDisplayOptions hands that same instance to callers.
 */
package com.jalsaria.cosmetics.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.image.cache.ImageLoadingListenerImpl;
import com.jalsaria.cosmetics.CosmeticPlayActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.TutorialListInfo;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.StringUtils;
import com.jalsaria.cosmetics.util.ViewFinder;
import com.jalsaria.cosmetics.view.ImageView;
import com.jalsaria.cosmetics.view.RippleView;

import java.util.List;

public class TutorialAdapter extends BaseAdapter {

	private Context context;
	private List<TutorialListInfo> tutorials;
	private ImageLoadingListenerImpl displayOptions;

	public TutorialAdapter(Context context, List<TutorialListInfo> tutorials) {
		this.context = context;
		this.tutorials = tutorials;
		displayOptions = new ImageLoadingListenerImpl(1, null);
	}

	public ImageLoadingListenerImpl getDisplayOptions() {
		return displayOptions;
	}

	@Override
	public int getCount() {
		return tutorials.size();
	}

	@Override
	public Object getItem(int position) {
		return tutorials.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TutorialViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new TutorialViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_tutorial, null);
			viewHolder.layout = (RippleView) ViewFinder.findView(convertView,
					R.id.tutorial_layout);
			viewHolder.cover = (ImageView) convertView
					.findViewById(R.id.tutorial_cover);
			viewHolder.userHead = (ImageView) convertView
					.findViewById(R.id.user_head);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.orderCount = (TextView) convertView
					.findViewById(R.id.order_num);
			viewHolder.seeCount = (TextView) convertView
					.findViewById(R.id.see_num);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.tutorial_title);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.tutorial_time);
			// Typefaces and the avatar option are set only at inflation; later binds change only
			// text and images.
			viewHolder.userName.setTypeface(UIApplication.typeface);
			viewHolder.orderCount.setTypeface(UIApplication.typeface);
			viewHolder.seeCount.setTypeface(UIApplication.typeface);
			viewHolder.title.setTypeface(UIApplication.typeface);
			viewHolder.time.setTypeface(UIApplication.typeface);
			viewHolder.userHead.setOptionType(3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TutorialViewHolder) convertView.getTag();
		}

		final TutorialListInfo tutorial = tutorials.get(position);
		if (tutorial != null) {
			loadCover(tutorial, viewHolder.cover);
			viewHolder.title.setText(tutorial.getCourse_title());
			// The count is followed by a fixed suffix, so 25 becomes "25人已订阅".
			viewHolder.orderCount.setText(tutorial.getSubscribe_count()
					+ "人已订阅");
			viewHolder.seeCount.setText(tutorial.getSee_count());
			viewHolder.time.setText(tutorial.getVideo_time());
			viewHolder.userName.setText(tutorial.getNickname());
			loadAvatar(viewHolder.userHead, tutorial.getAvatar());
		}
		// Rebinding on every bind points a recycled card at the course now at this position.
		bindCourseClick(viewHolder, tutorial.getCourse_id());
		return convertView;
	}

	/**
	 * The id is captured as final, so the listener keeps the value it had at bind time even if the
	 * list changes later; the play screen receives it under the key "intent_course_id".
	 */
	private void bindCourseClick(TutorialViewHolder viewHolder,
			final String courseId) {
		viewHolder.layout
				.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

					@Override
					public void onRippleComplete(RippleView rippleView) {
						Intent intent = new Intent(context,
								CosmeticPlayActivity.class);
						intent.putExtra("intent_course_id", courseId);
						context.startActivity(intent);
					}
				});
	}

	private void loadAvatar(android.widget.ImageView headview, String imageUrl) {
		// TextUtils.isEmpty covers both null and ""; such avatars show the empty-URI placeholder,
		// which also replaces the avatar a recycled row showed before.
		if (!TextUtils.isEmpty(imageUrl)) {
			// 站内头像使用缩略图
			if (imageUrl.startsWith("http://img.avatar-host.example/")) {
				imageUrl += "!appavatar";
			}
		}
		UIApplication.imageLoader.displayImage(imageUrl, headview,
				UIApplication.circleOptions, null);
	}

	/**
	 * The card width is the screen width less 12dp. The height keeps the cover's ratio using
	 * integer math, multiplying before dividing to keep precision. Example: on a 1080 px screen
	 * where 12dp is 36 px, the card is 1044 px wide, and a 600 by 400 cover gets 400 * 1044 / 600
	 * = 696 px of height.
	 */
	private void loadCover(TutorialListInfo course,
			android.widget.ImageView cover) {
		int height = StringUtils.toInteger(course.getCourse_cover_height());
		int width = StringUtils.toInteger(course.getCourse_cover_width());
		// The cast needs the cover's parent to be a LinearLayout. The params object is edited in
		// place and then set again so the view is laid out at the new size.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cover
				.getLayoutParams();
		layoutParams.width = UIApplication.screenWidth - DensityUtils.dipToPx(context, 12);
		// 按封面宽高比计算显示高度
		if (width != 0) {
			layoutParams.height = height
					* (UIApplication.screenWidth - DensityUtils.dipToPx(context, 12)) / width;
		} else {
			layoutParams.height = DensityUtils.dipToPx(context, 160);
		}
		cover.setLayoutParams(layoutParams);
		final String coverUrl = course.getCourse_cover();
		UIApplication.imageLoader.displayImage(coverUrl, cover,
				UIApplication.squareOptions, displayOptions);
	}

	static class TutorialViewHolder {
		RippleView layout;
		ImageView cover;
		ImageView userHead;
		TextView userName;
		TextView orderCount;
		TextView seeCount;
		TextView title;
		TextView time;
	}
}
