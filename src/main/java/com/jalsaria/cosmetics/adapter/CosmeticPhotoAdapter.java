/*
 * Feeds a list view with makeup photo posts from a list of CosmeticPhoto supplied by the caller.
 * getView reuses or inflates a row, fills it in bindPhoto and then attaches its click handlers
 * again. bindPhoto sizes the main image, loads the avatar, sets the texts and the praise state,
 * and decides whether the grade button and stars show. Tapping the row opens the comment screen,
 * and the praise icon sends one praise per photo, then updates the list entry and the row in
 * place. The grade text opens the grading screen, and the description text closes the hosting
 * activity, which must be a CosmeticAllPhotoActivity for the login checks to cast.
 */
package com.jalsaria.cosmetics.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.CosmeticAllPhotoActivity;
import com.jalsaria.cosmetics.CosmeticCommentActivity;
import com.jalsaria.cosmetics.CosmeticGradeActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.account.PraiseActionDao;
import com.jalsaria.cosmetics.account.RotateImageHelper;
import com.jalsaria.cosmetics.entity.CosmeticPhoto;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.MakeUpEvent;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.image.cache.ImageLoadingListenerImpl;

import java.util.List;

public class CosmeticPhotoAdapter extends BaseAdapter {

	private Context context;

	private List<CosmeticPhoto> photos;

	/**
	 * Taken once from the application in the constructor. When it is null, none of the
	 * viewer-specific branches in bindPhoto match, and only the photo's grade decides what shows.
	 */
	private UserInfo currentUser;

	/**
	 * Passed as the loading listener for every main photo this adapter displays, and exposed
	 * through getDisplayOptions.
	 */
	private ImageLoadingListenerImpl displayOptions;

	private boolean clickEnabled;

	public ImageLoadingListenerImpl getDisplayOptions() {
		return displayOptions;
	}

	public void setClickEnabled(boolean clickEnabled) {
		this.clickEnabled = clickEnabled;
	}

	public CosmeticPhotoAdapter(Context context, List<CosmeticPhoto> photos) {
		this.context = context;
		this.photos = photos;
		currentUser = UIApplication.getInstance().getUserInfo();

		displayOptions = new ImageLoadingListenerImpl(1, null);
	}

	public int getCount() {
		return photos.size();
	}

