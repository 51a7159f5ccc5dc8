/*
 * Renders CosmeticComment rows from adapter_comment. Each row shows an avatar, an optional first
 * attached picture sized to the screen width, a floor number, a relative time, the comment text
 * and an optional quoted parent comment. setSource should be called before rows bind: commentCount
 * decides whether the last row shows a "more" link, and sourceId is sent to MoreCommentActivity
 * when that link is tapped. Reply taps are passed back to the hosting activity, whose type is
 * checked at click time. A single load listener is shared by every picture load and exposed to
 * callers.
 */
package com.jalsaria.cosmetics.adapter;

import android.app.Activity;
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

import com.jalsaria.cosmetics.CosmeticPlayActivity;
import com.jalsaria.cosmetics.MoreCommentActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.CosmeticComment;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.StringUtils;
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.ImageView;
import com.jalsaria.image.cache.ImageLoadingListenerImpl;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

@SuppressWarnings("deprecation")
public class CosmeticCommentAdapter extends BaseAdapter {
	private Context context;
	private String sourceId;
	private String commentCount;
	private List<CosmeticComment> comments;
	private ImageLoadingListenerImpl loadListener;

	public CosmeticCommentAdapter(Context context, List<CosmeticComment> comments) {
		super();
		this.context = context;
		this.comments = comments;
		// This one listener instance is passed to every attached-picture load in the adapter and
		// is returned by getLoadListener.
		loadListener = new ImageLoadingListenerImpl(1, null);
	}
	
	public ImageLoadingListenerImpl getLoadListener() {
		return loadListener;
	}
	/**
	 * Stores the source id for the "more" screen and the total count as text. That count is parsed
	 * on each bind to decide whether the last row gets the "more" link.
	 */
	public void setSource(String sourceId, String commentCount) {
		this.sourceId = sourceId;
		this.commentCount = commentCount;
	}

