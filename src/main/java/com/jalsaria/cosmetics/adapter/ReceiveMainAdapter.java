/*
 * Lists message categories, each row showing a name, an icon and either an unread badge or an
 * arrow. getView reuses rows through MainHolder, and bindData picks badge or arrow from the unread
 * count string. A ripple-complete listener on each row posts the count on the EventBus, resets it
 * to "0" in the shared list and opens the screen for category id 1, 2 or 3. The list is the
 * caller's own and is written to on click.
 */
package com.jalsaria.cosmetics.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.ReceiveCommentActivity;
import com.jalsaria.cosmetics.ReceiveOpnionActivity;
import com.jalsaria.cosmetics.ReceiveSystemActivity;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.ReceiveMainEntity;
import com.jalsaria.cosmetics.entity.event.ActionEvent;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.ViewFinder;
import com.jalsaria.cosmetics.view.BadgeView;
import com.jalsaria.cosmetics.view.RippleView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ReceiveMainAdapter extends BaseAdapter {
	private Context context;
	private List<ReceiveMainEntity> entities;

	static class MainHolder {
		TextView nameText;
		ImageView icon,arrow;
		BadgeView tipBadge;
		View lineView;
		RippleView rippleView;
	}

	public ReceiveMainAdapter(Context context,
			List<ReceiveMainEntity> entities) {
		this.context = context;
		this.entities = entities;

	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as id; getItem returns null, so entries are read from the list by
		// position.
		return position;
	}

	private void bindViews(View v, MainHolder holder) {
		holder.nameText = (TextView) v.findViewById(R.id.receive_text);
		holder.icon = (ImageView) v.findViewById(R.id.receive_image);
		holder.tipBadge = (BadgeView) v.findViewById(R.id.tip_view);
		holder.arrow = (ImageView) v.findViewById(R.id.right_arrow);
		holder.lineView=v.findViewById(R.id.line_view);
		holder.rippleView = (RippleView) ViewFinder.findView(v, R.id.main);
		// The ripple view is the row's click target, and the cast here requires an Activity
		// context.
		TypefaceUtil.applyTypeface(holder.rippleView, (Activity) context);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		MainHolder holder = null;
		if (convertView == null) {
			holder = new MainHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_receive_main, null);
			bindViews(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (MainHolder) convertView.getTag();
		}
		ReceiveMainEntity entity = entities.get(position);
		bindData(holder, entity);
		// Set on every bind so the listener's position matches the row's current entry; it reads
		// entities when clicked, not when bound.
		holder.rippleView
				.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

					@Override
					public void onRippleComplete(RippleView rippleView) {
						// category_id must be a decimal integer string, or parseInt throws before
						// any event is posted.
						int category_id = Integer.parseInt(entities.get(position)
								.getCategory_id());
						// The event carries the count read before the reset that follows, e.g. "5"
						// is posted and then the entry becomes "0".
						ActionEvent event=new ActionEvent("action_change");
						event.setNum(entities.get(position)
								.getNo_read());
						EventBus.getDefault().post(event);
						// Only the model changes here; the badge goes away when this row is next
						// bound.
						entities.get(position).setNo_read("0");
						Intent intent = null;
						// Ids other than 1, 2 and 3 leave intent null, so the click only posts the
						// event and clears the count.
						switch (category_id) {
						case 1:
							intent = new Intent(context,
									ReceiveOpnionActivity.class);
							intent.putExtra("intent_category_id",
									String.valueOf(category_id));
							break;
						case 2:
							intent = new Intent(context,
									ReceiveCommentActivity.class);
							intent.putExtra("intent_category_id",
									String.valueOf(category_id));
							break;
						case 3:
							intent = new Intent(context,
									ReceiveSystemActivity.class);
							intent.putExtra("intent_category_id",
									String.valueOf(category_id));
							break;
						}
						if (intent != null)
							context.startActivity(intent);
					}
				});
		return convertView;
	}

	private void bindData(MainHolder holder, ReceiveMainEntity entity) {
		holder.nameText.setText(entity.getName());
		UIApplication.imageLoader.displayImage(entity.getIcon(), holder.icon,
				UIApplication.cornerOptions);
		// An empty or "0" count shows the arrow and hides the badge; any other value, e.g. "12",
		// hides the arrow and shows "12" in the badge. A non-empty non-numeric value makes
		// parseInt throw. Each branch sets both views so a recycled row drops its old state.
		if (TextUtils.isEmpty(entity.getNo_read())
				|| Integer.parseInt(entity.getNo_read()) == 0) {
			holder.tipBadge.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
		} else {
			holder.arrow.setVisibility(View.GONE);
			holder.tipBadge.setVisibility(View.VISIBLE);
			holder.tipBadge.setText(entity.getNo_read());
		}
	}
}
