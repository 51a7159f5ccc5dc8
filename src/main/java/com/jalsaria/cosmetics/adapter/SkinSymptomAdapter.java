/*
 * Shows each skin symptom as a toggle button. Tapping one flips its isSelect flag between "1" and
 * "0" on the entity itself and redraws the list, so the selection lives in the shared list rather
 * than in the views. Callers read the choices back through getJifuList.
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
import com.jalsaria.cosmetics.entity.UserInfoJifu;

import java.util.List;

public class SkinSymptomAdapter extends BaseAdapter {

	private Context context;
	private List<UserInfoJifu> jifuList;

	public SkinSymptomAdapter(Context context, List<UserInfoJifu> jifuList) {
		this.context = context;
		this.jifuList = jifuList;
	}

	@Override
	public int getCount() {
		return jifuList.size();
	}

	@Override
	public Object getItem(int position) {
		return jifuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SkinSymptomViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new SkinSymptomViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_userinfo_jifu, null);
			viewHolder.item = (Button) convertView.findViewById(R.id.jifu_item);
			viewHolder.item.setTypeface(UIApplication.typeface);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SkinSymptomViewHolder) convertView.getTag();
		}
		final UserInfoJifu jifu = jifuList.get(position);
		// Only "1" counts as selected; any other value draws the unselected color, and the next
		// tap sets it to "1".
		if (jifu.getIsSelect().equals("1")) {
			viewHolder.item.setBackgroundColor(0xfff16781);
		} else {
			viewHolder.item.setBackgroundColor(0xffdfdfdf);
		}
		viewHolder.item.setText(jifuList.get(position).getSkin_symptom());
		// The listener is rebound on every bind so that a recycled button toggles the item now at
		// this position, not the one it showed before.
		viewHolder.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (jifu.getIsSelect().equals("1")) {
					jifu.setIsSelect("0");
				} else {
					jifu.setIsSelect("1");
				}
				// Redraws the list so every row's background matches the flags after the change.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class SkinSymptomViewHolder {
		Button item;
	}

	/**
	 * Returns the same list the adapter edits, with the toggled flags in place.
	 */
	public List<UserInfoJifu> getJifuList() {
		return jifuList;
	}

}
