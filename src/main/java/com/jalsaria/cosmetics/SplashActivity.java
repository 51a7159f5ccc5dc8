/*
 * Full-screen splash that animates five images for four seconds, then opens either the main screen
 * or the guide. initViews starts every image's animation and posts this Runnable with the same
 * 4000 ms delay. run calls jumpToNext, which picks MainActivity when the "isfrist" preference is
 * true and GuideActivity otherwise, sets the flag, and finishes. Back presses are swallowed, so
 * the splash can only end through the timer. onDestroy removes the pending callback, then clears
 * and releases every image.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.jalsaria.image.cache.ExifUtils;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.ViewFinder;

public class SplashActivity extends BaseFragmentActivity implements Runnable
{
	Handler handler = new Handler();

	ImageView logoImage;

	ImageView splashImage1;

	ImageView splashImage2;

	ImageView splashImage3;

	ImageView splashImage4;

	ImageView splashImage5;

	private boolean jumped = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTranslucentWindow();
		setContentView(R.layout.activity_splash);
		initViews();
	}

	private void initViews()
	{
		logoImage = (ImageView) ViewFinder.findView(this, R.id.splsh);
		logoImage.setImageResource(R.drawable.splash_mei);

		splashImage1 = (ImageView) ViewFinder.findView(this, R.id.splash_image_1);
		splashImage2 = (ImageView) ViewFinder.findView(this, R.id.splash_image_2);
		splashImage3 = (ImageView) ViewFinder.findView(this, R.id.splash_image_3);
		splashImage4 = (ImageView) ViewFinder.findView(this, R.id.splash_image_4);
		splashImage5 = (ImageView) ViewFinder.findView(this, R.id.splash_image_5);

		// Translations are offsets from each view's laid-out position; with screenWidth 1080, toX
		// is 1130, which carries the image just past the right edge.
		animateView(splashImage1, 0, UIApplication.screenWidth + 50, 0,
				UIApplication.screenHeight / 2 - DensityUtils.dipToPx(this, 100));

		animateView(splashImage2, 0, -UIApplication.screenWidth
				+ DensityUtils.dipToPx(this, 40), 0, DensityUtils.dipToPx(this, 100));

		animateView(splashImage3, 0, UIApplication.screenWidth, 0,
				UIApplication.screenHeight / 2 - DensityUtils.dipToPx(this, 200));

		animateView(splashImage4, 0, -UIApplication.screenWidth, 0,
				UIApplication.screenHeight / 2);

		animateView(splashImage5, 0, -UIApplication.screenWidth
				+ DensityUtils.dipToPx(this, 100), 0, -100);

		// The delay equals the animation duration, so the next screen opens as the animations end.
		handler.postDelayed(this, 4000);
	}

	/**
	 * 动画
	 * 
	 * @param imageView
	 *            动画View
	 * @param fromX
	 *            X轴起始位置
	 * @param toX
	 *            X轴终点位置
	 * @param fromY
	 *            Y轴起始位置
	 * @param toY
	 *            Y轴终点位置
	 */
	private void animateView(ImageView imageView, float fromX, float toX,
			float fromY, float toY)
	{
		// Alpha dips to half and returns, giving one fade pulse across the four seconds.
		ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha",
				new float[]
				{
					1.0f, 0.5f, 1.0f
				});
		ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", new float[]
		{
			fromX, toX
		});
		ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", new float[]
		{
			fromY, toY
		});
		AnimatorSet animatorSet = new AnimatorSet();
		// All three animators run together for the same 4000 ms.
		animatorSet.play(alpha).with(translationX).with(translationY);
		animatorSet.setDuration(4000);
		animatorSet.start();
	}

	private void jumpToNext()
	{
		if (!jumped)
		{
			Intent intent = new Intent();
			// The flag is written true on every jump, so the guide appears only while it still
			// reads false.
			if (UIApplication.helper.getBoolean("isfrist"))
			{
				intent.setClass(this, MainActivity.class);
			}
			else
			{
				intent.setClass(this, GuideActivity.class);
			}
			UIApplication.helper.putBoolean("isfrist", true);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void run()
	{
		jumpToNext();
	}

	/**
	 * Left empty so back cannot dismiss the splash before the timer fires.
	 */
	@Override
	public void onBackPressed()
	{
	}

	@Override
	protected void onDestroy()
	{
		Logger.debug("BaseFragmentActivity", "--- onDestroy ---");
		jumped = false;
		// Removing the posted Runnable stops a destroyed splash from launching the next screen;
		// the handler is then dropped.
		handler.removeCallbacks(this);
		handler = null;
		logoImage.clearAnimation();
		splashImage1.clearAnimation();
		splashImage2.clearAnimation();
		splashImage3.clearAnimation();
		splashImage4.clearAnimation();
		splashImage5.clearAnimation();
		ExifUtils.releaseImage(logoImage);
		ExifUtils.releaseImage(splashImage1);
		ExifUtils.releaseImage(splashImage2);
		ExifUtils.releaseImage(splashImage3);
		ExifUtils.releaseImage(splashImage4);
		ExifUtils.releaseImage(splashImage5);
		// Requests finalization and collection after the image releases, once the views no longer
		// hold the drawables.
		System.runFinalization();
		System.gc();
		super.onDestroy();
	}
}
