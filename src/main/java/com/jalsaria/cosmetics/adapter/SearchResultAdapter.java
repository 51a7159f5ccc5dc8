/*
 * Renders mixed search results where each Search entry carries a teacher or a course, and one
 * inflated row holds both layouts with only the matching one shown. Teacher rows show an avatar,
 * text and either a subscribe button or an arrow; course rows show a cover sized to the screen
 * width plus counts. Tapping a teacher opens the profile and tapping a course opens playback. The
 * subscribe button sends a GET request, and on success the adapter updates the cached state,
 * refreshes the list and posts an event on the bus. The context must be a SearchActivity, since
 * both the typeface step and the login check cast to it.
 */
package com.jalsaria.cosmetics.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.CosmeticPlayActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.SearchActivity;
import com.jalsaria.cosmetics.SearchMoreActivity;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.UserInfoActivityForPull;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.Search;
import com.jalsaria.cosmetics.entity.SearchTeacherInfo;
import com.jalsaria.cosmetics.entity.SearchTutorisInfo;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.StringUtils;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.ImageView;
import com.jalsaria.cosmetics.view.RippleView;
import com.jalsaria.cosmetics.view.RippleViewLinearLayout;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalsaria.image.cache.ImageLoadingListenerImpl;

import java.util.List;

import de.greenrobot.event.EventBus;

public class SearchResultAdapter extends BaseAdapter {
	private Context context=null;
	private List<Search> searchs = null;
	/**
	 * One loading dialog shared by all rows; it is shown when a subscribe request starts and
	 * dismissed in both the success and error callbacks.
	 */
	private LoadingDialog dialog;
	/**
	 * Search term passed to the "more" screen; it stays null until setKeyword is called and is
	 * read at click time, so the latest value is used.
	 */
	private String keyword;
	/**
	 * Created once and reused for every cover load; getImageOptions exposes the same instance.
	 */
	private ImageLoadingListenerImpl imageOptions;
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public SearchResultAdapter(Context context, List<Search> searchs) {
		super();
		this.context = context;
		this.searchs = searchs;
		imageOptions = new ImageLoadingListenerImpl(1, null);
		dialog = new LoadingDialog(context);
	}
	
    public ImageLoadingListenerImpl getImageOptions() {
		return imageOptions;
	}

	@Override
	public int getCount() {
		return searchs.size();
	}

	@Override
	public Object getItem(int position) {
		return searchs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever items are inserted or removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search, null);
			// The typeface is applied once per inflated row, not on each rebind.
			TypefaceUtil.applyTypeface((ViewGroup) convertView.findViewById(R.id.search_layout), (SearchActivity) context);
			
			holder.teacherLayout = (LinearLayout) convertView.findViewById(R.id.search_teacher_view);
			holder.teacherRipple = (RippleViewLinearLayout) convertView.findViewById(R.id.tearch_search_layout);
			holder.orderRipple = (RippleViewLinearLayout) convertView.findViewById(R.id.order_layout);
			
			holder.teachTitle = (TextView) convertView.findViewById(R.id.search_teach_title);
			holder.teacherMore = (TextView) convertView.findViewById(R.id.search_teacher_more);
            holder.orderButton = (Button) convertView.findViewById(R.id.order_btn);
            
			holder.teacherAvatar = (ImageView) convertView.findViewById(R.id.teach_user_head);
			holder.teacherName = (TextView) convertView.findViewById(R.id.teach_user_name);
			holder.userSign = (TextView) convertView.findViewById(R.id.user_sign);
			holder.userContent = (TextView) convertView.findViewById(R.id.user_content);
			holder.rightArrow = (android.widget.ImageView)convertView.findViewById(R.id.right_arraw);
			
			holder.courseLayout = (LinearLayout) convertView.findViewById(R.id.course_search_layout);
			holder.tutorialRipple = (RippleView) convertView.findViewById(R.id.tutorial_layout);
			holder.tutorialLayout = (RippleView) convertView.findViewById(R.id.tutorial_layout);
			// The background color is set only at inflation and survives recycling because
			// rebinding never changes it.
			holder.tutorialLayout.setBackgroundColor(0xFFF8F8F8);
			holder.courseTitle = (TextView) convertView.findViewById(R.id.search_course_title);
			holder.courseMore = (TextView) convertView.findViewById(R.id.search_course_more);
			holder.tutorialCover = (ImageView) convertView.findViewById(R.id.tutorial_cover);
			holder.userHead = (ImageView) convertView.findViewById(R.id.user_head);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.orderNum = (TextView) convertView.findViewById(R.id.order_num);
			holder.seeNum = (TextView) convertView.findViewById(R.id.see_num);
			holder.tutorialTitle = (TextView) convertView.findViewById(R.id.tutorial_title);
			holder.tutorialTime = (TextView) convertView.findViewById(R.id.tutorial_time);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Search search = searchs.get(position);
		final SearchTeacherInfo teacher = search.getTeacher();
		final SearchTutorisInfo course = search.getCourse();
		
