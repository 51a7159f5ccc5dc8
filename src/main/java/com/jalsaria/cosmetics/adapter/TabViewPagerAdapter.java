/*
 * Serves a replaceable list of fragments as pager pages. setFragments removes the current
 * fragments from the manager, installs the new list and notifies the pager; because every item
 * reports POSITION_NONE, the pager then drops its pages and rebuilds them from getItem.
 */
package com.jalsaria.cosmetics.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TabViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentManager fragmentManager;

	public TabViewPagerAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		this.fragmentManager = activity.getSupportFragmentManager();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// 此法可以实现刷新viewpager
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 不销毁已创建的 Fragment
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	public void setFragments(List<Fragment> fragments) {
		// The field starts as an empty list, so the first call commits an empty transaction.
		if (this.fragments != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			for (Fragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commit();
		}
		this.fragments = fragments;
		this.notifyDataSetChanged();
	}
}
