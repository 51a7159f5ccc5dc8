/*
 * Shows icon-and-label cells from two parallel arrays, one cell per entry of imageIds with the
 * label from names at the same index, reusing cells through a PlatHolder tag.
 */
package com.jalsaria.cosmetics.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.util.TypefaceUtil;

public class PlatAdapter extends BaseAdapter {
	private Context context;
	private int[] imageIds;
	private String[] names;
	class PlatHolder{
		ImageView icon;
		TextView label;
	}
	public PlatAdapter(Context context, int[] imageIds,String[] names) {
		this.context = context;
		this.imageIds = imageIds;
		this.names=names;
	}
	
	@Override
	public int getCount() {
		// The count comes from imageIds only, so names must be at least as long or the label
		// lookup in getView throws ArrayIndexOutOfBoundsException.
		return imageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlatHolder holder=null;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.adapter_plat, null);
			holder=new PlatHolder();
			holder.icon=(ImageView) convertView.findViewById(R.id.plat_image);
			holder.label=(TextView) convertView.findViewById(R.id.plat_name);
			LinearLayout mainLayout=(LinearLayout) convertView.findViewById(R.id.main);
			// The cast needs an Activity context; the typeface is applied only when a cell is
			// first inflated, and the tag lets recycled cells skip the lookups.
			TypefaceUtil.applyTypeface(mainLayout,(Activity)context);
			convertView.setTag(holder);
		}else{
			holder=(PlatHolder) convertView.getTag();
		}
		holder.icon.setImageResource(imageIds[position]);
		holder.label.setText(names[position]);
		return convertView;
	}
}
