/*
 * Lets the signed-in user edit their profile. fillUserInfo copies the cached UserInfo into the
 * inputs and into fields such as sex, fuzhi, skinType, birthday and the province/city ids. Button
 * clicks, the birthday picker, the region dialog backed by the local database and the photo picker
 * then change those fields. Saving shows the loading dialog: with a chosen photo, an
 * ImageUploadTask uploads it and calls onUpyunEditResult, which passes the returned URL to doSure;
 * without one, doSure(null) posts the form straight away. A successful post broadcasts an update
 * event and closes the screen, and onDestroy closes the database and cursor and deletes the
 * temporary image files.
 */
package com.jalsaria.cosmetics;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cosmetcs.db.PbaDatabase;
import com.jalsaria.cosmetics.adapter.AddressAdapter;
import com.jalsaria.cosmetics.adapter.SkinSymptomAdapter;
import com.jalsaria.cosmetics.dialog.DateSelectDialog;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.AddressEntity;
import com.jalsaria.cosmetics.entity.Photo;
import com.jalsaria.cosmetics.entity.UpyunBean;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.UserInfoJifu;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.ImageUploadTask;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.StorageUtil;
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.UpyunEditResultListener;
import com.jalsaria.cosmetics.view.PhotoPicker;
import com.jalsaria.cosmetics.view.RippleViewLinearLayout;
import com.jalsaria.cosmetics.view.UnScrollGridView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalsaria.image.cache.ExifUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the upload callback so initUploadTask can hand this activity to ImageUploadTask,
 * which reports back through onUpyunEditResult.
 */
