/*
 * Shows the subscribed-user list for the manager screen. onCreate builds the whole view once and
 * wires a LoadMoreListView whose header holds three counters, then queues two Volley GET requests:
 * one for the counters and one for page 1 of the user list. Each list request carries a mode: 0 is
 * the first load, 1 is load-more and 2 is pull-to-refresh. A non-blank body goes to
 * onUserListLoaded, while a blank body or a network error goes to onLoadResult. The page field is
 * shared state: onLoadMore raises it before asking, a failed load-more lowers it again, and a
 * refresh that returns rows resets it to 1.
 */
package com.jalsaria.cosmetcs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.adapter.UserListAdapter;
import com.jalsaria.cosmetics.entity.ManagerUserInfo;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅用户管理Fragment
 * 
 */
public class OrderManagerForUserFragment extends BaseFragment implements LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {
    
    private View rootView;
    private View blankLayout;
    private LinearLayout loadingLayout;
    private TextView blankText;
    private TextView orderPersonNumText;
    private TextView addPersonNumText;
    private TextView cancelPersonNumText;
    
    private RequestQueue requestQueue;
    private LoadMoreListView listView;
    
    /**
     * A 1-based page number, read into the page parameter each time a list URL is built.
     */
    private int page = 1;
    /**
     * Rows asked for per request; a batch shorter than this is taken as the last page.
     */
    private int pageSize = 10;
    
    private UserListAdapter userAdapter;
    /**
     * Created here and handed to the adapter, so it is changed in place and then
     * notifyDataSetChanged is called, never replaced.
     */
    private List<ManagerUserInfo> userList;
    
    /**
     * Stores the given type under the "type" argument key; this class never reads it back.
     */
    public static OrderManagerForUserFragment newInstance(String type) {
        OrderManagerForUserFragment fragment = new OrderManagerForUserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view tree is built in onCreate rather than onCreateView, so every view exists before
        // the requests below can answer; onCreateView only hands this tree back.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_user_manager, null);
        TypefaceUtil.applyTypeface((ViewGroup) rootView.findViewById(R.id.main), getActivity());
        requestQueue = RequestManager.getRequestQueue();
        userList = new ArrayList<ManagerUserInfo>();
        
        initViews();
        // Both requests are queued together and may answer in either order; each response only
        // touches its own views.
        loadSubscribeCount();
        loadUserList(0);
    }
    
    private void initViews() {
        blankLayout = rootView.findViewById(R.id.blank_layout);
        rootView.findViewById(R.id.blank_intent).setVisibility(View.GONE);
        
        blankText = (TextView) rootView.findViewById(R.id.blank_text);
        blankText.setText("暂无订阅用户");
        
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        listView = (LoadMoreListView) rootView.findViewById(R.id.vstar_list);
        // These flags are only the starting state; the page-size check at the end of
        // onUserListLoaded decides them after every batch.
        listView.setCanLoadMore(true);
        listView.setCanRefresh(true);
        listView.setAutoLoadMore(true);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        // createHeadView has to run before loadSubscribeCount, because the counter response writes
        // into the TextView fields it sets.
        listView.addHeaderView(createHeadView());
        
        userAdapter = new UserListAdapter(getActivity(), userList);
        listView.setAdapter(userAdapter);
    }
    
    private View createHeadView() {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.manager_user_headview, null);
        TypefaceUtil.applyTypeface((ViewGroup) headView.findViewById(R.id.headview), getActivity());
        
        orderPersonNumText = (TextView) headView.findViewById(R.id.order_person_num);
        addPersonNumText = (TextView) headView.findViewById(R.id.add_person_num);
        cancelPersonNumText = (TextView) headView.findViewById(R.id.cancle_person_num);
        
