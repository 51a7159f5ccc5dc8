/*
 * Runs the side menu list, where each MenuInfo supplies a title, an icon and an id. The id decides
 * both what the row shows and what a tap does. Only the row with id 1 shows the four
 * account-binding icons, each switched between a bound and an unbound image from the item's
 * UserBindInfo. Taps act after the ripple animation completes: ids 3 to 6 first pass
 * MainActivity.checkLogin, id 7 asks the main activity's update checker for an update, and unknown
 * ids do nothing.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaria.cosmetics.BindCountActivity;
import com.jalsaria.cosmetics.DailyDaySignActivity;
import com.jalsaria.cosmetics.MainActivity;
import com.jalsaria.cosmetics.MyFavoriteActivity;
import com.jalsaria.cosmetics.MyOrderUserActivity;
import com.jalsaria.cosmetics.OrderManagerActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.UserInfoActivityForPull;
import com.jalsaria.cosmetics.entity.MenuInfo;
import com.jalsaria.cosmetics.entity.UserBindInfo;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.RippleView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public class DragMenuAdapter extends BaseAdapter {
	private Context context;
	private List<MenuInfo> items;

	/**
	 * Holds the most recent non-null bind info that updateLockIcons received.
	 */
	private UserBindInfo bindInfo;

	private IWXAPI wxApi;

	public DragMenuAdapter(Context context, List<MenuInfo> items) {
		this.context = context;
		this.items = items;

		// The WeChat API object is created and registered with the same app id when the adapter is
		// built.
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	static class MenuViewHolder {

		ImageButton weixinLock, qqLock, weiboLock, phoneLock;
		RippleView itemMain;
		ImageView itemImage;
		TextView itemName;

	}

	private void initViews(MenuViewHolder holder, View convertView) {

		holder.weixinLock = (ImageButton) convertView.findViewById(R.id.lock_weixin);
		holder.qqLock = (ImageButton) convertView.findViewById(R.id.lock_qq);
		holder.weiboLock = (ImageButton) convertView.findViewById(R.id.lock_weibo);
		holder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
		holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
		holder.phoneLock = (ImageButton) convertView.findViewById(R.id.lock_phone);
		holder.itemMain = (RippleView) convertView.findViewById(R.id.item_main);

		// The typeface is applied once per inflated row, not on every bind.
		TypefaceUtil.applyTypeface(holder.itemMain, (Activity) context);
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {

		MenuViewHolder holder;

		if (convertView == null) {
			holder = new MenuViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_drag, null);
			initViews(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (MenuViewHolder) convertView.getTag();
		}

		final MenuInfo item = items.get(position);
		bindItem(item, holder);

		// The handler is set again on every bind, so a recycled row acts on the id of its current
		// item.
		setClickHandler(holder, item);

		return convertView;
	}

	private void bindItem(MenuInfo item, MenuViewHolder holder) {

		holder.itemName.setText(item.getTitle());
		holder.itemImage.setImageResource(item.getIcon());
		// The lock icons are hidden on every other id, because a recycled row may have shown them
		// for id 1.
		if (item.getId() == 1) {
			holder.weixinLock.setVisibility(View.VISIBLE);
			holder.qqLock.setVisibility(View.VISIBLE);
			holder.weiboLock.setVisibility(View.VISIBLE);
			holder.phoneLock.setVisibility(View.VISIBLE);
			updateLockIcons(item.getBindInfo(), holder);
		} else {
			holder.weixinLock.setVisibility(View.GONE);
			holder.qqLock.setVisibility(View.GONE);
			holder.weiboLock.setVisibility(View.GONE);
			holder.phoneLock.setVisibility(View.GONE);
		}
	}

	private void updateLockIcons(UserBindInfo bindInfo, MenuViewHolder holder) {

		// When the bind info is null, all four icons keep whatever image they already had.
		// Otherwise each icon uses its _p image when its account string is non-empty and its _n
		// image when that string is empty or null. For example, a non-empty QQ value with the
		// other three empty gives QQ _p and the rest _n.
		if (bindInfo != null) {
			this.bindInfo = bindInfo;
			if (!TextUtils.isEmpty(bindInfo.getQq())) {
				holder.qqLock.setImageResource(R.drawable.icon_lock_qq_p);
			} else {
				holder.qqLock.setImageResource(R.drawable.icon_lock_qq_n);
			}

			if (!TextUtils.isEmpty(bindInfo.getWeixin())) {
				holder.weixinLock.setImageResource(R.drawable.icon_lock_weixin_p);
			} else {
				holder.weixinLock.setImageResource(R.drawable.icon_lock_weixin_n);
			}

			if (!TextUtils.isEmpty(bindInfo.getSina())) {
				holder.weiboLock.setImageResource(R.drawable.icon_lock_weibo_p);
			} else {
				holder.weiboLock.setImageResource(R.drawable.icon_lock_weibo_n);
			}

			if (!TextUtils.isEmpty(bindInfo.getMobile())) {
				holder.phoneLock.setImageResource(R.drawable.icon_lock_phone_p);
			} else {
				holder.phoneLock.setImageResource(R.drawable.icon_lock_phone_n);
			}
		}

	}

	private void openBindAccount() {

		Intent intent = new Intent(context, BindCountActivity.class);
		context.startActivity(intent);
	}

	private void setClickHandler(MenuViewHolder holder, final MenuInfo item) {

		holder.itemMain.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

			@Override
			public void onRippleComplete(RippleView rippleView) {

				// Id 1 opens account binding, id 2 opens the user page with the current nickname
				// and uid, ids 3 to 6 open the order, user order, favorite and daily sign screens,
				// and id 7 checks for updates.
				switch (item.getId()) {

					case 1:
						openBindAccount();
						break;

					case 2:
						Intent intent = new Intent(context, UserInfoActivityForPull.class);
						UserInfo userInfo = UIApplication.getInstance().getUserInfo();
						intent.putExtra("name", userInfo.getNickname());
						intent.putExtra("uid", userInfo.getUid());
						context.startActivity(intent);
						break;

					case 3:
						// Ids 3 to 6 cast the context directly, so they need it to be a
						// MainActivity. A failed login returns without opening anything.
						if (!((MainActivity) context).checkLogin()) {
							return;
						} else {
							intent = new Intent(context, OrderManagerActivity.class);
							context.startActivity(intent);
						}

						break;
					case 4:
						if (!((MainActivity) context).checkLogin()) {
							return;
						} else {
							intent = new Intent(context, MyOrderUserActivity.class);
							context.startActivity(intent);
						}

						break;

					case 5:
						if (!((MainActivity) context).checkLogin()) {
							return;
						} else {
							intent = new Intent(context, MyFavoriteActivity.class);
							context.startActivity(intent);
						}
						break;

					case 6:
						if (!((MainActivity) context).checkLogin()) {
							return;
						} else {
							Intent dailyIntent = new Intent(context, DailyDaySignActivity.class);
							context.startActivity(dailyIntent);
						}

						break;

					case 7:
						// Unlike the other cases, this one tests the type first, so any other
						// context ignores the tap. It passes true to checkUpdate.
						if (context instanceof MainActivity) {
							((MainActivity) context).updateChecker.checkUpdate(true);
						}

						break;

					default:
						break;

				}

			}
		});
	}
}
