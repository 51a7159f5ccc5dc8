/*
 * Shows the received red-packet log in the same shape as the subscribed-user list. onCreate builds
 * the view once, queues a request for the account's money count and balance, and queues page 1 of
 * the log. List responses go through onRedListLoaded or onLoadResult, keyed by mode: 0 is the
 * first load, 1 is load-more and 2 is refresh. The shared page field moves with load-more and
 * refresh. Tapping the third header text opens RedMoneyTakeActivity.
 */
package com.jalsaria.cosmetcs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.RedMoneyTakeActivity;
import com.jalsaria.cosmetics.adapter.RedListAdapter;
import com.jalsaria.cosmetics.entity.ManagerRedInfo;
import com.jalsaria.cosmetics.entity.VstarInfo;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.LoadMoreListView;
import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包管理Fragment
 * 
 */
public class OrderManagerRedFragment extends BaseFragment implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {
    
    private View rootView;
    private View blankLayout;
    private LinearLayout loadingLayout;
    private TextView blankText;
    private TextView moneyCountText;
    private TextView balanceText;
    private TextView cancelText;
    
    private RequestQueue requestQueue;
    private LoadMoreListView listView;
    
    /**
     * A 1-based page number sent as the page parameter; onLoadMore raises it first, a failed
     * load-more lowers it, and a non-empty refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Rows per request; a shorter batch ends paging.
     */
    private int pageSize = 10;
    
    private RedListAdapter redAdapter;
    /**
     * Shared with the adapter, so it is cleared or appended in place before each
     * notifyDataSetChanged.
     */
    private List<ManagerRedInfo> redList;
    
    /**
     * Puts the type under the "type" argument key; this class never reads it.
     */
    public static OrderManagerRedFragment newInstance(String type) {
        OrderManagerRedFragment fragment = new OrderManagerRedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user-manager layout and its ids are reused here; only the header layout and the
        // texts differ.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_user_manager, null);
        TypefaceUtil.applyTypeface((ViewGroup) rootView.findViewById(R.id.main), getActivity());
        requestQueue = RequestManager.getRequestQueue();
        redList = new ArrayList<ManagerRedInfo>();
        
        initViews();
        loadVstarInfo();
        loadRedList(0);
    }
    
    private void initViews() {
        blankLayout = rootView.findViewById(R.id.blank_layout);
        rootView.findViewById(R.id.blank_intent).setVisibility(View.GONE);
        
        blankText = (TextView) rootView.findViewById(R.id.blank_text);
        blankText.setText("暂无红包记录");
        
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        listView = (LoadMoreListView) rootView.findViewById(R.id.vstar_list);
        // Auto load-more is not set here, so it keeps LoadMoreListView's own default until the
        // first batch arrives and onRedListLoaded sets both flags.
        listView.setCanLoadMore(true);
        listView.setCanRefresh(true);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        listView.addHeaderView(createHeadView());
        
        redAdapter = new RedListAdapter(getActivity(), redList);
        listView.setAdapter(redAdapter);
    }
    
    private View createHeadView() {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.manager_red_headview, null);
        TypefaceUtil.applyTypeface((ViewGroup) headView.findViewById(R.id.headview), getActivity());
        
        // The header reuses the user-header ids: order_person_num shows the money count,
        // add_person_num shows the balance, and cancle_person_num is the clickable text.
        moneyCountText = (TextView) headView.findViewById(R.id.order_person_num);
        balanceText = (TextView) headView.findViewById(R.id.add_person_num);
        cancelText = (TextView) headView.findViewById(R.id.cancle_person_num);
        
        // This text is the only view that registers the fragment as a click listener, which is why
        // onClick checks no id.
        cancelText.setOnClickListener(this);
        
