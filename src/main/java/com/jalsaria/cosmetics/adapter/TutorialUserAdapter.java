/*
 * Lists tutorials as cards showing the cover, title, view and praise counts, video length and a
 * relative publish time, with no author name or avatar. When a card's ripple finishes, the play
 * screen opens for that card's course. Rows are inflated once, with their views kept in a
 * TutorialUserViewHolder tag, and each bind refills the card from the TutorialListInfo at that
 * position. Covers are sized to the screen width by their stored aspect ratio and loaded with one
 * ImageLoadingListenerImpl built in the constructor, the same instance getDisplayOptions returns.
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
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.util.ViewFinder;
import com.jalsaria.cosmetics.view.ImageView;
import com.jalsaria.cosmetics.view.RippleView;

import java.util.List;

public class TutorialUserAdapter extends BaseAdapter {

	private Context context;
	private List<TutorialListInfo> tutorials;
	private ImageLoadingListenerImpl displayOptions;

	public TutorialUserAdapter(Context context,
			List<TutorialListInfo> tutorials) {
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
		TutorialUserViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new TutorialUserViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_tutorial_user, null);
			viewHolder.layout = (RippleView) ViewFinder.findView(convertView,
					R.id.rippleview_main);
			viewHolder.cover = (ImageView) convertView
					.findViewById(R.id.tutorial_cover);
			viewHolder.praiseIcon = (android.widget.ImageView) convertView
					.findViewById(R.id.prise_image);
			viewHolder.seeCount = (TextView) convertView
					.findViewById(R.id.see_num);
			viewHolder.writeTime = (TextView) convertView
					.findViewById(R.id.tutorial_write_time);
			viewHolder.praiseCount = (TextView) convertView
					.findViewById(R.id.prase_num);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.tutorial_title);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.tutorial_time);
			// Only these text views get the app typeface, and only once, at inflation.
			viewHolder.seeCount.setTypeface(UIApplication.typeface);
			viewHolder.title.setTypeface(UIApplication.typeface);
			viewHolder.time.setTypeface(UIApplication.typeface);
			viewHolder.writeTime.setTypeface(UIApplication.typeface);
			viewHolder.praiseCount.setTypeface(UIApplication.typeface);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TutorialUserViewHolder) convertView.getTag();
		}

		final TutorialListInfo tutorial = tutorials.get(position);
		if (tutorial != null) {
			loadCover(tutorial, viewHolder.cover);
			viewHolder.title.setText(tutorial.getCourse_title());
			viewHolder.seeCount.setText(tutorial.getSee_count());
			viewHolder.time.setText(tutorial.getVideo_time());
			viewHolder.praiseCount.setText(tutorial.getPraise_count());
			viewHolder.writeTime
					.setText(TimeUtil.getTimeAgo(tutorial.getAdd_time()));
		}
		// Rebound on every bind. The listener reads the course id from the captured tutorial when
		// the ripple completes, so a recycled card opens the course now at its position.
		viewHolder.layout
				.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

					@Override
					public void onRippleComplete(RippleView rippleView) {
						Intent intent = new Intent(context,
								CosmeticPlayActivity.class);
						// Uses the same extra key as TutorialAdapter, so both lists open courses
						// on the play screen the same way.
						intent.putExtra("intent_course_id",
								tutorial.getCourse_id());
						context.startActivity(intent);
					}
				});
		return convertView;
	}

	/**
	 * The card width is the screen width less 12dp, and the height follows the cover's ratio using
	 * integer math, multiplying before dividing. Example: if the screen is 720 px and 12dp is 24
	 * px, the card is 696 px wide, and a 300 by 200 cover gets 200 * 696 / 300 = 464 px of height.
	 */
	private void loadCover(TutorialListInfo course,
			android.widget.ImageView cover) {
		int height = StringUtils.toInteger(course.getCourse_cover_height());
		int width = StringUtils.toInteger(course.getCourse_cover_width());
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cover
				.getLayoutParams();
		layoutParams.width = UIApplication.screenWidth - DensityUtils.dipToPx(context, 12);
		// 按封面宽高比计算显示高度
		if (width != 0) {
			layoutParams.height = height
					* (UIApplication.screenWidth - DensityUtils.dipToPx(context, 12)) / width;
		} else {
			// Without a width the ratio cannot be used, so the card falls back to a fixed 160dp
			// height.
			layoutParams.height = DensityUtils.dipToPx(context,
					160);
		}
		cover.setLayoutParams(layoutParams);
		final String coverUrl = course.getCourse_cover();
		// Covers with no URL skip the loader and show a plain color resource instead, which also
		// replaces whatever image a recycled card held.
		if (coverUrl != null && !TextUtils.isEmpty(coverUrl)) {
			UIApplication.imageLoader.displayImage(coverUrl, cover,
					UIApplication.squareOptions, displayOptions);
		} else {
			cover.setImageResource(R.color.gainsboro);
		}
	}

	static class TutorialUserViewHolder {
		RippleView layout;
		ImageView cover;
		android.widget.ImageView praiseIcon;
		TextView seeCount;
		TextView writeTime;
		TextView praiseCount;
		TextView title;
		TextView time;
	}
}
