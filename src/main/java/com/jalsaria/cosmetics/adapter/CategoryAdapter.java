/*
 * Lists category entries as buttons wrapped in a ripple view. A tap is reported to the registered
 * SquareItemSelectListener only after the ripple animation completes, not at the moment of the
 * touch.
 */
package com.jalsaria.cosmetics.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.CusmeticsSquareInfo;
import com.jalsaria.cosmetics.view.RippleView;
import com.jalsaria.cosmetics.view.SquareItemSelectListener;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private Context context;
    private List<CusmeticsSquareInfo.CusmeticsSquareItemInfo> items;
    /**
     * Called without a null check, so setOnCategoryClickListener must be called before any ripple
     * can complete.
     */
    private SquareItemSelectListener listener;

    public CategoryAdapter(Context context, List<CusmeticsSquareInfo.CusmeticsSquareItemInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnCategoryClickListener(SquareItemSelectListener listener) {
        this.listener = listener;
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

    /**
     * Rows follow the view-holder pattern. The ripple callback is re-attached on each bind so that
     * it reports the item now at this position rather than the one a recycled row held earlier.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        if (convertView == null) {
            holder = new CategoryHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_category_popub, null);
            holder.rippleView = (RippleView) convertView.findViewById(R.id.category_view);
            holder.nameButton = (Button) convertView.findViewById(R.id.category_name);
            // The application-wide typeface is applied once, when the row is first inflated.
            holder.nameButton.setTypeface(UIApplication.typeface);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder)convertView.getTag();
        }

        final CusmeticsSquareInfo.CusmeticsSquareItemInfo item = items.get(position);
        holder.nameButton.setText(item.getName());

        holder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(final RippleView rippleView) {
                listener.onItemSelected(item);
            }
        });
        return convertView;
    }

    private class CategoryHolder {
        Button nameButton;
        RippleView rippleView;
    }
}
