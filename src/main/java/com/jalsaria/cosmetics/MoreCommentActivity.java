/*
 * Shows a paged list of comments for the item whose id arrives as the "source_id" intent extra,
 * and lets the user post a comment or a reply with an optional photo. Loading runs onCreate,
 * onRefresh or onLoadMore → loadData → loadComments. The Volley callbacks pass the raw reply to
 * base-class handlers, and the parsed comments are appended in onDataLoaded. Posting runs
 * onSendClick → uploadPhoto (only with a photo) → submitComment → handleCommentResult →
 * addCommentLocally. replyTarget, upyunBean and the input text are shared across those steps until
 * resetInput clears them. The EventBus registration in onCreate is undone in onDestroy.
 */
package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsaria.cosmetics.adapter.CosmeticCommentAdapter;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.CosmeticComment;
import com.jalsaria.cosmetics.entity.UpyunBean;
import com.jalsaria.cosmetics.entity.event.ImageDelEvent;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.ImageUploadTask;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.StorageUtil;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.UpyunEditResultListener;
import com.jalsaria.cosmetics.view.LoadMoreListView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalsaria.image.cache.ImageCacheCleaner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    更多评论列表
 */
public class MoreCommentActivity extends BaseEmojiFragmentActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener{

	private RequestQueue requestQueue;
	/**
	 * Backing list handed to the adapter; loaded pages are appended at the end, while comments
	 * posted here are inserted at index 0.
	 */
	private List<CosmeticComment> comments = new ArrayList<CosmeticComment>();
	private CosmeticCommentAdapter adapter;
	private String sourceId;
	/**
	 * Comment being replied to; when set, its id is sent as parent_id and it becomes the new
	 * comment's parent. Cleared by resetInput and by touching the list.
	 */
	private CosmeticComment replyTarget;
	private LoadingDialog progressDialog;
	/**
	 * Re-read from UIApplication on every successful post, so a login or logout between posts is
	 * picked up.
	 */
	private UserInfo currentUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_more);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		requestQueue = RequestManager.getRequestQueue();
		initViews();
		initEmojiViews();
		initWithLoadMore(true);
		sourceId = getIntent().getStringExtra("source_id");
		Logger.info("devuser","id  = " + sourceId);
		progressDialog = new LoadingDialog(this);
		// Paging here starts at 2, and onRefresh resets it to 2 as well, so load-more asks for 3,
		// 4 and so on. The 0 passed to loadData reaches the base-class handlers unchanged as the
		// load mode.
		pageNumber = 2;
		loadData(0);
		// Registered after the views exist, so clearPhoto always has its views when an
		// ImageDelEvent arrives.
		de.greenrobot.event.EventBus.getDefault().register(this);
	}

	/** 预览页删除图片后去掉附带的图片 */
	public void onEventMainThread(ImageDelEvent event) {
		clearPhoto();
	}
	
	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText("更多评论");

		findViewById(R.id.close_btn).setOnClickListener(this);

		listView = (LoadMoreListView) findViewById(R.id.search_more_list);
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		adapter = new CosmeticCommentAdapter(this, comments);
		listView.setAdapter(adapter);
		setLoadMoreEnabled(true);
		listView.setRefreshWhenFocus(true);
		// Any finger-down on the list closes the keyboard and emoji panel and abandons a pending
		// reply, restoring the plain hint. Returning false leaves the event to the list, so
		// scrolling and item taps still work.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideKeyboard(emojiInput);
					emojiLayout.setVisibility(View.GONE);
					if (replyTarget != null) {
						replyTarget = null;
						emojiInput.setText("");
						emojiInput.setHint("请输入讨论内容");
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * 加载评论列表
	 */
	private void loadComments(final int loadMode) {
		// Builds a GET for one page of type "1" comments on sourceId; with pageNumber 3 it asks
		// for the third page of pageSize items. loadMode is carried untouched into the handlers.
		UrlBuilder urlBuilder = UrlBuilder.getInstance();
		urlBuilder.setBaseUrl("https://app.beautyapp.example/api/comment/list/");
		urlBuilder.addParam("source_id", sourceId);
		urlBuilder.addParam("type", "1");
		urlBuilder.addParam("page", String.valueOf(pageNumber));
		urlBuilder.addParam("count", String.valueOf(pageSize));

		StringRequest request = new StringRequest(Request.Method.GET, urlBuilder.build(),  new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				// A blank body is not treated as an error: it shows the no-more-data message and
				// passes true to setLoadMoreEnabled, the same flag onDataLoaded passes for a short
				// or empty page.
				if (!UrlBuilder.isBlank(response)) {
					handleLoadResult(response, loadMode, false);
				} else {
					showBlankError("暂无更多数据", loadMode);
					setLoadMoreEnabled(true);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Falls back to a generic network message when Volley supplies no error text.
				String msg = "网络不给力";
				if (error != null && !TextUtils.isEmpty(error.getMessage())) {
					msg = error.getMessage();
				} 
				showBlankError(msg, loadMode);
			}
		});
		request.setTag("MoreCommentActivity_doGetMoreListData");
		volleyRequests.add(request);
		requestQueue.add(request);
	}

	@Override
	public void onLoadMore() {
		// Advanced before loading, so the request is for the page after the last one fetched.
		pageNumber++;
		loadData(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Restarts at the same first page used in onCreate; the base handlers receive mode 3 for
		// this path.
		pageNumber = 2;
		loadData(3);
	}

	@Override
	public void onSendClick() {
		// Only text is required; a photo with no text is rejected here.
		if (TextUtils.isEmpty(emojiInput.getText().toString())) {
			Toaster.showToast("请输入讨论内容");
			return;
		}
		hideKeyboard(emojiInput);
		emojiLayout.setVisibility(View.GONE);
		progressDialog.setMessage("正在发送中...");
		progressDialog.show();
		// With a photo attached, the comment waits for the upload and submitComment runs from the
		// upload callback. The progress dialog stays up until a result or error path dismisses it.
		if (photo != null) {
			uploadPhoto();
		} else {
			submitComment(null);
		}
	}

	/**
	 * 加载数据
	 */
	@Override
	public void loadData(int state) {
		loadComments(state);
	}
	
	/**
	 * Does nothing unless checkLogin passes; a null comment clears the target without opening the
	 * keyboard.
	 */
	public void setReplyTarget(CosmeticComment comment) {
		if (checkLogin()) {
			replyTarget = comment;
			if (replyTarget != null) {
				toggleKeyboard();
				// The hint names the target, e.g. nickname "abc" gives "回复abc:".
				emojiInput.setHint("回复" + replyTarget.getNickname() + ":");
				emojiInput.requestFocus();
			}
		}
	}

	/**
	 * 上传图片
	 */
	protected void uploadPhoto() {
		// A new task per send; the field is kept so resetInput can delete its files later.
		uploadTask = new ImageUploadTask();
		uploadTask.setCallback(new UpyunEditResultListener() {

			@Override
			public void onUpyunEditResult(List<UpyunBean> result, EditText inputText) {
				// Only the first uploaded image is used. A null or empty result aborts the send
				// and closes the dialog, leaving the text and photo in place for a retry.
				if (result == null || result.isEmpty() || result.get(0) == null) {
					Toaster.showToast("上传图片失败");
					progressDialog.dismiss();
					return;
				}
				String json = buildUpyunJson(result.get(0));
				Logger.debug("BaseFragmentActivity", "==== 上传图片json ==== " + json);
				// Stored so addCommentLocally can show the image with its size without a reload.
				upyunBean = result.get(0);
				submitComment(json);
				// Task files are deleted once the request is queued, since only the JSON string is
				// needed from here on.
				StorageUtil.deleteTaskFiles(uploadTask);
			}
		});
		Map params = new HashMap();
		// The single map argument is keyed by the photo's get_data() value and holds the photo
		// itself.
		params.put(photo.get_data(), photo);
		uploadTask.execute(new Map[]{params});
	}
	
	/**
	 * 发表评论
	 */
	private void submitComment(final String json) {
		StringRequest request = new StringRequest(Request.Method.POST, "https://app.beautyapp.example/api/comment/add/bucket/ms/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						handleCommentResult(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						String msg = "网络不给力";
						if (error != null && !TextUtils.isEmpty(error.getMessage()))
							msg = error.getMessage();
						Toaster.showToast(msg);
						progressDialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "1");
				params.put("source_id", sourceId);
				params.put("comment_content", emojiInput.getText().toString());
				if (replyTarget != null) {
					params.put("parent_id", replyTarget.getComent_id());
				}
				if (!TextUtils.isEmpty(json)) {
					params.put("comment_pic", json);
				}
				return params;
			}
		};
		request.setTag("CosmeticInfoAcativity_doComment");
		volleyRequests.add(request);
		RequestManager.getRequestQueue().add(request);
	}
	
	/**
	 * 处理评论结果
	 */
	private void handleCommentResult(String result) {
		// Dismissed first so every outcome, including a parse failure, ends the sending state.
		progressDialog.dismiss();
		if (!UrlBuilder.isBlank(result)) {
			try {
				addCommentLocally(result);
			} catch (JSONException e) {
				e.printStackTrace();
				Toaster.showToast("评论失败");
			}
		} else {
			Toaster.showToast("评论失败");
		}
	}
	
	/**
	 * 添加评论到内存中
	 */
	private void addCommentLocally(String result) throws JSONException {
		currentUser = UIApplication.getInstance().getUserInfo();
		// Without a logged-in user, no local entry with avatar and nickname can be built, so the
		// input is cleared and the list is reloaded from page 2 instead.
		if (currentUser == null) {
			resetInput();
			onRefresh();
		} else {
			JSONObject data = new JSONObject(result);
			String commentId = data.optString("comment_id");
			String level = data.optString("comment_level");
			// optString yields an empty string for a missing key, so a reply without comment_id
			// shows the failure toast and keeps the typed text.
			if (!TextUtils.isEmpty(commentId)) {
				CosmeticComment comment = new CosmeticComment();
				comment.setComent_id(commentId);
				// Local device time in whole seconds, e.g. 1234567 ms becomes "1234".
				comment.setAdd_time(String.valueOf(System.currentTimeMillis() / 1000));
				comment.setComment_content(emojiInput.getText().toString());
				comment.setComent_level(level);
				if (replyTarget != null) {
					comment.setParent_comment(replyTarget);
				}
				if (upyunBean != null) {
					// One picture entry of four strings: url, an empty second item, width and
					// height.
					List<List<String>> picsInfo = new ArrayList<List<String>>();
					List<String> pic = new ArrayList<String>();
					pic.add(upyunBean.getUrl());
					pic.add("");
					pic.add(upyunBean.getImage_width());
					pic.add(upyunBean.getImage_height());
					picsInfo.add(pic);
					comment.setComment_pics(picsInfo);
				}
				comment.setFigure(currentUser.getAvatar());
				comment.setNickname(currentUser.getNickname());
				comment.setUid(currentUser.getUid());
				// For an empty list, the blank view is hidden and the list shown first; otherwise
				// the new comment goes to the top, ahead of the loaded pages.
				if (comments.isEmpty()) {
					blankView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					comments.add(comment);
				} else {
					comments.add(0, comment);
				}
				adapter.notifyDataSetChanged();
				// Must follow building the comment, because it clears the input text that
				// comment_content was copied from.
				resetInput();
			} else {
				Toaster.showToast("评论失败");
			}
		}
	}
	
	/**
	 * 重置输入内容
	 */
	private void resetInput() {
		// Clears everything tied to one send (text, reply target, photo, upload leftovers and the
		// image bean), so the next comment starts fresh.
		emojiInput.setText("");
		emojiInput.setHint("请输入讨论内容");
		replyTarget = null;
		clearPhoto();
		StorageUtil.deleteTaskFiles(uploadTask);
		upyunBean = null;
	}

	@Override
	protected void onDataLoaded(String result, int state) {
		List<CosmeticComment> rest = JsonParser.parseCosmeticComments(result);
		// setLoadMoreEnabled gets true for an empty page or one with fewer than 10 comments, and
		// false otherwise; e.g. 4 comments gives true and 10 gives false.
		if (rest != null && !rest.isEmpty()) {
			comments.addAll(rest);
			adapter.notifyDataSetChanged();
			if (rest.size() < 10) { // 每次加载10条数据
				setLoadMoreEnabled(true);
			} else {
				setLoadMoreEnabled(false);
			}
		} else {
			setLoadMoreEnabled(true);
		}
	}

	@Override
	protected void showMessage(String msg) {
		// Feeds the message string through the same parsing as a page load with mode 1.
		onDataLoaded(msg, 1);
	}

	@Override
	protected void resetListState() {
		// Empties the backing list without notifying the adapter.
		comments.clear();
	}

	@Override
	public void onDestroy() {
		// Unregistered first so no ImageDelEvent reaches a destroyed screen; then the images held
		// through the adapter's load listener are cleared.
		de.greenrobot.event.EventBus.getDefault().unregister(this);
		if (adapter != null) {
			ImageCacheCleaner cleaner = new ImageCacheCleaner(adapter.getLoadListener());
			if (cleaner != null) {
				cleaner.clearCache();
			}
		}
		System.gc();
		super.onDestroy();
	}
}
