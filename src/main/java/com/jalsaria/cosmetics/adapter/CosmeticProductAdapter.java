/*
 * Lists CosmeticProduct entries from adapter_cosmtic_product. Each row shows the brand, product
 * and colour names joined by spaces, plus a category label with a divider when a category name
 * exists. A null product list counts as empty, so the adapter can be built before data arrives.
 */
package com.jalsaria.cosmetics.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.entity.CosmeticProduct;
import com.jalsaria.cosmetics.util.TypefaceUtil;

import java.util.List;

public class CosmeticProductAdapter extends BaseAdapter {
	private Context context;
	private List<CosmeticProduct> products;

	public CosmeticProductAdapter(Context context , List<CosmeticProduct> products) {
		super();
		this.context = context;
		this.products = products;
	}

	@Override
	public int getCount() {
		// With a null list the count is 0, so getView is never asked for a row and products.get is
		// never reached.
		return products == null ? 0 : products.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CosmeticProductHolder holder;
		// The typeface and view lookups happen only for a new row. A recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_cosmtic_product, null);
			holder = new CosmeticProductHolder();
			TypefaceUtil.applyTypeface(
					(LinearLayout) convertView.findViewById(R.id.product_main),
					(Activity) context);
			holder.productText = (TextView) convertView
					.findViewById(R.id.product_textview);
			holder.categoryText = (TextView) convertView
					.findViewById(R.id.brand_textview);
			holder.lineView = convertView.findViewById(R.id.product_line);
			convertView.setTag(holder);
		} else {
			holder = (CosmeticProductHolder) convertView.getTag();
		}

		CosmeticProduct product = products.get(position);
	
		// The category label and its divider hide together when the name is null or empty. Both
		// are set back to visible otherwise, because a recycled row may still be hidden.
		if (TextUtils.isEmpty(product.getCategory_name())) {
			holder.categoryText.setVisibility(View.GONE);
			holder.lineView.setVisibility(View.GONE);
		}else {
			holder.lineView.setVisibility(View.VISIBLE);
			holder.categoryText.setVisibility(View.VISIBLE);
			holder.categoryText.setText(product.getCategory_name());
		}

		// A null part is concatenated as the text "null": brand "A", product "B" and a null colour
		// give "A B null".
		holder.productText.setText(product.getBrand_name() + " " + product.getProduct_name() + " " + product.getColor_name());
		return convertView;
	}

	class CosmeticProductHolder {
		TextView productText;
		TextView categoryText;
		View lineView;
	}

}