	public Object getItem(int position) {
		return photos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The click listeners are set on every call, not only on inflation, because a recycled row
	 * must act on its new position and photo instead of the ones it showed before.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		PhotoViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_cosmetic_photo, null);
			holder = new PhotoViewHolder();
			initViews(convertView, holder);
		} else {
			holder = (PhotoViewHolder) convertView.getTag();
		}
		CosmeticPhoto photo = photos.get(position);
		bindPhoto(photo, holder);
		// Type 2 makes a tap anywhere on the row open the comments, and type 1 makes a tap on the
		// praise icon send a praise.
		convertView.setOnClickListener(createItemClickListener(2, holder, position));
		holder.praiseImage.setOnClickListener(createItemClickListener(1, holder, position));

		holder.gradeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A failed login check stops here without opening anything. On success the grading
				// screen gets both the list position and the makeup id as extras.
				if (!((CosmeticAllPhotoActivity)context).checkLogin()) {
					return;
				} else {
					Intent intent = new Intent(context, CosmeticGradeActivity.class);
					intent.putExtra("photo_position", position);
					intent.putExtra("makeup_id", photo.getMakeup_id());
					context.startActivity(intent);
				}
			}
		});

		// Tapping the course title closes the hosting activity rather than opening another screen.
		holder.descText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});

		return convertView;
	}

	/**
	 * Caches every view lookup in the holder and stores the holder as the row's tag, so recycled
	 * rows skip findViewById. The typeface is applied only here, once per inflated row.
	 */
	private void initViews(View convertView, PhotoViewHolder holder) {

		holder.photoImage = (ImageView) convertView.findViewById(R.id.photo_image);
		holder.headerImage = (ImageView) convertView.findViewById(R.id.photo_header_image);
		holder.praiseImage = (ImageView) convertView.findViewById(R.id.praise_image);
		holder.userNameText = (TextView) convertView.findViewById(R.id.photo_user_name);
		holder.descText = (TextView) convertView.findViewById(R.id.photo_desc);
		holder.contentText = (TextView) convertView.findViewById(R.id.photo_content);
		holder.timeText = (TextView) convertView.findViewById(R.id.photo_time);
		holder.praiseCountText = (TextView) convertView.findViewById(R.id.praise_count_tv);
		holder.commentCountText = (TextView) convertView.findViewById(R.id.comment_count_tv);
		holder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.adapter_praise_layout);
		holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.adapter_comment_layout);
		holder.gradeText = (TextView) convertView.findViewById(R.id.grade_textview);
		holder.starLayout = (LinearLayout) convertView.findViewById(R.id.star_layout);
		holder.copyStarLayout = (LinearLayout) convertView.findViewById(R.id.copy_star_layout);
		TypefaceUtil.applyTypeface((ViewGroup) convertView.findViewById(R.id.main), (Activity) context);
		convertView.setTag(holder);
	}

	/**
	 * 评价页面数据
	 */
	private void bindPhoto(CosmeticPhoto photo, PhotoViewHolder holder) {

		loadPhotoImage(photo, holder);

		// Avatars whose URL begins with the image host prefix get a size suffix appended before
		// loading. Any other URL is loaded unchanged with the circular display options.
		UIApplication.imageLoader.displayImage(photo.getAvatar().startsWith("http://img.photos.example/") ? photo.getAvatar() + "!appsharesmall" : photo.getAvatar(), holder.headerImage, UIApplication.circleOptions);

		holder.userNameText.setText(photo.getNickname());
		holder.timeText.setText(TimeUtil.getTimeAgo(photo.getAdd_time()));
		holder.descText.setText(photo.getCourse_title());
		holder.contentText.setText(photo.getMakeup_content());
		// The praise and comment counts are strings and are shown as they are.
		holder.praiseCountText.setText(photo.getPraise_count());
		holder.commentCountText.setText(photo.getComment_count());

		// Both branches set the icon and the color, because a recycled row may still carry the
		// other state. Only the value 1 counts as praised; any other value shows the unpraised
		// look.
		if (photo.getIs_praise() == 1) {
			holder.praiseCountText.setTextColor(context.getResources().getColor(R.color.main_bar));
			holder.praiseImage.setImageResource(R.drawable.icon_praise_selected);
		} else {
			holder.praiseImage.setImageResource(R.drawable.icon_praise_unselected);
			holder.praiseCountText.setTextColor(context.getResources().getColor(R.color.emoji_input_textcolor));
		}

		// The grade must be a decimal integer string; otherwise Integer.parseInt throws a
		// NumberFormatException out of getView.
		int grade = Integer.parseInt(photo.getGrade());

		// The post's uid is its course's teacher: only that V-star (role "2") sees the grade
		// button, and only while the grade is 0. Once a grade exists, its stars show for every viewer.
		if (currentUser != null && currentUser.getRole().equals("2") && photo.getUid().equals(currentUser.getUid()) && grade == 0) {
			holder.gradeText.setVisibility(View.VISIBLE);
			holder.copyStarLayout.setVisibility(View.VISIBLE);
		} else if (currentUser != null && currentUser.getRole().equals("2") && photo.getUid().equals(currentUser.getUid()) && grade > 0) {
			holder.gradeText.setVisibility(View.GONE);
			holder.copyStarLayout.setVisibility(View.VISIBLE);
		} else if (grade > 0) {
			holder.gradeText.setVisibility(View.GONE);
			holder.copyStarLayout.setVisibility(View.VISIBLE);
		} else {
			holder.gradeText.setVisibility(View.GONE);
			holder.copyStarLayout.setVisibility(View.GONE);
		}

		// Runs whatever the visibility is. With grade 0 it leaves starLayout empty.
		renderStars(holder, photo);
	}

	/**
	 * Clears the stars of whatever photo the row showed before, then adds one selected star per
	 * grade point. For grade "3" that is three 15dp stars, each with a 5dp left margin.
	 */
	private void renderStars(PhotoViewHolder holder, CosmeticPhoto photo) {

		int grade = Integer.parseInt(photo.getGrade());
		holder.starLayout.removeAllViews();
		for (int i = 0; i < grade; i++) {
			ImageView imageView = new ImageView(context);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dipToPx(context, 15.0F), DensityUtils.dipToPx(context, 15.0F));
			imageView.setLayoutParams(params);
			// The margin is set after setLayoutParams but still applies, because the view holds
			// this same params object.
			params.leftMargin = DensityUtils.dipToPx(context, 5.0F);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(R.drawable.icon_star_selected);
			holder.starLayout.addView(imageView);
		}
	}

	/**
	 * Fits the first picture to the full screen width and keeps its aspect ratio. Inner list entry
	 * 0 is used as the URL, entry 2 as the width and entry 3 as the height. For a 600 by 800
	 * picture on a 1080 px screen, the height is 800 * 1080 / 600 = 1440.
	 */
	private void loadPhotoImage(CosmeticPhoto photo, PhotoViewHolder holder) {

		// Needs a non-empty makeup_pics list whose first entry has numeric width and height, and a
		// width that is not zero.
		int photoHeight = Integer.parseInt(photo.getMakeup_pics().get(0).get(3));
		int photoWidth = Integer.parseInt(photo.getMakeup_pics().get(0).get(2));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.photoImage.getLayoutParams();
		params.width = UIApplication.screenWidth;
		// Multiplying before dividing keeps the integer result exact enough. Dividing first would
		// truncate 800 / 600 to 1.
		params.height = photoHeight * UIApplication.screenWidth / photoWidth;
		holder.photoImage.setLayoutParams(params);

		UIApplication.imageLoader.displayImage(photo.getMakeup_pics().get(0).get(0), holder.photoImage, UIApplication.cornerOptions, displayOptions);
	}

	/**
	 * A single factory serves two targets, and type selects what a tap does. The position is
	 * captured when the listener is built and is read against the photos list when the tap
	 * happens.
	 */
	private View.OnClickListener createItemClickListener(final int type, final PhotoViewHolder holder, final int position) {

		return new View.OnClickListener() {

			public void onClick(View v) {
				if (type == 1) {
					// A tap on a photo that is already praised is ignored, so the list sends at
					// most one praise per photo.
					if (photos.get(position).getIs_praise() == 0) {
						if (!((CosmeticAllPhotoActivity)context).checkLogin()) {
							return;
						} else {
							praisePhoto(holder, position);
						}
					} else {
						return;
					}

				} else if (type == 2) {
					Intent intent = new Intent(context, CosmeticCommentActivity.class);
					intent.putExtra("intent_makeup_id", photos.get(position).getMakeup_id());
					intent.putExtra("intent_makeup_position", position);
					context.startActivity(intent);
				}
			}
		};
	}

	/**
	 * Starts the icon animation, asks the shared PraiseActionDao instance to send the praise, and
	 * registers a callback that posts a MakeUpEvent with the returned index. It then marks the
	 * entry as praised without waiting for a reply.
	 */
	private void praisePhoto(PhotoViewHolder holder, int position) {

		new RotateImageHelper(holder.praiseImage, R.drawable.icon_praise_selected).start();
		PraiseActionDao praiseDao = PraiseActionDao.getInstance();
		praiseDao.sendPraise("2", photos.get(position).getMakeup_id());
		final String makeupId = photos.get(position).getMakeup_id();
		praiseDao.setIndex(position);
		praiseDao.setIndexCallback(new PraiseActionDao.PraiseIndexCallback() {

			@Override
			public void onPraised(int resultIndex) {
				de.greenrobot.event.EventBus.getDefault().post(new MakeUpEvent(resultIndex, 4, makeupId));
			}
		});

		// Updating the list entry keeps the row correct when it is bound again. For example, a
		// count of "12" becomes "13".
		photos.get(position).setIs_praise(1);
		int praiseCount = Integer.parseInt(photos.get(position).getPraise_count());
		praiseCount = praiseCount + 1;
		photos.get(position).setPraise_count(String.valueOf(praiseCount));

		// The row's views are set directly, because notifyDataSetChanged is not called after the
		// praise.
		holder.praiseCountText.setText(photos.get(position).getPraise_count());
		holder.praiseCountText.setTextColor(context.getResources().getColor(R.color.main_bar));
	}

	class PhotoViewHolder {

		ImageView headerImage;
		TextView userNameText, descText, contentText, timeText, praiseCountText, commentCountText, gradeText;
		ImageView photoImage, praiseImage;
		LinearLayout praiseLayout, commentLayout, starLayout, copyStarLayout;
	}
}
