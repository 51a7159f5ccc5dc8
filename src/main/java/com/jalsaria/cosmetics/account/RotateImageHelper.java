package com.jalsaria.cosmetics.account;

import android.widget.ImageView;

/**
 * 封装图片的旋转动画
 */
public class RotateImageHelper implements com.a.a.a_2.a_3 {

	/**
	 * Static, so it is shared by every helper. While any rotation runs, start() on any instance is
	 * ignored until b() clears it.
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
			com.a.c.a_2.a(imageView).a(400L);
			com.a.c.a_2.a(imageView).a(180.0F);
			com.a.c.a_2.a(imageView).a(this);
		}
	}

	@Override
	public void c(com.a.a.a_2 animation) {
		
	}
	
	@Override
	public void b(com.a.a.a_2 animation) {
		
		//更换图片
		imageView.setImageResource(resId);
		isAnimating = false;
	}

	@Override
	public void d(com.a.a.a_2 animation) {
		
	}

	@Override
	public void a(com.a.a.a_2 animation) {
		
	}
}
