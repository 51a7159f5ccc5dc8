/*
 * Feedback form: the user types text, picks up to four gallery images, and submits.
 * onActivityResult turns each picked image into a file path and adds it to photos, which the grid
 * adapter shows. Text-only feedback is posted at once. With photos, an upload task runs first and
 * calls back onUpyunEditResult; buildPicsJson serializes its bean list, and postFeedback sends
 * that with the text. The loading dialog opens before uploading and is dismissed by whichever
 * callback ends the flow.
 */
package com.jalsaria.cosmetics;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsaria.cosmetics.adapter.PhotoAdapter;
import com.jalsaria.cosmetics.dialog.LoadingDialog;
import com.jalsaria.cosmetics.entity.Photo;
import com.jalsaria.cosmetics.entity.UpyunBean;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.util.ImageUploadTask;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.StorageUtil;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.UpyunEditResultListener;
import com.jalsaria.cosmetics.util.ViewFinder;
import com.jalsaria.cosmetics.view.RippleView;
import com.jalsaria.cosmetics.view.UnScrollGridView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpFeekbackActivity extends BaseFragmentActivity implements View.OnClickListener,
		UpyunEditResultListener {

	/**
	 * Holds the last gallery query so onDestroy can close it.
	 */
	private Cursor photoCursor;
	private EditText contentInput;
	private LoadingDialog loadingDialog;
	protected List<Photo> photos = new ArrayList<Photo>();
	private PhotoAdapter adapter;
	private UnScrollGridView photoGrid;
	private ImageUploadTask uploader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upfeekback);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		initViews();
		onViewsInitialized();
	}

	/**
	 * Every submit with photos gets a new task, with this activity as its callback.
	 */
	private void initUploader() {
		uploader = new ImageUploadTask();
		uploader.setCallback(this);
	}

	private void initViews() {
		((TextView) findViewById(R.id.head_title)).setText("意见反馈");
		loadingDialog = new LoadingDialog(this);
		contentInput = (EditText) findViewById(R.id.up_input);
		findViewById(R.id.up_pic).setOnClickListener(this);
		photoGrid = (UnScrollGridView) findViewById(R.id.gridView_icon);
		adapter = new PhotoAdapter(this, photos);
		photoGrid.setAdapter(adapter);
		RippleView updateRipple=(RippleView)ViewFinder.findView(this, R.id.update_ripple);
		updateRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			
			@Override
			public void onRippleComplete(RippleView rippleView) {
				hideKeyboard(contentInput);
				submitFeedback();
			}
		});
		
	}
	private void openGallery() {
		// Request code 2 is the value onActivityResult checks for.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideKeyboard(contentInput);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_pic:
			// With four photos already picked, size is 4 and the picker is refused. At three or
			// fewer it opens, so at most four are collected.
			if(photos.size()>3){
				Toaster.showToast("最多4张图片");
			}else{
				openGallery();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(photoCursor!=null){
			photoCursor.close(); 
		}
	}
	@SuppressLint("NewApi")
	private void submitFeedback() {
		String content = contentInput.getText().toString();
		// Empty text stops submission before any upload starts.
		if (content == null || content.isEmpty()) {
			Toaster.showToast("请输入内容");
		} else {
			if (photos.size() > 0) {
				if (uploader != null) {
					uploader = null;
				}
				loadingDialog.show();
				initUploader();
				// Keyed by file path, so an image picked twice is uploaded once.
				Map<String, Photo> uploadPhotos = new HashMap<String, Photo>();
				for(int i=0;i<photos.size();i++){
					Log.i("test", "url = "+photos.get(i).get_data());
					uploadPhotos.put(photos.get(i).get_data(), photos.get(i));
				}
				uploader.execute(uploadPhotos);
			} else {
				postFeedback(null);
			}

		}
	}

	private void postFeedback(final String pics) {
		final String content = contentInput.getText().toString();
		// Form fields come from getParams: type is always "1", and content is read from the input
		// at call time. pics is included only when images were uploaded. On success the activity
		// closes.
		StringRequest request = new StringRequest(Request.Method.POST, "https://app.cosmetics.example/api/feedback/add/bucket/ms/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						Toaster.showToast("提交成功");
							finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						Log.i("test", "error = "+error.getMessage());
						Toaster.showToast(!TextUtils.isEmpty(error.getMessage()) ? error.getMessage()
								: "网络不给力,提交失败");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				if (pics != null) {
					map.put("pics", pics);
				}
				map.put("type", "1");
				map.put("content", content);
				Logger.debug("BaseFragmentActivity", "content  === " + content);
				return map;
			}
		};
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the gallery request is handled, and the picked image becomes a file path by one of
		// two routes.
		if (requestCode == 2) {
			if (data != null) {
				Uri uri = data.getData();
				// When the provider answers the query, the DATA column of the first row gives the
				// file path directly.
				photoCursor = managedQuery(uri, new String[] {
						MediaStore.Images.Media.DATA
				}, null, null, null);
				if (photoCursor != null) {
					int columnIndex = photoCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					photoCursor.moveToFirst();
					String picturePath = photoCursor.getString(columnIndex);
					Photo photo = new Photo();
					photo.set_data(picturePath);
					photos.add(photo);
					adapter.notifyDataSetChanged();
				} else {
					// Otherwise the image is decoded from the content stream and rewritten as a
					// JPEG at quality 80 in the temp directory. The file is named by the current
					// millisecond time, so each copy gets a new file. An IOException is logged and
					// the image is skipped.
					ContentResolver resolver = getContentResolver();
					try {
						InputStream input = resolver.openInputStream(uri);
						Bitmap bitmap = BitmapFactory.decodeStream(input);
						input.close();
						String picturePath = StorageUtil.getTempDir() + System.currentTimeMillis()
								+ ".jpg";
						FileOutputStream output = new FileOutputStream(picturePath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
						output.close();
						Photo photo = new Photo();
						photo.set_data(picturePath);
						photos.add(photo);
						adapter.notifyDataSetChanged();
					} catch (IOException e) {
						Log.e("Exception", e.getMessage(), e);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onUpyunEditResult(List<UpyunBean> list, EditText content) {
		// A null or empty result, or one that serializes to nothing, is reported as a failure and
		// closes the dialog. Otherwise the JSON is sent with the text.
		if (list != null && !list.isEmpty()) {
			try {
				String pics = buildPicsJson(list, 4);
				if (TextUtils.isEmpty(pics)) {
					Toaster.showToast("提交失败");
					loadingDialog.dismiss();
				} else {
					postFeedback(pics);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			Toaster.showToast("提交失败");
			loadingDialog.dismiss();
		}

	}

	/**
	 * Serializes at most max beans as a JSON array of four-element arrays: url, an empty string,
	 * width and height. For two beans with urls a and b and sizes 100x200 and 300x400, the result
	 * is [["a","",100,200],["b","",300,400]]. Width and height must be integer strings, since
	 * parseInt is applied. An empty list returns null.
	 */
	private String buildPicsJson(List<UpyunBean> beans, int max) throws UnsupportedEncodingException {
		if (beans.size() < max) {
			max = beans.size();
		}
		if (max == 0) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		for (int i = 0; i < max; i++) {
			UpyunBean bean = beans.get(i);
			builder.append("[");
			builder.append("\"" + bean.getUrl() + "\",");
			builder.append("\"" + "" + "\",");
			builder.append(Integer.parseInt(bean.getImage_width()) + ",");
			builder.append(Integer.parseInt(bean.getImage_height()));
			builder.append("]");
			// Commas go only between entries, never after the last one.
			if (max > 1 && i != max-1) {
				builder.append(",");
			}
		}
		builder.append("]");
		return builder.toString();
	}
}
