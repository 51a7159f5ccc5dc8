/*
 * Shows the app name and the installed version name under a "关于我们" title. The back key closes the
 * screen.
 */
package com.jalsaria.cosmetics;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaria.cosmetics.util.TypefaceUtil;

/**
 * 关于我们：应用名和版本号
 */
public class AboutActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		setTitle("关于我们");
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The version comes from the package manager for the app's own package. If lookup fails,
		// only the stack trace is printed and the version text keeps its layout default.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " V" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
