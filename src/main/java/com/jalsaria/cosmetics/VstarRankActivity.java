/*
 * Hosts two ranking tabs, subscription and wallet, each a VstarRankFragment, in a ViewPager driven
 * by a tab indicator. The header's right button opens the application screen after a login check,
 * and it is hidden for users whose role is "2". Swiping left past the first tab closes the screen
 * with a slide-right transition. A private FragmentPagerAdapter holds the fragment list; when
 * given a new list, it removes the old fragments from the fragment manager before swapping.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaria.cosmetcs.fragment.VstarRankFragment;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 微明星排行榜Activity
 */
public class VstarRankActivity extends BaseFragmentActivity {
	private ViewPager viewPager;
	private ViewPagerIndicator tabIndicator;
	private VstarRankPagerAdapter pagerAdapter;
	/**
	 * Filled in initViews and handed to the adapter, which then keeps this same list.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cosmetic_library);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), VstarRankActivity.this);
		initViews();
	}
	
	private void initViews() {
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText("微明星");
		TextView rightView = (TextView) findViewById(R.id.head_right);
		UserInfo userInfo = UIApplication.getInstance().getUserInfo();
		// A missing user also sees the button; checkLogin handles the login step on click.
		if (userInfo == null || !userInfo.getRole().equals("2")) {
			rightView.setVisibility(View.VISIBLE);
		} else {
			rightView.setVisibility(View.GONE);
		}
		rightView.setText("申请");
		rightView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					Intent intent = new Intent(VstarRankActivity.this, ApplyVstarActivity.class);
					startActivity(intent);
				}
			}
		});
		viewPager = (ViewPager) findViewById(R.id.down);
		// A limit of 2 covers both tabs, so neither page's fragment is torn down while switching.
		viewPager.setOffscreenPageLimit(2);
		// The argument selects which ranking the fragment shows.
		VstarRankFragment orderFragment = VstarRankFragment.newInstance("subscribe");
		VstarRankFragment cashFragment = VstarRankFragment.newInstance("wallet");
		fragments.add(orderFragment);
		fragments.add(cashFragment);
		pagerAdapter = new VstarRankPagerAdapter(this);
		viewPager.requestDisallowInterceptTouchEvent(false);
		pagerAdapter.setFragments(fragments);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator = (ViewPagerIndicator) findViewById(R.id.main_tab);
		tabIndicator.setTitles(new String[] { "订阅排行榜", "红包排行榜" });
		tabIndicator.setupWithViewPager(viewPager, 0);
		// Called when the user swipes left past the first tab; the screen finishes with the
		// push-right animations.
		tabIndicator.setFistToleftListener(new ViewPagerIndicator.FirstToLeftListener() {
			
			@Override
			public void onFirstToLeft() {
				 finish();
			     overridePendingTransition(R.anim.push_right_in,
			                R.anim.push_right_out);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.runFinalization();
		System.gc();
	}
	
	/**
	 * The super call and fragmentManager each get a support fragment manager, from the enclosing
	 * activity and from the given one; initViews passes that same activity.
	 */
	private class VstarRankPagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fragmentManager;
		private List<Fragment> fragments = new ArrayList<Fragment>();
		
		public VstarRankPagerAdapter(FragmentActivity fragmentActivity) {
			super(getSupportFragmentManager());
			fragmentManager = fragmentActivity.getSupportFragmentManager();
		}
		
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		
		@Override
		public int getCount() {
			return fragments.size();
		}
		
		/**
		 * POSITION_NONE makes every notifyDataSetChanged re-instantiate pages from the current
		 * list.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		/**
		 * Pages leaving the window are never detached or removed, so their fragments stay
		 * attached.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
		
		/**
		 * The first call finds the initial empty list, so its transaction removes nothing; later
		 * calls remove the previous fragments before the new list is shown.
		 */
		public void setFragments(List<Fragment> list) {
			if (fragments != null) {
				FragmentTransaction tr = fragmentManager.beginTransaction();
				for (Fragment f : fragments) {
					tr.remove(f);
				}
				tr.commit();
			}
			fragments = list;
			notifyDataSetChanged();
		}
	}
	
}
