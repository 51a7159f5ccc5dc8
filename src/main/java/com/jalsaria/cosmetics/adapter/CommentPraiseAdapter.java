/*
 * Shows one circular avatar per CommentPraise, in list order, using rows from
 * adapter_comment_praise. A recycled row's tag holds its CommentPraiseHolder, so a row is inflated
 * and searched only when no recycled view is passed in.
 */
package com.jalsaria.cosmetics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.CommentPraise;

import java.util.List;

public class CommentPraiseAdapter extends BaseAdapter {
	private Context context;
	private List<CommentPraise> praises;
	public CommentPraiseAdapter(Context context, List<CommentPraise> praises) {
		super();
		this.context = context;
		this.praises = praises;
	}

	@Override
	public int getCount() {
		return praises.size();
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
		CommentPraiseHolder holder;
		if (convertView == null) {
			holder = new CommentPraiseHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_comment_praise, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.user_image);
			convertView.setTag(holder);
		} else {
			holder = (CommentPraiseHolder) convertView.getTag();
		}

        // Avatars on the app's image host get a suffix appended before loading, and other URLs
        // load unchanged. getAvatar() must not return null here because startsWith is called on it
        // directly.
        UIApplication.imageLoader.displayImage(praises.get(position).getAvatar().startsWith("http://img.app.example/") ? praises.get(position).getAvatar() + "!appavatar" : praises.get(position).getAvatar(),
                holder.avatar, UIApplication.circleOptions);

		return convertView;
	}
	
	class CommentPraiseHolder{
		ImageView avatar;
	}

}