public class PerfectInformationActivity extends BaseFragmentActivity implements View.OnClickListener,
        UpyunEditResultListener {

    /**
     * Only 1 and 2 recolour the sex buttons, and the clicks only ever set these two values. The
     * default of 2 stands until fillUserInfo reads the stored sex, and any other stored value
     * leaves both buttons as they were.
     */
    private int sex = 2;
    private String nickname;
    private String qq;
    private String signature;
    private ImageView avatarView;
    private UnScrollGridView mJifuGridView;
    private Button mBoyBtn, mGrilBtn, mOneBtn, mTwoBtn, mThreeBtn, mFourBtn;
    private PhotoPicker photoPopup;

    /**
     * Array order defines the symptom ids: entry i is id i + 1 in both getSkinSymptomIds and
     * fillUserInfo, so the 11 names map to ids 1 to 11. Reordering or inserting names changes the
     * meaning of ids already stored on the server.
     */
    private String[] names = new String[]{"易干燥", "易出油", "易过敏", "毛孔粗", "粉刺", "暗黄", "红血丝", "脂肪粒", "草莓鼻", "黄褐斑", "黑眼圈"};
    private EditText mBrithdayView, mCity, mName, mQQ, mCountView, mSignView;
    private String birthday;
    private String provinceId;
    private String cityId;
    private String provinceName;
    private String cityName;
    private String skinType;
    private Dialog dialog;
    /**
     * Holds the gallery query cursor from request code 2 so that onDestroy can close it.
     */
    private Cursor cursor;

    private LoadingDialog loadingDialog;
    /**
     * Camera photo paths collected in onActivityResult case 3, deleted in onDestroy.
     */
    private List<String> tempPaths = new ArrayList<String>();
    /**
     * One UserInfoJifu per name; the adapter is built on this same list, so selection flags set
     * here show after notifyDataSetChanged.
     */
    private List<UserInfoJifu> mList = new ArrayList<UserInfoJifu>();
    private SkinSymptomAdapter adapter;
    private DateSelectDialog picker;
    private ImageUploadTask uploadTask;
    private PbaDatabase dbHelper;
    private String picturePath;
    /**
     * Selected skin-type button, 1 to 4, or 0 for none; updateSkinButtons turns it into skinType.
     */
    private int fuzhi = 0;
    /**
     * Set only by a request code 3 result. A non-null photo makes the save click upload the
     * picture before posting the profile.
     */
    private Photo photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_information);
        TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);

        // Opened for the whole activity lifetime: showCityDialog queries it on each tap, and
        // onDestroy closes it.
        dbHelper = new PbaDatabase(this);

        initViews();
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.head_title);
        titleView.setText("完善资料");
        TextView rightView = (TextView) findViewById(R.id.head_right);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText("保存");
        // The header save area and the add_save button reach the same save branch in onClick.
        findViewById(R.id.header_right_layout).setOnClickListener(this);


        loadingDialog = new LoadingDialog(this);

        RippleViewLinearLayout avatarLayout = (RippleViewLinearLayout) findViewById(R.id.head_layout);
        avatarLayout.setOnRippleCompleteListener(new RippleViewLinearLayout.OnRippleCompleteListener() {

            @Override
            public void onRippleComplete(RippleViewLinearLayout rippleView) {
                // A new picker is built on each tap. It is kept in a field so that
                // onActivityResult can read its photo path for request codes 1000 and 3.
                photoPopup = new PhotoPicker(PerfectInformationActivity.this, findViewById(R.id.main));
                photoPopup.show();
            }
        });

        RippleViewLinearLayout birthdayLayout = (RippleViewLinearLayout) findViewById(R.id.brithday_layout);
        birthdayLayout.setOnRippleCompleteListener(new RippleViewLinearLayout.OnRippleCompleteListener() {

            @Override
            public void onRippleComplete(RippleViewLinearLayout rippleView) {
                // picker is created by initBirthdayPicker further down in initViews, so it exists
                // before any tap can arrive.
                picker.show();
            }
        });

        RippleViewLinearLayout cityLayout = (RippleViewLinearLayout) findViewById(R.id.city_layout);
        cityLayout.setOnRippleCompleteListener(new RippleViewLinearLayout.OnRippleCompleteListener() {

            @Override
            public void onRippleComplete(RippleViewLinearLayout rippleView) {
                // The level string is bound as parent_id in the region query, so the dialog opens
                // on the regions whose parent_id is "1".
                showCityDialog("1");
            }
        });

        mName = (EditText) findViewById(R.id.user_name);
        mQQ = (EditText) findViewById(R.id.user_qq);
        mBrithdayView = (EditText) findViewById(R.id.user_brithday);
        mCountView = (EditText) findViewById(R.id.user_count);
        mSignView = (EditText) findViewById(R.id.user_sign);
        mBrithdayView.setOnClickListener(this);
        mCity = (EditText) findViewById(R.id.user_city);
        mCity.setOnClickListener(this);

        avatarView = (ImageView) findViewById(R.id.user_head_image);

        mBoyBtn = (Button) findViewById(R.id.user_boy);
        mGrilBtn = (Button) findViewById(R.id.user_gril);
        mOneBtn = (Button) findViewById(R.id.fuzhi_one);
        mTwoBtn = (Button) findViewById(R.id.fuzhi_two);
        mThreeBtn = (Button) findViewById(R.id.fuzhi_three);
        mFourBtn = (Button) findViewById(R.id.fuzhi_four);

        mBoyBtn.setOnClickListener(this);
        mGrilBtn.setOnClickListener(this);
        mOneBtn.setOnClickListener(this);
        mTwoBtn.setOnClickListener(this);
        mThreeBtn.setOnClickListener(this);
        mFourBtn.setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.add_save).setOnClickListener(this);

        //生日选择器
        initBirthdayPicker();

        // Every symptom starts unselected; fillUserInfo then marks the stored ones.
        for (int i = 0; i < names.length; i++) {
            UserInfoJifu info = new UserInfoJifu();
            info.setSkin_symptom(names[i]);
            info.setIsSelect("0");
            mList.add(info);
        }
        mJifuGridView = (UnScrollGridView) findViewById(R.id.jifu_gridview);
        adapter = new SkinSymptomAdapter(this, mList);
        mJifuGridView.setAdapter(adapter);

        // Must run last, because it writes into the inputs, the buttons, mList and the adapter set
        // up above.
        fillUserInfo();
    }

    private void fillUserInfo() {
        UserInfo mUserInfo = UIApplication.getInstance().getUserInfo();
        if (mUserInfo != null) {
            String head = mUserInfo.getAvatar();
            // Avatars on the app's image host get a size suffix appended before loading; other
            // URLs load unchanged.
            if (head.startsWith("http://img.makeup-app.example/"))
                head += "!appavatar";
            UIApplication.imageLoader.displayImage(head, avatarView, UIApplication.circleOptions, null);

            mName.setText(mUserInfo.getNickname());
            // Places the cursor at the end of the nickname, capped at 8: a 12-character name puts
            // it at 8, a 5-character one at 5, and an empty name at 0.
            mName.setSelection(TextUtils.isEmpty(mUserInfo.getNickname()) ? 0 :
                    (mUserInfo.getNickname().length() > 8 ? 8 : mUserInfo.getNickname().length()));

            birthday = mUserInfo.getBirthday();
            nickname = mUserInfo.getNickname();
            qq = mUserInfo.getQq();
            cityId = mUserInfo.getCity_id();
            provinceId = mUserInfo.getProvince_id();
            provinceName = mUserInfo.getProvince();
            cityName = mUserInfo.getCity();
            signature = mUserInfo.getSignature();
            skinType = mUserInfo.getSkin_type();

            // The stored birthday is a date and a time separated by a space, the same form the
            // picker writes, and only the date part before the first space is shown.
            String birthdayParts[] = birthday.split(" ");

            mCountView.setText(mUserInfo.getMobile());
            mSignView.setText(signature);
            if (birthdayParts.length > 0) {
                mBrithdayView.setText(birthdayParts[0]);
            }
            // Kept in the field so that a save without touching the sex buttons sends the stored
            // value back unchanged.
            sex = Integer.valueOf(mUserInfo.getSex());
            if (sex == 1) {
                mBoyBtn.setBackgroundColor(getResources().getColor(R.color.main_bar));
                mGrilBtn.setBackgroundColor(getResources().getColor(R.color.main_rund));
            } else if (sex == 2) {
                mGrilBtn.setBackgroundColor(getResources().getColor(R.color.main_bar));
                mBoyBtn.setBackgroundColor(getResources().getColor(R.color.main_rund));
            }
            // The city text is written only when the stored city id is non-empty and not "0";
            // otherwise the field keeps its layout text.
            if (mUserInfo.getCity_id() != null && !mUserInfo.getCity_id().equals("") && !mUserInfo.getCity_id().equals("0")) {
                if ((mUserInfo.getProvince() != null && !TextUtils.isEmpty(mUserInfo.getProvince()) || mUserInfo.getCity() != null) && !TextUtils.isEmpty(mUserInfo.getCity())) {

                    mCity.setText(mUserInfo.getProvince() + mUserInfo.getCity());
                } else {
                    mCity.setText("请选择城市");
                }
            }
            mQQ.setText(mUserInfo.getQq());
            Log.i("test", "mUserInfo = " + mUserInfo.getSkin_type());
            // Maps the four stored skin-type strings to buttons 1 to 4. An unknown string leaves
            // fuzhi at 0, so no button is highlighted and skinType keeps the stored value.
            if (mUserInfo.getSkin_type().equals("干性")) {
                fuzhi = 1;
            } else if (mUserInfo.getSkin_type().equals("油性")) {
                fuzhi = 2;
            } else if (mUserInfo.getSkin_type().equals("混合性")) {
                fuzhi = 3;
            } else if (mUserInfo.getSkin_type().equals("敏感性")) {
                fuzhi = 4;
            }
            updateSkinButtons();
            Log.i("test", "skin = " + mUserInfo.getSkin_symptom());
            if (mUserInfo.getSkin_symptom() != null && !TextUtils.isEmpty(mUserInfo.getSkin_symptom())) {

                String symptomText = mUserInfo.getSkin_symptom();
                // The stored symptoms are comma-separated 1-based ids, and id n marks mList index
                // n - 1. For example "2,5" selects the second and fifth names, while ids of 12 or
                // more are skipped.
                String[] number = symptomText.split(",");
                Logger.error("PerfectInformationActivity", "skin === length ==" + number.length);
                for (int i = 0; i < number.length; i++) {
                    Logger.error("PerfectInformationActivity", "skin == value = " + number[i]);

                    if (Integer.valueOf(number[i]) < 12)
                        mList.get(Integer.valueOf(number[i]) - 1).setIsSelect("1");
                }
                adapter.notifyDataSetChanged();
            }

        }
    }

    private void initBirthdayPicker() {
        // The dialog allows years from 1970 to the current year, and setRequirePast allows past
        // dates only.
        picker = new DateSelectDialog(this, "631224000");
        picker.setMaxYear(TimeUtil.getCurrentYear());
        picker.setMinYear(1970);
        picker.setRequirePast(true);
        picker.setDateListener(new DateSelectDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String dateStr) {
                if (!TextUtils.isEmpty(dateStr)) {
                    mBrithdayView.setText(dateStr);
                    // Midnight is appended so the value keeps the "date time" form that
                    // fillUserInfo splits on the space and that doSure sends.
                    birthday = dateStr + " 00:00:00";
                    Logger.debug("test", "=== 时间戳 === " + birthday);
                }
            }
        });
    }

    /**
     * Builds the 1-based ids of the selected symptoms, joined by commas. Selections at indexes 0
     * and 3 give "1,4", and no selection gives an empty string.
     */
    private String getSkinSymptomIds() {
        List<UserInfoJifu> symptoms = adapter.getJifuList();
        String ids = "";
        for (int i = 0; i < symptoms.size(); i++) {
            if (symptoms.get(i).getIsSelect().equals("1")) {
                ids += String.valueOf(i + 1) + ",";
            }
        }
        // The isEmpty check keeps substring(0, -1) from running on an empty string; otherwise it
        // drops the trailing comma.
        ids = TextUtils.isEmpty(ids) ? "" : ids.substring(0, ids.length() - 1);
        return ids;
    }

    /**
     * Sends the profile. head is the uploaded picture's URL, or null when there is no new avatar; null
     * sends no avatar field.
     */
    private void doSure(final String head) {
        // Only these three values are read from the inputs at send time. Sex, skin type, birthday
        // and region are kept up to date by the click handlers and dialogs.
        nickname = mName.getText().toString();
        qq = mQQ.getText().toString();
        signature = mSignView.getText().toString();
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://user.makeup-app.example/api/my/updateinfo/bucket/ms/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("test", "response == " + response);
                loadingDialog.dismiss();
                // Success is judged only by a non-blank body. A blank body dismisses the dialog
                // but shows no message and keeps the screen open.
                if (!UrlBuilder.isBlank(response)) {
                    Toaster.showToast("更新成功");
                    de.greenrobot.event.EventBus.getDefault().post(new MainCosmeticsEvent(MainCosmeticsEvent.UPDATE_USERINFO, "update_sucess"));
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                Toaster.showToast(error != null && !TextUtils.isEmpty(error.getMessage())
                        ? error.getMessage() : "网络不给力,更新失败");
                // photo is not cleared here, so saving again uploads the same picture again.
                picturePath = null;
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the POST body, so the fields are read at send
                // time rather than when the request was created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("nickname", nickname);
                if (head != null) {
                    // head is the full URL the image server returned.
                    params.put("avatar", head);
                }
                params.put("sex", String.valueOf(sex));
                params.put("province_id", provinceId);
                params.put("city_id", cityId);
                params.put("birthday", birthday);
                params.put("qq", qq);
                params.put("skin_type", skinType);
                params.put("province", provinceName);
                params.put("city", cityName);
                params.put("skin_symptom", getSkinSymptomIds());
                params.put("signature", signature);
                return params;
            }
        };
        // Tagged and recorded in the inherited volleyRequests list before it is queued.
        request.setTag("PerfeceInformationActivity_doSure");
        volleyRequests.add(request);
        RequestManager.getRequestQueue().add(request);
    }

    private void showCityDialog(String level) {

        // A fresh dialog is built on every call, 500dp tall, with the platform layout params.
        dialog = new Dialog(this, R.style.myDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_choicelocation_detail, null);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dipToPx(this, 500.0F)));

        List<AddressEntity> list = new ArrayList<AddressEntity>();
        String sql = "SELECT * FROM tb_region WHERE parent_id=?";
        // Each row whose parent_id equals level becomes an AddressEntity made from its region_id
        // and region_name columns.
        List<HashMap<String, String>> hashMapList = dbHelper.query(sql, level);
        for (HashMap<String, String> hashMap : hashMapList) {
            AddressEntity region = new AddressEntity();
            region.setId(hashMap.get("region_id").toString());
            region.setName(hashMap.get("region_name").toString());
            list.add(region);
        }
        ListView listView = (ListView) dialog.getWindow().findViewById(R.id.dialog_list_locationList);
        TextView textView = (TextView) dialog.getWindow().findViewById(R.id.dialog_tv_title);

        // The adapter receives the dialog and its title view, and it starts at level 1; the
        // selected regions are read back from it when the dialog closes.
        final AddressAdapter addressAdapter = new AddressAdapter(this, list, dialog, textView);
        addressAdapter.setLevel(1);

        listView.setAdapter(addressAdapter);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        dialog.setCancelable(true);
        dialog.show();
        // The result is read only when the dialog is dismissed, including a cancel, so the region
        // fields change at that point.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                List<AddressEntity> selected = addressAdapter.getSelected();
                if (selected != null && !selected.isEmpty()) {
                    // Applies only when at least two regions were picked: index 0 becomes the
                    // province and index 1 the city. A single pick leaves the earlier region
                    // unchanged, and the shown text joins the names of every selected region.
                    if (!selected.isEmpty() && selected.size() != 1) {
                        provinceId = selected.get(0).getId();
                        cityId = selected.get(1).getId();
                        provinceName = selected.get(0).getName();
                        cityName = selected.get(1).getName();
                        StringBuffer city = new StringBuffer();
                        for (AddressEntity region : selected) {
                            city.append(region.getName());
                        }
                        mCity.setText(city.toString());
                        Logger.debug("PerfectInformationActivity", "regionID = " + provinceId + " cityID " + cityId);
                    }
                }
            }
        });
    }

    /**
     * The chosen sex gets the main_bar colour and the other button gets main_rund, the same
     * colours fillUserInfo uses.
     */
    private void updateSexButtons() {
        // update gender button
        if (sex == 1) {
            mBoyBtn.setBackgroundColor(getResources().getColor(R.color.main_bar));
            mGrilBtn.setBackgroundColor(getResources().getColor(R.color.main_rund));
        } else if (sex == 2) {
            mGrilBtn.setBackgroundColor(getResources().getColor(R.color.main_bar));
            mBoyBtn.setBackgroundColor(getResources().getColor(R.color.main_rund));
        }
    }

    /**
     * Each button is checked on its own: it gets its highlight colour when it matches fuzhi and
     * main_rund otherwise. skinType is set only for values 1 to 4, so a fuzhi of 0 leaves it
     * untouched.
     */
    private void updateSkinButtons() {
        // update skin type button
        if (fuzhi == 1) {
            skinType = "干性";
            mOneBtn.setBackgroundColor(getResources().getColor(R.color.user_fuzhi_one));
        } else {
            mOneBtn.setBackgroundColor(getResources().getColor(R.color.main_rund));
        }
        if (fuzhi == 2) {
            skinType = "油性";
            mTwoBtn.setBackgroundColor(getResources().getColor(R.color.user_fuzhi_two));
        } else {
            mTwoBtn.setBackgroundColor(getResources().getColor(R.color.main_rund));
        }
        if (fuzhi == 3) {
            skinType = "混合性";
            mThreeBtn.setBackgroundColor(getResources().getColor(R.color.user_fuzhi_three));
        } else {
            mThreeBtn.setBackgroundColor(getResources().getColor(R.color.main_rund));
        }
        if (fuzhi == 4) {
            skinType = "敏感性";
            mFourBtn.setBackgroundColor(getResources().getColor(R.color.user_fuzhi_four));
        } else {
            mFourBtn.setBackgroundColor(getResources().getColor(R.color.main_rund));
        }
    }

    /**
     * Each save gets a new task whose callback is this activity.
     */
    private void initUploadTask() {
        uploadTask = new ImageUploadTask();
        uploadTask.setCallback(this);
    }

    @Override
    public void onClick(View view) {
        // Runs on every click, so the keyboard closes before a dialog opens or the form is sent.
        hideKeyboard(this, view);
        int id = view.getId();
        switch (id) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.header_right_layout:
            case R.id.add_save:
                // The loading dialog is dismissed in doSure's listeners or in onUpyunEditResult
                // when the upload result is empty.
                loadingDialog.show();

                // With a photo, the profile post waits for the upload callback; the map is keyed
                // by the photo's file path.
                if (photo != null) {
                    if (uploadTask != null) {
                        uploadTask = null;
                    }
                    initUploadTask();

                    Map<String, Photo> photoMap = new HashMap<String, Photo>();
                    photoMap.put(photo.get_data(), photo);

                    uploadTask.execute(photoMap);
                } else {
                    doSure(null);
                }

                break;
            case R.id.user_gril:
                sex = 2;
                updateSexButtons();
                break;
            case R.id.user_boy:
                sex = 1;
                updateSexButtons();
                break;
            case R.id.fuzhi_one:
                fuzhi = 1;
                updateSkinButtons();
                break;
            case R.id.fuzhi_two:
                fuzhi = 2;
                updateSkinButtons();
                break;
            case R.id.fuzhi_three:
                fuzhi = 3;
                updateSkinButtons();
                break;
            case R.id.fuzhi_four:
                fuzhi = 4;
                updateSkinButtons();
                break;
            default:
                break;
        }
    }

    private void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the clicked view's window token to close the keyboard on that window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dbHelper != null) {
            dbHelper.close();
        }

        // Cursor left from the gallery query in onActivityResult case 2.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        // Deletes the camera photos recorded by request code 3 results, then the upload task's
        // files.
        StorageUtil.deleteFiles(tempPaths);

        StorageUtil.deleteTaskFiles(uploadTask);

        System.runFinalization();
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so picturePath and photo keep their earlier
        // values.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                // Request code 2: the image path is read from the MediaStore DATA column (a file URI
                // gives it directly), then the image is passed to cropping.
                case 2:

                    if (data != null) {
                        // 得到图片的全路径
                        Uri uri = data.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};
                        cursor = managedQuery(uri, proj, null, null, null);
                        if (cursor != null) {
                            int column_index = cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            // Reads the first row of the query result as the picture path.
                            cursor.moveToFirst();
                            picturePath = cursor.getString(column_index);
                        } else if ("file".equals(uri.getScheme())) {
                            picturePath = uri.getPath();
                        }

                        // Cropping starts from the original URI; picturePath set above is what
                        // case 3 later shows and uploads.
                        ExifUtils.startCropImage(this, data.getData(),
                                1, 1, 300, 300);
                    }

                    break;

                case 1000:
                    // picture path kept by the photo picker
                    if (photoPopup != null) {
                        // The camera photo path from the picker is used for cropping and is
                        // compared again in case 3 to decide whether it is a temporary file.
                        picturePath = photoPopup.getPhotoPath();
                        if (!TextUtils.isEmpty(picturePath)) {
                            ExifUtils.startCropImage(this, Uri.fromFile(new File(picturePath)),
                                    1, 1, 300, 300);
                        }
                    }
                    break;

                case 3:
                    // show the chosen picture as avatar and keep it for upload
                    if (!TextUtils.isEmpty(picturePath)) {
                        // Only a camera photo is our temp file; a gallery picture is the user's own.
                        if (photoPopup != null && picturePath.equals(photoPopup.getPhotoPath()))
                            tempPaths.add(picturePath);
                        UIApplication.imageLoader.displayImage("file://" + picturePath, avatarView,
                                UIApplication.circleOptions);
                        // One Photo object is reused, so a later pick just overwrites its path.
                        if (photo == null) {
                            photo = new Photo();
                        }
                        photo.set_data(picturePath);
                    }
                    break;
            }
        }
    }

    @Override
    public void onUpyunEditResult(List<UpyunBean> paths, EditText view) {
        // Only the first result's URL is used. An empty list or an empty URL shows a failure toast
        // and dismisses the dialog, and no profile post is made.
        if (paths != null && !paths.isEmpty()) {
            String result = paths.get(0).getUrl();
            Log.i("test", "reuslt" + "   ======" + result);
            if (TextUtils.isEmpty(result)) {
                Toaster.showToast("提交失败");
                loadingDialog.dismiss();
            } else {
                doSure(result);
            }
        } else {
            Toaster.showToast("提交失败");
            loadingDialog.dismiss();
        }
    }

}
