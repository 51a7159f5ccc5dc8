/*
 * Renders CosmeticPhoto entries from adapter_cosmetic_copy. Each row shows the first makeup
 * picture, the poster's avatar, text, name, praise count and one star icon per grade point.
 * Whether the grade button and star area appear depends on the grade, the user's role, and whether
 * the hosting CosmeticPlayActivity reports isOwner. The context is cast to that activity while
 * binding and on taps. A grade tap sets gradeClicked and, if the activity's login check passes,
 * opens CosmeticGradeActivity with both positions and the makeup id.
 */
package com.jalsaria.cosmetics.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.CosmeticGradeActivity;
import com.jalsaria.cosmetics.CosmeticPlayActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.CosmeticPhoto;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.ImageView;
import com.jalsaria.image.cache.ImageLoadingListenerImpl;

import java.util.List;

public class CosmeticCopyAdapter extends BaseAdapter {
	/**
	 * Set to true on every grade tap, even when the login check then fails. Nothing in this class
	 * resets it.
	 */
	public boolean gradeClicked = false;
	private Context context;
	private List<CosmeticPhoto> photos;
	/**
	 * The position of this adapter's list within its owner, passed unchanged to the grade screen
	 * as parent_position.
	 */
	private int parentPosition;
	private ImageLoadingListenerImpl loadListener;
	private UserInfo userInfo;

	public CosmeticCopyAdapter(Context context, List<CosmeticPhoto> photos,
			int parentPosition) {
		super();
		this.context = context;
		this.photos = photos;
		this.parentPosition = parentPosition;
		loadListener = new ImageLoadingListenerImpl();
		// User info is read once here, so a change in login state after construction is not seen
		// until a new adapter is built.
		userInfo = UIApplication.getInstance().getUserInfo();
	}

