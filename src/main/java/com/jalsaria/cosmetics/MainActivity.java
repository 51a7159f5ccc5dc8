/*
 * Main screen with a left drawer: a MainFragment fills the content frame and a MenuFragment fills
 * the drawer. On start it loads the current user, from the local database or from the server, then
 * parses and stores that user, shows it in the menu header and fetches the account's bind list.
 * EventBus events from other screens (login, logout, profile update, phone binding, quick login
 * from the menu) re-run parts of this flow. The loadingUser flag stops a drawer opening from
 * starting a second load while one is running, and slower startup work is delayed by one second
 * through the handler.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import de.greenrobot.event.EventBus;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.cyberplayer.core.BVideoView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalsaria.cosmetcs.fragment.MainFragment;
import com.jalsaria.cosmetcs.fragment.MenuFragment;
import com.jalsaria.cosmetics.account.DatabaseCacheDao;
import com.jalsaria.cosmetics.account.LocalAsyncTaskDao;
import com.jalsaria.cosmetics.account.UpdateChecker;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.AppConstants;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.StorageUtil;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.entity.UserBindInfo;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.BaseEvent;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.entity.event.PushMessageEvent;
import com.jalsaria.cosmetics.entity.event.ThirdLoginEvent;
import com.jalsaria.cosmetics.push.PushRegistrar;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class MainActivity extends BaseFragmentActivity implements DrawerLayout.DrawerListener {
    //主Fragment
    private MainFragment mainFragment;
    //左侧的menu Fragment
    private MenuFragment menuFragment;
    private UserInfo userInfo;
    /**
     * Filled by fetchBindInfo and passed on to the menu fragment.
     */
    private UserBindInfo userBindInfo;
    /**
     * Updated by the drawer callbacks and also by openDrawer and closeDrawer, so onKeyDown knows
     * whether Back should only close the menu.
     */
    private boolean drawerOpen;
    private DrawerLayout drawerLayout;
    public UpdateChecker updateChecker;
    //是否正在获取用户资料
    private boolean loadingUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawdrag_main);
        // The drawer and its fragments are set up before loadUserInfo, because that load's
        // completion calls menuFragment.refreshHeader.
        initDrawer();
        loadUserInfo();
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
        EventBus.getDefault().register(this);
        // Whatever user the application already holds is assigned here; the background load
        // started above may assign userInfo again later.
        userInfo = UIApplication.getInstance().getUserInfo();
        StorageUtil.createDirs();
        updateChecker = new UpdateChecker(this);
        // The update check, push registration and the product sync start one second later;
        // onDestroy removes this callback if the activity ends first.
        handler.postDelayed(delayedLoad, 1000);
        BVideoView.setAKSK(AppConstants.apiKey, AppConstants.apiSecret);
    }

    /**
     * Any message closes the drawer; the login-success event sends one with a 500 ms delay.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeDrawer();
        }
    };

    private Runnable delayedLoad = new Runnable() {
        @Override
        public void run() {
            Logger.error("MainActivity_", "--- 延迟加载 ---");
            updateChecker.checkUpdate(false);
            PushRegistrar.initSdk(getApplicationContext());
            // 更新本地产品库
            startService(new Intent(MainActivity.this, GetDataService.class).putExtra("service_intent_type", "do_product_action"));
        }
    };

    /**
     * 初始化Drawdrag
     */
    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(this);
        //初始化主栏目
        initMainFragment();
        //初始化菜单栏
        initMenuFragment();
    }

    private void initMenuFragment() {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Removes an instance this activity already added, then reuses one the fragment manager
        // holds under the tag (as after recreation) before creating a new one.
        if (menuFragment != null && menuFragment.isAdded()) {
            fragmentTransaction.remove(menuFragment);
        }
        menuFragment = (MenuFragment) fm.findFragmentByTag("menu");
        if (menuFragment == null) {
            menuFragment = MenuFragment.newInstance("menu");
        }
        // Adding the fragment under tag menu is what lets the lookup above find it next time.
        fragmentTransaction.replace(R.id.menu_layout, menuFragment, "menu");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void initMainFragment() {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (mainFragment != null && mainFragment.isAdded()) {
            fragmentTransaction.remove(mainFragment);
        }
        // Same reuse-by-tag pattern as initMenuFragment, with tag main.
        mainFragment = (MainFragment) fm.findFragmentByTag("main");
        if (mainFragment == null) {
            mainFragment = MainFragment.newInstance("main");
        }
        fragmentTransaction.replace(R.id.frame_layout, mainFragment, "main");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerOpen = false;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Opening the drawer retries the user load when no user is held and none is loading, so a
        // failed startup load gets another try here.
        if (userInfo == null && !loadingUser) {
            Logger.debug("MainActivity_", "滑动的时候再次加载用户资料 --- ");
            loadUserInfo();
        }
        drawerOpen = true;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    public void openDrawer() {
        // drawerOpen is set at once instead of waiting for onDrawerOpened, so a Back press right
        // after this call closes the drawer.
        drawerOpen = true;
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    public void closeDrawer() {
        drawerOpen = false;
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * 加载用户基本信息
     */
    public void loadUserInfo() {
        // Set before either branch. It is cleared when a cached user is found, when parsing ends
        // with no user or after saving one, and on a network error.
        loadingUser = true;
        // When isSsoMissing returns true the user is read from the local cache instead of the
        // server.
        if (DatabaseCacheDao.isSsoMissing(this)) {
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    // Runs off the main thread, so the event below is posted from a background
                    // thread.
                    userInfo = DatabaseCacheDao.getInstance().queryCurrentUser();
                    if (userInfo != null) {
                        UIApplication.getInstance().setUserInfo(userInfo);
                        loadingUser = false;
                        EventBus.getDefault().post(new MainCosmeticsEvent(MainCosmeticsEvent.GET_USERINFO, "main_getuser"));
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    // Runs on the main thread and refreshes the header whether or not a cached
                    // user was found.
                    menuFragment.refreshHeader();
                }
            }.execute();
        } else {
            fetchUserInfo(false);
        }

    }

    /**
     * fromLogin only changes how errors are reported: a toast for a login the user started, a log
     * line otherwise.
     */
    public void fetchUserInfo(final boolean fromLogin) {
        UrlBuilder urlBuilder = UrlBuilder.getInstance();
        urlBuilder.setBaseUrl("https://user.app.example/api/my/getinfo/");
        StringRequest userInfoRequest = new StringRequest(Request.Method.GET,
                urlBuilder.build(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.info("devlog", "response == " + response);
                        if (!UrlBuilder.isBlank(response)) {
                            parseUserInfo(response);
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                loadingUser = false;
                String errorString = error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : "网络不给力";
                if (fromLogin) {
                    Toaster.showToast(errorString);
                } else {
                    Logger.error("MainActivity_", errorString);
                }
            }
        });
        userInfoRequest.setTag("Main_doHttpGetUserInfo");
        RequestManager.addRequest(userInfoRequest);
        RequestManager.getRequestQueue().add(userInfoRequest);
    }

    /**
     * 解析用户资料
     */
    private void parseUserInfo(final String result) {
        // Gson parsing and the database save run in the background; returning the user tells
        // onPostExecute to update the UI.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    userInfo = new Gson().fromJson(result, UserInfo.class);
                } catch (JsonSyntaxException e) {
                    userInfo = null;
                }
                if (userInfo == null) {
                    //回复不是用户资料(如错误页)，同请求失败，打开抽屉时再取
                    loadingUser = false;
                    return null;
                }
                // The sso stored by the login flow is copied onto the parsed user before it is
                // shared app-wide and saved, so the cached row carries it.
                userInfo.setSso(UIApplication.helper.getString("sso"));
                UIApplication.getInstance().setUserInfo(userInfo);
                //保存当前用户信息
                DatabaseCacheDao.getInstance().saveUser(userInfo);
                loadingUser = false;
                EventBus.getDefault().post(new MainCosmeticsEvent(MainCosmeticsEvent.GET_USERINFO, "main_getuser"));
                return userInfo;
            }

            @Override
            protected void onPostExecute(Object result) {
                // A null result means parsing gave no user, and the UI is left unchanged.
                if (result == null) {
                    return;
                }
                Logger.debug("MainActivity_", "===获取到用户资料，开始刷新左边的菜单栏===");
                if (menuFragment != null) {
                    menuFragment.refreshHeader();
                }
                // Push registration runs again here only when no sso is stored.
                if (TextUtils.isEmpty(UIApplication.helper.getString("sso"))) {
                    PushRegistrar.initSdk(MainActivity.this);
                }
                fetchBindInfo();
                // The drawer closes once the user is shown in the header.
                closeDrawer();
            }

        }.execute();
    }

    /**
     * EventBus delivers every BaseEvent here on the main thread. MainCosmeticsEvent types come
     * from other screens; for example, LOGINSUCESS is posted by LoginActivity after it has stored
     * the user.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event != null) {
            if (event instanceof MainCosmeticsEvent) {
                if (((MainCosmeticsEvent) event).getType() == MainCosmeticsEvent.LOGINSUCESS) {
                    Logger.error("MainActivity_", "---登录成功,请求绑定情况---");
                    // The drawer closes half a second later through the handler, not at once.
                    handler.sendEmptyMessageDelayed(0, 500);
                    menuFragment.refreshHeader();
                    fetchBindInfo();
                    EventBus.getDefault().post(new PushMessageEvent());
                    // 本地化妆品并入账号(询问)，然后与账号同步
                    new LocalAsyncTaskDao(this).execute("1");
                } else if (((MainCosmeticsEvent) event).getType() == MainCosmeticsEvent.LOGINOUT) {
                    Logger.error("MainActivity_", "---退出登录---");
                    menuFragment.refreshHeader();
                } else if (((MainCosmeticsEvent) event).getType() == MainCosmeticsEvent.UPDATE_USERINFO) {
                    Logger.error("MainActivity_", "---更新资料---");
                    loadUserInfo();
                } else if (((MainCosmeticsEvent) event).getType() == MainCosmeticsEvent.BIND_PHONE ||
                        ((MainCosmeticsEvent) event).getType() == MainCosmeticsEvent.BIND_SUCESS) {
                    Logger.error("MainActivity_", "---绑定电话成功---");
                    fetchBindInfo();
                }
            } else if (event instanceof ThirdLoginEvent) {
                // Type 1 means a quick login from the menu finished, so the profile is fetched
                // with errors shown as toasts; type 2 is handled in LoginActivity.
                if(((ThirdLoginEvent) event).getType()==1){
                    Logger.debug("MainActivity_","===在menu中点击第三方快速登录按钮，并成功登录===");
                    fetchUserInfo(true);
                }
            }
        }
    }

    public void refreshMainFragment(String liveUrl) {
        if (mainFragment != null) {
            // Passes the url straight to MainFragment.showAvatar; nothing happens before the
            // fragment exists.
            mainFragment.showAvatar(liveUrl);
        }
    }

    /**
     * 网络请求获取当前绑定的qq，电话等绑定信息
     */
    public void fetchBindInfo() {
        UrlBuilder urlBuilder = UrlBuilder.getInstance();
        // Uses the shared UrlBuilder like fetchUserInfo, so the base URL set here replaces the one
        // set before.
        urlBuilder.setBaseUrl("https://user.app.example/api/appopenuser/getbindlist/");
        final StringRequest stringRequest = new StringRequest(urlBuilder.build(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.info("devlog", "response -------" + response);
                        if (!UrlBuilder.isBlank(response)) {
                            Gson gson = new Gson();
                            // The parsed bind list is kept on the activity and handed to the menu.
                            userBindInfo = gson.fromJson(response, UserBindInfo.class);
                            menuFragment.setUserBindInfo(userBindInfo);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so the menu keeps whatever bind info it had.
                Logger.error("MainActivity_", error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : "网络不给力");
            }
        });
        stringRequest.setTag("ResideMenu_CheckBindInfo");
        RequestManager.addRequest(stringRequest);
        RequestManager.getRequestQueue().add(stringRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never finishes this activity. It closes an open drawer; otherwise it launches the
        // home screen and leaves this task in the background. Returning true consumes the key in
        // both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果已经展开menu，则关闭
            if (drawerOpen) {
                closeDrawer();
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregistering from EventBus, cancelling requests through RequestManager and clearing the
        // handler, including a pending delayedLoad, all happen before super.onDestroy.
        EventBus.clearCaches();
        EventBus.getDefault().unregister(this);
        RequestManager.cancelAllRequests();
        UIApplication.appTag = null;
        handler.removeCallbacksAndMessages(null);
        System.runFinalization();
        System.gc();
        super.onDestroy();
    }

}
