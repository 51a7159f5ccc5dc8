/*
 * Lists system notices with time, title and content, plus a clickable area that opens a screen
 * chosen by the notice's name. getView reuses rows through SystemHolder, and bindData fills the
 * text and hides the clickable area for a fixed set of names. openTarget maps other names to
 * activities, passing the notice's redirect value as a course or makeup id where one is used. A
 * background view shows only under the last row.
 */
package com.jalsaria.cosmetics.adapter;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.CosmeticCommentActivity;
import com.jalsaria.cosmetics.CosmeticPlayActivity;
import com.jalsaria.cosmetics.OrderManagerActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.ReceiveOpnionActivity;
import com.jalsaria.cosmetics.RedMoneyTakeActivity;
import com.jalsaria.cosmetics.entity.ReceiveSystem;
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.util.TypefaceUtil;

import java.util.List;

public class ReceiveSystemAdapter extends BaseAdapter {
	private Context context;
	private List<ReceiveSystem> systems;

	class SystemHolder {
		TextView timeText;
		TextView titleText;
		TextView contentText;
		LinearLayout layout;
		View bgView;
	}

	public ReceiveSystemAdapter(Context context, List<ReceiveSystem> systems) {
		this.context = context;
		this.systems = systems;
	}

	@Override
	public int getCount() {
		return systems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void bindViews(SystemHolder holder, View v) {
		holder.timeText = (TextView) v.findViewById(R.id.system_time);
		holder.titleText = (TextView) v.findViewById(R.id.system_title);
		holder.contentText = (TextView) v.findViewById(R.id.system_content);
		holder.layout = (LinearLayout) v.findViewById(R.id.system_layout_);
		holder.bgView = v.findViewById(R.id.bg_view);
		LinearLayout mainLayout = (LinearLayout) v
				.findViewById(R.id.system_main);
		// The cast requires an Activity context; the typeface is applied once per inflated row.
		TypefaceUtil.applyTypeface(mainLayout, (Activity) context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemHolder holder;
		if (convertView == null) {
			holder = new SystemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_receive_system, null);
			bindViews(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (SystemHolder) convertView.getTag();
		}
		ReceiveSystem system = systems.get(position);
		bindData(system, holder);
		// Only the final position shows bgView, e.g. with 4 notices only position 3; setting GONE
		// otherwise clears it from recycled rows.
		if (systems != null && !systems.isEmpty()
				&& position == (systems.size() - 1)) {
			holder.bgView.setVisibility(View.VISIBLE);
		} else {
			holder.bgView.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void bindData(ReceiveSystem system, SystemHolder holder) {
		holder.timeText.setText(TimeUtil.formatTimestamp("yyyy-MM-dd HH:mm",
				system.getAdd_time()));
		holder.titleText.setText(system.getTitle());
		holder.contentText.setText(system.getContent());
		// A fresh listener per bind captures this notice, so a recycled row opens the target for
		// what it now shows.
		holder.layout.setOnClickListener(clickListener(system));
		// For these five names the clickable area is hidden, so its listener can't be reached;
		// getName() must be non-null here and in openTarget.
		if (system.getName().equals("system_announcement")
				|| system.getName().equals("wmx_apply")
				|| system.getName().equals("wmx_approve")
				|| system.getName().equals("course_upload")
				|| system.getName().equals("grade_change")) {
			holder.layout.setVisibility(View.GONE);
		} else
			holder.layout.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener clickListener(final ReceiveSystem system) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openTarget(system);
			}
		};
	}

	private void openTarget(ReceiveSystem system) {
		// Names are compared exactly, and a name that matches no branch opens nothing.
		if (system.getName().equals("course_release")) {
			Intent intent = new Intent(context, CosmeticPlayActivity.class);
			// course_release and subscribe_course_notice both open the player with redirect as the
			// course id; grade_notice passes it as the makeup id instead.
			intent.putExtra("intent_course_id", system.getRedirect());
			context.startActivity(intent);
		} else if (system.getName().equals("wallet_receive")
				|| system.getName().equals("no_wallet_receive")) {
			Intent intent = new Intent(context, OrderManagerActivity.class);
			// Wallet notices pass position 1 under the "redirct_position" key, while
			// subscribe_notice opens the same screen without it.
			intent.putExtra("redirct_position", 1);
			context.startActivity(intent);
		} else if (system.getName().equals("subscribe_notice")) {
			Intent intent = new Intent(context, OrderManagerActivity.class);
			context.startActivity(intent);
		} else if (system.getName().equals("grade_notice")) {
			Intent intent = new Intent(context, CosmeticCommentActivity.class);
			intent.putExtra("intent_makeup_id", system.getRedirect());
			context.startActivity(intent);
		} else if (system.getName().equals("cash_apply")) {
			Intent intent = new Intent(context, RedMoneyTakeActivity.class);
			context.startActivity(intent);
		} else if (system.getName().equals("subscribe_course_notice")) {
			Intent intent = new Intent(context, CosmeticPlayActivity.class);
			intent.putExtra("intent_course_id", system.getRedirect());
			context.startActivity(intent);
		} else if (system.getName().equals("honor_fansmonth_award")) {
			Intent intent=new Intent(context,ReceiveOpnionActivity.class);
			// Opens the category screen with id "1", the same value ReceiveMainAdapter passes when
			// category 1 is clicked.
			intent.putExtra("intent_category_id", "1");
			context.startActivity(intent);
		}
	}
}
