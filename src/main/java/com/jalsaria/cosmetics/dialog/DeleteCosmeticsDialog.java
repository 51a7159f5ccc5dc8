/*
 * Asks for confirmation, then soft-deletes one cosmetic in the local LitePal store. On the sure
 * ripple, markLocalDeleted finds the row by the current user's uid, or "default_user" when no user
 * is set, together with the list item's cosmetic_id. It sets is_sync, product_status 0 and a
 * delete time in Unix seconds, saves the row through DatabaseCacheDao, posts a delete
 * CosmeticsManageEvent on the default EventBus and dismisses. Cancel just dismisses.
 */
package com.jalsaria.cosmetics.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.account.DatabaseCacheDao;
import com.jalsaria.cosmetics.entity.CosmeticsManagerList;
import com.jalsaria.cosmetics.entity.LocalCosmeticsInfo;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.CosmeticsManageEvent;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.RippleView;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * @类说明：删除护肤品的确认弹框
 */
public class DeleteCosmeticsDialog extends Dialog implements
		RippleView.OnRippleCompleteListener {

	private String loadingText = "数据加载中...";

	private CosmeticsManagerList cosmeticsList;

	private Context context;

	/**
	 * The context must be an Activity, because onCreate casts it for TypefaceUtil.
	 */
	public DeleteCosmeticsDialog(Context context, CosmeticsManagerList cosmeticsList) {
		super(context, R.style.loading_dialog_themes);
		this.context = context;
		this.cosmeticsList = cosmeticsList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete);
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TypefaceUtil.applyTypeface((ViewGroup) this.findViewById(R.id.main),
				(Activity) context);
		setCancelable(true);
		// A touch outside closes the dialog without deleting anything.
		setCanceledOnTouchOutside(true);
		RippleView cancle = (RippleView) findViewById(R.id.cancle_ripple);
		RippleView sure = (RippleView) findViewById(R.id.sure_ripple);
		cancle.setOnRippleCompleteListener(this);
		sure.setOnRippleCompleteListener(this);
	}

	/**
	 * 确认删除
	 */
	private void confirmDelete() {
		markLocalDeleted(0);
	}

	/**
	 * 对本地的护肤品数据进行删除标记
	 * 
	 * @param isSync
	 *            是否是同步操作的修改，确认删除时传0
	 */
	private void markLocalDeleted(int isSync) {
		// With a null list or no matching row nothing is written and the dialog stays open.
		if (cosmeticsList != null) {
			UserInfo user = UIApplication.getInstance().getUserInfo();
			List<LocalCosmeticsInfo> datas = DataSupport
					.where("uid = ? and cosmetic_id = ?",
							user == null ? "default_user" : user.getUid(),
							cosmeticsList.getCosmetic_id()).find(
							LocalCosmeticsInfo.class);
			if (datas != null && !datas.isEmpty()) {
				// Only the first matching row is marked if several exist.
				LocalCosmeticsInfo cosmetics = datas.get(0);
				if (cosmetics != null) {
					cosmetics.setIs_sync(isSync);
					cosmetics.setProduct_status(0);
					// Milliseconds divided by 1000, so 1420070400123 becomes "1420070400".
					cosmetics.setDelete_time(String.valueOf((System
							.currentTimeMillis() / 1000)));
					DatabaseCacheDao.getInstance().updateCosmetic(cosmetics);
					// 3 为删除事件
					CosmeticsManageEvent event = new CosmeticsManageEvent(3);
					// Subscribers learn from the delete id which cosmetic went; the event is
					// posted only after the update call.
					event.setDeleteId(cosmetics.getCosmetic_id());
					de.greenrobot.event.EventBus.getDefault().post(event);
					dismiss();
				}
			}
		}
	}


	@Override
	public void onRippleComplete(RippleView rippleView) {
		switch (rippleView.getId()) {
		case R.id.cancle_ripple:
			dismiss();
			break;
		case R.id.sure_ripple:
			confirmDelete();
			break;
		}
	}
}
