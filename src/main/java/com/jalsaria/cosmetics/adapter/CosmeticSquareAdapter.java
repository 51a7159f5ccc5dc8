/*
 * Shows category tiles built from a list of square items. Each image is sized by its position and
 * loaded from the item's icon URL, or filled with a plain color when there is none. When a tile's
 * ripple finishes, it opens TutorialCategoryActivity with the item's category id and name.
 */
package com.jalsaria.cosmetics.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TutorialCategoryActivity;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.AllCategoryInfo;
import com.jalsaria.cosmetics.entity.CusmeticsSquareInfo;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.view.ImageView;
import com.jalsaria.cosmetics.view.RippleViewLinearLayout;

import java.util.List;

public class CosmeticSquareAdapter extends BaseAdapter {

	private Context context;
	private List<CusmeticsSquareInfo.CusmeticsSquareItemInfo> items;
	
	private AllCategoryInfo category;

	public CosmeticSquareAdapter(Context context, List<CusmeticsSquareInfo.CusmeticsSquareItemInfo> items) {
		this.context = context;
		this.items = items;
	}

	public void setCategory(AllCategoryInfo category) {
		this.category = category;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SquareViewHolder holder;

		if (convertView == null) {
			holder = new SquareViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_cosmetic_square, null);
			holder.squareView = (RippleViewLinearLayout) convertView.findViewById(R.id.square_view);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			convertView.setTag(holder);
		} else {
			holder = (SquareViewHolder) convertView.getTag();
		}

		final CusmeticsSquareInfo.CusmeticsSquareItemInfo item = items.get(position);
		sizeAndLoadImage(position, item.getIcon(), holder.imageView);
		// The listener is set on every bind, so a recycled tile opens the category of the item it
		// shows now.
		holder.squareView.setOnRippleCompleteListener(new RippleViewLinearLayout.OnRippleCompleteListener() {

			@Override
			public void onRippleComplete(RippleViewLinearLayout v) {
				Intent intent = new Intent(context, TutorialCategoryActivity.class);
				intent.putExtra("category_id", item.getCategory_id());
				intent.putExtra("category_name", item.getName());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Width and height depend only on the position and the screen width, so every tile at a given
	 * position has the same size.
	 */
	private void sizeAndLoadImage(int position, String imageUrl, ImageView imageView) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();

		// Position 0 and the odd positions from 3 upward lose 36dp before halving. Positions 1, 2,
		// 4, 6 and so on lose 24dp. On a 1080 px screen where dipToPx gives 72 for 24 and 108 for
		// 36, that is 486 px against 504 px.
		if (position == 0 || (position % 2 == 1 && position != 1)) {
			params.width = (UIApplication.screenWidth - DensityUtils.dipToPx(context, 12 * 3)) / 2;
		} else {
			params.width = (UIApplication.screenWidth - DensityUtils.dipToPx(context, 24)) / 2;
		}
		
		if (position == 0) {
			// Position 0 is twice the normal height plus 6dp. With the same numbers, a normal tile
			// is 1008 * 206 / 2 / 498 = 208 px, and position 0 is 208 * 2 + 18 = 434 px; the
			// integer steps run left to right.
			params.height = (UIApplication.screenWidth - DensityUtils.dipToPx(context, 24)) * 206 / 2 / 498 * 2 + DensityUtils.dipToPx(context, 6);
		} else {
			params.height = (UIApplication.screenWidth - DensityUtils.dipToPx(context, 24)) * 206 / 2 / 498;
		}
		
		imageView.setLayoutParams(params);
		// TextUtils.isEmpty also covers null. An empty URL shows the gainsboro color and skips the
		// image loader.
		if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
			UIApplication.imageLoader.displayImage(imageUrl, imageView, UIApplication.cornerOptions, null);
		} else {
			imageView.setImageResource(R.color.gainsboro);
		}
	}

	private class SquareViewHolder {

		RippleViewLinearLayout squareView;
		ImageView imageView;
	}
}
