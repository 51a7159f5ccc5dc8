/*
 * Hosts two tabs in a ViewPager: the cosmetics manager list and the bill list. A tab indicator
 * sits above them, and a header button opens AddCosmeticsActivity. initViews fills the fragment
 * list first, then sets the pager adapter that reads from it, then binds the indicator to the
 * pager starting at tab 0. Swiping left past the first tab closes the screen with a slide-right
 * animation.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaria.cosmetcs.fragment.CosmeticsBillFragment;
import com.jalsaria.cosmetcs.fragment.CosmeticsManagerFragment;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 化妆品库：我的化妆品和我的账单两页，右上角添加化妆品
 */
public class CosmeticsLibraryActivity extends BaseFragmentActivity {
	/**
	 * Backs the pager adapter. Its order is the tab order and must match the order of the titles
	 * given to the indicator.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cosmetic_library);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		initViews();
	}

	private void initViews() {
		setTitle("化妆品库");
		TextView rightView = (TextView) findViewById(R.id.head_right);
		rightView.setVisibility(View.VISIBLE);
		rightView.setText("添加");
		rightView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(CosmeticsLibraryActivity.this, AddCosmeticsActivity.class));
			}
		});
		fragments.add(new CosmeticsManagerFragment());
		fragments.add(new CosmeticsBillFragment());
		ViewPager viewPager = (ViewPager) findViewById(R.id.down);
		// A limit of 2 keeps up to two pages alive on each side of the current one. With only two
		// pages, neither fragment is destroyed when the user switches tabs.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		ViewPagerIndicator tabIndicator = (ViewPagerIndicator) findViewById(R.id.main_tab);
		tabIndicator.setTitles(new String[] { "我的化妆品", "我的账单" });
		// The 0 makes the first tab, the cosmetics list, the one selected when the screen opens.
		tabIndicator.setupWithViewPager(viewPager, 0);
		// The indicator calls this when the user pulls left on the first tab.
		// overridePendingTransition is called right after finish, so the slide-right animation
		// replaces the default exit animation.
		tabIndicator.setFistToleftListener(new ViewPagerIndicator.FirstToLeftListener() {

			@Override
			public void onFirstToLeft() {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
}