        return headView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }
    
    /**
     * 获取订阅数量信息
     */
    private void loadSubscribeCount() {
        UrlBuilder urlBuilder = UrlBuilder.getInstance();
        urlBuilder.setBaseUrl("https://app.beauty.example/api/teacher/subscribecount/");
        StringRequest subscribeCountRequest = new StringRequest(Request.Method.GET, urlBuilder.build(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // optString turns a missing key into an empty string, so a partial body blanks
                    // that counter instead of failing; only a body that is not JSON at all ends in
                    // the catch.
                    orderPersonNumText.setText(json.optString("total"));
                    addPersonNumText.setText(json.optString("week_incr_total"));
                    cancelPersonNumText.setText(json.optString("week_decr_total"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            
            // Counter failures are ignored, and the header keeps whatever it showed.
            @Override
            public void onErrorResponse(VolleyError error) {
                
            }
        });
        subscribeCountRequest.setTag("OrderManagerForUserFragment_doGetTutorialListData");
        // The request is recorded in the requests collection inherited from BaseFragment as well
        // as being queued.
        requests.add(subscribeCountRequest);
        requestQueue.add(subscribeCountRequest);
    }
    
    /**
     * 异步加载用户数据
     */
    private void loadUserList(final int mode) {
        UrlBuilder urlBuilder = UrlBuilder.getInstance();
        urlBuilder.setBaseUrl("https://app.beauty.example/api/teacher/subscribelist/");
        // page and pageSize are read now, when the URL is built, not when the response arrives.
        urlBuilder.addParam("page", String.valueOf(page));
        urlBuilder.addParam("count", String.valueOf(pageSize));
        
        StringRequest getUserListRequest = new StringRequest(Request.Method.GET, urlBuilder.build(), new Response.Listener<String>() {
            
            @Override
            public void onResponse(String response) {
                // A blank body counts as a successful empty answer, not an error. On a first load
                // it shows the blank layout, and on a load-more it ends paging.
                if (!UrlBuilder.isBlank(response)) {
                    onUserListLoaded(mode, JsonParser.parseManagerUsers(response));
                } else {
                    blankText.setText("暂无订阅用户");
                    onLoadResult(mode, true);
                }
            }
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error reuses the blank layout with a different message, which is what
                // the user sees when the first load fails.
                blankText.setText("您的网络不给力");
                onLoadResult(mode, false);
            }
        });
        getUserListRequest.setTag("OrderManagerForUserFragment_doGetUserListData");
        requests.add(getUserListRequest);
        requestQueue.add(getUserListRequest);
    }
    
    /**
     * Mode 0 shows the blank layout whatever success is. In mode 1, success means an empty page,
     * so paging stops; failure undoes onLoadMore's increment. For example, if page 3 fails, page
     * drops back to 2 and the next scroll asks for 3 again. Mode 2 only stops the refresh spinner
     * and keeps the old rows.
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
     * 用户数据加载完成
     */
    private void onUserListLoaded(int mode, List<ManagerUserInfo> users) {
        switch (mode) {
        case 0:
            // These flags are provisional; the check after the switch overrides them for every
            // mode.
            listView.setCanLoadMore(true);
            listView.setAutoLoadMore(true);

            loadingLayout.setVisibility(View.GONE);
            blankLayout.setVisibility(View.GONE);
            
            listView.setVisibility(View.VISIBLE);
            if (users != null && !users.isEmpty()) {
                userList.clear();
                userList.addAll(users);
                userAdapter.notifyDataSetChanged();
            } else if (users == null || users.size() == 0) {
                blankLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            break;
        case 1:
            listView.onLoadMoreComplete();

            if (users != null && !users.isEmpty()) {
                userList.addAll(users);
                userAdapter.notifyDataSetChanged();
            }
            break;
        case 2:
            listView.onRefreshComplete();

            // Only a non-empty refresh sets page to 1, so the next load-more asks for page 2. An
            // empty refresh keeps the old rows and the page number that onRefresh put back.
            if (users != null && !users.isEmpty()) {
                // 清空上次加载的缓存
                page = 1;
                userList.clear();
                userList.addAll(users);
                userAdapter.notifyDataSetChanged();
            }
            break;
        }

        // With pageSize 10, a batch of 10 keeps load-more on. A batch of 7, or none, marks the end
        // and stops automatic loading. When the real end falls on an exact multiple of 10, one
        // more request is made and it returns no rows.
        if (users != null && !users.isEmpty() && users.size() >= pageSize) {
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
        // page is raised before the call because loadUserList reads the field while it builds the
        // URL.
        page++;
        loadUserList(1);
    }

    @Override
    public void onRefresh() {
        // Refresh asks for page 1; page keeps the pages shown until page 1 replaces them. Load-more
        // is turned back on only if that first page comes back full.
        int shownPage = page;
        page = 1;
        loadUserList(2);
        page = shownPage;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        System.gc();
    }
}
