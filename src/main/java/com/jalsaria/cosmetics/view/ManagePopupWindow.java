/*
 * Bottom popup of actions for one cosmetics item: open it, use one up, edit, delete or cancel.
 * show() records the item and picks the visible buttons. Open asks for an expiry date, then
 * updates the local row. Use-up decrements the local row or marks it used, saving a used copy when
 * units remain. Both post a CosmeticsManageEvent over EventBus, 0 for opening and 1 for use-up.
 * Edit and delete hand the item to other screens. Rows are looked up by the current user's uid, or
 * "default_user" when no user is logged in, together with the item's cosmetic_id.
 */
package com.jalsaria.cosmetics.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.account.DatabaseCacheDao;
import com.jalsaria.cosmetics.dialog.DeleteCosmeticsDialog;
import com.jalsaria.cosmetics.dialog.ManageEditActivityDialog;
import com.jalsaria.cosmetics.dialog.SelectTimeDialog;
import com.jalsaria.cosmetics.entity.CosmeticsManagerList;
import com.jalsaria.cosmetics.entity.LocalCosmeticsInfo;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.CosmeticsManageEvent;
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 化妆品管理 编辑按钮 PopupWindows
 *
 */
public class ManagePopupWindow implements View.OnClickListener{

	/** 上下文 */
	private Context context;
	/** 弹窗层 */
	private PopupWindow popupWindow;
	/** 开封按钮 */
	private TextView openButton;
	/** 用完一件按钮 */
	private TextView useButton;
	/** 开封项对应的视图 */
	private View dividerView;
	/** 当前选中的项 */
	private CosmeticsManagerList selectedItem;
	/** 请求异常回调 */
	private Response.ErrorListener errorCallback = new Response.ErrorListener() {

		// The fallback text is shown whenever the error carries no message of its own.
		@Override
		public void onErrorResponse(VolleyError error) {
			// Falls back to a fixed network message when the error is null or getMessage() returns an empty
			// text.
			Toaster.showToast((error == null || TextUtils.isEmpty(error.getMessage())) ? "您的网络不给力" : error.getMessage());
		}
	};

