/*
 * Feeds a list or grid with one square image per Photo, loaded from the local file path that Photo
 * holds. Each row is inflated once, and its ImageView is kept in a PhotoViewHolder stored as the
 * view's tag. Recycled rows reuse that holder, so each bind only runs the image load.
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
import com.jalsaria.cosmetics.entity.Photo;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the caller's own list, not a copy, so changes to it show after notifyDataSetChanged.
     */
    List<Photo> photos;

    public PhotoAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_single_image, null);
            viewHolder = new PhotoViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.imageView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhotoViewHolder) convertView.getTag();
        }

        String path = photos.get(position).get_data();
        UIApplication.imageLoader.displayImage("file://" + path, viewHolder.image, UIApplication.squareOptions, null);
        return convertView;
    }

    class PhotoViewHolder {
        private ImageView image;

    }

}
