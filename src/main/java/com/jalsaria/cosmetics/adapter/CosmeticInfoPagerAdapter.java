/*
 * Supplies pager pages for the makeup photos of one entry in an outer list: each page is inflated
 * and bound on demand with the first photo, the author's avatar and name, the text, the grade and
 * a row of star icons. Tapping the grade text opens the grading screen with the outer index, this
 * page's index and the makeup id, so that screen can find the item.
 */
package com.jalsaria.cosmetics.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.CosmeticGradeActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.CosmeticPhoto;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.TypefaceUtil;

import java.util.List;

public class CosmeticInfoPagerAdapter extends PagerAdapter {
	private List<CosmeticPhoto> photos;
	private Context context;
	/**
	 * Index of the owning row in the outer list, passed unchanged to the grading screen.
	 */
	private int parentPosition; // 父列表的position

	public CosmeticInfoPagerAdapter(Context context, List<CosmeticPhoto> photos, int parentPosition) {
		this.context = context;
		this.photos = photos;
		this.parentPosition = parentPosition;
	}

	@Override
	public int getCount() {
		int size = photos.size();
		// Logs the size each time the count is read.
		Logger.error("CosmeticInfoPagerAdapter", "--- size --- "+size);
		return size;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_cosmetic_copy, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.pager_main);
		// Casts the context, so the adapter must be built with an Activity context or this throws
		// ClassCastException.
		TypefaceUtil.applyTypeface(layout, (Activity) context);
		// A fresh holder for each page; pager pages are not recycled here, so the holder only
		// groups the lookups for bindView.
		ViewHolder holder = new ViewHolder();
		holder.copyImage = (ImageView) view.findViewById(R.id.copy_image);
		holder.userHeader = (ImageView) view.findViewById(R.id.user_header);
		holder.copyContent = (TextView) view.findViewById(R.id.copy_content);
		holder.copyName = (TextView) view.findViewById(R.id.copy_name);
		holder.copyNum = (TextView) view.findViewById(R.id.copy_num);
		holder.gradeText = (TextView) view.findViewById(R.id.grade_textview);
		holder.starLayout = (LinearLayout) view.findViewById(R.id.star_layout);

		bindView(holder, photos.get(position), position);
		container.addView(view);
		return view;
	}

	private void bindView(ViewHolder holder, CosmeticPhoto cosmeticPhoto, final int position) {

		// Takes the first picture of the first group, so both nested lists must be non-empty for
		// the page to bind.
		UIApplication.imageLoader.displayImage(cosmeticPhoto.getMakeup_pics().get(0).get(0), holder.copyImage,
				UIApplication.cornerOptions);
		UIApplication.imageLoader.displayImage(cosmeticPhoto.getAvatar(), holder.userHeader, UIApplication.circleOptions);
		holder.copyContent.setText(cosmeticPhoto.getMakeup_content());
		holder.copyName.setText(cosmeticPhoto.getNickname());
		holder.copyNum.setText(cosmeticPhoto.getGrade());
		showStars(holder, cosmeticPhoto);
		holder.gradeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CosmeticGradeActivity.class);
				intent.putExtra("parent_position", parentPosition);
				intent.putExtra("child_position", position);
				// The listener captures the final position parameter, so each page reports its own
				// index.
				intent.putExtra("makeup_id", photos.get(position).getMakeup_id());
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 添加小星星
	 */
	private void showStars(ViewHolder holder, CosmeticPhoto cosmeticPhoto) {
		// The grade string must parse as an int or Integer.parseInt throws NumberFormatException;
		// a grade of "3" adds three stars, while zero or a negative grade adds none.
		int grade = Integer.parseInt(cosmeticPhoto.getGrade());
		// Clears earlier stars so binding again does not add to them.
		holder.starLayout.removeAllViews();
		for (int i = 0; i < grade; i++) {
			ImageView starImageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dipToPx(context, 15),
					DensityUtils.dipToPx(context, 15));
			starImageView.setLayoutParams(params);
			// Set after setLayoutParams, but on the same params object, so the 5dp left margin
			// still applies.
			params.leftMargin = DensityUtils.dipToPx(context, 5);
			starImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			starImageView.setImageResource(R.drawable.icon_star_selected);
			holder.starLayout.addView(starImageView);

		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	class ViewHolder {
		ImageView copyImage;
		ImageView userHeader;
		TextView copyContent;
		TextView copyName;
		TextView copyNum;
		TextView gradeText;
		LinearLayout starLayout;
	}
}
