/*
 * Contract for barcode scanning screens: subclasses receive the decoded result with its bitmap,
 * expose the viewfinder overlay and scan handler, and restart the preview.
 */
package com.jalsaria.cosmetics;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.jalsaria.cosmetics.scanbar.ViewfinderView;

public abstract class BaseScanActivity extends BaseFragmentActivity {

	public abstract void onScanResult(Result rawResult, Bitmap barcode);

	public abstract ViewfinderView getViewfinderView();

	public abstract void restartPreview();

	public abstract Handler getScanHandler();
}
