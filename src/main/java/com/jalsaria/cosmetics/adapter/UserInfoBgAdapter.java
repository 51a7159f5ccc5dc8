/*
 * Shows selectable background images. Each one is sized as a square a third of the screen width
 * minus 24dp and loaded from the entry's URL. Tapping an image returns its URL as the result of
 * the hosting SelectUserInfoBgActivity and finishes that activity.
 */
package com.jalsaria.cosmetics.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.SelectUserInfoBgActivity;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.UserInfoBgInfo;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.view.ImageView;

import java.util.List;

public class UserInfoBgAdapter extends BaseAdapter {
	private Context context=null;
	/**
	 * Held by reference; it is read in every getCount and getView call.
	 */
	private List<UserInfoBgInfo> backgrounds = null;
	
	public UserInfoBgAdapter(Context context, List<UserInfoBgInfo> backgrounds) {
		super();
		this.context = context;
		this.backgrounds = backgrounds;
	}

	@Override
	public int getCount() {
		return backgrounds.size();
	}

	@Override
	public Object getItem(int position) {
		return backgrounds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		final UserInfoBgInfo info;
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.adapter_select_userinfobg, null);
			holder.imageContext = (TextView)view.findViewById(R.id.image_context);
			holder.imageContext.setTypeface(UIApplication.typeface);
			holder.selectImage = (ImageView)view.findViewById(R.id.select_image);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// The size is reapplied on each bind, recycled views included, so every cell follows the
		// current screenWidth.
		adjustItemSize(holder.selectImage);
		info = backgrounds.get(position);
// Logs the URL, or null when the entry is null, for each bound row.
Logger.debug("jdoe", "url = " + (info != null ? info.getImage_url() : null));
       // With no entry or no URL, the recycled cell keeps its previous image.
       if (info != null && info.getImage_url() != null) {
			UIApplication.imageLoader.displayImage(info.getImage_url(), holder.selectImage, UIApplication.homepageOptions, null);
		}
		
		holder.selectImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks on a null entry are ignored, and the activity stays open.
				if (info == null) {
					return;
				}
				   // The result carries "pic_path" = the image URL and "is_local" = 0 (a server
				   // picture, not a local file). The context must be a SelectUserInfoBgActivity,
				   // or the cast below throws.
				   Intent intent = new Intent();
				   intent.putExtra("pic_path", info.getImage_url());
		           intent.putExtra("is_local", 0);
				   SelectUserInfoBgActivity activity = (SelectUserInfoBgActivity)context;
			       activity.setResult(Activity.RESULT_OK, intent);
			       activity.finish();
			}
		});
		
		return view;
	}
	
	/**
     * 根据屏幕的大小调整背景宽高
     *
     */
    private void adjustItemSize(ImageView imageView) {
    	// Width and height use the same expression, so cells are square. For example, screenWidth
    	// 1080 with 24dp = 72px gives (1080 - 72) / 3 = 336 px per side; integer division drops
    	// any remainder.
    	LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();

        linearParams.width = (UIApplication.screenWidth - DensityUtils.dipToPx(context, 24))/3;
        linearParams.height = (UIApplication.screenWidth - DensityUtils.dipToPx(context, 24))/3;
        imageView.setLayoutParams(linearParams);
    }

	/**
	 * Holds the label text view, whose typeface is set once, and the image view that takes the
	 * clicks.
	 */
	private class ViewHolder {
		TextView imageContext;
		ImageView selectImage;
	}
}