	@Override
	public int getCount() {
		return comments.size();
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
	 * Runs only for newly inflated rows. The typeface and the header option type are set here
	 * once, and recycled rows keep both.
	 */
	private void initViews(View convertView, CosmeticCommentHolder holder) {
		TypefaceUtil.applyTypeface((LinearLayout)convertView.findViewById(R.id.comment_adapter_main), (Activity) context);
		holder.header = (ImageView) convertView.findViewById(R.id.user_header);
		holder.bigImage = (ImageView) convertView.findViewById(R.id.big_comment_image);
		holder.userName = (TextView) convertView.findViewById(R.id.user_name);
		holder.levelText = (TextView) convertView.findViewById(R.id.user_lz);
		holder.timeText = (TextView) convertView.findViewById(R.id.user_time);
		holder.parentName = (TextView) convertView.findViewById(R.id.parent_name);
		holder.contentText = (EmojiconTextView) convertView.findViewById(R.id.user_comment_content);
		holder.parentContent = (EmojiconTextView) convertView.findViewById(R.id.parent_comment_content);
		holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.parent_layout);
		holder.courseIcon = (android.widget.ImageView) convertView.findViewById(R.id.comment_course);
		holder.moreText = (TextView) convertView.findViewById(R.id.comment_more);
		holder.lastLine = convertView.findViewById(R.id.last_line_view);
		holder.header.setOptionType(3);
		
	}
	/**
	 * Inflates a row only when no recycled view is given. Otherwise it takes the holder from the
	 * tag, and in both cases it rebinds the comment at this position.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CosmeticCommentHolder holder;
		if (convertView == null) {
			holder = new CosmeticCommentHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_comment, null);
			initViews(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (CosmeticCommentHolder) convertView.getTag();
		}
		final CosmeticComment comment = comments.get(position);
		bindData(position, comment, holder);
		return convertView;
	}

	/**
	 * Sets every optional view in both branches, because a recycled row may still carry visibility
	 * and listeners from another comment.
	 */
	private void bindData(int position, final CosmeticComment comment, CosmeticCommentHolder holder) {
		bindImages(comment, holder);
		// The link and its divider appear only on the last loaded row, and only when commentCount
		// converts to more than 10. For example, a count of "25" with 10 loaded rows shows them at
		// position 9, while "8" never shows them.
		if (StringUtils.toInteger(commentCount) > 10 && (position + 1) == comments.size()) {
			holder.moreText.setVisibility(View.VISIBLE);
			holder.lastLine.setVisibility(View.VISIBLE);
		} else {
			holder.moreText.setVisibility(View.GONE);
			holder.lastLine.setVisibility(View.GONE);
		}
		holder.userName.setText(comment.getNickname());
		// The floor number is followed by a one-character floor suffix.
		holder.levelText.setText(comment.getComent_level() + "楼");
		holder.timeText.setText(TimeUtil.getTimeAgo(comment.getAdd_time()));
		holder.contentText.setText(comment.getComment_content());
		
		// The quoted block shows the parent's nickname and text only when a parent comment exists,
		// and it is hidden otherwise.
		if (comment.getParent_comment() != null) {
			holder.parentLayout.setVisibility(View.VISIBLE);
			holder.parentName.setText(comment.getParent_comment().getNickname());
			holder.parentContent.setText(comment.getParent_comment().getComment_content());
		} else {
			holder.parentLayout.setVisibility(View.GONE);
		}
		
		// Listeners are recreated on each bind so they capture this row's comment. A context that
		// is neither CosmeticPlayActivity nor MoreCommentActivity makes the tap do nothing.
		holder.courseIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof CosmeticPlayActivity) {
					((CosmeticPlayActivity)context).replyToComment(comment);
				} else if (context instanceof MoreCommentActivity) {
					((MoreCommentActivity)context).setReplyTarget(comment);
				}
			}
		});
		holder.moreText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MoreCommentActivity.class);
				intent.putExtra("source_id", sourceId);
				context.startActivity(intent);
			}
		});
		
	}

	/**
	 * Every non-empty figure gets the suffix appended whatever its host. An empty or null figure
	 * falls back to a fixed drawable URI.
	 */
	private void bindImages(CosmeticComment comment, CosmeticCommentHolder holder) {
		if (!TextUtils.isEmpty(comment.getFigure())) {
			UIApplication.imageLoader.displayImage(comment.getFigure() + "!appsharesmall",
					holder.header ,UIApplication.circleOptions);
		} else {
			UIApplication.imageLoader.displayImage("drawable://2130837817", holder.header,
					UIApplication.circleOptions);
		}
		
		// Only the first picture entry is shown. Each entry is a list of strings whose index 0 is
		// the URL and whose indexes 2 and 3 are width and height as decimal text, and parseInt
		// throws on text that is not a number.
		if (comment.getComment_pics() == null || comment.getComment_pics().isEmpty()) {
			holder.bigImage.setVisibility(View.GONE);
			return;
		}
		holder.bigImage.setVisibility(View.VISIBLE);
		int photoWidth = Integer.parseInt(comment.getComment_pics().get(0).get(2));
		int photoHeight = Integer.parseInt(comment.getComment_pics().get(0).get(3));
		// The cast requires the picture's parent to be a LinearLayout in adapter_comment.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.bigImage.getLayoutParams();
		// The width fills the screen minus 20dp, and the height keeps the photo's aspect ratio
		// using integer math. If the screen is 1080px and the 20dp inset comes to 60px, an 800x600
		// photo gets 1020 by 1020*600/800 = 765.
		int imageWidth = UIApplication.screenWidth - DensityUtils.dipToPx(context, 20);
		int imageHeight = imageWidth * photoHeight / photoWidth;
		params.width = imageWidth;
		params.height = imageHeight;
		holder.bigImage.setLayoutParams(params);
		UIApplication.imageLoader.displayImage(comment.getComment_pics().get(0).get(0),
				holder.bigImage, UIApplication.cornerOptions, loadListener);
		
	}
	class CosmeticCommentHolder {
		ImageView header;
		ImageView bigImage;
		TextView userName;
		TextView levelText;
		TextView timeText;
		TextView parentName;
		TextView moreText;
		EmojiconTextView contentText;
		EmojiconTextView parentContent;
		LinearLayout parentLayout;
		android.widget.ImageView courseIcon;
		View lastLine;
	}

}