	/**
	 * The context must be an Activity, because it is cast to one when the typeface is applied.
	 */
	public ManagePopupWindow(Context context) {
		this.context = context;
		View contentView=LayoutInflater.from(this.context).inflate(R.layout.manage_popub_view, null);
		TypefaceUtil.applyTypeface((ViewGroup) contentView.findViewById(R.id.main), (Activity) context);
		// Fills the screen, so the blank_view area around the buttons can catch taps that close
		// it.
		popupWindow=new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		openButton=(TextView) contentView.findViewById(R.id.manage_isopen);
		useButton=(TextView) contentView.findViewById(R.id.manage_isuse);
		dividerView=contentView.findViewById(R.id.manage_isopen_drivice);
		openButton.setOnClickListener(this);
		useButton.setOnClickListener(this);
		contentView.findViewById(R.id.manage_cancle).setOnClickListener(this);
		contentView.findViewById(R.id.manage_delete).setOnClickListener(this);
		contentView.findViewById(R.id.manage_edit).setOnClickListener(this);
		contentView.findViewById(R.id.blank_view).setOnClickListener(this);
		
	}
	/**
	 * The popup is shown before selectedItem is set. An is_open of "1" shows only the use-up
	 * button; any other value shows only the open button. dividerView is hidden in both cases.
	 */
	public void show(View anchor ,CosmeticsManagerList item) {
		if (popupWindow != null) {
			popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		}
		selectedItem=item;
		if(selectedItem.getIs_open().equals("1")){
			openButton.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
			useButton.setVisibility(View.VISIBLE);
		}else{
			openButton.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.GONE);
			useButton.setVisibility(View.GONE);
			openButton.setText("开封");
		}
	}
	
	/**
	 * 用完一件化妆品
	 */
	private void consumeOne() {
		// The popup is dismissed only after the database update, and only when an item has been
		// set by show().
		if (selectedItem != null) {//用完一件，数据库更新产品个数	
			consumeProduct(0, null);
			popupWindow.dismiss();
		}
	}

	/**
	 * 用完一件化妆品，更新本地数据库
	 * 
	 * @param isSync
	 *            同步标记
	 * @param newCosmeticId
	 *            复制出的化妆品的ID，为空时使用默认生成的ID
	 */
	private void consumeProduct(int isSync, String newCosmeticId) {
		UserInfo userInfo = UIApplication.getInstance().getUserInfo();
		String where = "uid = ? and cosmetic_id = ?";
		String uid = userInfo == null ? "default_user" : userInfo.getUid();
		// Only the first matching row is changed; if no row matches, nothing is updated and no
		// event is posted.
		List<LocalCosmeticsInfo> infos = DataSupport.where(where, uid, selectedItem.getCosmetic_id()).find(LocalCosmeticsInfo.class);
		if (infos != null && !infos.isEmpty()) {
			LocalCosmeticsInfo info = infos.get(0);
			// With product_num 3 the row drops to 2 and stays in use (a copy follows below); with
			// product_num 1 or less the row itself moves to status 2 with used_time in Unix
			// seconds.
			if (info.getProduct_num() <= 1) {
				info.setProduct_status(2);
				info.setUsed_time(String.valueOf((System.currentTimeMillis() / 1000)));
			} else {
				info.setProduct_num(info.getProduct_num() - 1);
			}
			// isSync 0, as passed by consumeOne, marks the row as not yet synced.
			info.setIs_sync(isSync);
			DatabaseCacheDao.getInstance().updateCosmetic(info);
			// 发送化妆品管理事件
			de.greenrobot.event.EventBus.getDefault().post(new CosmeticsManageEvent(1));
			// Every decrement (the row is still in use) records the used one as a copy; the last
			// one moves to used itself. The event is posted before the copy is saved.
			if (info.getProduct_status() == 1) {
				// 用完前个数>1，复制一件已用完的化妆品(product_num=1,product_status=2)
				LocalCosmeticsInfo newCosmetics = copyCosmetic(info);
				if (newCosmetics != null) {
					newCosmetics.setUsed_time(String.valueOf(System.currentTimeMillis() / 1000));
					newCosmetics.setProduct_num(1);
					newCosmetics.setProduct_status(2);
					newCosmetics.setIs_sync(0);
					// The default id is "default_cosmetic_id" plus the current milliseconds,
					// giving each copy its own id unless newCosmeticId replaces it.
					newCosmetics.setCosmetic_id("default_cosmetic_id" + System.currentTimeMillis());
					if (!TextUtils.isEmpty(newCosmeticId)) {
						// 如果指定了新化妆品的ID则需要更新
						newCosmetics.setCosmetic_id(newCosmeticId);
						newCosmetics.setClient_id(newCosmeticId);
					}
					newCosmetics.save();
				}
			}
		}
	}

	/**
	 * 复制化妆品
	 * 
	 * @param source
	 *            源化妆品（对应一条记录）
	 * @return 新的化妆品对象（根据指定的源化妆品）,源为NULL时返回NULL
	 */
	private LocalCosmeticsInfo copyCosmetic(LocalCosmeticsInfo source) {
		// Copies identity, category, price and date fields only. product_num, product_status,
		// used_time, cosmetic_id, client_id, is_sync and open_time are not copied and keep the new
		// object's defaults unless the caller sets them.
		LocalCosmeticsInfo newCosmetics = null;
		if (source != null) {
			newCosmetics = new LocalCosmeticsInfo();
			newCosmetics.setAdd_time(source.getAdd_time());
			newCosmetics.setBar_code(source.getBar_code());
			newCosmetics.setBrand_id(source.getBrand_id());
			newCosmetics.setBrand_name(source.getBrand_name());
			newCosmetics.setBuy_time(source.getBuy_time());
			newCosmetics.setCat_id(source.getCat_id());
			newCosmetics.setCat_name(source.getCat_name());
			newCosmetics.setColor(source.getColor());
			newCosmetics.setExpire_time(source.getExpire_time());
			newCosmetics.setIs_open(source.getIs_open());
			newCosmetics.setProduct_id(source.getProduct_id());
			newCosmetics.setProduct_name(source.getProduct_name());
			newCosmetics.setProduct_price(source.getProduct_price());
			newCosmetics.setTop_cat_id(source.getTop_cat_id());
			newCosmetics.setTop_cat_name(source.getTop_cat_name());
			newCosmetics.setUid(source.getUid());
		}
		return newCosmetics;
	}
	/**
	 * 显示选择有效期对话框
	 */
	private void showExpireDialog() {
		/**
		 * 选择有效期
		 */
		SelectTimeDialog selectTimeDialog = new SelectTimeDialog(context, TimeUtil.getDefaultExpireTime());
		// Offers the current year through four years ahead, with past dates blocked, starting from
		// TimeUtil's default expiry time.
		selectTimeDialog.setMaxYear(TimeUtil.getCurrentYear() + 4);
		selectTimeDialog.setMinYear(TimeUtil.getCurrentYear());
		selectTimeDialog.setForbidFuture(false);
		selectTimeDialog.setForbidPast(true);
		selectTimeDialog.setOnTimeSelectedListener(new SelectTimeDialog.OnTimeSelectedListener() {
			@Override
			public void onTimeSelected(String date) {
				// An empty selection leaves the item unchanged.
				if (!TextUtils.isEmpty(date)) {
					markOpened(0, date);
				}
			}
		});
		selectTimeDialog.show();
	}
	/**
	 * 标记化妆品已被开封，更新本地数据库
	 * 
	 * @param isSync
	 *            同步标记
	 * @param expireDate
	 *            所选的过期日期
	 */
	private void markOpened(int isSync, String expireDate) {
		if (selectedItem != null) {// 修改标记
			
			UserInfo userInfo = UIApplication.getInstance().getUserInfo();
			String where = "uid = ? and cosmetic_id = ?";
			String uid = userInfo == null ? "default_user" : userInfo.getUid();
			List<LocalCosmeticsInfo> infos = DataSupport.where(where, uid, selectedItem.getCosmetic_id()).find(LocalCosmeticsInfo.class);
			if (infos != null && !infos.isEmpty()) {
				LocalCosmeticsInfo localCosmeticsInfo = infos.get(0);
				localCosmeticsInfo.setIs_open(1);
				// The chosen date string is converted through TimeUtil.toTimestamp, while
				// open_time below is stored as Unix seconds.
				localCosmeticsInfo.setExpire_time(TimeUtil.toTimestamp(expireDate));
				localCosmeticsInfo.setIs_sync(isSync);
				localCosmeticsInfo.setOpen_time(String.valueOf(System.currentTimeMillis() / 1000));
				DatabaseCacheDao.getInstance().updateCosmetic(localCosmeticsInfo);
				// 发送化妆品管理事件
				de.greenrobot.event.EventBus.getDefault().post(new CosmeticsManageEvent(0));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manage_isopen:
			// The popup closes before the expiry dialog appears, and the item is marked open only
			// once a date is chosen.
			popupWindow.dismiss();
			showExpireDialog();
			break;
		case R.id.manage_isuse:
			consumeOne();
			break;
		case R.id.manage_edit:
			popupWindow.dismiss();
			Intent intent=new Intent(context, ManageEditActivityDialog.class);
			// Passes the item itself under "productinfo" for the edit screen to read.
			intent.putExtra("productinfo", selectedItem);
			context.startActivity(intent);
			break;
		case R.id.manage_delete:
			popupWindow.dismiss();
			// The delete dialog receives the selected item; this class does nothing further with
			// it.
			DeleteCosmeticsDialog deleteCosmeticsDialog=new DeleteCosmeticsDialog(context, selectedItem);
			deleteCosmeticsDialog.show();
			break;
		case R.id.manage_cancle:
			popupWindow.dismiss();
			break;
		case R.id.blank_view:
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}
}