		// The teacher takes precedence: if both are set, only the teacher layout shows. If neither
		// is set, visibility stays whatever the recycled row last had.
		if (teacher != null) {
			
			holder.teacherLayout.setVisibility(View.VISIBLE);
			holder.courseLayout.setVisibility(View.GONE);
			// A first flag of 1 shows the section title above this row; any other value hides it,
			// which also clears a title left on a recycled row.
			if (teacher.getFirst() == 1) {
				holder.teachTitle.setVisibility(View.VISIBLE);
			} else {
				holder.teachTitle.setVisibility(View.GONE);
			}
			
			// A last flag of 1 shows the "more" link, which opens SearchMoreActivity with the
			// current keyword as the "keyword" extra.
			if (teacher.getLast() == 1) {
				holder.teacherMore.setVisibility(View.VISIBLE);
				holder.teacherMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SearchMoreActivity.class);
						intent.putExtra("keyword", keyword);
						context.startActivity(intent);
					}
				});
			} else {
				holder.teacherMore.setVisibility(View.GONE);
			}
			
			loadAvatar(holder.teacherAvatar, teacher.getAvatar());
			// An is_subscribe of "0" shows the subscribe button and hides the arrow; any other
			// value shows the arrow. The string is compared without a null check, so it must be
			// non-null here.
			if (teacher.getIs_subscribe().equals("0")) {
				holder.orderButton.setText("订阅她");
				holder.orderButton.setVisibility(View.VISIBLE);
				holder.rightArrow.setVisibility(View.GONE);
			} else {
				holder.rightArrow.setVisibility(View.VISIBLE);
        		holder.orderButton.setVisibility(View.GONE);
			}
			
			holder.teacherName.setText(teacher.getNickname());
			holder.userSign.setText(teacher.getAuth_text());
			holder.userContent.setText(teacher.getSignature());
		} else if (course != null) {
			holder.teacherLayout.setVisibility(View.GONE);
			holder.courseLayout.setVisibility(View.VISIBLE);
			
			if (course.getFirst() == 1) {
				holder.courseTitle.setVisibility(View.VISIBLE);
			} else {
				holder.courseTitle.setVisibility(View.GONE);
			}
			bindCourseCover(course, holder.tutorialCover);    
			holder.tutorialTitle.setText(course.getCourse_title());
			holder.orderNum.setText(course.getSubscribe_count());
			holder.seeNum.setText(course.getSee_count());
			holder.tutorialTime.setText(course.getVideo_time());
			// The name is set only when non-null, so a recycled row can keep a previous course's
			// nickname when this course has none.
			if (course.getNickname() != null)
				holder.userName.setText(course.getNickname());
			loadAvatar(holder.userHead, course.getAvatar());
		} 
		
		
		// Listeners are reattached on every bind because the row view is recycled. The anonymous
		// classes capture this position's teacher and course, so clicks act on the current item.
		holder.teacherRipple.setOnRippleCompleteListener(new RippleViewLinearLayout.OnRippleCompleteListener() {
			
			@Override
			public void onRippleComplete(RippleViewLinearLayout rippleView) {
				openTeacherProfile(teacher, position);
			}
		});
		
		// The toggle runs only when the SearchActivity login check returns true.
		holder.orderRipple.setOnRippleCompleteListener(new RippleViewLinearLayout.OnRippleCompleteListener() {
			
			@Override
			public void onRippleComplete(RippleViewLinearLayout rippleView) {
				if(((SearchActivity)context).checkLogin())
				toggleSubscribe(position, teacher);
			}
		});
		holder.rightArrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		// Opens playback with the course id as the "intent_course_id" extra.
		holder.tutorialRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onRippleComplete(RippleView rippleView) {
				Intent intent = new Intent(context, CosmeticPlayActivity.class);
				intent.putExtra("intent_course_id", course.getCourse_id());
				context.startActivity(intent);
			}
		});
		
		
		
		return convertView;
	}

	/**
	 * Skips null or empty URLs, which leaves whatever image the recycled view already had. URLs
	 * starting with the image-host prefix get a fixed suffix appended before loading with the
	 * circular display options.
	 */
	private void loadAvatar(ImageView imageView, String avatar) {
		
		if (avatar != null && !avatar.equals("")) {
			if (avatar.startsWith("http://img.example/")) {
				avatar += "!appsharesmall";
			}
			UIApplication.imageLoader.displayImage(avatar, imageView, UIApplication.circleOptions);
		}
	}
	
	/**
	 * The extras are name, uid, a search flag of 0 and the row position as search_position.
	 */
	private void openTeacherProfile(SearchTeacherInfo teacher, int position) {
		Intent intent = new Intent(context, UserInfoActivityForPull.class);
		intent.putExtra("name", teacher.getNickname());
		intent.putExtra("uid", teacher.getUid());
		intent.putExtra("search", 0);
        intent.putExtra("search_position", position);
		context.startActivity(intent);
	}
	
	/**
	 * 绑定封面的宽高及图片内容
	 * @param imageView
	 */
	private void bindCourseCover(SearchTutorisInfo course, android.widget.ImageView imageView) {
		// The cover fills the screen width minus 12dp, and the height keeps the cover's aspect
		// ratio. Example: screenWidth 1080 with 12dp = 36px gives a width of 1044; a 400-high,
		// 800-wide cover gives 400 * 1044 / 800 = 522. Multiplying before dividing keeps integer
		// precision. A width of 0 gives no ratio, so a fixed 160dp height is used.
		int height = StringUtils.toInteger(course.getCourse_cover_height());
		int width = StringUtils.toInteger(course.getCourse_cover_width());
		
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		linearParams.width = UIApplication.screenWidth-DensityUtils.dipToPx(context, 12);
		linearParams.height = width != 0 ? height*(UIApplication.screenWidth-DensityUtils.dipToPx(context, 12))/width : DensityUtils.dipToPx(context, 160);
		imageView.setLayoutParams(linearParams);
		
		String url = course.getCourse_cover();
		if (url != null && !TextUtils.isEmpty(url)) {
			// Covers load with the rounded-corner options and the shared listener; a null or empty
			// URL shows a plain color placeholder instead.
			UIApplication.imageLoader.displayImage(url, imageView, UIApplication.cornerOptions, imageOptions);
		} else {
			imageView.setImageResource(R.color.gainsboro);
		}
	}
	
	/**
	 * Picks the endpoint from the current state: "0" subscribes and "1" unsubscribes. The state is
	 * captured before the async request, so the callbacks branch on the value from click time.
	 */
	private void toggleSubscribe(final int position, SearchTeacherInfo teacher) {
		dialog.show();
		final String subscribeState = teacher.getIs_subscribe();
		String url = null;
		UrlBuilder builder = UrlBuilder.getInstance();
		if (subscribeState.equals("0")) {
			url = "https://app.example/api/user/subscribe/";
			builder.setBaseUrl(url);
		} else if (subscribeState.equals("1")) {
			url = "https://app.example/api/user/unsubscribe/";
			builder.setBaseUrl(url);
		}
		builder.addParam("uid", teacher.getUid());

		StringRequest request = new StringRequest(Request.Method.GET, builder.build(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						dialog.dismiss();
						// Only a previous state of "0" writes "1" back to the list entry and shows
						// the success toast. The refresh and the ORDER_SUCESS event happen on
						// every success.
						if (subscribeState.equals("0")) {
							searchs.get(position).getTeacher().setIs_subscribe("1");
							Toaster.showToast("订阅成功");
						} 
						
						notifyDataSetChanged();
						EventBus.getDefault().post(new MainCosmeticsEvent(MainCosmeticsEvent.ORDER_SUCESS, "main_order_sucess"));
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						String toast = "";
						// A null error shows the failure text only for a subscribe attempt and an
						// empty toast otherwise; a non-null error shows its message.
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
	
	/**
	 * One holder per inflated row caches the lookups for both the teacher and course layouts,
	 * because the same row view can show either one after recycling.
	 */
	private class ViewHolder {
		LinearLayout teacherLayout;
		RippleViewLinearLayout teacherRipple, orderRipple;
		TextView teachTitle;
		ImageView teacherAvatar;
		TextView teacherName;
		TextView teacherMore, userSign, userContent;
		Button orderButton;
		android.widget.ImageView rightArrow;
		
		LinearLayout courseLayout;
		TextView courseTitle;
		RippleView tutorialLayout, tutorialRipple;
		ImageView tutorialCover,userHead;
		TextView orderNum;
		TextView seeNum;
		TextView tutorialTime;
		TextView courseMore,tutorialTitle, userName;
	}
}
