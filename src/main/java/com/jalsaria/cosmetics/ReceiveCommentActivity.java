/*
 * Shows a paged list of received comments for one notice category and lets the user reply to any
 * of them. The category id comes from the launching intent and is sent with every page request. A
 * non-blank response goes to the inherited handleLoadResult, which leads to onDataLoaded appending
 * the parsed comments to commentList, the list the adapter renders. setReplyTarget stores the
 * chosen comment and opens the input panel. onSendClick then posts the typed text as a reply to
 * that stored comment. Touching the list closes the panel again.
 */
package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsaria.cosmetics.adapter.CommentAdapter2;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.ReceiveComment;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.JsonParser;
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

public class ReceiveCommentActivity extends BaseEmojiFragmentActivity {
	private List<ReceiveComment> commentList = new ArrayList<ReceiveComment>();
	private String categoryId;
	private LoadingDialog loadingDialog;
	/**
	 * Bottom input panel and its photo button from this layout. Both start hidden, and only the
	 * panel is shown again, by setReplyTarget.
	 */
	private ImageView emojiButton2;
	private LinearLayout emojiLayout2;
	private CommentAdapter2 adapter;
	/**
	 * The comment being answered, set by setReplyTarget. The reply request's getParams reads it,
	 * so it must be set before onSendClick sends.
	 */
	private ReceiveComment replyComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_comment);
		TypefaceUtil.applyTypeface((LinearLayout) findViewById(R.id.receive_main), this);
		// Null when the intent lacks the extra. It becomes the category_id parameter of every page
		// request.
		categoryId = getIntent().getStringExtra("intent_category_id");
		
		// The category id must be read before this call, because initViews ends by issuing the
		// first request.
		initViews();

		initEmojiViews();
		initWithLoadMore(true);
		loadingDialog = new LoadingDialog(this);
	}

	private void initViews() {

		emojiLayout2 = (LinearLayout) findViewById(R.id.bottom_emoji_layout);

		emojiButton2 = (ImageView) findViewById(R.id.emoji_photo_imagebutton);

		emojiLayout2.setVisibility(View.GONE);
		emojiButton2.setVisibility(View.GONE);
		
		setTextViews("评论", false, null, R.id.head_title, 0);
		listView = (LoadMoreListView) findViewById(R.id.receive_listview);
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		adapter = new CommentAdapter2(this, commentList);
		listView.setAdapter(adapter);
		setLoadMoreEnabled(true);
		// Touch handling is set after the refresh and load listeners, so a touch on the list also
		// closes the reply panel.
		listView.setRefreshWhenFocus(true);
		
		listView.setOnTouchListener(touchListener);

		// Load type 0 marks the first load. onLoadMore uses 1 and onRefresh uses 3, and each
		// request's callbacks keep the value they were given.
		loadData(0);
	}
	
	// Touching the list closes the reply input panel
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		// On a finger-down the reply panel is hidden and the keyboard closed.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				emojiLayout2.setVisibility(View.GONE);
				hideKeyboard(emojiInput);
				break;
			default:
				break;
			}
			
			// Returning false leaves the event unconsumed, so the list still scrolls and handles
			// item taps.
			return false;
		}
	};

	@Override
	public void onRefresh() {
		// A refresh restarts from page 1 and loads with type 3.
		pageNumber = 1;
		loadData(3);
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request is built, so after a refresh the first
		// load-more asks for page 2.
		pageNumber++;
		loadData(1);
	}

	@Override
	public void loadData(final int loadType) {
		UrlBuilder urlBuilder = UrlBuilder.getInstance();
		urlBuilder.setBaseUrl("https://app.beauty.example/api/notice/categorylist/");
		
		// The URL carries page, count and category_id. count is the inherited pageSize, while
		// onDataLoaded compares page size against a fixed 10.
		urlBuilder.addParam("page", String.valueOf(pageNumber));
		urlBuilder.addParam("count", pageSize);
		urlBuilder.addParam("category_id", categoryId);
		StringRequest request = new StringRequest(urlBuilder.build(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// A blank body skips parsing. It calls setLoadMoreEnabled(true) and
						// reports through showBlankError with the same load type.
						if (!UrlBuilder.isBlank(response)) {
							handleLoadResult(response, loadType, false);
						} else {
							setLoadMoreEnabled(true);
							showBlankError("暂时无数据", loadType);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Uses the Volley error's message when it has one, otherwise a fixed
						// network-failure text.
						showBlankError(error != null
								&& !TextUtils.isEmpty(error.getMessage()) ? error.getMessage()
								: "网络不给力", loadType);
					}
				});
		// The request is tagged and kept in the inherited volleyRequests list before it is queued
		// on RequestManager's shared queue.
		request.setTag("ReceiveCommentActivity_doGetData");
		volleyRequests.add(request);
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	protected void onDataLoaded(String response, int loadType) {
		List<ReceiveComment> entitys = JsonParser.parseReceiveComments(response);
		if (entitys != null && !entitys.isEmpty()) {
			// Parsed comments are appended, so pages accumulate; only resetListState empties the
			// list. A page of 10 or more calls setLoadMoreEnabled(false), while a shorter page or
			// a null or empty parse calls it with true. For example, 7 comments gives true.
			commentList.addAll(entitys);
			if (entitys.size() < 10) {
				setLoadMoreEnabled(true);
			} else {
				setLoadMoreEnabled(false);
			}
			adapter.notifyDataSetChanged();
		} else {
			setLoadMoreEnabled(true);
		}
	}

	@Override
	protected void showMessage(String errorMessage) {

	}

	@Override
	protected void resetListState() {
		commentList.clear();
	}

	public void setReplyTarget(ReceiveComment comment) {
		this.replyComment = comment;
		if (null != replyComment) {
			// Opens the keyboard, clears earlier text and shows the replied-to nickname as the
			// hint before revealing the panel. A null argument only clears replyComment.
			toggleKeyboard();
			emojiInput.setText("");
			emojiInput.setHint("回复 " + comment.getComment().getNickname() + "：");
			emojiInput.requestFocus();
			emojiInput.setCursorVisible(true);
			emojiLayout2.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onSendClick() {

		final String content = emojiInput.getText().toString();
		// Empty input is rejected with a toast before any view change or request.
		if (TextUtils.isEmpty(content)) {
			Toaster.showToast("请输入讨论内容");
			return;
		}

		hideKeyboard(emojiInput);
		emojiLayout.setVisibility(View.GONE);

		// Both response paths dismiss this dialog before doing anything else.
		loadingDialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, "https://app.beauty.example/api/comment/add/bucket/ms/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						// On success the hint is reset and the reply panel hidden; the response
						// body is not inspected.
						resetCommentInput(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						Toaster.showToast(error != null
								&& !TextUtils.isEmpty(error.getMessage()) ? error.getMessage()
								: "网络不给力");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", replyComment.getComment().getType());
				map.put("source_id", replyComment.getComment().getSource_id());
				map.put("comment_content", content);
				if (replyComment.getComment() != null) {
					map.put("parent_id", replyComment.getComment().getComment_id());
				}
				return map;
			}
		};
		request.setTag("CosmeticCommentActivity_doComment");
		volleyRequests.add(request);
		RequestManager.getRequestQueue().add(request);
	}

	public void resetCommentInput(String response) {
		emojiInput.setHint("在这输入讨论内容");
		emojiLayout2.setVisibility(View.GONE);
	}
}
