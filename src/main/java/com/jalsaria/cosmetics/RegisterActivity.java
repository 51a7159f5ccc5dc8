/*
 * Drives a phone registration screen in three network steps: the get-code ripple checks the phone
 * number, posts it to request a verification code and starts a 60-second resend countdown on the
 * button. The confirm ripple checks all three fields, posts phone and code to checkVerifyCode, and
 * only when that call succeeds does doRegister post the phone and an MD5 digest of the password.
 * The canGetCode flag, the countdown timer and one shared loading dialog link these steps. The
 * timer's finish, or a failed code request, restores the button and the flag. The dialog is shown
 * before the check and dismissed by whichever request ends the chain. A successful registration
 * closes the screen and posts the phone number on the default EventBus.
 */
package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.event.RegisterEvent;
import com.jalsaria.cosmetics.util.Md5Util;
import com.jalsaria.cosmetics.util.StringUtils;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.ViewFinder;
import com.jalsaria.cosmetics.view.RippleView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseFragmentActivity implements RippleView.OnRippleCompleteListener {

    /**
     * Only one countdown exists at a time: startCountDown cancels any earlier instance before
     * replacing this reference. onDestroy cancels it so later ticks do not write to the button of
     * a finished screen.
     */
    private CodeCountDownTimer countDownTimer;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;

    private LoadingDialog loadingDialog;
    private Button getCodeButton;
    /**
     * Gates the get-code ripple. The timer's onFinish and the error path of requestVerifyCode set
     * it back to true.
     */
    private boolean canGetCode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        TypefaceUtil.applyTypeface((LinearLayout) findViewById(R.id.main), this);
        initViews();

        // Created after the views are wired up. Every request callback below dismisses this
        // dialog, so it must exist before any ripple can fire a request.
        loadingDialog = new LoadingDialog(this);
    }

    private void initViews(){
        setTextViews("注册", false, null, R.id.head_title, 0);
        phoneInput = (EditText) findViewById(R.id.find_input_name);
        codeInput = (EditText)findViewById(R.id.find_input_yanzheng);
        passwordInput = (EditText)findViewById(R.id.find_input_pwd);
        getCodeButton = (Button) findViewById(R.id.find_getyanzheng);
        RippleView getCodeRippleView = (RippleView) ViewFinder.findView(this, R.id.getyanzheng_ripple);
        RippleView sureRipple = (RippleView) ViewFinder.findView(this, R.id.find_sure_ripple);
        getCodeRippleView.setOnRippleCompleteListener(this);
        sureRipple.setOnRippleCompleteListener(this);
    }

    /**
     * 60000 ms in total at a 1000 ms interval gives one onTick per second for about a minute.
     * Calling cancelCountDown first keeps a second timer from overwriting the button text
     * alongside the first.
     */
    private void startCountDown() {
        cancelCountDown();
        countDownTimer = new CodeCountDownTimer(60000, 1000);
        countDownTimer.start();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onRippleComplete(RippleView rippleView) {
        // Dispatches on the id of the ripple view, not of the button inside it, because both
        // ripples share this listener.
        switch (rippleView.getId()){
            case R.id.getyanzheng_ripple:
                // While a countdown is pending this is false, so repeated presses skip validation
                // and send no second request.
                if (canGetCode){
                    String phoneNumber = phoneInput.getText().toString();
                    if (TextUtils.isEmpty(phoneNumber)){
                        Toaster.showToast("请输入手机号");
                        break;
                    }
                    if (!StringUtils.isPhoneNumber(phoneNumber)){
                        Toaster.showToast("请输入正确的手机号");
                        break;
                    }
                    // The request is queued, and the button then switches to the waiting style and
                    // countdown straight away instead of waiting for the reply. The error listener
                    // undoes both.
                    requestVerifyCode();
                    getCodeButton.setBackgroundResource(R.drawable.getcode_bg);
                    startCountDown();
                }
                canGetCode = false;
                break;
            case R.id.find_sure_ripple:
                // Checks run in a fixed order: phone present, phone format, code present, password
                // present. The first failure shows a toast and breaks out, so no request is sent.
                // The code's content is not checked here; the server judges it in checkVerifyCode.
                if (TextUtils.isEmpty(phoneInput.getText().toString())){
                    Toaster.showToast("请输入手机号");
                    break;
                }
                if (!StringUtils.isPhoneNumber(phoneInput.getText().toString())){
                    Toaster.showToast("请输入正确的手机号");
                    break;
                }
                if (TextUtils.isEmpty(codeInput.getText().toString())){
                    Toaster.showToast("请输入验证码");
                    break;
                }
                if (TextUtils.isEmpty(passwordInput.getText().toString())){
                    Toaster.showToast("请输入密码");
                    break;
                }
                checkVerifyCode();
                break;
        }
    }

    /**
     * An inner, non-static class, so it can update getCodeButton and reset canGetCode on the
     * enclosing activity.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // remaining seconds, padded to two digits
            String lastTime = (millisUntilFinished / 1000) % 60 + "";
            // Example: 7400 ms left gives 7400 / 1000 = 7, then 7 % 60 = 7, which is padded to
            // "07". 45000 ms gives "45" unchanged.
            if (lastTime.length() == 1){
                lastTime = "0" + lastTime;
            }
            getCodeButton.setText(lastTime + "s后重发");
        }
        @Override
        public void onFinish() {
            // Restores the normal background and label and reopens canGetCode, so the next press
            // can request a new code.
            getCodeButton.setBackgroundResource(R.drawable.login_sure_btn);
            getCodeButton.setText("获取验证码");
            canGetCode = true;
        }
    }

    /**
     * Posts only the mobile field. On success it just dismisses the dialog and shows a toast,
     * leaving the countdown running.
     */
    private void requestVerifyCode(){
        StringRequest verifyCodeRequest = new StringRequest(Request.Method.POST,
                "https://user.beautyapp.example/api/user/findregistercode/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingDialog.dismiss();
                        Toaster.showToast("验证码已发送，请查收");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loadingDialog.dismiss();
                        // Cancels the timer and repeats what onFinish does, so after a failed send
                        // the user can retry at once instead of waiting out the minute.
                        cancelCountDown();
                        getCodeButton.setBackgroundResource(R.drawable.login_sure_btn);
                        getCodeButton.setText("获取验证码");
                        canGetCode = true;
                        // Shows the error's own message, or a fixed fallback text when the error
                        // is null or its message is empty.
                        Toaster.showToast(volleyError == null || TextUtils.isEmpty(volleyError.getMessage()) ? "网络不给力" : volleyError.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The phone is read from the input field when Volley asks for the request body,
                // not when requestVerifyCode runs.
                params.put("mobile", phoneInput.getText().toString());
                return params;
            }
        };
        addRequest("RegisterActivity_doGetCode", verifyCodeRequest);
    }

    /**
     * Shows the dialog and leaves it up on success, because doRegister continues the chain and
     * dismisses it when the last request ends.
     */
    private void checkVerifyCode(){
        loadingDialog.show();
        StringRequest verifyCodeRequest = new StringRequest(Request.Method.POST,
                "https://user.beautyapp.example/api/user/registerverifycode/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response body is not inspected: any successful response moves
                        // straight on to registration.
                        doRegister();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loadingDialog.dismiss();
                        Toaster.showToast(volleyError == null || TextUtils.isEmpty(volleyError.getMessage()) ? "网络不给力" : volleyError.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", phoneInput.getText().toString());
                params.put("code", codeInput.getText().toString());
                return params;
            }
        };
        addRequest("RegisterActivity_doCheckCode", verifyCodeRequest);
    }

    /**
     * Sends the mobile number and the MD5 digest of the password. The verification code is not
     * sent again, since checkVerifyCode already passed it.
     */
    private void doRegister(){
        StringRequest registerRequest = new StringRequest(Request.Method.POST,
                "https://user.beautyapp.example/api/user/register/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingDialog.dismiss();
                        Toaster.showToast("注册成功");
                        // The activity finishes first, then subscribers on the default EventBus
                        // receive a RegisterEvent carrying the number just registered.
                        finish();
                        EventBus.getDefault().post(new RegisterEvent(phoneInput.getText().toString()));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loadingDialog.dismiss();
                        Toaster.showToast(volleyError == null || TextUtils.isEmpty(volleyError.getMessage()) ? "网络不给力" : volleyError.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", phoneInput.getText().toString());
                params.put("password", Md5Util.getStringMd5(passwordInput.getText().toString()));
                return params;
            }
        };
        addRequest("RegisterActivity_doRegister", registerRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before the base teardown so no tick runs against the destroyed
        // views.
        cancelCountDown();
        super.onDestroy();
    }
}
