/*
 * Supplies the pages of a banner carousel: each page is inflated on demand, shows its banner image
 * through the shared image loader, and on a finished ripple tap opens a screen chosen by the
 * banner's type code. One image-loading listener is shared by all pages and exposed through
 * getDisplayOptions.
 */
package com.jalsaria.cosmetics.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaria.cosmetics.CosmeticPlayActivity;
import com.jalsaria.cosmetics.CosmeticsLibraryActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.TutorialCategoryActivity;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.UserInfoActivityForPull;
import com.jalsaria.cosmetics.entity.MainBannerInfo;
import com.jalsaria.cosmetics.util.StringUtils;
import com.jalsaria.cosmetics.util.ViewFinder;
import com.jalsaria.cosmetics.view.ImageView;
import com.jalsaria.cosmetics.view.RippleView;
import com.jalsaria.image.cache.ImageLoadingListenerImpl;

import java.util.List;

public class BannerViewPage extends PagerAdapter {
	private Context context;
	private List<MainBannerInfo> banners;
	ImageLoadingListenerImpl displayOptions;

	public BannerViewPage(Context context, List<MainBannerInfo> banners) {
		this.context = context;
		this.banners = banners;
		this.displayOptions = new ImageLoadingListenerImpl(1, null);
	}
	
	public ImageLoadingListenerImpl getDisplayOptions(){
		return displayOptions;
	}

	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the page key, so an identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page view that instantiateItem added, so the container holds only the pages
		// the pager still keeps.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_viewpage_banner, null);
		ImageView imageView = (ImageView) ViewFinder.findView(view, R.id.pager_imgview);
		RippleView rippleView = (RippleView) ViewFinder.findView(view, R.id.banner_rippleview);
		imageView.setOptionType(1);
		container.addView(view, 0);
		final MainBannerInfo banner = banners.get(position);
		UIApplication.imageLoader.displayImage(banner.getImage_url().trim(), imageView, UIApplication.squareOptions,
				displayOptions);
		// Navigation runs from the ripple view's completion callback rather than from a plain
		// click listener.
		rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onRippleComplete(RippleView rippleView) {
				// Type 1001 opens course playback with the course id, 1002 a user profile with the
				// uid, 1003 the cosmetics library with no extras, and 1004 a tutorial category
				// with its id and name; any other code makes the tap do nothing.
				switch (StringUtils.toInteger(banner.getType())) {
				case 1001:
					Intent intent = new Intent(context, CosmeticPlayActivity.class);
					intent.putExtra("intent_course_id", banner.getCourse_id());
					context.startActivity(intent);
					break;
				case 1002:// 显示用户个人信息
					Intent intent2 = new Intent(context, UserInfoActivityForPull.class);
					intent2.putExtra("uid", banner.getUid());
					context.startActivity(intent2);
					break;
				case 1003:
					Intent intent3 = new Intent(context, CosmeticsLibraryActivity.class);
					context.startActivity(intent3);
					break;
				case 1004:
					Intent intent4 = new Intent(context, TutorialCategoryActivity.class);
					intent4.putExtra("category_id", banner.getCategory_id());
					intent4.putExtra("category_name", banner.getCategory_name());
					context.startActivity(intent4);
					break;
				default:
					break;
				}
			}
		});
		return view;
	}
}
