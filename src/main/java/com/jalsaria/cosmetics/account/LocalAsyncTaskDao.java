/*
 * Runs the steps that move records stored under "default_user" to the logged-in user, chaining new
 * tasks by mode. Modes 0 and 4 only query those records in the background; on the main thread mode
 * 0 shows the confirm dialog if any exist and otherwise starts mode 1, while mode 4 always starts
 * mode 1. Mode 1 reassigns the records to the user's uid, mode 2 deletes them, and both then start
 * GetDataService for a sync. The first execute argument is carried to each chained task.
 */
package com.jalsaria.cosmetics.account;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.jalsaria.cosmetics.GetDataService;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.dialog.ConfirmTipsDialog;
import com.jalsaria.cosmetics.entity.LocalCosmeticsInfo;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.util.Logger;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 1. 用户登录后先去判断有没有local数据
 * 2. 有local数据就显示dialog让用户选择，
 *    确定后将local数据添加到用户名下，
 *    然后进行网络数据同步,取消后删除local数据，走网络。
 * 3. 没有local数据直接走网络同步
 */
public class LocalAsyncTaskDao extends AsyncTask<Object, Object, Object>{
	
	/**
	 * mode=0 ConfirmDialog模式
	 * mode=1 添加模式
	 * mode=2 清除模式
	 * mode=4 不显示对话框直接添加
	 */
	public int mode = 0;
	private Context context;
	private ConfirmTipsDialog confirmDialog;
	private List<LocalCosmeticsInfo> localCosmetics;//本地缓存的美妆信息
	/**
	 * Holds the first execute argument, or "0" if none, and is the task's result, so onPostExecute
	 * always receives a non-null value.
	 */
	private String userId = "0";
	
	/**
	 * Every task builds the dialog, though only mode 0 shows it; its buttons start the mode 1 or
	 * mode 2 task.
	 */
	public LocalAsyncTaskDao(Context context){
		this.context = context;
		confirmDialog = new ConfirmTipsDialog(context, "是否将本地数据添加到该账号?");
		confirmDialog.setSureListener(uploadListener);
		confirmDialog.setCancelListener(deleteListener);
	}
	
	public LocalAsyncTaskDao(Context context, int mode){
		this(context);
		this.mode = mode;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		Logger.error("LocalAsyncTaskDao", "=== 开始数据同步 ===");
		// With no logged-in user no database work is done, but the task still returns userId, so
		// onPostExecute still chains or starts the sync.
		UserInfo user = UIApplication.getInstance().getUserInfo();
		if(user != null){
			
			//数据库操作分类处理
			if(mode == 4){
				//查询数据库中有没有"default_user"的数据
				localCosmetics = DatabaseCacheDao.getInstance().queryByUid("default_user");
			}else if(mode == 0){
				//查询数据库中有没有"default_user"的数据
				localCosmetics = DatabaseCacheDao.getInstance().queryByUid("default_user");
			} else if(mode == 1){
				//更新本地的数据
				Logger.error("LocalAsyncTaskDao", "=== 更新本地的数据 ===");
				localCosmetics = DatabaseCacheDao.getInstance().queryByUid("default_user");
				if(localCosmetics != null && !localCosmetics.isEmpty()){
					Logger.error("LocalAsyncTaskDao", "=== Locals不为空 ===");
					int size = localCosmetics.size();
					for (int i = 0; i < size; i++) {
						LocalCosmeticsInfo myInfo = localCosmetics.get(i);
						
						//添加到自己名下
						if(myInfo != null){
							myInfo.setUid(user.getUid());
							// The row is found under "default_user" and written with the user's
							// uid, which moves it to the account.
							DatabaseCacheDao.getInstance().updateCosmeticsByUid("default_user", myInfo);
						}
					}
				}
			} else if(mode == 2){
				localCosmetics = DatabaseCacheDao.getInstance().queryByUid("default_user");
				if(localCosmetics != null && !localCosmetics.isEmpty()){
					
					int size = localCosmetics.size();
					for (int i = 0; i < size; i++) {
						LocalCosmeticsInfo myInfo = localCosmetics.get(i);
						
						if(myInfo != null){
							// Only the "default_user" row with that id is removed, not rows of any
							// account that share the id.
							DataSupport.deleteAll(LocalCosmeticsInfo.class, "uid = ? and cosmetic_id = ?", "default_user", myInfo.getCosmetic_id());
						}
					}
				}
			}
		}
		
		if(params != null && params.length > 0){
			// The first argument must be a String; it is cast directly.
			userId = (String) params[0];
		}
		return userId;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		if(result != null){
			if(mode == 4){
				//执行同步
				new LocalAsyncTaskDao(context, 1).execute(userId);
			}else if(mode == 0){
				if(localCosmetics != null && !localCosmetics.isEmpty()){
					Logger.info("LocalAsyncTaskDao", "=== 显示是否上传对话框 ===");
					confirmDialog.show();
				} else {
					Logger.info("LocalAsyncTaskDao", "=== 没有的情况下直接拉取服务器上的数据 ===");
					//执行同步
					new LocalAsyncTaskDao(context, 1).execute(userId);
				}
			}else if(mode == 1 || mode == 2){
				Logger.info("LocalAsyncTaskDao", "---开始数据同步---");
				Intent intent = new Intent(context, GetDataService.class);
				intent.putExtra("service_intent_type", "do_synchronized_action");
				// The result is userId, so an argument of exactly "1" adds the is_show_tip extra.
				if(!TextUtils.isEmpty((String)result) && ((String)result).equals("1")){
					//需要提示
					intent.putExtra("is_show_tip", (String)result);
				}
				context.startService(intent);
			}
		}
	}
	
	/**
	 * 确认对话框监听，点击确定的时候触发
	 */
	private View.OnClickListener uploadListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			confirmDialog.dismiss();
			
			//执行添加操作
			Logger.info("LocalAsyncTaskDao", "=== 确定的情况先更新本地数据然后在坐等上传 ===");
			// Each button starts a fresh task because an AsyncTask instance can run only once;
			// userId is passed on.
			new LocalAsyncTaskDao(context, 1).execute(userId);
		}
	};
	
	private View.OnClickListener deleteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			confirmDialog.dismiss();
			Logger.info("LocalAsyncTaskDao", "=== 取消的情况下进行删除处理 ===");
			new LocalAsyncTaskDao(context, 2).execute(userId);
		}
	};
}