	public ImageLoadingListenerImpl getLoadListener() {
		return loadListener;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Runs only for newly inflated rows, and recycled rows keep the typeface applied here.
	 */
	private void initViews(CosmeticCopyHolder holder, View convertView) {
		holder.copyImage = (ImageView) convertView
				.findViewById(R.id.copy_image);
		holder.userHeader = (android.widget.ImageView) convertView
				.findViewById(R.id.user_header);
		holder.praiseImage = (android.widget.ImageView) convertView
				.findViewById(R.id.copy_praise_image);
		holder.contentText = (TextView) convertView
				.findViewById(R.id.copy_content);
		holder.nameText = (TextView) convertView.findViewById(R.id.copy_name);
		holder.numText = (TextView) convertView.findViewById(R.id.copy_num);
		holder.gradeText = (TextView) convertView
				.findViewById(R.id.grade_textview);
		holder.starLayout = (LinearLayout) convertView
				.findViewById(R.id.star_layout);
		holder.copyStarLayout = (LinearLayout) convertView
				.findViewById(R.id.copy_star_layout);
		TypefaceUtil.applyTypeface(
				(LinearLayout) convertView.findViewById(R.id.pager_main),
				(Activity) context);
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CosmeticCopyHolder holder;
		if (convertView == null) {
			holder = new CosmeticCopyHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_cosmetic_copy, null);
			initViews(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (CosmeticCopyHolder) convertView.getTag();
		}

		bindPhoto(holder, photos.get(position), position);
		return convertView;
	}

	private void bindPhoto(CosmeticCopyHolder holder, CosmeticPhoto photo,
			final int position) {
		// Only the URL at index 0 of the first makeup picture entry is shown. On the app's image
		// host a suffix is appended before loading.
		String photoUrl = photo.getMakeup_pics().get(0).get(0);
		if (photoUrl.startsWith("http://img.app.example/")) {
			UIApplication.imageLoader.displayImage(photoUrl + "!appsharelist",
					holder.copyImage, UIApplication.cornerOptions,
					loadListener);
		} else {
			UIApplication.imageLoader.displayImage(photoUrl, holder.copyImage,
					UIApplication.cornerOptions, loadListener);
		}
		// getAvatar() must not be null, because startsWith is called on it directly.
		if (photo.getAvatar().startsWith("http://img.app.example/")) {
			UIApplication.imageLoader.displayImage(photo.getAvatar() + "!appsharesmall",
					holder.userHeader, UIApplication.circleOptions);
		} else {
			UIApplication.imageLoader.displayImage(photo.getAvatar(), holder.userHeader,
					UIApplication.circleOptions);
		}
		holder.contentText.setText(photo.getMakeup_content());
		holder.nameText.setText(photo.getNickname());
		holder.numText.setText(photo.getPraise_count());
		renderStars(holder, photo);
		// The grade must be decimal text; parseInt throws otherwise.
		int grade = Integer.parseInt(photo.getGrade());
		// Four cases are checked in order. A role "2" owner with grade 0 sees the grade button and
		// the star area. A role "2" owner with a grade above 0 sees stars only. Anyone else sees
		// stars only when the grade is above 0, and otherwise both are hidden. Short-circuiting
		// means isOwner is consulted only for a logged-in role "2" user.
		if (userInfo != null && userInfo.getRole().equals("2") && ((CosmeticPlayActivity) context).isOwner()	&& grade == 0) {
			holder.gradeText.setVisibility(View.VISIBLE);
			holder.copyStarLayout.setVisibility(View.VISIBLE);
		} else if (userInfo != null && userInfo.getRole().equals("2") && ((CosmeticPlayActivity) context).isOwner() && grade > 0) {
			holder.gradeText.setVisibility(View.GONE);
			holder.copyStarLayout.setVisibility(View.VISIBLE);
		} else if (grade > 0) {
			holder.gradeText.setVisibility(View.GONE);
			holder.copyStarLayout.setVisibility(View.VISIBLE);
		} else {
			holder.gradeText.setVisibility(View.GONE);
			holder.copyStarLayout.setVisibility(View.GONE);
		}
		
		

		renderStars(holder, photo);

		// The listener captures this row's position, which indexes photos again at tap time to
		// read the makeup id.
		holder.gradeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gradeClicked = true;
				if (((CosmeticPlayActivity) context).checkLogin()) {
					Intent intent = new Intent(context,
							CosmeticGradeActivity.class);
					// CosmeticGradeActivity receives parent_position, child_position and makeup_id
					// so it can identify which photo of which parent list is being graded.
					intent.putExtra("parent_position", parentPosition);
					intent.putExtra("child_position", position);
					intent.putExtra("makeup_id", photos.get(position)
							.getMakeup_id());
					context.startActivity(intent);
				}

			}
		});

	}

	/**
	 * Clears the star layout before adding icons, so repeated calls and recycled rows never pile
	 * up stars. It then adds one 15dp filled-star icon with a 5dp left margin per grade point:
	 * grade 3 gives three icons, and grade 0 or below leaves the layout empty.
	 */
	private void renderStars(CosmeticCopyHolder holder, CosmeticPhoto photo) {
		int grade = Integer.parseInt(photo.getGrade());
		holder.starLayout.removeAllViews();
		for (int i = 0; i < grade; i++) {
			android.widget.ImageView iv = new android.widget.ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DensityUtils.dipToPx(context, 15),
					DensityUtils.dipToPx(context, 15));
			iv.setLayoutParams(params);
			// The margin is set after setLayoutParams but on the same params object, so it still
			// takes effect when the view is laid out.
			params.leftMargin = DensityUtils.dipToPx(context, 5);
			iv.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(R.drawable.icon_star_selected);
			holder.starLayout.addView(iv);
		}

	}

	class CosmeticCopyHolder {
		ImageView copyImage;
		android.widget.ImageView userHeader;
		android.widget.ImageView praiseImage;
		TextView contentText;
		TextView nameText;
		TextView numText;
		TextView gradeText;
		LinearLayout starLayout;
		LinearLayout copyStarLayout;

	}

}
