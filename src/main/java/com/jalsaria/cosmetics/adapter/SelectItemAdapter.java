/*
 * Lists products or brands for a picker and narrows the list as the user types, through the
 * Filterable interface. The filter always reads the full originalItems list and swaps the list it
 * builds into items, which getCount, getItem and getView then read. Which type can match depends
 * on whether the AddCosmeticsActivity host is selecting a product or a brand.
 */
package com.jalsaria.cosmetics.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalsaria.cosmetics.AddCosmeticsActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.entity.BrandInfo;
import com.jalsaria.cosmetics.entity.ProductInfo;
import com.jalsaria.cosmetics.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectItemAdapter<T> extends BaseAdapter implements Filterable {
	private List<T> items;
	/**
	 * The full source list that every filter pass reads. items holds whatever is currently shown.
	 */
	private List<T> originalItems;
	private Context context;

	private ItemFilter filter;

	public SelectItemAdapter(Context context, List<T> items, List<T> originalItems) {
		this.context = context;
		this.items = items;
		this.originalItems = originalItems;

	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static final class ItemViewHolder {

		TextView titleText;
	}

	private void bindViews(ItemViewHolder holder, View convertView) {

		holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
		convertView.setTag(holder);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_select_item, null);
			TypefaceUtil.applyTypeface((ViewGroup) convertView.findViewById(R.id.main), (Activity) context);
			bindViews(holder, convertView);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		T item = items.get(position);
		// A row's title comes from the product name or the brand name, depending on the item's
		// runtime type.
		if (item instanceof ProductInfo) {
			holder.titleText.setText(((ProductInfo) item).getProduct_name());
		} else if (item instanceof BrandInfo) {
			holder.titleText.setText(((BrandInfo) item).getBrand_name());
		}

		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Created on first request and reused for every request after that.
		if (filter == null) {
			filter = new ItemFilter();
		}
		return filter;
	}

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();
			List<T> filterList = new ArrayList<T>();

			// A null or empty constraint yields an empty result, so clearing the text shows no
			// rows.
			if (constraint != null && constraint.length() != 0) {
				int count = originalItems.size();

				String filterString = constraint.toString().toLowerCase();
				for (int i = 0; i < count; i++) {
					T item = originalItems.get(i);
					if (item instanceof ProductInfo) {
						// Products are only considered while the host is selecting a product,
						// which requires the context to be an AddCosmeticsActivity.
						if (((AddCosmeticsActivity) context).isSelectingProduct()) {
							String filterableString = ((ProductInfo) item).getProduct_name();
							// Products match on a case-insensitive substring. For example, "Ma"
							// becomes "ma" and matches "Lip Matte".
							if (filterableString.toLowerCase().contains(filterString.toLowerCase())) {
								filterList.add(item);
							}
						}
					} else if (item instanceof BrandInfo) {
						if (((AddCosmeticsActivity) context).isSelectingBrand()) {
							String filterableString = ((BrandInfo) item).getBrand_name();
							// Brands match only on a prefix of the lowercased name. For example,
							// "ma" matches "MAC" but not "Pure Mac".
							if (filterableString.toLowerCase().startsWith(filterString)) {
								filterList.add(item);
							}
						}
					}
				}
			}
			results.values = filterList;
			results.count = filterList.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// items now points at the new result list. A result with rows triggers a refresh, and
			// an empty one invalidates the view.
			items = (List<T>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
