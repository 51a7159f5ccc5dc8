/*
 * Shows one makeup course. It fetches the course detail for the id passed in the intent, parses it
 * into courseInfo, fills the header views, and replaces the player, product, copy and comment
 * fragments with fresh ones bound to that data. courseInfo is the single model that network
 * callbacks and bus events change in place; they then push it back to the fragments through
 * updateInfo. Most clicks are ignored until courseInfo exists. A comment is posted directly, or
 * after the selected photo is uploaded, and is then inserted locally. Scrolling past the player
 * pauses it, and the bus registration made in onCreate is dropped in onDestroy.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetcs.fragment.BaiduPlayerFragment;
import com.jalsaria.cosmetcs.fragment.PlayCommentFragment;
import com.jalsaria.cosmetcs.fragment.PlayCopyFragment;
import com.jalsaria.cosmetcs.fragment.PlayProductFragment;
import com.jalsaria.cosmetics.account.CourseInfoParser;
import com.jalsaria.cosmetics.account.PraiseActionDao;
import com.jalsaria.cosmetics.account.RotateImageHelper;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.ImageUploadTask;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.StorageUtil;
import com.jalsaria.cosmetics.util.StringUtils;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.UpyunEditResultListener;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.CosmeticComment;
import com.jalsaria.cosmetics.entity.CosmeticInfoData;
import com.jalsaria.cosmetics.entity.CosmeticPhoto;
import com.jalsaria.cosmetics.entity.UpyunBean;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.ActionEvent;
import com.jalsaria.cosmetics.entity.event.CosmeticInfoEvent;
import com.jalsaria.cosmetics.entity.event.ImageDelEvent;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.entity.event.MakeUpEvent;
import com.jalsaria.cosmetics.view.ObservableScrollView;
import com.jalsaria.cosmetics.view.PullToRefreshView;
import com.jalsaria.cosmetics.view.ShareMenu;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its own header and action views, and for header and footer pulls on the
 * refresh container; only the header pull does work, reloading the detail.
 */
