/*
 * Shows the makeup photos for one video in a horizontal strip inside CosmeticPlayActivity, with a
 * participant count and a link to all photos. The host may call updateInfo at any point in the
 * lifecycle. It refills the shared photoList, then updateEmptyState and updateCountText re-apply
 * the views; both skip when the views do not exist yet, and initViews calls them again once they
 * do. A touch listener on the strip decides, on each move, whether the strip or the outer
 * scrolling keeps the gesture. Item clicks open the comment page unless the adapter reports a
 * grade click.
 */
package com.jalsaria.cosmetcs.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.image.cache.ImageCacheCleaner;
import com.jalsaria.cosmetics.CosmeticCommentActivity;
import com.jalsaria.cosmetics.CosmeticPlayActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.adapter.CosmeticCopyAdapter;
import com.jalsaria.cosmetics.entity.CosmeticInfoData;
import com.jalsaria.cosmetics.entity.CosmeticPhoto;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频妆容Fragment
 * 
 */
public class PlayCopyFragment extends BaseFragment implements View.OnClickListener {
    
    private View rootView;
    private CosmeticPlayActivity activity;
    private TextView copyNumText;
    private TextView copyAllText;
    private TextView defaultMakeupText;
    private HorizontalListView photoListView;
    private CosmeticCopyAdapter photoAdapter;
    
    private CosmeticInfoData infoData;
    
    /**
     * The Y of the ACTION_DOWN that started the current gesture, in the strip's coordinates; it is
     * reset to 0 on release.
     */
    private int touchStartY;
    private List<CosmeticPhoto> photoList = new ArrayList<CosmeticPhoto>();
    
    /**
     * photoList is emptied even when data is null, so a null update clears the strip. The adapter
     * is notified only when photos were added and it already exists.
     */
    public void updateInfo(CosmeticInfoData data) {
        infoData = data;
        
        // 妆容数据
        photoList.clear();
        if (infoData != null && infoData.getMakeup_list() != null && !infoData.getMakeup_list().isEmpty()) {
            photoList.addAll(infoData.getMakeup_list());
            if (photoAdapter != null) {
                Logger.error("PlayCopyFragment", "---刷新了界面---");
                photoAdapter.notifyDataSetChanged();
            }
        }
        
        updateEmptyState();
        updateCountText();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        this.activity = (CosmeticPlayActivity) activity;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_copy, null);
        TypefaceUtil.applyTypeface((LinearLayout) rootView.findViewById(R.id.play_copy_main), getActivity());
        
        initViews();
    }
    
    private void initViews() {
        copyNumText = (TextView) rootView.findViewById(R.id.copy_num);
        copyAllText = (TextView) rootView.findViewById(R.id.copy_all);
        defaultMakeupText = (TextView) rootView.findViewById(R.id.default_makeup_text);
        
        photoListView = (HorizontalListView) rootView.findViewById(R.id.horizontalListView);
        photoAdapter = new CosmeticCopyAdapter(activity, photoList, 0);
        photoListView.setAdapter(photoAdapter);
        
        updateEmptyState();
        updateCountText();

        copyAllText.setOnClickListener(this);
        
        photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // gradeClicked is a flag on the adapter. When it is set, this click is swallowed
                // and the flag is cleared, so the next tap opens the page. position indexes
                // photoList directly.
                if (!photoAdapter.gradeClicked) {
                    Intent commentIntent = new Intent(activity, CosmeticCommentActivity.class);
                    commentIntent.putExtra("intent_makeup_id", photoList.get(position).getMakeup_id());
                    commentIntent.putExtra("intent_makeup_position", position);
                    activity.startActivity(commentIntent);
                } else {
                    photoAdapter.gradeClicked = false;
                }
            }
        });
        photoListView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 左右滑动ListView时屏蔽上下滑动
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartY = (int) event.getY();
                } else if(event.getAction() == MotionEvent.ACTION_MOVE){
                    // Distances are in pixels. For example, a down at y=200 followed by a move to
                    // y=270 gives 70, which is over 60, so the strip gives up the gesture for
                    // vertical scrolling. A move to y=240 gives 40, so the strip keeps the gesture
                    // for horizontal scrolling.
                    if (Math.abs(event.getY() - touchStartY) > 60) {
                        Logger.debug("PlayCopyFragment", "---手势滑动超过了60可以上下滑动---");
                        activity.setDisallowIntercept(true);
                        photoListView.requestDisallowInterceptTouchEvent(false);
                    } else {
                        Logger.debug("PlayCopyFragment", "---禁止了上下滑动---");
                        activity.setDisallowIntercept(false);
                        photoListView.requestDisallowInterceptTouchEvent(true);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On release the start point is cleared and both flags return to the
                    // vertical-scroll state, ready for the next gesture.
                    touchStartY = 0;
                    activity.setDisallowIntercept(true);
                    photoListView.requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the event to the strip's own handling, so scrolling and
                // item clicks still work.
                return false;
            }
        });
    }

    /**
     * makeup_number must be an integer string for Integer.parseInt. A count above 0, such as 5,
     * shows "5人参与" and the copy-all text; 0 blanks the count and hides copy-all. Each view is
     * checked on its own because this can run before initViews.
     */
    private void updateCountText() {
        if (infoData != null) {
            if (copyNumText != null) {
                copyNumText.setText(Integer.parseInt(infoData.getMakeup_number()) > 0 ? infoData.getMakeup_number() + "人参与" : "");
            }
            if (copyAllText != null) {
                copyAllText.setVisibility(Integer.parseInt(infoData.getMakeup_number()) > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }
    
    /**
     * Acts only once both views exist. An empty photoList shows the default text in place of the
     * strip.
     */
    private void updateEmptyState() {
        if (defaultMakeupText != null && photoListView != null) {
            if (photoList.isEmpty()) {
                defaultMakeupText.setVisibility(View.VISIBLE);
                photoListView.setVisibility(View.GONE);
            } else {
                defaultMakeupText.setVisibility(View.GONE);
                photoListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reused rootView may still be attached to an earlier parent. It is removed from that
        // parent before the view is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    
    @Override
    public void onClick(View v) {
        // Only copy_all registers this listener, so it is the only case handled.
        switch (v.getId()) {
        case R.id.copy_all:
            activity.openAllPhotos();
            break;
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // The cleaner is made from the photo adapter's load listener, and only when onCreate has
        // created that adapter.
        if (photoAdapter != null) {
            ImageCacheCleaner cleaner = new ImageCacheCleaner(photoAdapter.getLoadListener());
            if (cleaner != null) {
                cleaner.clearCache();
            }
        }
        
        System.gc();
    }
}