        return headView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }
    
    private void loadVstarInfo() {
        UrlBuilder urlBuilder = UrlBuilder.getInstance();
        urlBuilder.setBaseUrl("https://app.beauty.example/api/teacher/getmyinfo/");
        StringRequest vstarInfoRequest = new StringRequest(Request.Method.GET, urlBuilder.build(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Gson maps the JSON fields onto VstarInfo. When it returns null, as for an empty
                // body, both header texts stay as they were.
                VstarInfo vstarInfo= new Gson().fromJson(response, VstarInfo.class);
                if (vstarInfo != null) {
                    moneyCountText.setText(vstarInfo.getMoney_count());
                    balanceText.setText(vstarInfo.getBalance());
                }
            }
        }, new Response.ErrorListener() {
            
            // A failed info request is ignored; the header is left unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {
                
            }
        });
        vstarInfoRequest.setTag("OrderManagerRedFragment_doGetVstarInfo");
        requests.add(vstarInfoRequest);
        requestQueue.add(vstarInfoRequest);
    }
    
    /**
     * 异步加载红包数据
     */
    private void loadRedList(final int mode) {
        UrlBuilder urlBuilder = UrlBuilder.getInstance();
        urlBuilder.setBaseUrl("https://app.beauty.example/api/wallet/receiveloglist/");
        // The page and count values are taken from the fields at this moment, which is what lets
        // onRefresh set page just around the call.
        urlBuilder.addParam("page", String.valueOf(page));
        urlBuilder.addParam("count", String.valueOf(pageSize));
        
        StringRequest getRedListRequest = new StringRequest(Request.Method.GET, urlBuilder.build(), new Response.Listener<String>() {
            
            @Override
            public void onResponse(String response) {
                // A blank body is treated as a successful empty answer: it ends paging on
                // load-more and shows the blank layout on a first load.
                if (!UrlBuilder.isBlank(response)) {
                    onRedListLoaded(mode, JsonParser.parseManagerReds(response));
                } else {
                    blankText.setText("暂无红包记录");
                    onLoadResult(mode, true);
                }
            }
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                blankText.setText("您的网络不给力");
                onLoadResult(mode, false);
            }
        });
        getRedListRequest.setTag("OrderManagerRedFragment_doGetRedListData");
        requests.add(getRedListRequest);
        requestQueue.add(getRedListRequest);
    }
    
    /**
     * Mode 0 shows the blank layout. In mode 1, success stops paging and failure steps page back;
     * for example, a failed page 4 leaves page at 3, so the next scroll asks for 4 again. Mode 2
     * stops the spinner and keeps the current rows.
     */
    private void onLoadResult(int mode, boolean success) {
        switch (mode) {
        case 0:
            // 首次加载无数据或失败
            loadingLayout.setVisibility(View.GONE);
            blankLayout.setVisibility(View.VISIBLE);
            break;
        case 1:
            if (success) {
                listView.onLoadMoreComplete();
                listView.onNoMoreData();
                listView.setCanLoadMore(false);
                listView.setAutoLoadMore(false);
            } else {
                page--;
                listView.onLoadMoreComplete();
                Toaster.showToast("加载失败");
            }
            break;
        case 2:
            listView.onRefreshComplete();
            break;
        }
    }
    
    /**
     * 红包数据加载完成
     */
    private void onRedListLoaded(int mode, List<ManagerRedInfo> reds) {
        switch (mode) {
        case 0:
            loadingLayout.setVisibility(View.GONE);
            
            listView.setVisibility(View.VISIBLE);
            if (reds != null && !reds.isEmpty()) {
                redList.clear();
                redList.addAll(reds);
                redAdapter.notifyDataSetChanged();
            } else if (reds == null || reds.size() == 0) {
                blankLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            break;
        case 1:
            listView.onLoadMoreComplete();

            if (reds != null && !reds.isEmpty()) {
                redList.addAll(reds);
                redAdapter.notifyDataSetChanged();
            }
            break;
        case 2:
            listView.onRefreshComplete();

            // Only a non-empty refresh resets page to 1; an empty one keeps both the old rows and
            // the page number that onRefresh restored.
            if (reds != null && !reds.isEmpty()) {
                // 清空上次加载的缓存
                page = 1;
                redList.clear();
                redList.addAll(reds);
                redAdapter.notifyDataSetChanged();
            }
            break;
        }

        // With pageSize 10, a batch of exactly 10 leaves load-more on. A batch of 3 turns it off
        // and shows the no-more-data state.
        if (reds != null && !reds.isEmpty() && reds.size() >= pageSize) {
            listView.setCanLoadMore(true);
            listView.setAutoLoadMore(true);
        } else {
            listView.setCanLoadMore(false);
            listView.setAutoLoadMore(false);
            listView.onNoMoreData();
        }
    }

    @Override
    public void onLoadMore() {
        // Raised before loadRedList because that method reads page while building the URL.
        page++;
        loadRedList(1);
    }

    @Override
    public void onRefresh() {
        // Refresh asks for page 1; page keeps the pages shown until page 1 replaces them. Load-more
        // resumes only if that page is full.
        int shownPage = page;
        page = 1;
        loadRedList(2);
        page = shownPage;
    }

    @Override
    public void onClick(View v) {
        // 打开红包提现页面
        Intent redMoneyIntent = new Intent(getActivity(), RedMoneyTakeActivity.class);
        startActivity(redMoneyIntent);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        System.gc();
    }
}
