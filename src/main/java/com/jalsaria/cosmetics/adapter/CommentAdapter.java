/*
 * Feeds a list of CommentData into rows built from adapter_cosmetic_comment, one row per comment
 * in list order. getView inflates a row only when no recycled view is passed in, caches its child
 * views in a CommentHolder stored as the row's tag, and then has bindData fill that holder from
 * the comment at the position. The context is cast to Activity for the typeface and to
 * CosmeticCommentActivity for row clicks, so the adapter has to be created with such an activity.
 * The list is kept by reference, so changes to it show up once the caller notifies the adapter.
 */
package com.jalsaria.cosmetics.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.CosmeticCommentActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.CommentData;
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

@SuppressWarnings("deprecation")
public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<CommentData> comments;

	public CommentAdapter(Context context, List<CommentData> comments) {
		super();
		this.context = context;
		this.comments = comments;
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
	 * Looks up every child view once for each newly inflated row, so later rebinds of a recycled
	 * row reuse these references instead of searching the view tree again.
	 */
	private void initViews(CommentHolder holder, View convertView) {
		holder.icon = (ImageView) convertView.findViewById(R.id.comment_icon);
		holder.userImage = (ImageView) convertView.findViewById(R.id.comment_user_img);
		holder.identityBadge = (ImageView) convertView.findViewById(R.id.user_identity);
		holder.userName = (TextView) convertView.findViewById(R.id.comment_user_name);
		holder.timeText = (TextView) convertView.findViewById(R.id.comment_user_time);
		holder.contentText = (EmojiconTextView) convertView.findViewById(R.id.comment_user_content);
		holder.line = convertView.findViewById(R.id.comment_line);
		holder.lastLine = convertView.findViewById(R.id.comment_last_line);
		
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		// A null convertView means there is no recycled row. Otherwise its tag is the holder set
		// below, so every new row must get its tag before it is returned.
		if (convertView == null) {
			holder = new CommentHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_cosmetic_comment, null);
			// The typeface is applied only when the row is inflated, and recycled rows keep it.
			TypefaceUtil.applyTypeface((RelativeLayout)convertView.findViewById(R.id.item_layout), (Activity)context);
			initViews(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		final CommentData comment = comments.get(position);
		// Binding runs on every call, including for recycled rows that still show an earlier
		// comment. The click listener set next is also replaced each time, so it captures this
		// position's comment.
		bindData(position, holder ,comment);
		/**
		 * 评论条目点击事件
		 */
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CosmeticCommentActivity) context).onCommentClick(comment);
				
			}
		});
		
		return convertView;
	}
	/**
	 * Every visibility is set in both branches because a recycled row keeps whatever state it last
	 * had. Only position 0 shows the icon. Only the last position swaps the divider for lastLine:
	 * with 3 comments, position 2 hides line and shows lastLine.
	 */
	private void bindData(int position, CommentHolder holder, CommentData comment) {
		if (position == 0) {
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so text stays aligned across
			// rows.
			holder.icon.setVisibility(View.INVISIBLE);
		}
		if (position == getCount() - 1) {
			holder.line.setVisibility(View.GONE);
			holder.lastLine.setVisibility(View.VISIBLE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
			holder.lastLine.setVisibility(View.GONE);
		}
		String url = comment.getFigure();
		
		// A null or empty figure falls back to a fixed drawable URI. A figure on the app's image
		// host gets a suffix appended before loading, and any other URL loads as given.
		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("http://img.app.example/")) {
				UIApplication.imageLoader.displayImage(url + "!appsharesmall", 
						holder.userImage, UIApplication.circleOptions);
			}else {
				UIApplication.imageLoader.displayImage(url, holder.userImage, UIApplication.circleOptions);
			}
		} else {
			UIApplication.imageLoader.displayImage("drawable://2130837817", holder.userImage,
					UIApplication.circleOptions);
		}
		
		holder.userName.setText(comment.getNickname());
		// The add time is shown as relative text produced by TimeUtil.
		holder.timeText.setText(TimeUtil.getTimeAgo(comment.getAdd_time()));
		holder.contentText.setText(buildContent(comment));
		
	}
	/**
	 * Builds HTML and parses it with Html.fromHtml. When a parent comment exists, a black reply
	 * label and the parent's nickname in pink come before the comment body, which is always black.
	 */
	private Spanned buildContent(CommentData comment) {
		String replyPrefix = "";
		String commentStr = "";
		if (comment.getParent_comment() != null) {
			replyPrefix = "<font color='#000000'>回复</font><font color='#ff4666'>" + comment.getParent_comment().getNickname() + "</font>";
		}
		commentStr = "<font color='#000000'>" + comment.getComment_content()+ "</font>";
		return Html.fromHtml(replyPrefix + commentStr);
	}
	
	/**
	 * Caches the row's child views so getView can rebind a recycled row without new lookups.
	 */
	class CommentHolder {
		ImageView icon;
		ImageView userImage;
		ImageView identityBadge;
		TextView userName;
		TextView timeText;
		EmojiconTextView contentText;
		View line;
		View lastLine;
	}

}
