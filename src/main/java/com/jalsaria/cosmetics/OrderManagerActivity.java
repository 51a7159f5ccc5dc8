/*
 * Shows a two-page tabbed screen of fragments under a header whose right button opens a share
 * menu. onCreate reads the starting tab from the intent, builds the pages and joins the tab
 * indicator to the pager, then starts an asynchronous request for the share settings. shareConfig
 * stays null until that request parses, and the menu listener checks it before each share action,
 * showing a toast while it is missing. Every share link ends with the current user's uid.
 */
package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaria.cosmetcs.fragment.OrderManagerForUserFragment;
import com.jalsaria.cosmetcs.fragment.OrderManagerRedFragment;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.StringUtils;
import com.jalsaria.cosmetics.entity.ShareConfig;
import com.jalsaria.cosmetics.view.ViewPagerIndicator;
import com.jalsaria.cosmetics.view.ShareMenu;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are set during setup and then read by the click and network callbacks on the main
 * thread.
 */
public class OrderManagerActivity extends BaseFragmentActivity {
    private ViewPager viewPager;
    private OrderPagerAdapter adapter;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPagerIndicator indicator;
    private ShareMenu shareMenu;
    /**
     * -1 means no tab was requested; otherwise it is a page index, 0 or 1 for the two pages added
     * in setupViews.
     */
    private int redirectPosition = -1;
    /**
     * Written only by the response listener in loadShareConfig; the share menu reads it before
     * filling any share content.
     */
    ShareConfig shareConfig = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cosmetic_library);
        ViewGroup rootGroup = (ViewGroup) findViewById(R.id.main);
        // The key is used as it stands, so callers must send the extra under "redirct_position";
        // if it is absent the default -1 keeps the first tab.
        redirectPosition = getIntent().getIntExtra("redirct_position", -1);
        TypefaceUtil.applyTypeface(rootGroup, this);
        setupViews();
        loadShareConfig();
    }

    private void setupViews() {
        ((TextView) findViewById(R.id.head_title)).setText("订阅管理");
        TextView rightView = (TextView) findViewById(R.id.head_right);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText("邀请");
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareMenu is assigned by setupShareMenu later in this same method, so it already
                // exists before any click can arrive.
                shareMenu.show();
            }
        });
        indicator = (ViewPagerIndicator) findViewById(R.id.main_tab);
        viewPager = (ViewPager) findViewById(R.id.down);
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        OrderManagerForUserFragment subscribeUser = OrderManagerForUserFragment.newInstance("subscribe");
        OrderManagerRedFragment orderManagerRedFragment = OrderManagerRedFragment.newInstance("wallet");
        fragments.add(subscribeUser);
        fragments.add(orderManagerRedFragment);
        adapter = new OrderPagerAdapter(this);
        viewPager.requestDisallowInterceptTouchEvent(false);
        // The list is given to the adapter before setAdapter, so the pager's first getCount
        // already returns 2.
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
        setupShareMenu();
        indicator.setTitles(new String[]{"订阅用户", "红包记录"});
        // The indicator also gets the requested position, so it can mark the starting tab.
        indicator.setupWithViewPager(viewPager, redirectPosition);
        // Selected after the indicator is joined to the pager, so its page listener moves the underline too.
        if (redirectPosition != -1) {
            viewPager.setCurrentItem(redirectPosition);
        }
    }

    private void setupShareMenu() {
        shareMenu = new ShareMenu(this, findViewById(R.id.main), true);
        shareMenu.setOnMenuItemSelectedListener(new ShareMenu.OnMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(int index) {
                if (shareConfig == null) {
                    Toaster.showToast("获取数据失败,稍后再试");
                } else {
                    // Indexes follow the menu's item order. Cases 0 to 3 first fill the share
                    // content from the matching config section and then fire the share. Case 4
                    // only copies the link. Any other index does nothing.
                    switch (index) {
                        case 0:
                            shareToWeixinFriend();
                            shareMenu.shareToWeixin();
                            break;
                        case 1:
                            shareToWeixinFriends();
                            shareMenu.shareToWeixinCircle();
                            break;
                        case 2:
                            shareToWeibo();
                            shareMenu.shareToWeibo();
                            break;
                        case 3:
                            shareToQqSpace();
                            shareMenu.shareToQzone();
                            break;
                        case 4:
                            // The link is copied only when isLoggedIn() returns true, so
                            // getUserInfo() is reached only for a logged-in user.
                            if (isLoggedIn()) {
                                StringUtils.copyToClipboard(OrderManagerActivity.this, "http://www.beauty-app.example/mx/" + UIApplication.getInstance().getUserInfo().getUid());
                            }
                            break;
                        default:
                            break;
                    }
                }

            }
        });

    }

    /**
     * Here, as in the second-argument pattern of shareToWeixinFriends, share_content goes in the
     * second slot and the third is empty, while the other two sections pass share_title then
     * share_content.
     */
    private void shareToWeibo() {
        shareMenu.setShareContent(shareConfig.getWeibo().getShare_pic(), shareConfig.getWeibo().getShare_content(), "", "http://www.beauty-app.example/mx/" + UIApplication.getInstance().getUserInfo().getUid());
    }

    private void shareToQqSpace() {
        shareMenu.setShareContent(shareConfig.getQq_space().getShare_pic(), shareConfig.getQq_space().getShare_title(), shareConfig.getQq_space().getShare_content(), "http://www.beauty-app.example/mx/" + UIApplication.getInstance().getUserInfo().getUid());
    }

    private void shareToWeixinFriend() {
        shareMenu.setShareContent(shareConfig.getWeixin_friend().getShare_pic(), shareConfig.getWeixin_friend().getShare_title(), shareConfig.getWeixin_friend().getShare_content(), "http://www.beauty-app.example/mx/" + UIApplication.getInstance().getUserInfo().getUid());
    }

    private void shareToWeixinFriends() {
        shareMenu.setShareContent(shareConfig.getWeixin_friends().getShare_pic(), shareConfig.getWeixin_friends().getShare_content(), "", "http://www.beauty-app.example/mx/" + UIApplication.getInstance().getUserInfo().getUid());
    }

    /**
     * The request is sent once per onCreate and the method returns at once. On a non-null body the
     * listener reads the "share_config" field and parses it into shareConfig. A JSONException only
     * prints the trace and leaves shareConfig as it was.
     */
    private void loadShareConfig() {
        UrlBuilder urlBuilder = UrlBuilder.getInstance();
        // UrlBuilder is a shared instance, so the base URL is set again right before build() reads
        // it.
        urlBuilder.setBaseUrl("https://app.beauty-app.example/api/teacher/subscribeshareconfig/");
        StringRequest request = new StringRequest(Request.Method.GET, urlBuilder.build(), new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                if (responseString != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String shareConfigString = jsonObject.optString("share_config");
                        shareConfig = JsonParser.parseShareConfig(shareConfigString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Volley calls these listeners on the main thread, so writing shareConfig does not race
        // with the menu listener.
        RequestManager.getRequestQueue().add(request);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.runFinalization();
        System.gc();
    }

    /**
     * Serves pages straight from a list supplied through setFragments and forces a full rebuild
     * whenever that list changes.
     */
    private class OrderPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<Fragment>();
        private FragmentManager fragmentManager;

        public OrderPagerAdapter(FragmentActivity activity) {
            // The activity passed in is this activity, so the base class and the fragmentManager
            // field use the same support FragmentManager.
            super(getSupportFragmentManager());
            fragmentManager = activity.getSupportFragmentManager();
        }

        @Override
        public Fragment getItem(int position) {
            // position runs from 0 to getCount() - 1; the pager never asks outside that range.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every current page as gone on
            // notifyDataSetChanged, so each page is instantiated again.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class first looks for a fragment already added under this pager's tag and
            // calls getItem only when none is found.
            return super.instantiateItem(container, position);
        }

        /**
         * Removes the fragments held so far in one transaction, then keeps the caller's list by
         * reference and refreshes. On the first call the list is still empty, so the transaction
         * removes nothing.
         */
        public void setFragments(List<Fragment> fragments) {
            if (this.fragments != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (Fragment f : this.fragments) {
                    ft.remove(f);
                }
                // commit() is asynchronous, so the removals run after this method returns, before
                // the pager rebuilds its pages.
                ft.commit();
            }

            this.fragments = fragments;
            notifyDataSetChanged();
        }
    }
}
