package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.account.PraiseActionDao;
import com.jalsaria.cosmetics.adapter.CommentAdapter;
import com.jalsaria.cosmetics.adapter.CommentPraiseAdapter;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.CommentData;
import com.jalsaria.cosmetics.entity.CommentInfo;
import com.jalsaria.cosmetics.entity.CommentPraise;
import com.jalsaria.cosmetics.entity.event.MakeUpEvent;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.LoadMoreListView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 妆容详情与评论：妆容图片、星级、点赞的用户头像和评论列表，可以评论和回复评论。
 * intent_makeup_position是来源列表里的位置（没有时为-1），点赞成功后随MakeUpEvent(位置, 2)发出。
 */
public class CosmeticCommentActivity extends BaseEmojiFragmentActivity {

	private String makeupId;
	private int makeupPosition;
	private CommentInfo commentInfo;
	private List<CommentData> comments = new ArrayList<CommentData>();
	private List<CommentPraise> praises = new ArrayList<CommentPraise>();
	private CommentAdapter commentAdapter;
	private CommentPraiseAdapter praiseAdapter;
	private CommentData replyTarget;
	private LoadingDialog progressDialog;

	private ImageView userImage, makeupImage, praiseImage;
	private TextView userName, timeText, contentText, praiseCountText, commentCountText;
	private LinearLayout starLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cosmetic_comment);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		makeupId = getIntent().getStringExtra("intent_makeup_id");
		makeupPosition = getIntent().getIntExtra("intent_makeup_position", -1);
		progressDialog = new LoadingDialog(this);
		initViews();
		initEmojiViews();
		// 妆容评论不带图片
		photoButton.setVisibility(View.GONE);
		initWithLoadMore(false);
		loadData(0);
	}

	private void initViews() {
		setTitle("妆容详情");
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View headView = LayoutInflater.from(this).inflate(R.layout.cosmetic_comment_headview, null);
		TypefaceUtil.applyTypeface((ViewGroup) headView.findViewById(R.id.headview), this);
		userImage = (ImageView) headView.findViewById(R.id.comment_header_img);
		userName = (TextView) headView.findViewById(R.id.comment_user_name);
		timeText = (TextView) headView.findViewById(R.id.comment_time);
		contentText = (TextView) headView.findViewById(R.id.makeup_content);
		makeupImage = (ImageView) headView.findViewById(R.id.makeup_image);
		starLayout = (LinearLayout) headView.findViewById(R.id.star_layout);
		praiseImage = (ImageView) headView.findViewById(R.id.praise_image);
		praiseCountText = (TextView) headView.findViewById(R.id.praise_count);
		commentCountText = (TextView) headView.findViewById(R.id.comment_count);
		praiseImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				praiseMakeup();
			}
		});
		praiseAdapter = new CommentPraiseAdapter(this, praises);
		((GridView) headView.findViewById(R.id.praise_gridview)).setAdapter(praiseAdapter);

		listView = (LoadMoreListView) findViewById(R.id.comment_listview);
		listView.setCanRefresh(true);
		listView.setCanLoadMore(false);
		listView.setOnRefreshListener(this);
		listView.addHeaderView(headView);
		commentAdapter = new CommentAdapter(this, comments);
		listView.setAdapter(commentAdapter);
		// 触摸列表时收起输入，并取消回复
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideKeyword(emojiInput);
					emojiLayout.setVisibility(View.GONE);
					if (replyTarget != null) {
						replyTarget = null;
						emojiInput.setHint("请输入评论内容");
					}
				}
				return false;
			}
		});
	}

	/**
	 * 加载妆容详情（包含点赞列表和评论列表）
	 */
	@Override
	public void loadData(final int state) {
		UrlBuilder urlBuilder = UrlBuilder.getInstance();
		urlBuilder.setBaseUrl("https://app.beautyapp.example/api/makeup/detail/");
		urlBuilder.addParam("makeup_id", makeupId);
		StringRequest request = new StringRequest(Request.Method.GET, urlBuilder.build(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (!UrlBuilder.isBlank(response)) {
					handleLoadResult(response, state, false);
				} else {
					showBlankError("暂无数据", state);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showBlankError(error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : "网络不给力", state);
			}
		});
		addRequest("CosmeticCommentActivity_doGetDetail", request);
	}

	@Override
	protected void onDataLoaded(String result, int state) {
		commentInfo = JsonParser.parseCommentInfo(result);
		if (commentInfo == null) {
			return;
		}
		String avatar = commentInfo.getAvatar();
		if (!TextUtils.isEmpty(avatar)) {
			UIApplication.imageLoader.displayImage(avatar, userImage, UIApplication.circleOptions);
		}
		userName.setText(commentInfo.getNickname());
		timeText.setText(TimeUtil.getTimeAgo(commentInfo.getAdd_time()));
		contentText.setText(commentInfo.getMakeup_content());
		if (commentInfo.getMakeup_pics() != null) {
			UIApplication.imageLoader.displayImage(commentInfo.getMakeup_pics().get(0).get(0), makeupImage,
					UIApplication.cornerOptions);
		}
		// 每一星一个图标
		starLayout.removeAllViews();
		int grade = Integer.parseInt(commentInfo.getGrade());
		for (int i = 0; i < grade; i++) {
			ImageView star = new ImageView(this);
			star.setImageResource(R.drawable.icon_star_selected);
			starLayout.addView(star);
		}
		praiseImage.setImageResource(commentInfo.getIs_praise() == 1 ? R.drawable.icon_praise_selected
				: R.drawable.icon_praise_unselected);
		praiseCountText.setText(commentInfo.getPraise_count() + "人点赞");
		commentCountText.setText("评论(" + commentInfo.getComment_count() + ")");
		if (commentInfo.getPraise_list() != null) {
			praises.addAll(commentInfo.getPraise_list());
		}
		praiseAdapter.notifyDataSetChanged();
		if (commentInfo.getComment_list() != null) {
			comments.addAll(commentInfo.getComment_list());
		}
		commentAdapter.notifyDataSetChanged();
	}

	@Override
	protected void showMessage(String msg) {
		onDataLoaded(msg, 0);
	}

	@Override
	protected void resetListState() {
		comments.clear();
		praises.clear();
	}

	@Override
	public void onRefresh() {
		loadData(3);
	}

	@Override
	public void onLoadMore() {
		// 评论随详情一次加载，没有更多页
	}

	/**
	 * 点赞妆容，只能赞一次；成功后重新加载点赞列表
	 */
	private void praiseMakeup() {
		if (commentInfo == null || commentInfo.getIs_praise() == 1 || !checkLogin()) {
			return;
		}
		commentInfo.setIs_praise(1);
		praiseImage.setImageResource(R.drawable.icon_praise_selected);
		PraiseActionDao praiseDao = PraiseActionDao.getInstance();
		praiseDao.setIndex(makeupPosition);
		praiseDao.setIndexCallback(new PraiseActionDao.PraiseIndexCallback() {

			@Override
			public void onPraised(int index) {
				if (index != -1) {
					EventBus.getDefault().post(new MakeUpEvent(index, 2));
				}
			}
		});
		praiseDao.setSuccessCallback(new PraiseActionDao.PraiseSuccessCallback() {

			@Override
			public void onSuccess() {
				loadData(3);
			}
		});
		praiseDao.sendPraise("2", makeupId);
	}

	/**
	 * 评论条目点击：回复这条评论
	 */
	public void onCommentClick(CommentData comment) {
		if (checkLogin()) {
			replyTarget = comment;
			toggleKeyboard();
			emojiInput.setHint("回复" + comment.getNickname() + ":");
			emojiInput.requestFocus();
		}
	}

	@Override
	public void onSendClick() {
		if (TextUtils.isEmpty(emojiInput.getText().toString())) {
			Toaster.showToast("请输入评论内容");
			return;
		}
		hideKeyword(emojiInput);
		emojiLayout.setVisibility(View.GONE);
		progressDialog.setMessage("正在发送中...");
		progressDialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, "https://app.beautyapp.example/api/comment/add/bucket/ms/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						String commentId = null;
						try {
							commentId = UrlBuilder.isBlank(response) ? null : new JSONObject(response).optString("comment_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (TextUtils.isEmpty(commentId)) {
							Toaster.showToast("评论失败");
							return;
						}
						emojiInput.setText("");
						emojiInput.setHint("请输入评论内容");
						replyTarget = null;
						loadData(3);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						Toaster.showToast(error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : "网络不给力");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "2");
				params.put("source_id", makeupId);
				params.put("comment_content", emojiInput.getText().toString());
				if (replyTarget != null) {
					params.put("parent_id", replyTarget.getComent_id());
				}
				return params;
			}
		};
		addRequest("CosmeticCommentActivity_doComment", request);
	}

	@Override
	protected void onDestroy() {
		// 共用的点赞实例不再回调到已关闭的页面
		PraiseActionDao.getInstance().setSuccessCallback(null);
		PraiseActionDao.getInstance().setIndexCallback(null);
		super.onDestroy();
	}
}
