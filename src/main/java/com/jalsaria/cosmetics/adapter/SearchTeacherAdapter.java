/*
 * Lists teacher search results for the SearchMoreActivity screen, binding the avatar, name, auth
 * text, signature and either a subscribe button or an arrow for each row. Tapping a row opens the
 * teacher's profile. Tapping subscribe, after the host's login check, sends a GET to the subscribe
 * endpoint. On success the cached state is updated and an event is posted on the bus; for the
 * first five rows a broadcast reports the change, and then the list refreshes. The context must be
 * a SearchMoreActivity for the login check and an Activity for the typeface step.
 */
package com.jalsaria.cosmetics.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.SearchMoreActivity;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.UserInfoActivityForPull;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.SearchTeacherInfo;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.ImageView;
import com.jalsaria.cosmetics.view.RippleViewLinearLayout;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalsaria.image.cache.ImageLoadingListenerImpl;

import java.util.List;

import de.greenrobot.event.EventBus;

public class SearchTeacherAdapter extends BaseAdapter {
	private Context context=null;
	private List<SearchTeacherInfo> teachers = null;
	/**
	 * Shared by all rows; it is shown when a request starts and dismissed in either callback.
	 */
	private LoadingDialog dialog;
	/**
	 * The broadcast after a successful subscribe is sent only while this is 0.
	 */
	private int sourceType = 0;
	
	public SearchTeacherAdapter(Context context, List<SearchTeacherInfo> teachers) {
		super();
		this.context = context;
		this.teachers = teachers;
		dialog = new LoadingDialog(context);
	}
	
	@Override
	public int getCount() {
		return teachers.size();
	}

	@Override
	public Object getItem(int position) {
		return teachers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_tearch_layout, null);
			TypefaceUtil.applyTypeface((ViewGroup) convertView.findViewById(R.id.search_teacher_view), (Activity) context);
			
			holder.teacherRipple = (RippleViewLinearLayout) convertView.findViewById(R.id.tearch_search_layout);
			holder.orderRipple = (RippleViewLinearLayout) convertView.findViewById(R.id.order_layout);
			
			holder.teachTitle = (TextView) convertView.findViewById(R.id.search_teach_title);
			// The section title is hidden once at inflation, and rebinding never shows it again.
			holder.teachTitle.setVisibility(View.GONE);
            holder.orderButton = (Button) convertView.findViewById(R.id.order_btn);
            
            holder.teacherAvatar = (ImageView) convertView.findViewById(R.id.teach_user_head);
			holder.teacherName = (TextView) convertView.findViewById(R.id.teach_user_name);
			holder.userSign = (TextView) convertView.findViewById(R.id.user_sign);
			holder.userContent = (TextView) convertView.findViewById(R.id.user_content);
			holder.rightArrow = (android.widget.ImageView)convertView.findViewById(R.id.right_arraw);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final SearchTeacherInfo teacher = teachers.get(position);
		
		// The avatar loader skips null or empty URLs, so a recycled row then keeps the previous
		// avatar.
		loadAvatar(holder.teacherAvatar, teacher.getAvatar());
		holder.teacherName.setText(teacher.getNickname());
		holder.userSign.setText(teacher.getAuth_text());
		holder.userContent.setText(teacher.getSignature());
		
		// A null is_subscribe falls through to the arrow, as does any value other than "0".
		if (teacher.getIs_subscribe() != null && teacher.getIs_subscribe().equals("0")) {
			holder.orderButton.setText("订阅她");
			holder.orderButton.setVisibility(View.VISIBLE);
			holder.rightArrow.setVisibility(View.GONE);
		} else {
			holder.rightArrow.setVisibility(View.VISIBLE);
    		holder.orderButton.setVisibility(View.GONE);
		}
		
		
		// Reattached on each bind so the recycled row's clicks target this position's teacher.
		holder.teacherRipple.setOnRippleCompleteListener(new RippleViewLinearLayout.OnRippleCompleteListener() {
			
			@Override
			public void onRippleComplete(RippleViewLinearLayout rippleView) {
				Intent intent = new Intent(context, UserInfoActivityForPull.class);
				intent.putExtra("name", teacher.getNickname());
				intent.putExtra("uid", teacher.getUid());
				context.startActivity(intent);
			}
		});
		
		holder.orderRipple.setOnRippleCompleteListener(new RippleViewLinearLayout.OnRippleCompleteListener() {
			
			@Override
			public void onRippleComplete(RippleViewLinearLayout rippleView) {
				if(((SearchMoreActivity)context).checkLogin())
				toggleSubscribe(position, teacher);
			}
		});
		return convertView;
	}

	private void loadAvatar(ImageView imageView, String avatar) {
		
		if (avatar != null && !avatar.equals("")) {
			if (avatar.startsWith("http://img.example/")) {
				avatar += "!appsharesmall";
			}
			// URLs starting with the image-host prefix get a fixed suffix appended, then load with
			// the circular options and a new listener created for each call.
			UIApplication.imageLoader.displayImage(avatar, imageView, UIApplication.circleOptions, new ImageLoadingListenerImpl(1, null));
		}
	}
	
	/**
	 * Captures the uid and state before the async request so the callbacks use the values from
	 * click time. The base URL is the subscribe endpoint whatever the state.
	 */
	private void toggleSubscribe(final int position, SearchTeacherInfo teacher) {
		dialog.show();
		final String teacherUid = teacher.getUid();
		final String subscribeState = teacher.getIs_subscribe();
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.example/api/user/subscribe/");
		builder.addParam("uid", teacherUid);

		StringRequest request = new StringRequest(Request.Method.GET, builder.build(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dialog.dismiss();
						String order = "";
						// order stays "" unless the state was "0"; in that case the entry becomes
						// "1" and order is "1".
						if (subscribeState.equals("0")) {
							teachers.get(position).setIs_subscribe("1");
							Toaster.showToast("订阅成功");
							order = "1";
						} 
						EventBus.getDefault().post(new MainCosmeticsEvent(MainCosmeticsEvent.ORDER_SUCESS, "main_order_sucess"));
						// Rows 0 to 4 also send a com.search_direct.action broadcast with the
						// position as "item" and the order value. For example, subscribing row 2
						// sends item=2 and order="1", while row 5 and later send nothing.
						if (position < 5 && sourceType == 0) {
							 Intent intent = new Intent();
							 intent.setAction("com.search_direct.action");
							 intent.putExtra("item", position);
							 intent.putExtra("order", order);
							 context.sendBroadcast(intent);						}
						// The refresh comes last so the list redraws with the updated state.
						notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						String toast = "";
						// A null error shows the failure text only when the state was "0";
						// otherwise the VolleyError message is shown.
						if (error == null) {
							if (subscribeState.equals("0")) {
								toast = "订阅失败";
							}
						} else {
							toast = error.getMessage();
						}
						Toaster.showToast(toast);
					}
				});
		RequestManager.addRequest(request);
        RequestManager.getRequestQueue().add(request);
	}
	
	private class ViewHolder {
		RippleViewLinearLayout teacherRipple, orderRipple;
		TextView teachTitle;
		ImageView teacherAvatar;
		TextView teacherName;
		TextView userSign, userContent;
		Button orderButton;
		android.widget.ImageView rightArrow;
	}
}
