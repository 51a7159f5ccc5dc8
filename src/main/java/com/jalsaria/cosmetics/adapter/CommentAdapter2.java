/*
 * Renders received comments as list rows with avatar, nickname, time, the reply body, an optional
 * quoted parent comment and an optional source line. getView inflates or reuses a row and caches
 * its views in a CommentHolder through bindViews. It fills them in bindData and wires two click
 * handlers on each bind: the reply area hands the comment to the hosting ReceiveCommentActivity as
 * a reply target, and the whole row opens the commented course or makeup by type id. bodyText and
 * parentText build colored HTML fragments that Html.fromHtml turns into styled text. The context
 * must be an Activity, and a ReceiveCommentActivity for reply clicks, because both are cast.
 */
package com.jalsaria.cosmetics.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.CosmeticCommentActivity;
import com.jalsaria.cosmetics.CosmeticPlayActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.ReceiveCommentActivity;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.ReceiveComment;
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class CommentAdapter2 extends BaseAdapter {
	private Context context;
	private List<ReceiveComment> comments;

	/**
	 * View references for one row, looked up once in bindViews and stored as the row's tag so
	 * recycled rows skip the findViewById calls.
	 */
	class CommentHolder {
		ImageView avatar;
		ImageView replyIcon;
		TextView nameText;
		TextView timeText;
		EmojiconTextView replyContent;
		EmojiconTextView parentContent;
		EmojiconTextView sourceContent;
		LinearLayout parentLayout;
		LinearLayout sourceLayout;
		LinearLayout replyLayout;
	}

	public CommentAdapter2(Context context,
			List<ReceiveComment> comments) {
		this.context = context;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, and getItemId returns 0; rows are reached by position through the comments
		// list instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private void bindViews(CommentHolder holder, View v) {
		holder.avatar = (ImageView) v.findViewById(R.id.comment_image);
		holder.replyIcon = (ImageView) v.findViewById(R.id.comment_reply);
		holder.nameText = (TextView) v.findViewById(R.id.comment_name);
		holder.timeText = (TextView) v.findViewById(R.id.comment_time);
		holder.replyContent = (EmojiconTextView) v
				.findViewById(R.id.comment_reply_content);
		holder.parentContent = (EmojiconTextView) v
				.findViewById(R.id.comment_parent_content);
		holder.sourceContent = (EmojiconTextView) v
				.findViewById(R.id.comment_source_content);
		holder.parentLayout = (LinearLayout) v.findViewById(R.id.parent_layout);
		holder.sourceLayout = (LinearLayout) v.findViewById(R.id.source_layout);
		holder.replyLayout = (LinearLayout) v.findViewById(R.id.reply_layout);
		LinearLayout mainLayout = (LinearLayout) v
				.findViewById(R.id.main_comment);
		// The cast means the adapter must be built with an Activity; the typeface is applied once
		// per inflated row, not on every bind.
		TypefaceUtil.applyTypeface(mainLayout, (Activity) context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		if (convertView == null) {
			holder = new CommentHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_receive_comment, null);
			bindViews(holder, convertView);
			// Storing the holder as the tag lets the else branch recover it when the list hands
			// this view back for reuse.
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		final ReceiveComment comment = comments.get(position);
		bindData(comment, holder);

		// Listeners are set on every bind, not only on inflate, so a recycled row reacts for the
		// comment it now shows rather than the one it first showed.
		holder.replyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ReceiveCommentActivity)context).setReplyTarget(comment);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type ids "1" and "2" open the course player, and "3" and "4" open makeup
				// comments. An empty or other id, or a comment without a source, does nothing.
				if(TextUtils.isEmpty(comment.getType_id()) || comment.getSource() == null)
				    return;
				if(comment.getType_id().equals("1")||comment.getType_id().equals("2")){
					Intent intent = new Intent(context, CosmeticPlayActivity.class);
					intent.putExtra("intent_course_id", comment.getSource().getSource_id());
					context.startActivity(intent);
				}else if(comment.getType_id().equals("3")||comment.getType_id().equals("4")){
					Intent intent =new Intent(context,CosmeticCommentActivity.class);
					intent.putExtra("intent_makeup_id", comment.getSource().getSource_id());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private void bindData(ReceiveComment comment, CommentHolder holder) {
		// An empty avatar URL falls back to a fixed drawable URI, while a non-empty one gets a
		// fixed suffix appended; both paths use the circular display options.
		if (!TextUtils.isEmpty(comment.getComment().getAvatar()))
			UIApplication.imageLoader.displayImage(
					comment.getComment().getAvatar()+"!appsharesmall", holder.avatar,
					UIApplication.circleOptions);
		else
			UIApplication.imageLoader.displayImage(
					"drawable://2130837817", holder.avatar,
					UIApplication.circleOptions);
		// comment.getComment() must be non-null, since the avatar, name, time and body all read
		// from it.
		holder.nameText.setText(comment.getComment().getNickname());
		holder.timeText.setText(TimeUtil.formatTimestamp("yyyy-MM-dd HH:mm", comment.getComment().getAdd_time()));
		holder.replyContent.setText(bodyText(comment));
		// Both branches set every property they touch because a recycled row may carry the other
		// state; without a parent the content is hidden and the background reset to white, while
		// parentLayout itself stays visible.
		if (comment.getParent_comment() != null) {
			holder.parentLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.bg_desc_text));
			holder.parentContent.setVisibility(View.VISIBLE);
			holder.parentContent.setText(parentText(comment));
		} else {
			holder.parentContent.setVisibility(View.GONE);
			holder.parentLayout.setBackgroundColor(Color.WHITE);
		}

		// The source line reads nickname, full-width colon, content, e.g. "Mia" and "Look 1" give
		// "Mia：Look 1"; without a source the whole block is hidden.
		if (comment.getSource() != null) {
			holder.sourceContent.setText(comment.getSource().getNickname()
					+ "："+comment.getSource().getSource_content());
			holder.sourceLayout.setVisibility(View.VISIBLE);
		} else {
			holder.sourceLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Called only when a parent comment exists: the parent's nickname and full-width colon in
	 * pink, then its content in grey.
	 */
	private Spanned parentText(ReceiveComment comment) {
		String name = "<font color='#ff4666'>" + comment.getParent_comment().getNickname()
				+ "：</font>";
		String body = "<font color='#9a9a9a'>"
				+ comment.getParent_comment().getComment_content() + "</font>";
		return Html.fromHtml(name + body);
	}

	/**
	 * With a parent, the text starts with a fixed black reply word and the parent's nickname in
	 * pink, then this comment's content in black; without one, only the black content. For parent
	 * "Ann" and content "Hi" it reads prefix, "Ann：", "Hi".
	 */
	private Spanned bodyText(ReceiveComment comment) {
		String reply = "";
		String name = "";
		if (comment.getParent_comment() != null) {
			reply = "<font color='#000000'>回复</font>";
			name = "<font color='#ff4666'>" + comment.getParent_comment().getNickname()
					+ "：</font>";
		}
		String body = "<font color='#000000'>"
				+ comment.getComment().getComment_content() + "</font>";
		return Html.fromHtml(reply  + name + body);
	}
}
