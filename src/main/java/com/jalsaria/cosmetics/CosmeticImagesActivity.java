/*
 * Shows a course's pictures in a ListView. The whole CosmeticInfoData comes from the intent extra
 * intent_cosmetic_images, and its title is used for the header. In onDestroy, the adapter's load
 * listener is handed to ImageCacheCleaner, so the cache for these images is cleared once the
 * screen goes away.
 */
package com.jalsaria.cosmetics;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalsaria.cosmetics.adapter.ImageListAdapter;
import com.jalsaria.cosmetics.entity.CosmeticInfoData;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.image.cache.ImageCacheCleaner;

/**
 * 教程图集：课程的图片（course_pics）按屏宽逐张显示
 */
public class CosmeticImagesActivity extends BaseFragmentActivity {

	private ImageListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cosmetic_images);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		// The extra must be present, because the title and the picture list are both read from it
		// without a null check.
		CosmeticInfoData courseInfo = (CosmeticInfoData) getIntent().getSerializableExtra("intent_cosmetic_images");
		setTitle(courseInfo.getCourse_title());
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ImageListAdapter(this, courseInfo.getCourse_pics());
		((ListView) findViewById(R.id.images_listview)).setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped if onDestroy runs before onCreate got as far as creating the adapter.
		if (adapter != null) {
			new ImageCacheCleaner(adapter.getLoadListener()).clearCache();
		}
	}
}
