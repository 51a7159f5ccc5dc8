/*
 * Runs in the background: for each entry of the first map passed to execute, it makes an upright
 * copy if the photo has an EXIF rotation, then posts the file's bytes to the upload URL. Each
 * reply is parsed into one bean, and uploads run one after another in map iteration order. On the
 * main thread, the list or null is handed to the callback. Temporary upright files are recorded in
 * taskFiles for later deletion.
 */
package com.jalsaria.cosmetics.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.entity.Photo;
import com.jalsaria.cosmetics.entity.UpyunBean;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 把选中的本地图片（key 为文件路径）逐张上传到图片服务器 server_url/upload/，请求体就是图片的字节，
 * 服务器回 {"url","image_width","image_height"}。全部成功时回调每张图一个 UpyunBean，有一张失败就回调 null。
 */
public class ImageUploadTask extends AsyncTask<Map<String, Photo>, Void, List<UpyunBean>> {

	/**
	 * Must be set before execute; onPostExecute calls it without a null check.
	 */
	private UpyunEditResultListener callback;
	// 按 EXIF 方向转正后另存的图片，由 StorageUtil.deleteTaskFiles 删除
	List<String> taskFiles = new ArrayList<String>();

	public void setCallback(UpyunEditResultListener callback) {
		this.callback = callback;
	}

	@Override
	protected List<UpyunBean> doInBackground(Map<String, Photo>... photos) {
		String uploadUrl = UIApplication.getInstance().getString(R.string.server_url) + "/upload/";
		List<UpyunBean> beans = new ArrayList<UpyunBean>();
		try {
			// Only photos[0] is used; any further maps passed to execute are ignored.
			for (Map.Entry<String, Photo> entry : photos[0].entrySet()) {
				beans.add(upload(uploadUrl, uprightFile(entry.getKey(), entry.getValue())));
			}
		} catch (IOException e) {
			Logger.error("ImageUploadTask", "上传失败 " + e);
			return null;
		}
		return beans;
	}

	@Override
	protected void onPostExecute(List<UpyunBean> beans) {
		// Runs on the main thread with the list, or with null after any failure; the second
		// argument is always null.
		callback.onUpyunEditResult(beans, null);
	}

	/**
	 * 拍照的图片带 EXIF 方向时先转正另存，返回要上传的文件
	 */
	private String uprightFile(String path, Photo photo) throws IOException {
		// An empty orientation or "0" uploads the original file untouched.
		if (TextUtils.isEmpty(photo.getOrientation()) || photo.getOrientation().equals("0")) {
			return path;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		Matrix matrix = new Matrix();
		// Example: orientation "90" turns the bitmap 90 degrees clockwise, so a 4000x3000 photo
		// becomes 3000x4000.
		matrix.setRotate(Integer.parseInt(photo.getOrientation()));
		Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// Names the copy by the current milliseconds inside the temp directory, which ends with a
		// slash.
		String uprightPath = StorageUtil.getTempDir() + System.currentTimeMillis() + ".jpg";
		// Creates the directory before opening the stream; otherwise the stream would fail with
		// FileNotFoundException.
		StorageUtil.createDirs();
		OutputStream out = new FileOutputStream(uprightPath);
		// Re-encodes as JPEG at quality 90, so the upright copy is not byte-identical to the
		// original.
		upright.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		taskFiles.add(uprightPath);
		return uprightPath;
	}

	private UpyunBean upload(String uploadUrl, String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		OutputStream out = connection.getOutputStream();
		InputStream in = new FileInputStream(path);
		byte[] buffer = new byte[8192];
		// Streams the file in 8 KB chunks, so large photos are never held whole in memory.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
		// Integer division keeps any 2xx reply; example: 201/100 is 2 and passes, while 404/100 is
		// 4 and throws, failing the whole task.
		if (connection.getResponseCode() / 100 != 2) {
			throw new IOException("HTTP " + connection.getResponseCode());
		}
		Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
		// Maps the JSON reply onto UpyunBean; reply keys with no matching field are ignored.
		UpyunBean bean = new Gson().fromJson(reader, UpyunBean.class);
		reader.close();
		connection.disconnect();
		return bean;
	}
}
