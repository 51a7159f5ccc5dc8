/*
 * Shows a study-progress card for the signed-in user and keeps it hidden when no user is signed
 * in. The view is inflated once and starts hidden. updateByRole runs from initViews and from
 * refresh, reads the user's role from the application, and then fetches either upgrade progress
 * for role "1" or pending student works for role "2". The Volley callbacks fill the texts and
 * decide whether the card is visible, and the upgrade dialog is built only after upgrade info
 * arrives. RecommendFragment calls refresh when the user or cosmetic info changes.
 */
package com.jalsaria.cosmetcs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalsaria.cosmetics.CosmeticAllPhotoActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.dialog.StarDialog;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.UserStudyProcessInfo;
import com.jalsaria.cosmetics.entity.VstarHomeInfo;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class RecommendStudyProcessFragment extends BaseFragment {
	private View rootView;
	private RequestQueue requestQueue;
	
	private TextView starNumView;
	private TextView studyUpView;

	private UserStudyProcessInfo studyProcessInfo;
	private StarDialog upgradeDialog;
	/**
	 * Current user's role, "1" until user info supplies another; the study-up click handler reads
	 * it.
	 */
	private String role = "1";
	
	private LinearLayout userLayout;
	private RelativeLayout vstarLayout;
	private TextView vstarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = RequestManager.getRequestQueue();
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_study_process, null);
		// Hidden until updateByRole finds a user, so an empty card is never shown first.
		rootView.setVisibility(View.GONE);
		TypefaceUtil.applyTypeface((ViewGroup)rootView.findViewById(R.id.main), getActivity());

		initViews();
	}
	
	public void refresh(){
		updateByRole();
	}

	private void initViews() {
		vstarView = (TextView)rootView.findViewById(R.id.vstar_view);
		userLayout = (LinearLayout)rootView.findViewById(R.id.user_layout);
		starNumView = (TextView)rootView.findViewById(R.id.stuty_star_num);
		studyUpView = (TextView)rootView.findViewById(R.id.study_up);
		vstarLayout = (RelativeLayout)rootView.findViewById(R.id.vstar_latout);

		studyUpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Role "2" opens the photo list with comments turned off. Any other role shows the
				// upgrade dialog, which stays null, so the tap does nothing until loadUpgradeInfo
				// has succeeded.
				if(role.equals("2")){
					Intent intent = new Intent(getActivity(), CosmeticAllPhotoActivity.class);
					intent.putExtra("is_nocomments", true);
					startActivity(intent);
				}else{
					if(upgradeDialog != null){
						upgradeDialog.show();
					}
				}
			}
		});

		vstarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CosmeticAllPhotoActivity.class);
				intent.putExtra("is_nocomments", true);
				startActivity(intent);
			}
		});

		updateByRole();
	}
	
	/**
	 * With no user the card is hidden. For role "1" or "2" the matching layout is shown and its
	 * data requested. Any other role makes the card visible but leaves both layouts and their
	 * texts as they were.
	 */
	private void updateByRole() {
		UserInfo userInfo = UIApplication.getInstance().getUserInfo();
		if(userInfo != null){
			rootView.setVisibility(View.VISIBLE);
			role = userInfo.getRole();
			if(role.equals("1")){//普通用户
				userLayout.setVisibility(View.VISIBLE);
				vstarLayout.setVisibility(View.GONE);
				loadUpgradeInfo();
			}else if(role.equals("2")){//V星用户
				userLayout.setVisibility(View.GONE);
				vstarLayout.setVisibility(View.VISIBLE);
				loadVstarInfo();
			}
		}else{
			rootView.setVisibility(View.GONE);
		}
	}
	
	private void loadUpgradeInfo(){
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.makeup.example/api/user/getupgradeinfo/");

		StringRequest request = new StringRequest(Request.Method.GET, builder.build(), 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Gson parses the reply directly into UserStudyProcessInfo. The star count
						// and the stars still needed fill the texts, and the dialog is rebuilt
						// from that same info on each success.
						rootView.setVisibility(View.VISIBLE);
						Gson gson = new Gson();
						studyProcessInfo = gson.fromJson(response, UserStudyProcessInfo.class);

						starNumView.setText(studyProcessInfo.getStar());
						studyUpView.setText("再获得" + studyProcessInfo.getUpgrade_need_star() + "颗星即可升级");

						upgradeDialog = new StarDialog(getActivity(), studyProcessInfo);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request hides the whole card.
						rootView.setVisibility(View.GONE);
					}
		});

		RequestManager.addRequest(request);
		requestQueue.add(request);
	}
	
	private void loadVstarInfo(){
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.makeup.example/api/teacher/gethomeinfo/");

		StringRequest request = new StringRequest(Request.Method.GET, builder.build(), 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						VstarHomeInfo vstarHomeInfo = gson.fromJson(response, VstarHomeInfo.class);
						vstarView.setText("教主，当前还有" + vstarHomeInfo.getMakeup_num() + "篇学员作品等待您的打分和点评");
						// The text is set either way, but the card stays visible only when
						// makeup_num is non-null, non-empty and not "0". For example, "3" shows
						// it, while "0" or a missing value hides it.
						if(vstarHomeInfo.getMakeup_num() != null && !vstarHomeInfo.getMakeup_num().equals("") && !vstarHomeInfo.getMakeup_num().equals("0")){
							rootView.setVisibility(View.VISIBLE);
						}else{
							rootView.setVisibility(View.GONE);
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request hides the whole card.
						rootView.setVisibility(View.GONE);
					}
		});

		RequestManager.addRequest(request);
		requestQueue.add(request);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If the cached root is still inside an earlier container, every child of that container
		// is removed so the root can be attached again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}
}
