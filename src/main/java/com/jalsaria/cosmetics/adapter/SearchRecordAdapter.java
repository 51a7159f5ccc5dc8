/*
 * Adapts a list of search-history strings to list rows, one text view per row in the app-wide
 * typeface. Rows are recycled through a ViewHolder kept in the view tag, so inflation and the
 * typeface setup happen once per row view, and later calls only rebind the text.
 */
package com.jalsaria.cosmetics.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;

import java.util.List;

public class SearchRecordAdapter extends BaseAdapter {
	private Context context=null;
	/**
	 * Held by reference, not copied, so changes to the caller's list appear after
	 * notifyDataSetChanged.
	 */
	private List<String> records = null;
	
	public SearchRecordAdapter(Context context, List<String> records) {
		super();
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			// Inflating without a parent means the layout root's own layout params are ignored;
			// the lint annotation above silences that warning.
			view = LayoutInflater.from(context).inflate(R.layout.adapter_search_record, null);
			holder.recordName = (TextView)view.findViewById(R.id.record_name);
			holder.recordName.setTypeface(UIApplication.typeface);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Runs for both fresh and recycled views, so a reused row never keeps the previous
		// record's text.
		holder.recordName.setText(records.get(position));

		return view;
	}
	private class ViewHolder {
		TextView recordName;
	}
}
