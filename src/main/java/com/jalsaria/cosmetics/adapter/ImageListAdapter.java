/*
 * Shows each entry of a list of string lists as a picture sized to the screen width, with a
 * caption, using rows from adapter_images. Each entry is read by index: 0 is the URL, 1 the
 * caption, and 2 and 3 the width and height as decimal text. One load listener is shared by all
 * rows and exposed through getLoadListener.
 */
package com.jalsaria.cosmetics.adapter;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.ImageView;
import com.jalsaria.image.cache.ImageLoadingListenerImpl;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {
	private Context context;
	private List<List<String>> images;
	private ImageLoadingListenerImpl loadListener;

	public ImageListAdapter(Context context, List<List<String>> images) {
		super();
		this.context = context;
		this.images = images;
		loadListener = new ImageLoadingListenerImpl();
	}

	public ImageLoadingListenerImpl getLoadListener() {
		return loadListener;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageListHolder holder;
		// Inflates, looks up views and applies the typeface only for a new row. A recycled row
		// reuses the holder stored in its tag.
		if (convertView == null) {
			holder = new ImageListHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_images, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.image_show_img);
			holder.text = (TextView) convertView
					.findViewById(R.id.image_show_text);
			TypefaceUtil.applyTypeface((LinearLayout) convertView.findViewById(R.id.images_id), (Activity) context);
			convertView.setTag(holder);
		} else {
			holder = (ImageListHolder) convertView.getTag();
		}

		List<String> image = images.get(position);
		// Both size entries must parse as integers, or parseInt throws.
		int imageWidth = Integer.parseInt(image.get(2));
		int imageHeight = Integer.parseInt(image.get(3));
		// The cast requires the picture's parent in adapter_images to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
		// The display width is the screen width minus 20dp, and the height scales by the entry's
		// ratio using integer math. With a 1000px display width, a 400x300 entry gets a height of
		// 1000*300/400 = 750.
		int bookWidth = UIApplication.screenWidth - DensityUtils.dipToPx(context, 20);
		int bookHeight = bookWidth * imageHeight / imageWidth;
		params.width = bookWidth;
		params.height = bookHeight;
		holder.image.setLayoutParams(params);
		
		UIApplication.imageLoader.displayImage(image.get(0), holder.image,
					UIApplication.cornerOptions, loadListener);
		holder.text.setText(image.get(1));

		return convertView;
	}

	class ImageListHolder {
		ImageView image;
		TextView text;
	}

}
