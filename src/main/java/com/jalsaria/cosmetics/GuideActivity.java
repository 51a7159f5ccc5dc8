/*
 * Shows a four-page full-screen swipe guide and then opens MainActivity. The pages come from a
 * fixed fragment list served by an inner FragmentPagerAdapter. onPageScrollStateChanged follows
 * the drag, settle and idle states so that a drag ending on the last page launches MainActivity
 * and closes the guide; Back does the same at any page.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.jalsaria.cosmetcs.fragment.GuideFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
	
	private ViewPager pager;
	private MyFragmentPageAdapter pagerAdapter;
	
	/**
	 * Pages at positions 0 to 3; the adapter reads this list directly.
	 */
	private List<GuideFragment> fragments = new ArrayList<GuideFragment>();
	
	/**
	 * Set when a drag starts and cleared when the pager settles. Reaching idle with it still set
	 * means the drag ended without a settle animation, as when the user pulls past the last page.
	 */
	private boolean scrolledToEnd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTranslucentWindow();
		setContentView(R.layout.activity_guide);
		
		fragments.add(GuideFragment.newInstance(0));
		fragments.add(GuideFragment.newInstance(1));
		fragments.add(GuideFragment.newInstance(2));
		fragments.add(GuideFragment.newInstance(3));
		
		pager = (ViewPager) findViewById(R.id.pager);
		// The offscreen limit equals the page count, so all four fragments stay attached.
		pager.setOffscreenPageLimit(fragments.size());
		pager.setPageTransformer(true, new AccordionTransformer());
		FragmentManager fm = getSupportFragmentManager();
		pagerAdapter = new MyFragmentPageAdapter(fm);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE://没有滚动
			// Index 3 is the last page. Example: on page 3 the user drags left, DRAGGING sets the
			// flag, the pager cannot move, and IDLE arrives with the flag set, so MainActivity
			// opens.
			if (pager.getCurrentItem() == 3 && scrolledToEnd) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
			scrolledToEnd = false;
			break;
		case ViewPager.SCROLL_STATE_DRAGGING://滚动
			scrolledToEnd = true;
			break;
		case ViewPager.SCROLL_STATE_SETTLING://用户滚动完成，将要滚动到下一页面
			scrolledToEnd = false;
			break;
		}
	}
	
	/**
	 * Serves pages straight from the fragments list, so its count and order follow that list.
	 */
	public class MyFragmentPageAdapter extends FragmentPagerAdapter {
		
		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

	/**
	 * Back skips the rest of the guide and goes straight to MainActivity.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
	
	@Override
	protected void onDestroy() {
		System.runFinalization();//运行对象finalization操作
		System.gc();//建议jvm运行gc（调用此方法不保证一定运行）
		super.onDestroy();
	}
	
}
