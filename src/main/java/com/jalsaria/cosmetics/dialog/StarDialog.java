/*
 * Shows the user's star status from a UserStudyProcessInfo, then replaces its explanation text
 * with a config entry fetched from the server. onCreate fills in the title as current over
 * next-step stars, plus the login and appraise counts, and sets a local default explanation. It
 * then starts a Volley GET through loadStarContent, whose response handler parses the JSON and
 * writes config_content into the same view. A click on the close view dismisses the dialog.
 */
package com.jalsaria.cosmetics.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.entity.UserStudyProcessInfo;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明：我的星星状态弹框
 */
public class StarDialog extends Dialog implements View.OnClickListener {

	private UserStudyProcessInfo studyProcessInfo;

	private TextView titleView;

	private Context context;

	private TextView starContentView;

	private TextView loginStarView;

	private TextView appraiseStarView;

	/**
	 * The context must be an Activity for TypefaceUtil; a null info leaves the title and counts as
	 * the layout has them.
	 */
	public StarDialog(Context context, UserStudyProcessInfo studyProcessInfo) {
		super(context, R.style.loading_dialog_themes);
		this.context = context;
		this.studyProcessInfo = studyProcessInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_mystar);
		TypefaceUtil.applyTypeface((ViewGroup) this.findViewById(R.id.main),
				(Activity) context);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		this.findViewById(R.id.close).setOnClickListener(this);
		titleView = (TextView) this.findViewById(R.id.dialog_title);
		loginStarView=(TextView)findViewById(R.id.dialog_star_num);
		appraiseStarView=(TextView)findViewById(R.id.dialog_ping_star_num);
		starContentView = (TextView) this.findViewById(R.id.star_content);
		// Shown until the response arrives, and kept if the request fails or the reply is not
		// JSON.
		starContentView.setText("每天第一次登录，系统自动赠送一个星；");
		if (studyProcessInfo != null) {
			// 3 stars with 5 needed for the next step shows "我的星星状态：3/5".
			titleView.setText("我的星星状态："
					+ studyProcessInfo.getStar()
					+ "/"
					+ studyProcessInfo.getNext_step_star());
			// A null count shows "0".
			if(studyProcessInfo.getAppraise_star()==null){
				appraiseStarView.setText("0");
			}else{
				appraiseStarView.setText(studyProcessInfo.getAppraise_star());
			}
			if(studyProcessInfo.getLogin_star()==null){
				loginStarView.setText("0");
			}else{
				loginStarView.setText(studyProcessInfo.getLogin_star());
			}
		}
		loadStarContent();
	}

	/**
	 * 从服务器读取星星说明内容
	 */
	private void loadStarContent() {
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.example/api/config/read/");
		builder.addParam("config_id", "20001");
		// 0 为 GET 请求
		StringRequest configRequest = new StringRequest(Request.Method.GET,
				builder.build(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// optString gives "" when config_content is absent, which blanks the
							// text.
							String content = json.optString("config_content");
							starContentView.setText(content);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		RequestManager.addRequest(configRequest);
		RequestManager.getRequestQueue().add(configRequest);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
