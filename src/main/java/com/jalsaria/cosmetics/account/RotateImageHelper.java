/*
 * Rotates an image view to 180 degrees over 400 ms and swaps in a new image resource when the
 * rotation ends.
 */
package com.jalsaria.cosmetics.account;

import android.widget.ImageView;

/**
 * 封装图片的旋转动画
 */
public class RotateImageHelper implements com.nineoldandroids.animation.Animator.AnimatorListener {

	/**
	 * Static, so it is shared by every helper. While any rotation runs, start() on any instance is
	 * ignored until onAnimationEnd() clears it.
	 */
	public static boolean isAnimating = false;
	
	private ImageView imageView;
	private int resId;
	
	public RotateImageHelper(ImageView imageView, int resId){
		this.imageView = imageView;
		this.resId = resId;
	}
	
	public void start(){
		
		if(!isAnimating){
			isAnimating = true;
			// The three calls configure the same animator of the view, so duration, target angle
			// and listener apply to one rotation; rotation sets an absolute angle rather than
			// adding to the current one.
			com.nineoldandroids.view.ViewPropertyAnimator.animate(imageView).setDuration(400L);
			com.nineoldandroids.view.ViewPropertyAnimator.animate(imageView).rotation(180.0F);
			com.nineoldandroids.view.ViewPropertyAnimator.animate(imageView).setListener(this);
		}
	}

	@Override
	public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
		
	}
	
	@Override
	public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
		
		//更换图片
		imageView.setImageResource(resId);
		// Clearing the shared flag here lets the next start() run.
		isAnimating = false;
	}

	@Override
	public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
		
	}

	@Override
	public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
		
	}
}
