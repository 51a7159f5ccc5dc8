/*
 * Scans a barcode from the camera preview. The camera opens only once the preview surface exists.
 * Each frame is requested one at a time with a one-shot preview callback and decoded on a separate
 * HandlerThread. The result is sent back to scanHandler on the main thread. A failed frame asks
 * for the next frame, and a success returns the text and finishes. The camera is released on every
 * pause and the decode thread is stopped on destroy.
 */
package com.jalsaria.cosmetics.scanbar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jalsaria.cosmetics.BaseScanActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.util.Toaster;

import java.io.IOException;

/**
 * 扫描条码：打开相机预览，一帧一帧交给解码线程用zxing解码，解出后把条码("barcode")和
 * 发起扫描的行位置("position")返回给添加化妆品页面。
 */
public class MipcaActivityCapture extends BaseScanActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Message codes sent from the decode thread to scanHandler.
	 */
	private static final int MSG_DECODE_SUCCEEDED = 1;
	private static final int MSG_DECODE_FAILED = 2;

	private ViewfinderView viewfinderView;
	private SurfaceView surfaceView;
	/**
	 * Records whether the surface currently exists. This lets onResume open the camera directly
	 * when the surface survived a pause, since surfaceCreated will not fire again.
	 */
	private boolean hasSurface = false;
	private Camera camera;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Used only on the decode thread, one frame at a time, and reset after every attempt.
	 */
	private MultiFormatReader reader = new MultiFormatReader();
	/** 主线程：接收解码结果 */
	private Handler scanHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_DECODE_SUCCEEDED) {
				// A success finishes the activity, which stops the loop.
				onScanResult((Result) msg.obj, null);
			} else if (msg.what == MSG_DECODE_FAILED) {
				// A failed frame asks for one more frame, so decoding repeats until a code is read
				// or the camera is closed.
				restartPreview();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A thread is created per activity instance and quit in onDestroy; decode work posted to
		// it never runs on the main thread.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = surfaceView.getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			// The camera is opened later from surfaceCreated, once the surface exists.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// Releases the camera before the activity pauses so it is free to reopen on the next
		// resume.
		closeCamera();
		if (!hasSurface) {
			// Drops the pending callback so a surface created while paused does not open the
			// camera.
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	private void openCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			// Turns the preview 90 degrees for portrait display, which is why decode rotates each
			// frame the same way.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Requests the first frame; without this no frame would ever reach onPreviewFrame.
			restartPreview();
		} catch (IOException | RuntimeException e) {
			// 没有相机或相机被占用
			closeCamera();
			Toaster.showToast("无法打开相机");
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// Reads the preview size on the calling thread, so the decode thread does not touch the
		// camera object.
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				decode(data, width, height);
			}
		});
	}

	/**
	 * 在解码线程中运行。相机帧是横向的，竖屏显示时先顺时针转90度，再取亮度(Y)平面解码。
	 */
	private void decode(byte[] data, int width, int height) {
		// Uses only the first width*height bytes, the luminance plane. Each pixel (x, y) goes to
		// row x, column height-1-y, a clockwise turn. Example: with a 640x480 frame, pixel (0,0)
		// lands at index 479, the right end of the first row of a 480-wide, 640-tall image.
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		// Width and height are swapped to match the rotated buffer; the crop covers the whole
		// image, and false means no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
		Message message;
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			message = scanHandler.obtainMessage(MSG_DECODE_SUCCEEDED, result);
		} catch (ReaderException e) {
			message = scanHandler.obtainMessage(MSG_DECODE_FAILED);
		} finally {
			// Runs on both success and failure, so no state from one frame affects the next.
			reader.reset();
		}
		message.sendToTarget();
	}

	@Override
	public void onScanResult(Result rawResult, Bitmap barcode) {
		Intent intent = new Intent();
		intent.putExtra("barcode", rawResult.getText());
		// Returns the caller's position unchanged, so the result can be matched to the row that
		// started the scan.
		intent.putExtra("position", getIntent().getStringExtra("position"));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * 再取一帧预览来解码
	 */
	@Override
	public void restartPreview() {
		// After a pause the camera is null, so a late failure message asks for nothing.
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public Handler getScanHandler() {
		return scanHandler;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice if the callback fires again while the surface is
		// still held.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Makes the next onResume wait for surfaceCreated instead of opening against a destroyed
		// surface.
		hasSurface = false;
	}
}
