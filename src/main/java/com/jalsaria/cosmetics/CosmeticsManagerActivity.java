/*
 * Standalone screen that shows only the cosmetics manager list, placed in R.id.manager_content. It
 * has a back button and an add button that opens AddCosmeticsActivity.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaria.cosmetcs.fragment.CosmeticsManagerFragment;
import com.jalsaria.cosmetics.util.TypefaceUtil;

/**
 * 我的化妆品(过期提醒通知打开的页面)：在用化妆品列表及其管理弹窗，右上角添加化妆品
 */
public class CosmeticsManagerActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cosmetics_manager);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		setTitle("我的化妆品");
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView rightView = (TextView) findViewById(R.id.head_right);
		rightView.setText("添加");
		rightView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(CosmeticsManagerActivity.this, AddCosmeticsActivity.class));
			}
		});
		// On recreation the fragment manager restores the earlier fragment by itself. Adding the
		// fragment only on a fresh start keeps a second copy from being stacked on top.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.manager_content, new CosmeticsManagerFragment()).commit();
		}
	}
}
