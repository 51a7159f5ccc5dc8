/*
 * Hosts the account login form: it sets the header title, shows a register action on the right,
 * fills the content area with a LoginFragment, and opens RegisterActivity when that header text is
 * tapped.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaria.cosmetcs.fragment.LoginFragment;
import com.jalsaria.cosmetics.util.TypefaceUtil;

public class LoginAndRegisterActivity extends BaseFragmentActivity implements View.OnClickListener {
    TextView headRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginandregister);
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.main);
        TypefaceUtil.applyTypeface(mainLayout, this);
        initViews();
    }

    private void initViews() {
        headRight = (TextView) findViewById(R.id.head_right);
        headRight.setText("注册");
        headRight.setOnClickListener(this);
        headRight.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText("登录");
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace drops any fragment already in the container, and commitAllowingStateLoss lets
        // the commit go through even after state has been saved.
        fragmentTransaction.replace(R.id.realtabcontent, new LoginFragment());
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // This activity stays on the back stack, so leaving registration returns to the login
        // form.
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.runFinalization();
        System.gc();
    }

}
