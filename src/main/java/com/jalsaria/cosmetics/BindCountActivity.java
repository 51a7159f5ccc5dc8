/*
 * Shows which sign-in methods (phone, QQ, Weibo, WeChat) are linked to the current account and
 * lets the user link or unlink each one. loadBindInfo fetches the bind list with Volley, parses it
 * into userBindInfo, and refreshBindState paints each row from it. The click handlers read that
 * same userBindInfo to decide between starting a third-party login, whose success posts the bind
 * request, and asking to unlink. After any bind or unbind the list is fetched again, and a
 * BIND_PHONE event arriving on EventBus also triggers a reload. Login helpers are kept in fields
 * so onDestroy can stop them.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.jalsaria.cosmetics.account.ThirdLoginHelper;
import com.jalsaria.cosmetics.dialog.ConfirmDialog;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.ThirdLoginEntity;
import com.jalsaria.cosmetics.entity.UserBindInfo;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.BaseEvent;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.view.ChangePasswordPopupWindow;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class BindCountActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView phoneText,weixinText,weiboText,qqText,passwordSetText,changePasswordText;
	private RelativeLayout setPasswordLayout;
	private RelativeLayout changePasswordLayout;
	ChangePasswordPopupWindow passwordView;
	/**
	 * Last bind list parsed from the server; it stays null until a non-blank response arrives.
	 * Every bind method treats null as "nothing bound", so a tap before loading finishes starts a
	 * new bind rather than an unlink.
	 */
	private UserBindInfo userBindInfo;
	/**
	 * Created and registered once in onCreate, then handed to each new WeChat login helper in
	 * weixinBind.
	 */
	private IWXAPI wxApi;
	private LinearLayout loadingLayout;
	/**
	 * Kept so onDestroy can stop a login still in progress; each field is replaced on every new
	 * bind attempt for that platform.
	 */
	ThirdLoginHelper wechatLogin,qqLogin,weiboLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindcount);
		ViewGroup main = (ViewGroup) findViewById(R.id.main);
		TypefaceUtil.applyTypeface(main, BindCountActivity.this);
		// The WeChat API is registered with the app id here, before weixinBind can pass it to a
		// login helper.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// Registered before any request is sent so a BIND_PHONE event can reach onEventMainThread;
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);
		initViews();
		// Built after initViews and anchored on the root view; it is shown when the
		// change-password row is tapped.
		passwordView = new ChangePasswordPopupWindow(this, main);
		loadBindInfo();
		onViewsInitialized();
	}

	private void initViews(){
		((TextView)findViewById(R.id.head_title)).setText("绑定账号");
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		phoneText = (TextView) findViewById(R.id.phone_number);
		weixinText = (TextView) findViewById(R.id.weixin_bind);
		weiboText = (TextView) findViewById(R.id.weibo_bind);
		qqText = (TextView) findViewById(R.id.qq_bind);
		setPasswordLayout = (RelativeLayout) findViewById(R.id.set_password_layout);
		passwordSetText = (TextView) findViewById(R.id.set_password_bind);
		changePasswordText = (TextView) findViewById(R.id.change_password_bind);
		changePasswordLayout = (RelativeLayout) findViewById(R.id.change_password_layout);
		findViewById(R.id.phone_title).setOnClickListener(this);
		findViewById(R.id.weixin_title).setOnClickListener(this);
		findViewById(R.id.weibo_title).setOnClickListener(this);
		findViewById(R.id.qq_title).setOnClickListener(this);
		phoneText.setOnClickListener(this);
		weixinText.setOnClickListener(this);
		weiboText.setOnClickListener(this);
		qqText.setOnClickListener(this);
		passwordSetText.setOnClickListener(this);
		changePasswordText.setOnClickListener(this);
		setPasswordLayout.setOnClickListener(this);
		changePasswordLayout.setOnClickListener(this);
	}

	/**
	 * EventBus finds this handler by its name and runs it on the main thread. Only BIND_PHONE,
	 * which BindPhoneActivity posts after a successful phone bind, triggers a reload; other events
	 * are ignored.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(BaseEvent event){
		if(event == null){
			return;
		}
		if(event instanceof MainCosmeticsEvent){
			MainCosmeticsEvent mainCosmeticsEvent = (MainCosmeticsEvent) event;
			int type = mainCosmeticsEvent.getType();
			// 6: 绑定手机成功
			if(type == MainCosmeticsEvent.BIND_PHONE){
				loadBindInfo();
			}
		}
	}

	/**
	 * 刷新绑定第三方的状态
	 */
	private void refreshBindState(UserBindInfo bindInfo) {
		// A null bind info leaves every row as it was.
		if(bindInfo != null){
			setBindStatus(qqText, !TextUtils.isEmpty(bindInfo.getQq()));
			setBindStatus(weiboText, !TextUtils.isEmpty(bindInfo.getSina()));
			setBindStatus(weixinText, !TextUtils.isEmpty(bindInfo.getWeixin()));
			setBindStatus(phoneText, !TextUtils.isEmpty(bindInfo.getMobile()));
			// The phone row overrides the generic label. When a phone is bound it shows the mobile
			// from the app's user info if one is known, else "已绑定", and swaps the set-password row
			// for the change-password row. When no phone is bound the set-password row is shown
			// instead.
			boolean isBindPhone = !TextUtils.isEmpty(bindInfo.getMobile());
			if(isBindPhone){
				phoneText.setTextColor(0xFF9A9A9A);
				UserInfo userInfo = UIApplication.getInstance().getUserInfo();
				if(userInfo != null && !TextUtils.isEmpty(userInfo.getMobile())){
					phoneText.setText(userInfo.getMobile());
				}else{
					phoneText.setText("已绑定");
				}
				setPasswordLayout.setVisibility(View.GONE);
				changePasswordLayout.setVisibility(View.VISIBLE);
			}else{
				phoneText.setText("未绑定");
				phoneText.setTextColor(0xFFFF4666);
				setPasswordLayout.setVisibility(View.VISIBLE);
				changePasswordLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Errors while stopping the helpers are swallowed so that unregistering from EventBus and
		// super.onDestroy still run.
		try {
			ThirdLoginHelper.stop(wechatLogin);
			ThirdLoginHelper.stop(qqLogin);
			ThirdLoginHelper.stop(weiboLogin);
		} catch (Exception e) {
			// ignored
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 刷新文本的颜色以及文字
	 */
	private void setBindStatus(TextView button, boolean status) {
		if(status){
			button.setText("已绑定");
			button.setTextColor(0xFF9A9A9A);
		}else{
			button.setText("未绑定");
			button.setTextColor(0xFFFF4666);
		}
	}

	/**
	 * 加载绑定数据
	 */
	private void loadBindInfo(){
		// UrlBuilder is obtained through getInstance, and its base URL is set here before the URL
		// is built.
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://api.example/api/appopenuser/getbindlist/");
		StringRequest request  = new StringRequest(builder.build(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The loading layout is hidden in both callbacks, and nothing here shows it again,
				// so later reloads run without it.
				loadingLayout.setVisibility(View.GONE);
				// A blank body keeps the previous userBindInfo and leaves the display unchanged.
				if(!UrlBuilder.isBlank(response)){
					Gson gson = new Gson();
					userBindInfo = gson.fromJson(response, UserBindInfo.class);
					refreshBindState(userBindInfo);
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingLayout.setVisibility(View.GONE);
			}
		});
		// The request is recorded in the inherited volleyRequests list as well as being added to
		// the shared queue.
		request.setTag("ResideMenu_CheckBindInfo");
		volleyRequests.add(request);
		RequestManager.getRequestQueue().add(request);
	}


	private void bindPhone(){
		// Opens the phone-binding screen only when no mobile is bound; with a bound phone, a tap
		// does nothing.
		if(userBindInfo == null || TextUtils.isEmpty(userBindInfo.getMobile())){
			Intent intent = new Intent(this,BindPhoneActivity.class);
			startActivity(intent);
		}
	}

	private void qqBind(){
		// If a QQ id is already bound, the tap goes to the unlink confirmation with that id.
		// Otherwise any valid cached QQ account is removed first, then a new helper runs the login
		// and binds the account on success.
		if(userBindInfo != null && !TextUtils.isEmpty(userBindInfo.getQq())){
			confirmUnbind("qq",userBindInfo.getQq());
		}else{
			if(ShareSDK.getPlatform(QQ.NAME).isValid()){
				ShareSDK.getPlatform(QQ.NAME).removeAccount();
			}
			qqLogin=new ThirdLoginHelper(BindCountActivity.this);
			qqLogin.login(ShareSDK.getPlatform(QQ.NAME), false);
			qqLogin.setListener(new ThirdLoginHelper.LoginListener() {
				@Override
				public void onLoginSuccess(ThirdLoginEntity entity) {
					bindThirdAccount(entity);
				}
			});
		}
	}

	private void weiboBind(){
		// Same flow as qqBind, using the Sina Weibo platform and the "sina" type.
		if(userBindInfo != null && !TextUtils.isEmpty(userBindInfo.getSina())){
			confirmUnbind("sina",userBindInfo.getSina());
		}else{
			if(ShareSDK.getPlatform(SinaWeibo.NAME).isValid()){
				ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount();
			}
			weiboLogin = new ThirdLoginHelper(BindCountActivity.this);
			weiboLogin.login(ShareSDK.getPlatform(SinaWeibo.NAME), false);
			weiboLogin.setListener(new ThirdLoginHelper.LoginListener() {
				@Override
				public void onLoginSuccess(ThirdLoginEntity entity) {
					bindThirdAccount(entity);
				}
			});
		}
	}

	private void weixinBind(){
		if(userBindInfo != null && !TextUtils.isEmpty(userBindInfo.getWeixin())){
			confirmUnbind("weixin",userBindInfo.getWeixin());
		}else{
			// WeChat login uses a new Wechat instance plus the registered wxApi and passes true
			// where QQ and Weibo pass false. Unlike those, no cached account is removed first.
			wechatLogin=new ThirdLoginHelper(BindCountActivity.this);
			Wechat wechat = new Wechat(BindCountActivity.this);
			wechatLogin.setWxApi(wxApi);
			wechatLogin.login(wechat,true);
			wechatLogin.setListener(new ThirdLoginHelper.LoginListener() {
				@Override
				public void onLoginSuccess(ThirdLoginEntity entity) {
					bindThirdAccount(entity);
				}
			});
		}
	}

	/**
	 * type is expected to be "qq", "sina" or "weixin". Any other value shows an empty message, and
	 * on confirm only the server unbind runs, with that type.
	 */
	private void confirmUnbind(final String type,final String unionId){
		final ConfirmDialog dialog = new ConfirmDialog(this);
		String confirmString = "";
		if(type.equals("qq")){
			confirmString = "确定解除QQ绑定?";
		}else if(type.equals("sina")){
			confirmString = "确定解除微博绑定?";
		}else if(type.equals("weixin")){
			confirmString = "确定解除微信绑定?";
		}
		dialog.setMessage(confirmString);
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// On confirm, cookies are cleared for the next authorization and the locally
				// stored platform account is removed before the server unbind is sent.
				ShareSDK.removeCookieOnAuthorize(true);
				if(type.equals("qq")){
					if(ShareSDK.getPlatform(QQ.NAME).isValid()){
						ShareSDK.getPlatform(QQ.NAME).removeAccount();
					}
				}else if(type.equals("sina")){
					if(ShareSDK.getPlatform(SinaWeibo.NAME).isValid()){
						ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount();
					}
				}else if(type.equals("weixin")){
					if(ShareSDK.getPlatform(Wechat.NAME).isValid()){
						ShareSDK.getPlatform(Wechat.NAME).removeAccount();
					}
				}
				unbindThirdAccount(type, unionId);
			}
		});
		dialog.show();
	}


	/**
	 * Posts the whole login entity as JSON under "userinfo", plus its type. Any successful
	 * response is treated as bound: the list is reloaded and BIND_SUCESS is posted for other
	 * listeners.
	 */
	private void bindThirdAccount(final ThirdLoginEntity entity){
		StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/appopenuser/bind/", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Toaster.showToast("绑定成功");
				loadBindInfo();
				EventBus.getDefault().post(new MainCosmeticsEvent(MainCosmeticsEvent.BIND_SUCESS, "bind_sucess"));
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Falls back to a generic network message when the error has none.
				String message = "您的网络不给力";
				if(error != null && !TextUtils.isEmpty(error.getMessage())){
					message = error.getMessage();
				}
				Toaster.showToast(message);
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<String, String>();
				// A null entity sends an empty form.
				if(entity!=null){
					params.put("userinfo", new Gson().toJson(entity));
					params.put("type", entity.getType());
				}

				return params;
			}
		};
		request.setTag("ResideMenu_doDataBind");
		volleyRequests.add(request);
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * Sends the union id and type as form fields. A blocking loading dialog stays up until either
	 * callback dismisses it.
	 */
	private void unbindThirdAccount(final String type,final String unionId){
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/appopenuser/unbind/", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Logger.debug("devuser", "----"+response);
				loadingDialog.dismiss();
				Toaster.showToast("解绑成功");
				// Success is announced whatever the body says; the list is reloaded only when the
				// body is not blank.
				EventBus.getDefault().post(new MainCosmeticsEvent(MainCosmeticsEvent.BIND_SUCESS, "bind_sucess"));
				if(!UrlBuilder.isBlank(response)){
					loadBindInfo();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				String message = "您的网络不给力";
				if(error != null && !TextUtils.isEmpty(error.getMessage())){
					message = error.getMessage();
				}
				Toaster.showToast(message);
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<String, String>();
				params.put("unionid", unionId);
				params.put("type", type);
				return params;
			}
		};
		request.setTag("ResideMenu_DoDataUnBind");
		volleyRequests.add(request);
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	public void onClick(View v) {
		// The title and status views of each row share one action. The set-password row also leads
		// to phone binding, because the password is entered on that screen together with the phone
		// number.
		switch (v.getId()) {
		case R.id.phone_title:
		case R.id.phone_number:
			bindPhone();
			break;
		case R.id.weixin_title:
		case R.id.weixin_bind:
			weixinBind();
			break;
		case R.id.weibo_title:
		case R.id.weibo_bind:
			weiboBind();
			break;
		case R.id.qq_title:
		case R.id.qq_bind:
			qqBind();
			break;
		case R.id.set_password_bind:
		case R.id.set_password_layout:
			bindPhone();
			break;
		case R.id.change_password_bind:
		case R.id.change_password_layout:
			// refreshBindState shows the change-password row only when a phone is bound.
			passwordView.show();
			break;
		default:
			break;
		}
	}
}
