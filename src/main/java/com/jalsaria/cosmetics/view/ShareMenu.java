/*
 * Shows a full-screen popup from the bottom with a grid of share targets. Tapping one dismisses it
 * and passes the grid position to the listener, which then calls the matching share method. The
 * share methods hand off to the ShareLauncher instance for the activity, which sends the content
 * last given to setShareContent, so that call must come first.
 */
package com.jalsaria.cosmetics.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.account.ShareLauncher;
import com.jalsaria.cosmetics.adapter.PlatAdapter;
import com.jalsaria.cosmetics.util.TypefaceUtil;

/**
 * 底部弹出的分享菜单。各项依次为：微信好友、朋友圈、新浪微博、QQ空间、收藏（可隐藏）、复制链接。
 * 点中一项时关闭菜单并回调其序号；调用方先 setShareContent 再调用对应平台的分享方法。
 */
public class ShareMenu implements AdapterView.OnItemClickListener, View.OnClickListener {

	/** 菜单项选中回调 */
	public interface OnMenuItemSelectedListener {
		void onMenuItemSelected(int position);
	}

	private Activity activity;
	private View anchor;
	private PopupWindow popupWindow;
	private OnMenuItemSelectedListener listener;

	/**
	 * @param hideFavorite
	 *            true 时没有“收藏”一项，“复制链接”为第 4 项
	 */
	public ShareMenu(Activity activity, View anchor, boolean hideFavorite) {
		this.activity = activity;
		this.anchor = anchor;
		int[] icons;
		String[] names;
		// icons and names are parallel, and their index is the position reported: with the
		// favorite hidden, copy link is position 4; otherwise favorite is 4 and copy link is 5.
		if (hideFavorite) {
			icons = new int[] { R.drawable.share_weixin, R.drawable.share_weixin_circle, R.drawable.share_weibo,
					R.drawable.share_qzone, R.drawable.share_link };
			names = new String[] { "微信好友", "朋友圈", "新浪微博", "QQ空间", "复制链接" };
		} else {
			icons = new int[] { R.drawable.share_weixin, R.drawable.share_weixin_circle, R.drawable.share_weibo,
					R.drawable.share_qzone, R.drawable.share_favorite, R.drawable.share_link };
			names = new String[] { "微信好友", "朋友圈", "新浪微博", "QQ空间", "收藏", "复制链接" };
		}
		View view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_share, null);
		TypefaceUtil.applyTypeface((ViewGroup) view.findViewById(R.id.main), activity);
		GridView grid = (GridView) view.findViewById(R.id.share_grid);
		grid.setAdapter(new PlatAdapter(activity, icons, names));
		grid.setOnItemClickListener(this);
		view.findViewById(R.id.cancle_btn).setOnClickListener(this);
		// share_choice gets the same handler, so touching it dismisses the menu as well.
		view.findViewById(R.id.share_choice).setOnClickListener(this);
		// Filling the screen makes the area around the grid part of the popup, so touches there
		// reach its views rather than the activity.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupWindow_share);
	}

	public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
		this.listener = listener;
	}

	public void show() {
		// The anchor only supplies the window; with Gravity.BOTTOM and zero offsets the popup sits
		// at the bottom of the screen.
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	/** 设置下一次分享的图片、标题、正文和链接 */
	public void setShareContent(String imageUrl, String title, String text, String url) {
		ShareLauncher.getInstance(activity).setShareInfo(imageUrl, title, text, url);
	}

	/** 分享给微信好友 */
	public void shareToWeixin() {
		ShareLauncher.getInstance(activity).shareWechat();
	}

	/** 分享到微信朋友圈 */
	public void shareToWeixinCircle() {
		ShareLauncher.getInstance(activity).shareWechatMoments();
	}

	public void shareToWeibo() {
		ShareLauncher.getInstance(activity).shareWeibo();
	}

	public void shareToQzone() {
		ShareLauncher.getInstance(activity).shareQZone();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissed before the callback, so a listener that opens other UI does not find the menu
		// still up.
		popupWindow.dismiss();
		if (listener != null) {
			listener.onMenuItemSelected(position);
		}
	}

	/** 取消按钮和空白处关闭菜单 */
	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
	}
}
