/*
 * Lists ManagerRedInfo records. Each row shows a user's avatar and nickname, a time-ago string
 * built from add_time, and the money value followed by a currency suffix. Rows are recycled
 * through a ViewHolder kept in the view tag. Tapping the avatar opens UserInfoActivityForPull with
 * the record's name and uid.
 */
package com.jalsaria.cosmetics.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.UserInfoActivityForPull;
import com.jalsaria.cosmetics.entity.ManagerRedInfo;
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.view.ImageView;
import com.jalsaria.image.cache.ImageLoadingListenerImpl;

import java.util.List;

public class SendRedRecordAdapter extends BaseAdapter {

    private Context context;
    private List<ManagerRedInfo> redRecords;
    private ImageLoadingListenerImpl imageOptions;

    public SendRedRecordAdapter(Context context, List<ManagerRedInfo> records) {
        this.context = context;
        // Kept by reference; the adapter reads the caller's list directly in each getCount and
        // getView.
        redRecords = records;
        imageOptions = new ImageLoadingListenerImpl(1, null);
    }

    @Override
    public int getCount() {
        return redRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return redRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_sendred_record, null);
            holder.userHead = (ImageView) convertView.findViewById(R.id.user_head);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.user_skin_age);
            holder.moneyText = (TextView) convertView.findViewById(R.id.user_addtime);
            // The typeface is set once per inflated row, so recycled rows keep it without
            // resetting.
            holder.userName.setTypeface(UIApplication.typeface);
            holder.timeText.setTypeface(UIApplication.typeface);
            holder.moneyText.setTypeface(UIApplication.typeface);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ManagerRedInfo record = redRecords.get(position);
        // A null record leaves the recycled row's old content in place, and its avatar click then
        // does nothing.
        if (record != null) {
            loadAvatar(holder.userHead, record.getAvatar());
            holder.userName.setText(record.getNickname());

            // The user_skin_age view shows this time-ago text, and the user_addtime view shows
            // the amount.
            holder.timeText.setText(TimeUtil.getTimeAgo(record.getAdd_time()));

            // The amount is shown as returned, with the suffix appended; no formatting or rounding
            // happens here.
            holder.moneyText.setText(record.getMoney() + "元");
        }
        // Reattached on each bind; the captured record is the one for this position, even on a
        // reused view.
        holder.userHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (record == null) {
                    return;
                }
                Intent intent = new Intent(context, UserInfoActivityForPull.class);
                intent.putExtra("name", record.getNickname());
                intent.putExtra("uid", record.getUid());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Skips null or empty URLs. URLs starting with the image-host prefix get a fixed suffix, then
     * load with the circular options and no listener.
     */
    private void loadAvatar(android.widget.ImageView view, String avatar) {

        if (avatar != null && !avatar.equals("")) {
            if (avatar.startsWith("http://img.example/")) {
                avatar += "!appsharesmall";
            }
            UIApplication.imageLoader.displayImage(avatar, view, UIApplication.circleOptions, null);
        }
    }

    /**
     * Caches the four view lookups so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView userHead;
        TextView userName;
        TextView timeText;
        TextView moneyText;
    }
}
