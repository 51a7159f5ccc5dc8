package com.jalsaria.cosmetics.account;

import android.text.TextUtils;

import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.Logger;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * One shared instance holds the callbacks and index for every caller, so the most recent setter
 * call wins. The callbacks answer the next praise only (called if it succeeds), then are dropped,
 * so a later praise (e.g. of the course) does not call them.
 */
public class PraiseActionDao {
	
	private static PraiseActionDao instance = new PraiseActionDao();
	private PraiseSuccessCallback successCallback;//点赞成功的回调
	private PraiseIndexCallback indexCallback;//返回点赞的index
	/**
	 * Stays -1 until setIndex is called. It is read when the response arrives, not when the
	 * request is sent.
	 */
	private int index = -1;
	private boolean isPraising = false;
	
	public static PraiseActionDao getInstance(){
		if(instance == null){
			synchronized (PraiseActionDao.class) {
				if(instance == null){
					instance = new PraiseActionDao();
				}
			}
		}
		return instance;
	}
	
	public interface PraiseSuccessCallback{
		public void onSuccess();
	}
	
	public interface PraiseIndexCallback{
		public void onPraised(int index);
	}
	
	public void setIndexCallback(PraiseIndexCallback callback){
		indexCallback = callback;
	}
	
	public void setSuccessCallback(PraiseSuccessCallback callback){
		successCallback = callback;
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	
	/**
	 * synchronized covers only building and queueing the request. The response arrives later,
	 * outside the lock.
	 */
	public synchronized void sendPraise(String type, String sourceId){
		
		UrlBuilder builder = UrlBuilder.getInstance();
		builder.setBaseUrl("https://app.example/api/praise/add/");
		builder.addParam("type", type);
		builder.addParam("source_id", sourceId);
		StringRequest request = new StringRequest(builder.build(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Logger.error("PraiseActionDao", "---点赞成功---");
				if(successCallback != null){
					successCallback.onSuccess();
				}
				if(indexCallback != null){
					indexCallback.onPraised(index);
				}
				successCallback = null;
				indexCallback = null;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures are only logged; neither callback is called, both are dropped.
				Logger.error("PraiseActionDao", error != null && !TextUtils.isEmpty(error.getMessage()) ? 
									 "点赞错误 == " + error.getMessage() : "网络不给力");
				successCallback = null;
				indexCallback = null;
			}
		});
		RequestManager.getRequestQueue().add(request);
	}
}
