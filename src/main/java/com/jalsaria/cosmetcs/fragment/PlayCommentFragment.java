/*
 * Lists the comments for one cosmetic video inside CosmeticPlayActivity. The host pushes data
 * through updateInfo, which may run before or after onCreate. Data that arrives first is kept in
 * infoData and applied by initViews; later data is written straight into the shared commentList
 * and the existing views. The empty text and the list swap visibility according to whether the
 * comment list has entries.
 */
package com.jalsaria.cosmetcs.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.image.cache.ImageCacheCleaner;
import com.jalsaria.cosmetics.CosmeticPlayActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.adapter.CosmeticCommentAdapter;
import com.jalsaria.cosmetics.entity.CosmeticComment;
import com.jalsaria.cosmetics.entity.CosmeticInfoData;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.UnScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频评论Fragment
 * 
 */
public class PlayCommentFragment extends BaseFragment {
	
	private View rootView;
	private CosmeticPlayActivity activity;
	private TextView commentCountText;
	private TextView emptyText;
	private UnScrollListView commentListView;
	private CosmeticCommentAdapter commentAdapter;
	
	/**
	 * The latest data passed to updateInfo; it stays null until the host supplies some.
	 */
	private CosmeticInfoData infoData;
	
	/**
	 * Created with the fragment and shared with the adapter, so updates clear and refill it in
	 * place.
	 */
	private List<CosmeticComment> commentList = new ArrayList<CosmeticComment>();
	
	public static PlayCommentFragment newInstance(String type) {
        PlayCommentFragment fragment = new PlayCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
    	return fragment;
    }
	
	/**
	 * Null data is ignored and leaves the old comments showing. The null checks on views cover
	 * calls made before onCreate. comment_number must be an integer string, or Integer.parseInt
	 * throws. A count of 0 shows "0" here, but initViews shows an empty string.
	 */
	public void updateInfo(CosmeticInfoData data) {
		infoData = data;
		if (infoData != null) {
			// 评论数据
			commentList.clear();
			if (infoData.getComment_list() != null && !infoData.getComment_list().isEmpty()) {
				commentList.addAll(infoData.getComment_list());
				if (emptyText != null) {
					emptyText.setVisibility(View.GONE);
					commentListView.setVisibility(View.VISIBLE);
				}
			} else if (emptyText != null) {
				emptyText.setVisibility(View.VISIBLE);
				commentListView.setVisibility(View.GONE);
			}
			if (commentAdapter != null) {
				commentAdapter.notifyDataSetChanged();
			}
			// 有多少人评论
			if (commentCountText != null) {
				commentCountText.setText(Integer.parseInt(infoData.getComment_number()) > 0 ? infoData.getComment_number() + "人参与" : "0");
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The cast requires the host to be a CosmeticPlayActivity. onCreate inflates with this
		// field, and it is already set because onAttach runs before onCreate.
		this.activity = (CosmeticPlayActivity) activity;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_play_comment, null);
		TypefaceUtil.applyTypeface((LinearLayout) rootView.findViewById(R.id.comment_main), getActivity());
		
		initViews();
	}
	
	private void initViews() {
		commentCountText = (TextView) rootView.findViewById(R.id.disscuss_num);
		emptyText = (TextView) rootView.findViewById(R.id.default_text);
		commentListView = (UnScrollListView) rootView.findViewById(R.id.comment_listview);
		commentAdapter = new CosmeticCommentAdapter(activity, commentList);
		// setSource is only called when data arrived before onCreate; updateInfo never calls it
		// later.
		if (infoData != null) {
			commentAdapter.setSource(infoData.getCourse_id(), infoData.getComment_count());
		}
		commentListView.setAdapter(commentAdapter);
		
		if (infoData != null) {
			commentCountText.setText(Integer.parseInt(infoData.getComment_number()) > 0 ? infoData.getComment_number() + "人参与" : "");
			
			if (infoData.getComment_list() != null && !infoData.getComment_list().isEmpty()) {
				emptyText.setVisibility(View.GONE);
				commentListView.setVisibility(View.VISIBLE);
			} else {
				emptyText.setVisibility(View.VISIBLE);
				commentListView.setVisibility(View.GONE);
			}
		} else {
			emptyText.setVisibility(View.VISIBLE);
			commentListView.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The reused rootView may still sit in the container from an earlier view creation.
		// Detaching it before returning it avoids a second parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    // The cleaner is only built when the adapter exists, and it is built from that adapter's
	    // load listener.
	    if (commentAdapter != null) {
	        ImageCacheCleaner cleaner = new ImageCacheCleaner(commentAdapter.getLoadListener());
	        if (cleaner != null) {
	            cleaner.clearCache();
	        }
        }
	    
	    System.gc();
	}
}
