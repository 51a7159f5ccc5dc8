/*
 * Activity shown as a dialog for editing a stored cosmetic's quantity, color and expiry date,
 * starting from the product passed in the intent under "productinfo". Each field has a picker that
 * writes its choice back into its EditText: a wheel of quantities 1 to 10, a wheel of the
 * product's colors from the local color database when any exist, and a date dialog for expiry.
 * Submitting checks the quantity, writes the field values into the matching local row, posts
 * events so subscribers can refresh, then closes.
 */
package com.jalsaria.cosmetics.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.account.DatabaseCacheDao;
import com.jalsaria.cosmetics.entity.ColorInfo;
import com.jalsaria.cosmetics.entity.CosmeticsManagerList;
import com.jalsaria.cosmetics.entity.LocalCosmeticsInfo;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.CosmeticsManageEvent;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.RippleView;
import com.jalsaria.cosmetics.view.WheelPicker;
import com.jalsaria.cosmetics.view.WheelSelectListener;
import com.jalsaria.cosmetcs.db.CosmeticDatabase;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ManageEditActivityDialog extends Activity implements View.OnClickListener {
    private EditText numberEdit;
    private EditText expireEdit;
    private EditText colorEdit;

    private CosmeticDatabase colorDao;
    private List<ColorInfo> colorOptions;
    private WheelPicker numberPicker;
    private WheelPicker colorPicker;

    private CosmeticsManagerList product;
    private DateSelectDialog expireDialog;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_manage_edit);

        TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The intent must carry this extra; every setup step below dereferences product without a
        // null check.
        product = (CosmeticsManagerList) getIntent().getSerializableExtra("productinfo");

        colorDao = new CosmeticDatabase(this);

        // bindViews must run before the two wheel setups, because each WheelPicker is given the
        // EditText it fills, and that field is null until bindViews assigns it.
        setupExpireDialog();
        bindViews();
        setupNumberPicker();

        loadColorOptions();
    }

    private void loadColorOptions() {
        Log.i("devlog", "id = " + product.getProduct_id());
        // With no colors for the product, colorPicker stays null and the color arrow shows a toast
        // instead, leaving the color to be typed by hand.
        colorOptions = colorDao.getColorsByProductId(product.getProduct_id());
        if (colorOptions == null || colorOptions.size() == 0) {
            return;
        }
        colorPicker = new WheelPicker(this, colorOptions, colorEdit, DensityUtils.dipToPx(this, 120.0F), DensityUtils.dipToPx(this, 16.0F));
        colorPicker.setOnWheelSelectListener(new WheelSelectListener() {

            @Override
            public void onWheelSelected(ColorInfo colorInfo, int position) {
                colorEdit.setText(colorInfo.getColor_name());
            }
        });
    }

    private void bindViews() {
        numberEdit = (EditText) findViewById(R.id.manage_edit_number);
        expireEdit = (EditText) findViewById(R.id.manage_edit_time);
        colorEdit = (EditText) findViewById(R.id.manage_edit_color);

        numberEdit.setText(product.getProduct_num());
        // The color is copied only when it is non-null, non-empty and not the literal text "null",
        // so a missing value leaves the field blank instead of showing that word.
        if (product.getColor() != null && !product.getColor().equals("") && !product.getColor().equals("null")) {
            colorEdit.setText(product.getColor());
        }
        expireEdit.setText(TimeUtil.formatDate(product.getExpire_time()));

        expireEdit.setOnClickListener(this);
        findViewById(R.id.manage_edit_arrow).setOnClickListener(this);
        findViewById(R.id.manage_color_arrow).setOnClickListener(this);

        RippleView rippleView = (RippleView) findViewById(R.id.open_ripple);
        // Finishing the confirm ripple is what submits the edit.
        rippleView.setOnRippleCompleteListener(rippleListener);
    }

    private void setupNumberPicker() {
        // ColorInfo doubles as the item type for the quantity wheel: each entry carries a number
        // from 1 to 10 in color_name, the field the wheel listener reads back.
        List<ColorInfo> numbers = new ArrayList<ColorInfo>();
        for (int i = 1; i < 11; i++) {
            ColorInfo colorInfo = new ColorInfo();
            colorInfo.setColor_name(String.valueOf(i));
            numbers.add(colorInfo);
        }

        numberPicker = new WheelPicker(this, numbers, numberEdit, DensityUtils.dipToPx(this, 60.0F), DensityUtils.dipToPx(this, 16.0F));
        numberPicker.setOnWheelSelectListener(new WheelSelectListener() {

            @Override
            public void onWheelSelected(ColorInfo colorInfo, int position) {
                numberEdit.setText(colorInfo.getColor_name());
            }
        });
    }

    private void setupExpireDialog() {
        // A null expiry becomes 0; otherwise the stored value is parsed as a long before being
        // passed to the dialog as a string.
        long expireTime = 0;
        if (product.getExpire_time() != null) {
            expireTime = Long.valueOf(product.getExpire_time());
        }
        expireDialog = new DateSelectDialog(this, R.style.dialog_transparent, String.valueOf(expireTime));

        // With current year Y, the dialog is given years Y through Y+4.
        expireDialog.setMaxYear(TimeUtil.getCurrentYear() + 4);
        expireDialog.setMinYear(TimeUtil.getCurrentYear());
        expireDialog.setRejectFuture(false);
        expireDialog.setRequireFuture(true);

        expireDialog.setDateListener(new DateSelectDialog.OnDateSelectedListener() {

            @Override
            public void onDateSelected(String date) {
                // An empty result leaves the current expiry text unchanged.
                if (!TextUtils.isEmpty(date)) {
                    expireEdit.setText(date);
                }
            }
        });
    }

    private RippleView.OnRippleCompleteListener rippleListener = new RippleView.OnRippleCompleteListener() {

        @Override
        public void onRippleComplete(RippleView rippleView) {
            submit();
        }
    };

    /**
     * Rejects an empty quantity or one of zeros only, such as "0" or "00".
     */
    private void submit() {
        // Example: " 3 " trims to "3" and is saved, while "000" is refused and the activity stays
        // open.
        String number = numberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(number) || number.matches("0+")) {
            Toaster.showToast("当前产品数量为零，请重新输入");
            return;
        }
        // The sync flag is written as 0, and finish runs even when updateLocalCosmetic found no
        // matching row and saved nothing.
        updateLocalCosmetic(number, 0);
        finish();
    }

    private void updateLocalCosmetic(String number, int isSync) {
        if (product != null) {
            UserInfo userInfo = UIApplication.getInstance().getUserInfo();
            // The row is looked up by the logged-in user's uid, or "default_user" when there is no
            // user, together with the product's cosmetic_id; only the first match is updated.
            List<LocalCosmeticsInfo> infos = DataSupport.where("uid = ? and cosmetic_id = ?", userInfo == null ? "default_user" : userInfo.getUid(), product.getCosmetic_id()).find(LocalCosmeticsInfo.class);
            // With no match the method returns before saving or posting any event.
            if (infos == null || infos.isEmpty()) {
                return;
            }
            LocalCosmeticsInfo cosmeticsInfo = infos.get(0);
            cosmeticsInfo.setProduct_num(Integer.parseInt(number));
            cosmeticsInfo.setColor(colorEdit.getText().toString());
            // The expiry is read back from the text field and converted with TimeUtil.toTimestamp,
            // so the saved value is whatever the date dialog or the initial formatting put there.
            cosmeticsInfo.setExpire_time(TimeUtil.toTimestamp(expireEdit.getText().toString()));
            cosmeticsInfo.setIs_sync(isSync);
            DatabaseCacheDao.getInstance().updateCosmetic(cosmeticsInfo);

            // Both events are posted only after the save, CosmeticsManageEvent with 2 and
            // MainCosmeticsEvent tagged "main_edit", so their subscribers see the updated row.
            de.greenrobot.event.EventBus.getDefault().post(new CosmeticsManageEvent(2));
            de.greenrobot.event.EventBus.getDefault().post(new MainCosmeticsEvent(0, "main_edit"));
        }
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_sure:
                submit();
                break;
            case R.id.manage_edit_arrow:
                // Each picker case hides the soft keyboard before showing its picker; hideKeyboard
                // uses the window token of the currently focused view.
                hideKeyboard();
                numberPicker.show();
                break;
            case R.id.manage_color_arrow:
                hideKeyboard();
                // colorPicker is built only when options were loaded, so non-empty options imply a
                // picker, while null or empty options take the toast path.
                if (colorOptions != null && colorOptions.size() != 0) {
                    if (colorPicker != null) {
                        colorPicker.show();
                    }
                } else {
                    Toaster.showToast("无可选颜色，请手动输入");
                }
                break;
            case R.id.manage_edit_time:
                hideKeyboard();
                expireDialog.show();
                break;

            default:
                break;
        }
    }

}
