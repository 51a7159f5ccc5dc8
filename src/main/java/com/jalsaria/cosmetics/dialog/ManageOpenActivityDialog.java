/*
 * Activity shown as a dialog that marks a stored cosmetic as opened and lets the user set a new
 * expiry date first. The product arrives in the intent under "productinfo", and its current expiry
 * fills the date field until the date dialog replaces it. Confirming writes is_open = 1 and the
 * chosen expiry into the matching local row, posts a refresh event and closes.
 */
package com.jalsaria.cosmetics.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.account.DatabaseCacheDao;
import com.jalsaria.cosmetics.entity.CosmeticsManagerList;
import com.jalsaria.cosmetics.entity.LocalCosmeticsInfo;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.CosmeticsManageEvent;
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.ViewFinder;
import com.jalsaria.cosmetics.view.RippleView;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ManageOpenActivityDialog extends Activity implements View.OnClickListener {

    private EditText expireEdit;
    private DateSelectDialog expireDialog;

    private CosmeticsManagerList product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_manage_open);
        // Full screen width, with the height wrapped to the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);

        // The next line dereferences product, so the extra is required.
        product = (CosmeticsManagerList) getIntent().getSerializableExtra("productinfo");
        expireEdit = (EditText) findViewById(R.id.manage_edit_time);
        expireEdit.setText(TimeUtil.formatDate(product.getExpire_time()));
        expireEdit.setOnClickListener(this);

        ((RippleView) ViewFinder.findView(this, R.id.open_ripple)).setOnRippleCompleteListener(rippleListener);

        setupExpireDialog();
    }

    private void setupExpireDialog() {
        // The picker opens on next year's date converted to a timestamp, while the text field
        // shows the product's stored expiry, so the two can differ until a date is chosen.
        expireDialog = new DateSelectDialog(this, R.style.dialog_transparent, TimeUtil.toTimestamp(TimeUtil.getNextYearDate()));

        // With current year Y, the dialog is given years Y through Y+4.
        expireDialog.setMaxYear(TimeUtil.getCurrentYear() + 4);
        expireDialog.setMinYear(TimeUtil.getCurrentYear());
        expireDialog.setRejectFuture(false);
        expireDialog.setRequireFuture(true);

        expireDialog.setDateListener(new DateSelectDialog.OnDateSelectedListener() {

            @Override
            public void onDateSelected(String date) {
                if (!TextUtils.isEmpty(date)) {
                    expireEdit.setText(date);
                }
            }
        });
    }

    private RippleView.OnRippleCompleteListener rippleListener = new RippleView.OnRippleCompleteListener() {

        @Override
        public void onRippleComplete(RippleView rippleView) {
            // Saving happens before finish, and finish runs whether or not a matching row was
            // found.
            markOpened();
            finish();
        }
    };

    private void markOpened() {
        updateOpenState(0);
    }

    /**
     * The row is matched by the current user's uid, or "default_user" when there is no user, plus
     * cosmetic_id. Only the first match changes, and with no match nothing is saved or posted.
     */
    private void updateOpenState(int isSync) {
        if (product != null) {
            UserInfo userInfo = UIApplication.getInstance().getUserInfo();
            List<LocalCosmeticsInfo> infos = DataSupport.where("uid = ? and cosmetic_id = ?", userInfo == null ? "default_user" : userInfo.getUid(), product.getCosmetic_id()).find(LocalCosmeticsInfo.class);
            if (infos == null || infos.isEmpty()) {
                return;
            }
            LocalCosmeticsInfo cosmeticsInfo = infos.get(0);
            cosmeticsInfo.setIs_open(1);
            // The expiry comes from the text field, so it is the chosen date or, if none was
            // picked, the product's original expiry as formatted.
            cosmeticsInfo.setExpire_time(TimeUtil.toTimestamp(expireEdit.getText().toString()));
            cosmeticsInfo.setIs_sync(isSync);
            DatabaseCacheDao.getInstance().updateCosmetic(cosmeticsInfo);

            // Posted only after a successful lookup and save, so subscribers of
            // CosmeticsManageEvent can reload.
            de.greenrobot.event.EventBus.getDefault().post(new CosmeticsManageEvent(0));
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.delete_sure:
                markOpened();
                finish();
                break;
            case R.id.manage_edit_time:
                expireDialog.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These calls only request finalization and garbage collection; the runtime decides
        // whether either runs.
        System.runFinalization();
        System.gc();
    }
}