public class CosmeticPlayActivity extends BaseEmojiFragmentActivity implements
        View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    /**
     * Created in initHeaderViews before any data arrives, so bindCourseInfo, the scroll listener
     * and the back and click handlers can all call into it; getScreenMode() == 1 is treated as
     * full screen everywhere.
     */
    private BaiduPlayerFragment playerFragment;
    /**
     * These three are recreated on every bindCourseInfo call and replace the previous instance in
     * their container; later updates go through updateInfo on the current instance.
     */
    private PlayProductFragment productFragment;
    private PlayCopyFragment copyFragment;
    private PlayCommentFragment commentFragment;
    
    private FrameLayout productLayout;
    private TextView headerTitleView;
    private ImageView userHeaderImage;
    private ImageView praiseImage;
    private TextView userNameView;
    private TextView scanCountView;
    private TextView moneyView;
    private TextView praiseCountView;
    private TextView descView;
    private TextView subscribeActionView;
    private TextView subscribeCountView;
    private LinearLayout redBagLayout;
    private LinearLayout praiseLayout;
    private LinearLayout subscribeLayout;
    private LinearLayout gradeLayout;
    private ObservableScrollView scrollView;

    /** 图集 Layout 相关 */
    private LinearLayout imageLayout;
    private LinearLayout imageDownLayout;

    /**
     * Read from the "intent_course_id" extra in onCreate and replaced in onNewIntent; it is the id
     * sent with the detail, makeup, count, comment, praise and red-bag requests.
     */
    public String courseId;
    /**
     * Comment being replied to. It is set by replyToComment, sent as parent_id, attached to the
     * locally built comment, and cleared by resetCommentInput or by a touch-down on the refresh
     * view.
     */
    private CosmeticComment replyComment;
    /**
     * Null until the first detail response parses, and set back to null if a later parse returns
     * null; while it is null, onClick ignores every click except back.
     */
    private CosmeticInfoData courseInfo;
    private CourseInfoParser infoParser;

    /**
     * Read in onCreate and read again before a posted comment is built, so a logout since start-up
     * is noticed at that point.
     */
    private UserInfo currentUser;
    private LoadingDialog loadingDialog;
    /**
     * Mirrors the scroll listener's decision: true while the scroll offset is above the bottom of
     * the player, false once the player has scrolled out of view.
     */
    public boolean keepPlayerVisible = true;
    private ShareMenu sharePopup;

    /**
     * Order matters here. The views and the player fragment must exist before loadData(0) starts
     * the first detail request, because state 0 makes the first bind start the video. The bus
     * registration lets the makeup, photo and wallet events handled below reach this instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        TypefaceUtil.applyTypeface((LinearLayout) findViewById(R.id.play_main), this);
        courseId = getIntent().getStringExtra("intent_course_id");
        Logger.debug("CosmeticPlayActivity", "---course_id--- " + courseId);
        currentUser = UIApplication.getInstance().getUserInfo();
        infoParser = new CourseInfoParser();
        initViews();
        initEmojiViews();
        initWithLoadMore(true);
        initSharePopup();
        loadingDialog = new LoadingDialog(this);
        loadData(0);
        de.greenrobot.event.EventBus.getDefault().register(this);
        com.umeng.analytics.MobclickAgent.onEvent(this, "umeng_cosmetic_play");
    }

    /**
     * Reuses this instance for another course: only the id changes, and the detail is reloaded
     * with state 0, so the bind starts that course's video and recreates its fragments.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        courseId = intent.getStringExtra("intent_course_id");
        Logger.debug("CosmeticPlayActivity", "--- onNewIntent --- " + courseId);
        loadData(0);
    }

    /**
     * refreshView is wired here to the touch listener and to both refresh callbacks, and the
     * scroll view reports its offsets to scrollListener for the player pause logic.
     */
    private void initViews() {
        headerTitleView = setTextViews("彩妆课堂", true, "分享", R.id.head_title,
                R.id.head_right);
        refreshView = (PullToRefreshView) findViewById(R.id.play_pull);
        scrollView = (ObservableScrollView) findViewById(R.id.play_scrollview);
        refreshView.setOnRefreshTouchListener(refreshTouchListener);
        scrollView.setOnScrollChangedListener(scrollListener);
        headerTitleView.setOnClickListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        View backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        initHeaderViews();
        initImageViews();
    }

    /**
     * Besides finding the header views, this is where the player fragment gets attached, before
     * any course data is loaded.
     */
    private void initHeaderViews() {
        subscribeLayout = (LinearLayout) findViewById(R.id.subscribe_layout);
        subscribeActionView = (TextView) findViewById(R.id.sub_action_tv);
        subscribeCountView = (TextView) findViewById(R.id.subscribe_num);
        userHeaderImage = (ImageView) findViewById(R.id.cosmetic_user_header_img);
        praiseImage = (ImageView) findViewById(R.id.cosmetic_praise_img);
        userNameView = (TextView) findViewById(R.id.cosmetic_user_name_tv);
        scanCountView = (TextView) findViewById(R.id.cosmetic_scan_tv);
        moneyView = (TextView) findViewById(R.id.cosmetic_money_tv);
        praiseCountView = (TextView) findViewById(R.id.cosmetic_praise_tv);
        descView = (TextView) findViewById(R.id.cosmetic_desc_tv);
        redBagLayout = (LinearLayout) findViewById(R.id.red_bag_linearlayout);
        praiseLayout = (LinearLayout) findViewById(R.id.praise_layout);
        gradeLayout = (LinearLayout) findViewById(R.id.grade_layout);
        subscribeLayout.setOnClickListener(this);
        userHeaderImage.setOnClickListener(this);
        redBagLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        addPlayerFragment("initFragment");
    }
    
    private void initImageViews() {
        imageLayout = (LinearLayout) findViewById(R.id.image_layout);

        imageDownLayout = (LinearLayout) findViewById(R.id.image_down_layout);
        productLayout = (FrameLayout) findViewById(R.id.play_product);
        imageDownLayout.setOnClickListener(this);
    }

    /**
     * Menu item indexes: 0 to 3 share to four channels, each first loading that channel's picture,
     * text and course link into the menu and then triggering the send. Item 4 adds the course to
     * favorites for a logged-in user, and item 5 copies the course link. Every item needs
     * courseInfo, since the share settings come from it.
     */
    private void initSharePopup() {
        sharePopup = new ShareMenu(this, findViewById(R.id.main), false);
        sharePopup
                .setOnMenuItemSelectedListener(new ShareMenu.OnMenuItemSelectedListener() {

                    @Override
                    public void onMenuItemSelected(int item) {
                        if (courseInfo == null) {
                            Toaster.showToast("获取数据失败,稍后再试");
                            return;
                        }
                        switch (item) {
                        case 0:
                            shareToWeixinFriend();
                            sharePopup.shareToWeixin();
                            break;
                        case 1:
                            shareToWeixinCircle();
                            sharePopup.shareToWeixinCircle();
                            break;
                        case 2:
                            shareToWeibo();
                            sharePopup.shareToWeibo();
                            break;
                        case 3:
                            shareToQqSpace();
                            sharePopup.shareToQzone();
                            break;
                        case 4:
                            // Only favorites require a login; sharing and copying the link do not.
                            if (checkLogin()) {
                                favoriteCourse();
                            }
                            break;
                        case 5:
                            copyCourseLink();
                            break;
                        default:
                            break;
                        }
                    }
                });
    }

    /**
     * Takes the picture and content from this channel's share settings in the course; the third
     * argument is left empty and the last is the public course page built from the course id.
     */
    private void shareToWeibo() {
        sharePopup.setShareContent(
                courseInfo.getShare_config().getWeibo().getShare_pic(),
                courseInfo.getShare_config().getWeibo().getShare_content(), "",
                "http://www.beauty-tutor.example/jc/" + courseInfo.getCourse_id());
    }

    /**
     * This channel passes picture, title and content, in that order, followed by the course page
     * link.
     */
    private void shareToQqSpace() {
        sharePopup.setShareContent(courseInfo.getShare_config().getQq_space()
                .getShare_pic(), courseInfo.getShare_config().getQq_space()
                .getShare_title(), courseInfo.getShare_config().getQq_space()
                .getShare_content(), "http://www.beauty-tutor.example/jc/"
                + courseInfo.getCourse_id());
    }

    private void shareToWeixinFriend() {
        sharePopup.setShareContent(courseInfo.getShare_config().getWeixin_friend()
                .getShare_pic(), courseInfo.getShare_config()
                .getWeixin_friend().getShare_title(), courseInfo
                .getShare_config().getWeixin_friend().getShare_content(),
                "http://www.beauty-tutor.example/jc/" + courseInfo.getCourse_id());
    }

    /**
     * Same shape as the shareToWeibo call: the content goes in the second position and the third
     * is empty, whereas shareToWeixinFriend passes the title and then the content.
     */
    private void shareToWeixinCircle() {
        sharePopup.setShareContent(courseInfo.getShare_config().getWeixin_friends()
                .getShare_pic(), courseInfo.getShare_config()
                .getWeixin_friends().getShare_content(), "",
                "http://www.beauty-tutor.example/jc/" + courseInfo.getCourse_id());
    }

    /**
     * Replaces whatever sits in layout_fragment under the tag "vedioUrl". commitAllowingStateLoss
     * lets the commit go through even after the activity state has been saved, at the cost of that
     * change not being restored.
     */
    private void addPlayerFragment(String key) {
        playerFragment = BaiduPlayerFragment.newInstance(key);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.layout_fragment, playerFragment, "vedioUrl");
        ft.commitAllowingStateLoss();
    }

    /**
     * The product area is shown only when the course has at least one related good; a null or
     * empty list hides the container and adds no fragment.
     */
    private void addProductFragment() {
        if (courseInfo != null && courseInfo.getRelation_goods_list() != null
                && !courseInfo.getRelation_goods_list().isEmpty()) {
            productLayout.setVisibility(View.VISIBLE);
            productFragment = PlayProductFragment.newInstance("initProduct");
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            productFragment.setProducts(courseInfo.getRelation_goods_list());
            ft.replace(R.id.play_product, productFragment, "initProduct");
            ft.commitAllowingStateLoss();
        } else {
            productLayout.setVisibility(View.GONE);
        }
    }

    /**
     * updateInfo receives the data before the commit, so the fragment already holds courseInfo
     * when it is attached.
     */
    private void addCopyFragment() {
        copyFragment = new PlayCopyFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        copyFragment.updateInfo(courseInfo);
        ft.replace(R.id.play_copy, copyFragment, "initCopy");
        ft.commitAllowingStateLoss();
    }

    private void addCommentFragment() {
        commentFragment = PlayCommentFragment.newInstance("initComment");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        commentFragment.updateInfo(courseInfo);
        ft.replace(R.id.play_comment, commentFragment, "initComment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Public so fragments can call it; smoothly scrolls the page back to the top, where the player
     * sits.
     */
    public void scrollToTop() {
        Logger.debug("CosmeticPlayActivity", "---- 点击拉到顶部 ----");
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * True only when a user is logged in, the course is loaded, and the two uid strings are equal.
     */
    public boolean isOwner() {
        UserInfo info = UIApplication.getInstance().getUserInfo();
        return courseInfo != null && info != null
                && info.getUid().equals(courseInfo.getUid());
    }

   
    /**
     * isRefresh is true for state 3 (a header pull or a makeup deletion). In that case text and
     * fragments are refreshed without reloading the video, so playback continues. The destroyed
     * check stops a late network response from touching views of a finished activity.
     */
    private void bindCourseInfo(boolean isRefresh) {
    	if (destroyed) return;
    	// Avatars under that image host get the "!appsharesmall" suffix appended to the URL; any
    	// other avatar URL is used unchanged.
    	UIApplication.imageLoader.displayImage(courseInfo
                .getAvatar().startsWith("http://img.beauty-cdn.example/") ? courseInfo
                        .getAvatar() + "!appsharesmall" : courseInfo.getAvatar(),
                userHeaderImage, UIApplication.circleOptions);
        userNameView.setText(courseInfo.getNickname());
        descView.setText(courseInfo.getCourse_title());
        subscribeCountView.setText(courseInfo.getSubscription_count() + "人已订阅");
        scanCountView.setText(courseInfo.getSee_count());
        praiseCountView.setText(courseInfo.getPraise_count() + "人点赞");
        moneyView.setText("已获得" + courseInfo.getWallet_number() + "元");

        if (1 == courseInfo.getIs_subscribe()) {
            subscribeActionView.setText("已订阅");
        } else {
            subscribeActionView.setText("订阅");
        }
        // The video size is set before the cover and the URL, and nothing here runs when the
        // course has no video.
        if (!isRefresh && !TextUtils.isEmpty(courseInfo.getCourse_video())) {
            playerFragment.setVideoSize(courseInfo.getCourse_video_width(),
                    courseInfo.getCourse_video_height());
            playerFragment.loadCoverImage(courseInfo.getCourse_cover());
            playerFragment.playVideo(courseInfo.getCourse_video());
        }
        if (1 == courseInfo.getIs_praise()) {
            praiseImage.setImageResource(R.drawable.icon_like_p);
        } else {
            praiseImage.setImageResource(R.drawable.icon_like_n);
        }
        // The picture-set row is hidden when the picture list is null or empty.
        if (null == courseInfo.getCourse_pics()
                || courseInfo.getCourse_pics().isEmpty()) {
            imageLayout.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
        }

        // All three fragments are rebuilt on each bind, so any state they kept is replaced by
        // fresh instances bound to the new courseInfo.
        refreshGrade();
        // 添加Fragment
        addProductFragment();
        addCopyFragment();
        addCommentFragment();
    }

    /**
     * Draws one 15dp filled star per grade point, each with a 5dp left margin. A grade of 3 gives
     * three stars, and 0 or less gives none. Earlier stars are removed first, so a rebind does not
     * stack them.
     */
    private void refreshGrade() {
        gradeLayout.removeAllViewsInLayout();
        int grade = courseInfo.getGrade();
        for (int i = 0; i < grade; i++) {
            ImageView img = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DensityUtils.dipToPx(this, 15.0F),
                    DensityUtils.dipToPx(this, 15.0F));
            img.setLayoutParams(params);
            // The margin is set after setLayoutParams, but on the same params object, so it still
            // applies when the view is laid out.
            params.leftMargin = DensityUtils.dipToPx(this, 5.0F);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setImageResource(R.drawable.icon_star_selected);
            gradeLayout.addView(img);
        }
    }

    /**
     * Landscape hides the tab bar and the bottom input bar; portrait brings them back, and any
     * other orientation value leaves them as they are.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        switch (newConfig.orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
            findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_emoji_layout).setVisibility(View.VISIBLE);
            break;
        case Configuration.ORIENTATION_LANDSCAPE:
            findViewById(R.id.tab_layout).setVisibility(View.GONE);
            findViewById(R.id.bottom_emoji_layout).setVisibility(View.GONE);
            break;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Lets callers stop the pull-to-refresh container from intercepting touch events meant for its
     * children.
     */
    public void setDisallowIntercept(boolean disallow) {
        refreshView.requestDisallowInterceptTouchEvent(disallow);
    }

    /**
     * Opens the course's full photo list, passing only the course id.
     */
    public void openAllPhotos() {
        Intent intent = new Intent(this, CosmeticAllPhotoActivity.class);
        intent.putExtra("intent_cosmetic_id", courseId);
        startActivity(intent);
    }

    /**
     * Back first leaves full-screen playback; only a press made outside full screen leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {

        // screen mode 1: player is in full screen
        if (playerFragment != null
                && playerFragment.getScreenMode() == 1) {
            playerFragment.exitFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click but back_layout is ignored until the course detail has been parsed into
        // courseInfo.
        if (courseInfo == null && v.getId() != R.id.back_layout) {
            return;
        }
        // Every accepted click drops full-screen playback before acting, so the next screen or
        // popup is not covered by the player.
        if (playerFragment != null
                && playerFragment.getScreenMode() == 1) {
            playerFragment.exitFullScreen();
        }
        Intent intent = null;
        switch (v.getId()) {
        case R.id.image_down_layout:
            intent = new Intent(this, CosmeticImagesActivity.class);
            // The whole CosmeticInfoData goes into the intent extra, so it has to stay
            // Serializable or Parcelable for this call to compile.
            intent.putExtra("intent_cosmetic_images", courseInfo);
            startActivity(intent);
            break;
        case R.id.back_layout:
            hideKeyboard(emojiInput);
            finish();
            break;
        case R.id.head_right:
            if (playerFragment != null) {
                // Playback is paused before the share menu opens.
                playerFragment.pauseIfPlaying();
            }
            hideKeyboard(emojiInput);
            sharePopup.show();
            break;
        case R.id.cosmetic_user_header_img:
            if (courseInfo != null) {
                intent = new Intent(this, UserInfoActivityForPull.class);
                intent.putExtra("uid", courseInfo.getUid());
                startActivity(intent);
            }
            break;
        case R.id.subscribe_layout:// 点击订阅按钮
            if (checkLogin()) {
                toggleSubscribe();
            }
            break;
        case R.id.red_bag_linearlayout:// 点击红包按钮
            // The red-bag screen receives pay type "1", this course's id, and the author's uid,
            // nickname and avatar.
            if (checkLogin() && courseInfo != null) {
                intent = new Intent(this, RedSendDialogActivity.class);
                intent.putExtra("intent_pay_type", "1");
                intent.putExtra("intent_pay_id", courseId);
                intent.putExtra("intent_wmx_uid", courseInfo.getUid());
                intent.putExtra("intent_wmx_name", courseInfo.getNickname());
                intent.putExtra("intent_wmx_header_image",
                        courseInfo.getAvatar());
                startActivity(intent);
            }
            break;
        case R.id.praise_layout:// 点击赞 按钮
            praiseCourse();
            break;
        }
    }

    /**
     * Acts only when the course is not yet praised and the user is logged in, and updates
     * optimistically. The icon animates, the request is sent, and the flag and count change
     * locally without waiting for a reply; for example, a count of "12" becomes "13". The stored
     * count must parse as an int.
     */
    private void praiseCourse() {
        if (courseInfo != null && 0 == courseInfo.getIs_praise()) {
            if (checkLogin()) {
                new RotateImageHelper(praiseImage, R.drawable.icon_like_p)
                        .start();
                PraiseActionDao.getInstance().sendPraise("1", courseId);
                courseInfo.setIs_praise(1);
                int count = Integer.parseInt(courseInfo.getPraise_count());
                courseInfo.setPraise_count(count + 1 + "");
                praiseCountView.setText(courseInfo.getPraise_count() + "人点赞");
            }
        }
    }

    /**
     * Because the parameter type is Object, EventBus delivers every event posted on the default
     * bus to this method on the main thread. Only four types are handled; the rest are ignored.
     */
    public void onEventMainThread(Object event) {
        if (null != event) {
            if (event instanceof CosmeticInfoEvent) {
            	loadMakeUps();
            } else if (event instanceof ImageDelEvent) {// 删除图片
                // A deleted photo resets the photo button and drops the selected photo, so the
                // next send posts text only.
                photoButton.setImageResource(R.drawable.icon_photo_discuss);
                clearPhoto();
            } else if (event instanceof MakeUpEvent) {
                handleMakeUpEvent((MakeUpEvent) event);
            } else if (event instanceof ActionEvent) {
                handleActionEvent((ActionEvent) event);
            }
        }
    }
    
    private void handleActionEvent(ActionEvent event) {
        // Does nothing when the money is empty or the course has not loaded yet.
        String money = event.getMoney();
        if (!TextUtils.isEmpty(money) && courseInfo != null) {
            // Both the stored wallet value and the event money are decimal strings (yuan). A charge
            // adds and a take subtracts, e.g. "10.5" with a charge of "5" becomes "15.5". Any other
            // action name leaves the value unchanged but still redraws it.
            java.math.BigDecimal currentMoney = new java.math.BigDecimal(courseInfo
                    .getWallet_number());
            java.math.BigDecimal actionMoney = new java.math.BigDecimal(money);
            if (event.getActionName().equals(ActionEvent.ACTION_CHARGE)) {
                Logger.debug("CosmeticPlayActivity", "---money=== "+actionMoney);
                currentMoney = currentMoney.add(actionMoney);
                // stripTrailingZeros with toPlainString keeps the text short and plain. For
                // example, "10" plus "10" gives 20, which is stored as "20" rather than in
                // exponent form, and 15.50 is stored as "15.5".
                courseInfo.setWallet_number(currentMoney.stripTrailingZeros().toPlainString());
            }else if(event.getActionName().equals(ActionEvent.ACTION_TAKEOFF)){
                currentMoney = currentMoney.subtract(actionMoney);
                courseInfo.setWallet_number(currentMoney.stripTrailingZeros().toPlainString());
            }
            moneyView.setText("已获得" + courseInfo.getWallet_number() + "元");
        }
    }

    /**
     * Action types handled: 3 is a makeup upload, 1 a makeup deletion and 4 a makeup praise; any
     * other type does nothing.
     */
    private void handleMakeUpEvent(MakeUpEvent event) {
        if (event.getActionType() == 3) {// 上传图片成功
            Logger.debug("CosmeticPlayActivity", "--- 妆容上传成功 刷新界面 ---");
            // 刷新详情信息
            loadMakeUps();
            // A new makeup changes the makeup count shown in the makeup tab, so it is fetched
            // again with the list.
            loadMakeupCount();
        } else if (event.getActionType() == 1) {// 删除图片成功
            // Reloads the whole detail with state 3, which rebinds the views and fragments but
            // keeps the video playing.
            Logger.error("CosmeticPlayActivity", "---用户删除妆容成功----");
            // 刷新详情信息
            loadData(3);
        } else if (event.getActionType() == 4) {// 点赞成功
            Logger.error("CosmeticPlayActivity", "---点赞成功Event---");
            // 事件的位置是全部作品 (按时间) 里的, 这里的列表按评分排: 按作品 id 找; 不在列表里 (-1) 或列表为空时不更新
            int index = -1;
            // The loop keeps the index of the last match; a null list skips the loop and leaves
            // -1.
            for (int i = 0; courseInfo.getMakeup_list() != null && i < courseInfo.getMakeup_list().size(); i++) {
                index = courseInfo.getMakeup_list().get(i).getMakeup_id().equals(event.getMakeupId()) ? i : index;
            }
            if (index == -1 || courseInfo.getMakeup_list() == null
                    || courseInfo.getMakeup_list().isEmpty()) {
                return;
            }
            // The praise flag and count change only in the local list (for example "4" becomes
            // "5"), and the copy fragment is then refreshed from that list.
            courseInfo.getMakeup_list().get(index).setIs_praise(1);
            int count = Integer.parseInt(courseInfo.getMakeup_list().get(index)
                    .getPraise_count());
            courseInfo.getMakeup_list().get(index)
                    .setPraise_count(String.valueOf(count + 1));
            if (copyFragment != null) {
                copyFragment.updateInfo(courseInfo);
            }
        }
    }

    @Override
    public void onLoadMore() {
        
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Requires a login. A non-null comment opens the keyboard, sets a "回复 nickname:" hint and
     * focuses the input; passing null only clears the reply target.
     */
    public void replyToComment(CosmeticComment comment) {
        if (checkLogin()) {
            replyComment = comment;
            if (replyComment != null) {
                toggleKeyboard();
                emojiInput.setHint("回复" + replyComment.getNickname() + ":");
                emojiInput.requestFocus();
            }
        }
    }

    /**
     * Uploads the single selected photo, keyed by its file path. The callback turns the first
     * upload result into the JSON sent as comment_pic and keeps that result in upyunBean for the
     * local copy of the comment.
     */
    protected void uploadImageAndComment() {
        uploadTask = new ImageUploadTask();
        uploadTask.setCallback(new UpyunEditResultListener() {

            @Override
            public void onUpyunEditResult(List<UpyunBean> upyunBeans,
                    EditText emojiInput) {
                // A failed upload also dismisses the loading dialog opened by onSendClick, because
                // postComment will not run and dismiss it.
                if (null == upyunBeans || upyunBeans.isEmpty()
                        || null == upyunBeans.get(0)) {
                    Toaster.showToast("上传图片失败");
                    loadingDialog.dismiss();
                    return;
                }
                String json = buildUpyunJson(upyunBeans.get(0));
                Logger.debug("CosmeticPlayActivity", "==== 上传图片json ==== " + json);
                upyunBean = upyunBeans.get(0);
                // The JSON built from the upload result, not a bare URL, is what postComment sends
                // as comment_pic.
                postComment(json);
            }

        });
        Map images = new HashMap();
        images.put(photo.get_data(), photo);
        // execute takes an array of maps, so the one-entry map is wrapped in a single-element
        // array.
        uploadTask.execute(new Map[] { images });
    }

    /**
     * Copies the public course page link; if the course is loaded but its id is empty, the
     * copy-failed toast is shown instead.
     */
    private void copyCourseLink() {
        if (courseInfo == null) {
            Toaster.showToast("数据获取中,请稍后再试");
        } else if (!TextUtils.isEmpty(courseInfo.getCourse_id())) {
            StringUtils.copyToClipboard(getApplicationContext(),
                    "http://www.beauty-tutor.example/jc/" + courseInfo.getCourse_id());
        } else {
            Toaster.showToast("复制失败");
        }

    }

    /**
     * Any non-error response counts as success. The request is kept in volleyRequests as well as
     * being added to the shared queue. The builder is configured base URL first, then parameters,
     * then built.
     */
    private void favoriteCourse() {
        UrlBuilder builder = UrlBuilder.getInstance();
        builder.setBaseUrl("https://app.beauty-tutor.example/api/favorite/add/");
        builder.addParam("course_id", courseId);
        StringRequest request = new StringRequest(builder.build(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Toaster.showToast("收藏成功");
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toaster.showToast(error == null
                                || TextUtils.isEmpty(error.getMessage()) ? "网络不给力"
                                : error.getMessage());
                    }
                });
        request.setTag("CosmeticInfoAcativity_doCollect");
        volleyRequests.add(request);
        RequestManager.getRequestQueue().add(request);
    }

	/**
	 * Empty text is rejected before anything else. Otherwise the keyboard and emoji panel close,
	 * and the loading dialog stays up until the upload fails or the comment request ends.
	 */
	@Override
	public void onSendClick() {
		if (TextUtils.isEmpty(emojiInput.getText().toString())) {
            Toaster.showToast("请输入讨论内容");
            return;
        }
        hideKeyboard(emojiInput);
        emojiLayout.setVisibility(View.GONE);
        loadingDialog.setMessage("正在发送中...");
        loadingDialog.show();
        if (photo != null) {
            uploadImageAndComment();
        } else {
            postComment(null);
        }
	}
    
    /**
     * Sent as a form POST. Volley calls getParams when it builds the request body, so the text is
     * read from the input at send time.
     */
    private void postComment(final String picUrl){
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://app.beauty-tutor.example/api/comment/add/bucket/ms/",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        handleCommentResponse(response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toaster.showToast(error == null
                                || TextUtils.isEmpty(error.getMessage()) ? "网络不给力"
                                : error.getMessage());
                        loadingDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "1");
                params.put("source_id", courseId);
                params.put("comment_content", emojiInput.getText().toString());
                // parent_id is sent only when replying, and comment_pic only when an uploaded
                // picture's JSON was passed in.
                if (replyComment != null) {
                    params.put("parent_id", replyComment.getComent_id());
                }
                if (!TextUtils.isEmpty(picUrl)) {
                    params.put("comment_pic", picUrl);
                }
                return params;
            }
        };
        request.setTag("CosmeticInfoAcativity_doComment");
        volleyRequests.add(request);
        RequestManager.getRequestQueue().add(request);
    }
    
    /**
     * The dialog is dismissed first, so every outcome (blank body, bad JSON or success) ends the
     * wait.
     */
    private void handleCommentResponse(String response){
        loadingDialog.dismiss();
        if (UrlBuilder.isBlank(response)) {
            Toaster.showToast("评论失败");
            return;
        }
        // 更新界面
        try {
            parseCommentResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            Toaster.showToast("评论失败");
        }
    }
    
    /**
     * The reply must carry a comment_id. A local comment is then built from it, the current user
     * and the input text, put first in the comment list, and pushed to the comment fragment. The
     * input is read before resetCommentInput clears it, so that order has to stay.
     */
    private void parseCommentResponse(String response) throws JSONException{
        currentUser = UIApplication.getInstance().getUserInfo();
        // With no logged-in user, the input is reset and nothing is added locally.
        if (currentUser == null) {
            resetCommentInput();
            onLoadMore();
            return;
        }

        JSONObject object = new JSONObject(response);
        String commentId = object.optString("comment_id");
        String level = object.optString("comment_level");
        if (!TextUtils.isEmpty(commentId)) {
            CosmeticComment comment = new CosmeticComment();
            comment.setComent_id(commentId);
            // The time is stored in whole seconds; for example, 1234567 ms becomes "1234".
            comment.setAdd_time(System.currentTimeMillis() / 1000 + "");
            comment.setComment_content(emojiInput.getText().toString());
            comment.setComent_level(level);
            if (replyComment != null) {
                comment.setParent_comment(replyComment);
            }
            if (upyunBean != null) {
                // Each picture entry is a list of four: the uploaded picture's URL, an empty
                // second slot, the width, then the height.
                List<List<String>> picInfos = new ArrayList<List<String>>();
                List pic = new ArrayList();
                pic.add(upyunBean.getUrl());
                pic.add("");
                pic.add(upyunBean.getImage_width());
                pic.add(upyunBean.getImage_height());
                picInfos.add(pic);
                comment.setComment_pics(picInfos);
            }
            comment.setFigure(currentUser.getAvatar());
            comment.setNickname(currentUser.getNickname());
            comment.setUid(currentUser.getUid());
            // Index 0 puts the new comment at the top of the list the comment fragment shows.
            courseInfo.getComment_list().add(0, comment);
            commentFragment.updateInfo(courseInfo);
            resetCommentInput();
            
        } else {
            Toaster.showToast("评论失败");
        }
    }
    
    /**
     * Fetches the comment count from the server again, then clears the text, the hint, the reply
     * target, the selected photo, the upload task's files and the upload result, so the next send
     * starts clean.
     */
    private void resetCommentInput(){
        loadCommentCount();
        emojiInput.setText("");
        emojiInput.setHint("请输入讨论内容");
        replyComment = null;
        clearPhoto();
        StorageUtil.deleteTaskFiles(uploadTask);
        upyunBean = null;
    }

    // --------------------------------下载数据------------------------------------//
    @Override
    public void loadData(final int refreshState) {
        // State 0 is a first load (onCreate, onNewIntent) and state 3 a reload (header pull,
        // makeup deletion). A non-blank body goes to handleLoadResult. A blank body shows the
        // empty notice on a first load, but on a reload it only ends the header refresh and leaves
        // the current views. A network error goes to showBlankError with its message or a default.
        UrlBuilder builder = UrlBuilder.getInstance();
        builder.setBaseUrl("https://app.beauty-tutor.example/api/course/detail/");
        builder.addParam("course_id", courseId);
        StringRequest request = new StringRequest(builder.build(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!UrlBuilder.isBlank(response)) {
                            handleLoadResult(response, refreshState, false);
                        } else if (refreshState == 0) {
                            showBlankError("暂无数据", refreshState);
                        } else {
                            refreshView.onHeaderRefreshComplete();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showBlankError(error == null
                                || TextUtils.isEmpty(error.getMessage()) ? "网络不给力"
                                : error.getMessage(), refreshState);
                    }
                });
        request.setTag("CosmeticInfoAcativity_doGetData");
        volleyRequests.add(request);
        RequestManager.getRequestQueue().add(request);
    }

    @Override
    protected void onDataLoaded(String response, int refreshState) {
        // State 3 rebinds without restarting the video. A parse that returns null still overwrites
        // courseInfo with null, so nothing is rebound and clicks are ignored until a later load
        // succeeds.
        courseInfo = infoParser.parseCourseInfo(response);
        if (null != courseInfo) {
            bindCourseInfo(refreshState == 3);
        }
    }

    @Override
    protected void showMessage(String msg) {

    }
    
    @Override
    protected void resetListState() {

    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bus before the activity is torn down, so no event is delivered to
        // it afterwards.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        userHeaderImage.destroyDrawingCache();
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // No paging is done here, so a footer pull ends at once.
        refreshView.onFooterRefreshComplete();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull reloads the detail as a refresh, which keeps the video playing.
        loadData(3);
    }

    /**
     * Fetches the course's makeups ordered by grade and replaces the list in courseInfo. A blank
     * or empty reply, a null parse result, or an unloaded course keeps the current list; errors
     * are only logged.
     */
    private void loadMakeUps() {
        UrlBuilder builder = UrlBuilder.getInstance();
        builder.setBaseUrl("https://app.beauty-tutor.example/api/makeup/courselistbygrade/");
        builder.addParam("course_id", courseId);
        StringRequest request = new StringRequest(builder.build(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!UrlBuilder.isBlank(response)) {
                            List<CosmeticPhoto> makeUps = JsonParser.parseCosmeticPhotos(response);
                            if (makeUps == null || makeUps.isEmpty() || courseInfo == null) {
                                return;
                            }
                            courseInfo.setMakeup_list(makeUps);
                            if (copyFragment != null) {
                                copyFragment.updateInfo(courseInfo);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug("CosmeticPlayActivity", "--- 请求失败 ---");
                    }
                });
        request.setTag("CosmeticPlayActivity_doGetMakeUps");
        volleyRequests.add(request);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * The reply body is the count itself. It is stored as a string and pushed to the comment
     * fragment; type "1" matches the type used when posting comments.
     */
    public void loadCommentCount() {
        UrlBuilder builder = UrlBuilder.getInstance();
        builder.setBaseUrl("https://app.beauty-tutor.example/api/comment/number/");
        builder.addParam("type", "1");
        builder.addParam("source_id", courseId);
        StringRequest request = new StringRequest(builder.build(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!UrlBuilder.isBlank(response)
                                && courseInfo != null) {
                            courseInfo.setComment_number(response);
                            commentFragment.updateInfo(courseInfo);
                        }
                    }
                }, createErrorListener(false));
        request.setTag("CosmeticPlayActivity_doGetCommentNumbers");
        volleyRequests.add(request);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Same pattern as loadCommentCount, but for the makeup count shown by the copy fragment.
     */
    public void loadMakeupCount() {
        UrlBuilder builder = UrlBuilder.getInstance();
        builder.setBaseUrl("https://app.beauty-tutor.example/api/makeup/number/");
        builder.addParam("course_id", courseId);
        StringRequest request = new StringRequest(builder.build(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!UrlBuilder.isBlank(response)
                                && courseInfo != null) {
                            courseInfo.setMakeup_number(response);
                            copyFragment.updateInfo(courseInfo);
                        }
                    }
                }, createErrorListener(false));
        request.setTag("CosmeticPlayActivity_doGetCopyNumbers");
        volleyRequests.add(request);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * The endpoint is chosen by the current flag: subscribe when it is 0, unsubscribe otherwise,
     * and the author's uid is sent. On any response the flag flips and the count moves by one (for
     * example "7" becomes "8" on subscribe). A MainCosmeticsEvent is then posted so other screens
     * can refresh.
     */
    public void toggleSubscribe() {
        if (courseInfo == null || !checkLogin()) {
            return;
        }
        UrlBuilder builder = UrlBuilder.getInstance();
        if (courseInfo.getIs_subscribe() == 0) {
            builder.setBaseUrl("https://app.beauty-tutor.example/api/user/subscribe/");
        } else {
            builder.setBaseUrl("https://app.beauty-tutor.example/api/user/unsubscribe/");
        }
        builder.addParam("uid", courseInfo.getUid());
        StringRequest request = new StringRequest(builder.build(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The flag is read again when the reply arrives, and that value decides
                        // the direction of the change.
                        if (courseInfo.getIs_subscribe() == 0) {
                            courseInfo.setIs_subscribe(1);
                            int num = Integer.parseInt(courseInfo
                                    .getSubscription_count()) + 1;
                            courseInfo.setSubscription_count(num + "");
                            subscribeActionView.setText("已订阅"); // 更新UI
                            subscribeCountView.setText(courseInfo
                                    .getSubscription_count()
                                    + "人"
                                    + "已订阅"); // 更新UI
                            Toaster.showToast("订阅成功");
                        } else {
                            subscribeActionView.setText("订阅"); // 更新UI
                            courseInfo.setIs_subscribe(0);
                            int num = Integer.parseInt(courseInfo
                                    .getSubscription_count()) - 1;
                            courseInfo.setSubscription_count(num + "");
                            subscribeCountView.setText(courseInfo
                                    .getSubscription_count()
                                    + "人"
                                    + "已订阅"); // 更新UI
                            Toaster.showToast("取消订阅");
                        }
                        de.greenrobot.event.EventBus.getDefault().post(
                                new MainCosmeticsEvent(MainCosmeticsEvent.ORDER_SUCESS, "main_order_sucess"));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toaster.showToast(error == null
                                || TextUtils.isEmpty(error.getMessage()) ? "网络不给力"
                                : error.getMessage());
                    }
                });
        request.setTag("CosmeticPlayActivity_doOrderOrUnOrder");
        volleyRequests.add(request);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * bannerHeight is the player's height, or the screen width in full screen, and a negative
     * value skips everything. Scroll direction only changes the log line. At or past bannerHeight
     * the video pauses and keepPlayerVisible becomes false; above it playback resumes. With a
     * 400px player, t = 450 pauses and t = 300 resumes.
     */
    ObservableScrollView.OnScrollChangedListener scrollListener = new ObservableScrollView.OnScrollChangedListener() {

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            int bannerHeight = 0;
            if (playerFragment.getScreenMode() == 1) {
                bannerHeight = UIApplication.screenWidth;
            } else {
                bannerHeight = playerFragment.getVideoHeight();
            }
            if (bannerHeight < 0) {
                return;
            }
            if (t > oldt) {// 向上滑动
                Logger.debug("CosmeticPlayActivity", "--- 向上滑动 ---");
                if (t >= bannerHeight) {
                    keepPlayerVisible = false;
                    playerFragment.pauseIfPlaying();
                } else {
                    keepPlayerVisible = true;
                    playerFragment.resumeOnScroll();
                }
            } else {// 向下滑动
                Logger.debug("CosmeticPlayActivity", "--- 向下滑动 ---");
                if (t >= bannerHeight) {
                    keepPlayerVisible = false;
                    playerFragment.pauseIfPlaying();
                } else {
                    keepPlayerVisible = true;
                    playerFragment.resumeOnScroll();
                }
            }
        }
    };
    
    /**
     * A touch-down anywhere in the refresh view closes the keyboard and emoji panel. If a reply
     * was in progress, it is dropped along with the typed text, and the hint returns to the
     * default.
     */
    PullToRefreshView.OnRefreshTouchListener refreshTouchListener = new PullToRefreshView.OnRefreshTouchListener() {

        @Override
        public void onRefreshTouch(MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hideKeyboard(emojiInput);
                emojiLayout.setVisibility(View.GONE);
                if (replyComment != null) {
                    replyComment = null;
                    emojiInput.setText("");
                    emojiInput.setHint("请输入讨论内容");
                }
                break;
            }
        }
    };
}
