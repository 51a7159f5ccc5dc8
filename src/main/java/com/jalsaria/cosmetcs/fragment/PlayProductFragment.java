/*
 * Shows a list of cosmetic products inside a CosmeticPlayActivity. The view is built once in
 * onCreate and handed back by each onCreateView call. Products arrive through setProducts, which
 * copies them into the same list the adapter was built on, so the adapter reads the new contents
 * after a notify.
 */
package com.jalsaria.cosmetcs.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalsaria.cosmetics.CosmeticPlayActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.adapter.CosmeticProductAdapter;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.entity.CosmeticProduct;
import com.jalsaria.cosmetics.view.UnScrollListView;

import java.util.ArrayList;
import java.util.List;

public class PlayProductFragment extends BaseFragment {
	private CosmeticPlayActivity activity;
	private View rootView;

	private UnScrollListView productListView;
	private CosmeticProductAdapter productAdapter;

	/**
	 * Single list instance shared with the adapter. It is refilled in place and never reassigned
	 * in this class, so the adapter keeps pointing at the current items.
	 */
	private List<CosmeticProduct> products = new ArrayList<CosmeticProduct>();

	/**
	 * The type string is stored in the fragment arguments under the key "type".
	 */
	public static PlayProductFragment newInstance(String type) {
		PlayProductFragment fragment = new PlayProductFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Null input is ignored and keeps the current items. Before onCreate the adapter is still
	 * null, so only the list is filled, and the adapter picks the items up when onCreate builds it
	 * on this list.
	 */
	public void setProducts(List<CosmeticProduct> products) {
		if (products != null) {
			this.products.clear();
			this.products.addAll(products);
			if (productAdapter != null) {
				productAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a CosmeticPlayActivity; any other activity makes this cast throw a
		// ClassCastException.
		this.activity = (CosmeticPlayActivity) activity;
	}

	@SuppressLint("InflateParams") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_play_product, null);

		TypefaceUtil.applyTypeface((LinearLayout) rootView.findViewById(R.id.play_product_main), getActivity());

		productListView = (UnScrollListView) rootView.findViewById(R.id.product_listview);
		productAdapter = new CosmeticProductAdapter(activity, products);
		productListView.setAdapter(productAdapter);

		// The extra view is shown only when screen width times height is exactly 518400 pixels,
		// and hidden for every other screen size.
		if((UIApplication.screenWidth * UIApplication.screenHeight) == 518400){
			rootView.findViewById(R.id.lenovo_view).setVisibility(View.VISIBLE);
		}else{
			rootView.findViewById(R.id.lenovo_view).setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached root may still sit in an earlier container, and a view with a parent cannot
		// be added again. So it is removed from that parent first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
}
