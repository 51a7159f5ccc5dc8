/*
 * Drives a drill-down region picker inside a dialog: each row shows one region name, and a tap
 * records that region, changes the dialog title, and then either closes the dialog or refills the
 * shown list with the tapped region's children from the tb_region table. The tap counter, the
 * selected list and the shown list are shared by all rows, so state builds up across taps in
 * order, and setLevel must be called before the taps it should affect.
 */
package com.jalsaria.cosmetics.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetcs.db.PbaDatabase;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.entity.AddressEntity;
import com.jalsaria.cosmetics.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressAdapter extends BaseAdapter {
	/**
	 * Counts taps on any row for the adapter's whole life and is never reset here; the first and
	 * second taps are the ones treated specially.
	 */
	private short clickCount = 0;
	private Activity activity;
	/**
	 * The same list object the caller passed in; taps clear and refill it, so the caller sees each
	 * new level's regions.
	 */
	private List<AddressEntity> addresses;
	/**
	 * One entry per tap, in tap order, read back through getSelected.
	 */
	private ArrayList<AddressEntity> selected;
	private PbaDatabase regionQuery;
	private TextView titleView;
	private Dialog dialog;
	/**
	 * With level 1 or 3 the second tap closes the dialog without loading children; any other value
	 * keeps drilling down until a region has no children.
	 */
	private int level = 0;

	public AddressAdapter(Activity context, List<AddressEntity> region,
			Dialog dialog, TextView titleView) {
		this.activity = context;
		this.addresses = region;
		this.dialog = dialog;
		this.titleView = titleView;
		this.regionQuery = new PbaDatabase(context);
		this.selected = new ArrayList<AddressEntity>();
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public ArrayList<AddressEntity> getSelected() {
		return selected;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.adapter_account_address, null);
			ViewGroup vg = (ViewGroup) convertView
					.findViewById(R.id.accountAddressAdapter_ll_layout);

			TypefaceUtil.applyTypeface(vg, activity);

			holder.nameView = (TextView) convertView
					.findViewById(R.id.accountAddressAdapter_tv_name);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.accountAddressAdapter_img_ico);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.accountAddressAdapter_ll_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AddressEntity address = addresses.get(position);
		holder.nameView.setText(address.getName());
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCount++;
				if (clickCount == 1) {
					titleView.setText("选择城市");
				} else {
					titleView.setText("选择地区");
				}

				// Added before the branch so the region whose tap closes the dialog is kept too.
				// Example with level 1: tap a top region (count 1, its children loaded), tap a
				// child (count 2, dialog closes), leaving two entries in selected.
				selected.add(address);
				if (clickCount == 2 && level == 1) {
					// 只更新省份和城市 级别是1
					dialog.dismiss();
				} else if (clickCount == 2 && level == 3) {
					dialog.dismiss();
				} else {
					List<HashMap<String, String>> list = regionQuery
							.query("SELECT * FROM tb_region WHERE parent_id=?",
									address.getId());

					// A region with no children ends the picker: the dialog closes and a broadcast
					// announces the choice, and the loop below then leaves the shown list empty.
					if (list.size() == 0) {
						dialog.dismiss();
						Intent intent = new Intent("com.jalsaria.setaddress");
						activity.sendBroadcast(intent);
					}
					addresses.clear();
					for (HashMap<String, String> r : list) {
						AddressEntity address = new AddressEntity();
						address.setId(r.get("region_id").toString());
						address.setName(r.get("region_name").toString());

						addresses.add(address);
					}
					notifyDataSetChanged();
				}
			}
		});
		return convertView;

	}

	private static final class ViewHolder {
		public TextView nameView;
		public ImageView iconView;
		public LinearLayout layout;
	}

}
