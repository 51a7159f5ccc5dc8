/*
 * Lets the user pick a profile cover, either from a grid of backgrounds read from a remote config
 * or from a local image taken with the camera or picked from the gallery. The camera button makes
 * a temp file path in cameraPath and launches capture with request code 1000; the gallery button
 * uses code 2. Both results hand the image to ExifUtils.startCropImage at screen width by one
 * third of screen height. On the crop result (code 3), imagePath is returned to the caller with an
 * is_local flag. imagePath and cameraPath carry state across these separate activity results.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.image.cache.ExifUtils;
import com.jalsaria.cosmetics.adapter.UserInfoBgAdapter;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.util.JsonParser;
import com.jalsaria.cosmetics.util.StorageUtil;
import com.jalsaria.cosmetics.entity.UserInfoBgInfo;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择背景
 */
public class SelectUserInfoBgActivity extends BaseFragmentActivity implements View.OnClickListener
{

	/**
	 * Set on every camera click; later compared with imagePath to tell a captured photo from a
	 * gallery pick.
	 */
	private String cameraPath;

	private List<UserInfoBgInfo> bgList;

	private UserInfoBgAdapter adapter;

	private GridView gridView;

	/**
	 * Filled by the camera or gallery branch and read by the crop branch of a later
	 * onActivityResult call.
	 */
	private String imagePath;

	/**
	 * Kept as a field only so onDestroy can close the gallery query cursor.
	 */
	private Cursor cursor;
	
	private LinearLayout loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_userinfo_bg);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		bgList = new ArrayList<UserInfoBgInfo>();
		initViews();
		loadBackgrounds();
		onViewsInitialized();
	}

	private void initViews()
	{
		((TextView)findViewById(R.id.head_title)).setText("更换封面");
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		gridView = (GridView) findViewById(R.id.select_gridview);
		adapter = new UserInfoBgAdapter(this, bgList);
		gridView.setAdapter(adapter);
		findViewById(R.id.select_camera).setOnClickListener(this);
		findViewById(R.id.select_pic).setOnClickListener(this);
	}

	/**
	 * GETs a fixed config entry; its "config_content" string is parsed into background entries
	 * that replace bgList in place for the grid adapter.
	 */
	private void loadBackgrounds()
	{
		UrlBuilder urlBuilder = UrlBuilder.getInstance();
		urlBuilder.setBaseUrl("https://app.example/api/config/read/config_id/20006/");
		StringRequest stringRequest = new StringRequest(Request.Method.GET, urlBuilder.build(), new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				// Hidden before parsing, so the spinner disappears even when the JSON is malformed
				// and the catch only logs.
				loadingLayout.setVisibility(View.GONE);
				try
				{
					JSONObject jsonObject = new JSONObject(response);
					bgList.clear();
					bgList.addAll(JsonParser.parseUserInfoBgs(jsonObject.optString("config_content")));
					adapter.notifyDataSetChanged();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				loadingLayout.setVisibility(View.GONE);
			}
		});
		RequestManager.addRequest(stringRequest);
		RequestManager.getRequestQueue().add(stringRequest);
	}

	@Override
	protected void onDestroy()
	{
		// Closes the cursor left by a gallery pick, and nulls it so a second close cannot happen.
		if (cursor != null)
		{
			cursor.close();
			cursor = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving imagePath and the screen as they were.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				// camera
				case 1000:
					// Copies the same string reference, so the equality check in the crop branch
					// marks this image as a camera temp file (is_local 2).
					imagePath = cameraPath;
					if (!TextUtils.isEmpty(cameraPath))
					{
						// Crop target is screenWidth by screenHeight / 3; on a 1080x1920 screen
						// that is 1080x640.
						ExifUtils.startCropImage(this, Uri.fromFile(new File(cameraPath)), 0, 0, UIApplication.screenWidth,
								UIApplication.screenHeight / 3);
					}
					break;
				// gallery
				case 2:
					if (data != null)
					{
						String[] projection =
						{
							MediaStore.Images.Media.DATA
						};
						// Resolves the picked content URI to a file path through the DATA column,
						// reading only the first row.
						cursor = managedQuery(data.getData(), projection, null, null, null);
						if (cursor != null)
						{
							int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							imagePath = cursor.getString(columnIndex);
						}
						Logger.error("BaseFragmentActivity", "image URL == " + imagePath);
						// The crop gets the original content URI, not the resolved path; imagePath
						// serves only as the returned result.
						ExifUtils.startCropImage(this, data.getData(), 0, 0, UIApplication.screenWidth,
								UIApplication.screenHeight / 3);
					}
					break;
				// crop
				case 3:
					Logger.debug("BaseFragmentActivity", "mResultPath == " + imagePath);
					// With no path known, the activity stays open and returns nothing.
					if (!(TextUtils.isEmpty(imagePath)))
					{
						Intent intent = new Intent();
						intent.putExtra("pic_path", imagePath);
						// 1: 相册里的图片 (用户自己的文件), 2: 拍的照片 (临时文件)
						intent.putExtra("is_local", imagePath.equals(cameraPath) ? 2 : 1);
						setResult(RESULT_OK, intent);
						finish();
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.select_camera:
			{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The millisecond timestamp gives each capture its own file name inside the temp
				// directory.
				cameraPath = StorageUtil.getTempDir() + System.currentTimeMillis() + ".jpg";
				if (!TextUtils.isEmpty(cameraPath))
				{
					Log.w("BaseFragmentActivity", "----filePath 不为空----" + cameraPath);
					File file = new File(cameraPath);
					if (!file.exists())
					{
						try
						{
							// The empty file is created before it is passed as EXTRA_OUTPUT; an
							// IOException is only logged and the camera is still launched.
							file.createNewFile();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, 1000);
				}
				break;
			}
			case R.id.select_pic:
				// Picks from the external images provider; the result arrives with request code 2.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 2);
				break;
			default:
				break;
		}
	}
}
