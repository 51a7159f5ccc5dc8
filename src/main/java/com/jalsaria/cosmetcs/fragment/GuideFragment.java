/*
 * One full-screen image page of the guide. newInstance stores the page index in the arguments, and
 * onCreateView picks the matching image, so page must be 0 to 3.
 */
package com.jalsaria.cosmetcs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalsaria.cosmetics.R;

/**
 * 引导页的一页：一张全屏图片，page从0到3
 */
public class GuideFragment extends BaseFragment {

	/**
	 * The index into this array is the page number; a page outside 0–3 throws on lookup.
	 */
	private static final int[] GUIDE_IMAGES = { R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3, R.drawable.guide_4 };

	public static GuideFragment newInstance(int page) {
		GuideFragment fragment = new GuideFragment();
		Bundle args = new Bundle();
		// Kept in the arguments Bundle rather than a field, so the page survives fragment
		// recreation.
		args.putInt("page", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_guide, container, false);
		((ImageView) rootView.findViewById(R.id.guide_image))
				.setImageResource(GUIDE_IMAGES[getArguments().getInt("page")]);
		return rootView;
	}
}
