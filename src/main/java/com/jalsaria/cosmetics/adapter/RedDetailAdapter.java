/*
 * Lists money detail records as rows of title, amount and formatted time, reusing row views
 * through a view holder.
 */
package com.jalsaria.cosmetics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.entity.RedDetailEntity;
import com.jalsaria.cosmetics.util.TimeUtil;

import java.util.List;

public class RedDetailAdapter extends BaseAdapter {
	private Context context;
	private List<RedDetailEntity> details;

	public RedDetailAdapter(Context context, List<RedDetailEntity> details) {
		this.context = context;
		this.details = details;
	}

	@Override
	public int getCount() {
		return details.size();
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
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_red_detail, null);
			holder.actionView = (TextView) convertView.findViewById(R.id.detail_action);
			holder.moneyView = (TextView) convertView.findViewById(R.id.detail_money);
			holder.timeView = (TextView) convertView.findViewById(R.id.detail_time);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses the holder stored in its tag at inflation.
			holder = (ViewHolder) convertView.getTag();
		}
		RedDetailEntity info = details.get(position);
		holder.actionView.setText(info.getTitle());
		// Every amount is shown as a deduction: a money value of 12.5 becomes "-12.5元".
		holder.moneyView.setText("-" + info.getMoney() + "元");
		// Formats add_time with a year-to-second pattern.
		holder.timeView.setText(TimeUtil.formatTimestamp("yyyy-MM-dd HH:mm:ss", info.getAdd_time()));
		return convertView;
	}

	class ViewHolder {
		TextView actionView;
		TextView moneyView;
		TextView timeView;
	}
}
