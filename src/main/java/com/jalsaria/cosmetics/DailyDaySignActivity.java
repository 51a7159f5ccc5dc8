/*
 * Runs the daily sign-in screen. It fetches the user's sign info, shows the avatar, diamond count,
 * level icon and week of sign dates, and lets the user sign in or buy a level upgrade. The GET in
 * loadSignInfo feeds bindSignInfo, which sets the signed and canUpgrade flags that onClick checks
 * before calling doSign or showUpgradeConfirm. On success, doSign and doUpgrade both call
 * loadSignInfo again, and the response to that reload is what dismisses the loading dialog they
 * showed. Every request goes into the shared requestQueue and is also recorded in the inherited
 * volleyRequests list.
 */
package com.jalsaria.cosmetics;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.adapter.SignDateAdapter;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.StringUtils;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.ViewFinder;
import com.jalsaria.cosmetics.dialog.ConfirmDialog;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.DailySignInfo;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.view.UnScrollGridView;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DailyDaySignActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ImageView userHeadView;
	private ImageView levelImageView;
	private TextView userNameView;
	private TextView diamondCountView;
	private TextView levelView;
	private TextView levelContentView;
	private TextView levelUpUseView;
	private UnScrollGridView signDateGrid;
	private TextView signContentView;
	private Button signButton;
	private Button levelUpButton;
	private LoadingDialog loadingDialog;
	private View blankView;
	private RequestQueue requestQueue;
	private LinearLayout loadingLayout;
	/**
	 * This is the same list object the SignDateAdapter was built with, so bindSignInfo refills it
	 * in place and then notifies the adapter.
	 */
	private List<String> signDates;
	private SignDateAdapter signAdapter;
	/**
	 * Only bindSignInfo sets this, from the server's sign status; while it is true, onClick
	 * ignores the sign button.
	 */
	private boolean signed = false;
	/**
	 * Only bindSignInfo sets this, by comparing diamonds with the upgrade cost; while it is false,
	 * onClick ignores the upgrade button.
	 */
	private boolean canUpgrade = false;
	/**
	 * The raw level string from the last bind; showUpgradeConfirm adds one to it for its message.
	 */
	private String degree;

	/**
	 * Indexed by getLevelIndex, so level 1 maps to index 0; with six entries, levels above 6 get
	 * no icon because of the length check in bindSignInfo.
	 */
	private int[] levelIcons = { R.drawable.icon_level1, R.drawable.icon_level2,
			R.drawable.icon_level3, R.drawable.icon_level4,
			R.drawable.icon_level5, R.drawable.icon_level6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dailyday_sign);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		requestQueue = RequestManager.getRequestQueue();
		// initViews must run before loadSignInfo, because the response callbacks write to
		// loadingLayout, blankView and the other views it looks up.
		initViews();
		loadSignInfo();
		onViewsInitialized();
	}

	private void initViews() {
		setTitle(getResources().getString(R.string.dailysign_title));
		initBlankView();
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingDialog = new LoadingDialog(DailyDaySignActivity.this);
		signDateGrid = (UnScrollGridView) ViewFinder.findView(this, R.id.sign_date);
		// A transparent selector hides the grid's press highlight on sign-date cells.
		signDateGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		signDates = new ArrayList<String>();
		signAdapter = new SignDateAdapter(DailyDaySignActivity.this, signDates);
		signDateGrid.setAdapter(signAdapter);
		userHeadView = (ImageView) ViewFinder.findView(this, R.id.sign_user_head);
		levelImageView = (ImageView) ViewFinder.findView(this, R.id.update_level_image);
		userNameView = (TextView) ViewFinder.findView(this, R.id.sign_user_name);
		diamondCountView = (TextView) ViewFinder.findView(this, R.id.sign_masonry_number);
		levelView = (TextView) ViewFinder.findView(this, R.id.update_level);
		levelContentView = (TextView) ViewFinder.findView(this, R.id.update_level_content);
		levelUpUseView = (TextView) ViewFinder.findView(this, R.id.update_level_up_use);
		signContentView = (TextView) ViewFinder.findView(this, R.id.sign_content);
		signButton = (Button) ViewFinder.findView(this, R.id.sign_btn);
		levelUpButton = (Button) ViewFinder.findView(this, R.id.update_level_btn);
		signButton.setOnClickListener(this);
		levelUpButton.setOnClickListener(this);
	}

	private void initBlankView() {
		blankView = findViewById(R.id.blank_view_main);
		TextView blankTextView = (TextView) findViewById(R.id.blank_text);
		blankTextView.setText(getResources().getString(R.string.black_content));
		// The blank view also acts as a retry button and reruns the same load.
		blankView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadSignInfo();
			}
		});
	}

	private void loadSignInfo() {
		// UrlBuilder is a shared instance, so the base URL is set again right before every build.
		UrlBuilder urlBuilder = UrlBuilder.getInstance();
		urlBuilder
				.setBaseUrl("https://app.beauty.example/api/usersignin/getmyinfo/");
		StringRequest request = new StringRequest(Request.Method.GET, urlBuilder.build(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Both branches hide the loading layout and dismiss the dialog, which also
						// ends the dialog that doSign or doUpgrade opened before this reload.
						loadingLayout.setVisibility(View.GONE);
						loadingDialog.dismiss();
						// An empty response shows the blank view instead of binding, which leaves
						// the earlier values and flags in place.
						if (!UrlBuilder.isBlank(response)) {
							bindSignInfo(response);
							blankView.setVisibility(View.GONE);
						} else {
							blankView.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						blankView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						loadingDialog.dismiss();
					}
				});
		request.setTag(DailyDaySignActivity.class.getSimpleName()
				+ "_doGetData");
		volleyRequests.add(request);
		requestQueue.add(request);
	}

	private void bindSignInfo(String response) {
		// If parsing returns null, nothing is updated, including the signed and canUpgrade flags.
		DailySignInfo signInfo = JsonParser.parseDailySign(response);
		UserInfo userInfo = UIApplication.getInstance().getUserInfo();
		if (signInfo != null) {
			degree = signInfo.getDegree();
			// The avatar and nickname come from the app-wide UserInfo, not from this response; the
			// avatar URL gets the "!appavatar" suffix appended.
			if (userInfo != null) {
				UIApplication.imageLoader.displayImage(
						userInfo.getAvatar() + "!appavatar", userHeadView,
						UIApplication.circleOptions, null);
				userNameView.setText(userInfo.getNickname());
			}
			String diamond = "<strong>" + signInfo.getDiamond()
					+ "</strong>";
			diamondCountView.setText(Html.fromHtml(diamond));
			UIApplication.imageLoader.displayImage(
					signInfo.getUpgrade_pic(), levelImageView,
					UIApplication.squareOptions, null);
			levelContentView.setText(signInfo.getUpgrade_title());
			levelUpUseView.setText("消耗" + signInfo.getUpgrade_diamond()
					+ "钻石");
			signContentView.setText(signInfo.getContinue_award_text());
			// Clearing and refilling keeps the adapter's list reference valid.
			signDates.clear();
			signDates.addAll(signInfo.getWeek_sign_log());
			signAdapter.notifyDataSetChanged();

			// Only a status of "0" counts as not signed in: the button shows the sign reward and
			// stays active. Any other value, including null, shows the signed-in style and sets
			// signed.
			if(signInfo.getSign_status() != null && signInfo.getSign_status().equals("0")) {
				signButton.setText("签到+" + signInfo.getSign_diamond());
				signButton.setBackgroundResource(R.drawable.sign_btn);
				signButton.setTextColor(Color.WHITE);
				signed = false;
			}else{
				signButton.setBackgroundResource(R.drawable.sign_n);
				signButton.setTextColor(0xFFFF4666);
				signButton.setText("已签到");
				signed = true;
			}
			// Skips the icon when the index is past the end. For example, level "7" gives index 6,
			// which is not below the length of 6.
			if (levelIcons.length > getLevelIndex(signInfo.getDegree())) {
				DensityUtils.setLeftDrawable(DailyDaySignActivity.this, levelView,
						levelIcons[getLevelIndex(signInfo.getDegree())], 2);

			}
			// Both values go through StringUtils.toInteger. For example, 120 diamonds against an
			// upgrade cost of 100 makes canUpgrade true and gives the button the active
			// background.
			if (StringUtils.toInteger(signInfo.getDiamond()) >= StringUtils
					.toInteger(signInfo.getUpgrade_diamond())) {
				canUpgrade = true;
				levelUpButton.setBackgroundResource(R.drawable.login_sure_btn);
			} else {
				canUpgrade = false;
				levelUpButton.setBackgroundResource(R.drawable.sign_update_n);
			}
		}
	}

	// Levels start at 1, the icon array at 0
	private int getLevelIndex(String level) {
		// For example, "3" gives index 2, and an empty or null level gives 0. A non-numeric string
		// makes Integer.valueOf throw a NumberFormatException.
		return TextUtils.isEmpty(level) ? 0 : Integer.valueOf(level) - 1;
	}

	private void doSign() {
		// The dialog stays up until the reload's response dismisses it or the error branch does.
		loadingDialog.show();
		UrlBuilder urlBuilder = UrlBuilder.getInstance();
		urlBuilder
				.setBaseUrl("https://app.beauty.example/api/usersignin/signin/");
		StringRequest request = new StringRequest(Request.Method.GET, urlBuilder.build(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The reload refreshes the button state and the diamonds first; then the
						// event tells other screens that the sign-in succeeded.
						loadSignInfo();
						EventBus.getDefault().post(new MainCosmeticsEvent(MainCosmeticsEvent.SIGN_SUCESS,"main_sign_sucess"));
						
					};
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure, signed is unchanged, so the button still answers and the
						// user can try again.
						loadingDialog.dismiss();
						Toaster.showToast("签到失败");
					}
				});
		request.setTag(MyFavoriteActivity.class.getSimpleName()
				+ "_doGetTutorialListData");
		volleyRequests.add(request);
		requestQueue.add(request);
	}

	private void doUpgrade() {
		loadingDialog.show();
		UrlBuilder urlBuilder = UrlBuilder.getInstance();
		urlBuilder.setBaseUrl("https://app.beauty.example/api/usersignin/upgrade/");
		StringRequest request = new StringRequest(Request.Method.GET, urlBuilder.build(),	new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Success only triggers the reload, which recomputes the diamonds, the level and
				// canUpgrade.
				loadSignInfo();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				// The Volley error's own message is shown when it has one; otherwise a fixed
				// failure toast is shown.
				if(error != null && !TextUtils.isEmpty(error.getMessage())) {
					Toaster.showToast(error.getMessage());
				}else{
					Toaster.showToast("升级失败");
				}
			};
		});
		request.setTag(MyFavoriteActivity.class.getSimpleName() + "_doGetTutorialListData");
		volleyRequests.add(request);
		requestQueue.add(request);
	}

	private void showUpgradeConfirm() {
		// For example, degree "2" gives "3" for the LV text in the confirm message.
		final String nextLevel = String.valueOf(StringUtils.toInteger(degree) + 1);
		final ConfirmDialog confirmDialog = new ConfirmDialog(DailyDaySignActivity.this);
		confirmDialog.setMessage("确定要升级到LV" + nextLevel + "会员吗？");
		// The confirm button closes the dialog before starting the upgrade request; cancel only
		// closes it.
		confirmDialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				doUpgrade();
			}
		});
		confirmDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.update_level_btn:
			if (canUpgrade) {
				showUpgradeConfirm();
			}
			break;
		case R.id.sign_btn:
			if (!signed) {
				doSign();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		System.runFinalization();
	}
}
