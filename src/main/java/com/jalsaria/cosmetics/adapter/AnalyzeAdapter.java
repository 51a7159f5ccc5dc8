/*
 * Shows spending-analysis rows. Each row is a list of strings read by index: 0 is an integer type
 * code, 1 a name, 2 a fraction of the total, and 3 an amount. bindItem turns the fraction into a
 * one-decimal percentage and a 0–100 progress value, shows the amount after a yuan sign, and picks
 * the bar drawable from the type code.
 */
package com.jalsaria.cosmetics.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.util.StringUtils;
import com.jalsaria.cosmetics.util.TypefaceUtil;

import java.text.DecimalFormat;
import java.util.List;

public class AnalyzeAdapter extends BaseAdapter {

    /**
     * The context is cast to Activity in getView for the typeface, so it must be one.
     */
    private Context context;
    /**
     * Each inner list needs at least four entries: index 0 must parse as an int and index 2 as a
     * double, or binding throws.
     */
    private List<List<String>> data;

    public AnalyzeAdapter(Context context, List<List<String>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void initHolder(AnalyzeHolder holder, View convertView) {
        holder.name = (TextView)convertView.findViewById(R.id.type_name);
        holder.percent = (TextView)convertView.findViewById(R.id.type_percent);
        holder.money = (TextView)convertView.findViewById(R.id.type_money);
        holder.bar = (ProgressBar)convertView.findViewById(R.id.analyze_bar);
        // Progress is set on a 0–100 scale to match the percentage computed in bindItem.
        holder.bar.setMax(100);

        convertView.setTag(holder);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnalyzeHolder holder;
        if (convertView == null) {
            holder = new AnalyzeHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_analyze_item, null);
            TypefaceUtil.applyTypeface((ViewGroup) convertView.findViewById(R.id.main), (Activity)context);
            initHolder(holder, convertView);
        } else {
            holder = (AnalyzeHolder)convertView.getTag();
        }
        List<String> item = data.get(position);
        bindItem(item, holder);

        return convertView;
    }

    /**
     * For example, a fraction of "0.256" becomes 25.6, is formatted as "25.6" and passed through
     * StringUtils.formatDecimal before "%" is appended. The bar gets (int) 25.6, which is 25,
     * because the cast truncates.
     */
    private void bindItem(List<String> item, AnalyzeHolder holder) {
        holder.name.setText(item.get(1));
        DecimalFormat df = new DecimalFormat("0.0");
        holder.percent.setText(StringUtils.formatDecimal(String.valueOf(df.format(Double.parseDouble(item.get(2)) * 100))) + "%");
        holder.money.setText("￥" + item.get(3));
        holder.bar.setProgress((int)(Double.parseDouble(item.get(2)) * 100));

        // Codes 10, 20, 30, 40 and 50 each get their own bar drawable. Any other code leaves the
        // drawable unchanged, so a recycled row keeps whatever it showed before.
        switch (Integer.parseInt(item.get(0))) {
            case 10:
                holder.bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.analyze_bar_bg_caizhuang));
                break;
            case 20:
                holder.bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.analyze_bar_bg_hufu));
                break;
            case 30:
                holder.bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.analyze_bar_bg_xihu));
                break;
            case 40:
                holder.bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.analyze_bar_bg_shenti));
                break;
            case 50:
                holder.bar.setProgressDrawable(context.getResources().getDrawable(R.drawable.analyze_bar_bg_qita));
                break;
        }
    }

    static class AnalyzeHolder {
        TextView name;
        TextView percent;
        TextView money;
        ProgressBar bar;
    }
}
