/*
 * One list view shared by three data sets, chosen by type: 1 for brands, 2 for products and 3 for
 * colours. getCount and bindView read from the set for the current type; brand and product rows
 * add an index-letter tag, while colour rows pass no letter. With the default type 0, getCount
 * reports no rows; switching sets takes setType followed by a refresh of the list.
 */
package com.jalsaria.cosmetics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.BrandInfo;
import com.jalsaria.cosmetics.entity.ColorInfo;
import com.jalsaria.cosmetics.entity.ProductInfo;
import com.jalsaria.cosmetics.net.UrlBuilder;

import java.util.List;

public class CosmeticsAddAdapter extends BaseAdapter {

    private Context context;
    private List<BrandInfo> brands;
    private List<ProductInfo> products;
    private List<ColorInfo> colors;
    /**
     * Selects which data set backs the list; values other than 1, 2 and 3 yield an empty list.
     */
    private int type;       // 1-品牌，2-产品，3-颜色

    public CosmeticsAddAdapter(Context context, List<BrandInfo> brands, List<ProductInfo> products,
                               List<ColorInfo> colors) {
        this.context = context;
        this.brands = brands;
        this.products = products;
        this.colors = colors;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        // The nested conditionals pick the size of the current set, falling back to 0 for an
        // unknown type.
        return type == 1 ? brands.size() : type == 2 ? products.size() : type == 3 ? colors
            .size() : 0;
    }

    /**
     * Position 0 returns null; any other position returns the element one before it in the current
     * set. For example, position 3 with type 2 gives products.get(2).
     */
    @Override
    public Object getItem(int position) {
        Object object = null;
        if (position != 0)
            object = type == 1 ? brands.get(position - 1) : type == 2 ? products.get(position - 1) :
                type == 3 ? colors.get(position - 1) : null;
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void initHolder(View convertView, CosmeticsAddHolder holder) {
        holder.title = (TextView) convertView.findViewById(R.id.item_title);
        holder.tag = (TextView) convertView.findViewById(R.id.item_tag);
        holder.title.setTypeface(UIApplication.typeface);
        holder.tag.setTypeface(UIApplication.typeface);

        convertView.setTag(holder);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CosmeticsAddHolder holder;
        if (convertView == null) {
            holder = new CosmeticsAddHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_cosmetics_add, null);
            initHolder(convertView, holder);
        } else {
            holder = (CosmeticsAddHolder)convertView.getTag();
        }

        bindView(holder, position);

        return convertView;
    }

    /**
     * A null or empty set for the current type returns early, leaving the row's earlier text
     * untouched.
     */
    private void bindView(CosmeticsAddHolder holder, int position) {

        if (type == 1) {
            if (brands == null || brands.isEmpty())
                return;
            BrandInfo brand = brands.get(position);
            holder.title.setText(brand.getBrand_name());
            bindLetter(brand.getBrand_idx_letter(), holder);
        } else if (type == 2) {
            if (products == null || products.isEmpty())
                return;
            ProductInfo product = products.get(position);
            holder.title.setText(product.getProduct_name());
            bindLetter(product.getProduct_idx_letter(), holder);
        } else if (type == 3) {
            if (colors == null || colors.isEmpty())
                return;
            ColorInfo color = colors.get(position);
            holder.title.setText(color.getColor_name());
            bindLetter(null, holder);
        }
    }

    /**
     * A letter that UrlBuilder.isBlank accepts as non-blank is shown in the tag. Otherwise the tag
     * is set to GONE, so it takes up no space in the row.
     */
    private void bindLetter(String letter, CosmeticsAddHolder holder) {
        if (!UrlBuilder.isBlank(letter)) {
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setText(letter);
        } else {
            holder.tag.setVisibility(View.GONE);
        }
    }

    /**
     * Holds a row's title and tag views, stored as the row's tag so recycled rows skip the
     * lookups.
     */
    final static class CosmeticsAddHolder {
        TextView title;
        TextView tag;
    }
}
