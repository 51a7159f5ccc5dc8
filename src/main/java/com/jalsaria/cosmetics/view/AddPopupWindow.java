/*
 * Popup list for picking a brand or a product, grouped under index letters, with a side letter bar
 * for jumping between groups. Callers register listeners, call show() and showLoading(), then hand
 * a list to showBrands or showProducts. That method sorts and groups the list on a background
 * thread and puts a fresh adapter on the list on the UI thread. The showingProducts flag, set by
 * whichever load finished last, decides which list scrollToLetter searches when the side bar is
 * touched. Tapping a row other than the header forwards it to the listeners that are set and
 * dismisses the popup, and every dismissal reaches the optional dismiss callback.
 */
package com.jalsaria.cosmetics.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.adapter.CosmeticsAddAdapter;
import com.jalsaria.cosmetics.adapter.StringAdapter;
import com.jalsaria.cosmetics.entity.BrandInfo;
import com.jalsaria.cosmetics.entity.ProductInfo;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择品牌或产品的弹窗
 *
 */
public class AddPopupWindow implements AdapterView.OnItemClickListener, IndexScrollBar.OnTouchBarListener {

	/**
	 * Receives the tapped row's adapter item cast to BrandInfo.
	 */
	public interface OnBrandSelectedListener {
		public void onBrandSelected(BrandInfo brandInfo);
	}

	public interface OnProductSelectedListener {
		void onProductSelected(ProductInfo productInfo);
	}

	public interface OnLetterSelectedListener {
		public void onLetterSelected(String letter);
	}

	/**
	 * 关闭回调
	 */
	public interface OnDismissCallback {
		void onDismissed();
	}

	/** 用于同步的锁对象 */
	private static final Object lock = new Object();
	/** 上下文 */
	private Context context;
	/** 弹窗依附的锚点视图 */
	private View anchorView;
	/** 弹窗 */
	private PopupWindow popupWindow;
	/** 列表 */
	private ListView listView;
	/** 侧边栏 */
	private IndexScrollBar indexScrollBar;
	/** 侧边栏高亮字母项的文本 */
	private TextView tipView;
	/** 等待进度条 */
	private ProgressBar loadingBar;
	/** 品牌字母导航回调 */
	private OnLetterSelectedListener letterListener;
	/** 品牌字母适配器 */
	private StringAdapter letterAdapter;
	/** 列表适配器 */
	private CosmeticsAddAdapter listAdapter;
	/** 品牌字母集合 */
	private List<String> letters = new ArrayList<String>();
	/** 品牌集合 */
	private List<BrandInfo> brands = new ArrayList<BrandInfo>();
	/** 产品集合 */
	private List<ProductInfo> products = new ArrayList<ProductInfo>();
	/** 外部的品牌监听器 */
	private OnBrandSelectedListener brandListener;
	/**
	 * Receives the tapped row's adapter item cast to ProductInfo. It is independent of
	 * brandListener, so if both are set, both fire for the same tap.
	 */
	private OnProductSelectedListener productListener;
	/** 是否显示侧边栏 */
	private boolean showScrollBar;
	/** 列表当前展示的是产品 */
	private boolean showingProducts;
	/** 品牌比较器 */
	private Comparator<BrandInfo> brandComparator = new Comparator<BrandInfo>() {
		@Override
		public int compare(BrandInfo lhs, BrandInfo rhs) {
			// Orders by index letter, ignoring case. A null or empty letter sorts before every
			// letter; if either item is null, the pair compares as equal.
			int result = 0;
			if (lhs != null && rhs != null) {
				String lhsLetter = TextUtils.isEmpty(lhs.getBrand_idx_letter()) ? "" : lhs.getBrand_idx_letter();
				String rhsLetter = TextUtils.isEmpty(rhs.getBrand_idx_letter()) ? "" : rhs.getBrand_idx_letter();
				result = lhsLetter.toUpperCase().compareTo(rhsLetter.toUpperCase());
			}
			return result;
		}
	};
	/** 产品比较器 */
	private Comparator<ProductInfo> productComparator = new Comparator<ProductInfo>() {
		@Override
		public int compare(ProductInfo lhs, ProductInfo rhs) {
			// Same ordering as brandComparator but on the product index letter; for example
			// letters "b", null, "A" sort as null, "A", "b", because the upper-cased strings are
			// compared and the empty string sorts first.
			int result = 0;
			if (lhs != null && rhs != null) {
				String lhsLetter = TextUtils.isEmpty(lhs.getProduct_idx_letter()) ? "" : lhs.getProduct_idx_letter();
				String rhsLetter = TextUtils.isEmpty(rhs.getProduct_idx_letter()) ? "" : rhs.getProduct_idx_letter();
				result = lhsLetter.toUpperCase().compareTo(rhsLetter.toUpperCase());
			}
			return result;
		}
	};
	/** 关闭回调 */
	private OnDismissCallback dismissCallback;
	/** 关闭监听器 */
	private PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			// Every dismissal path ends here: the blank view, a key press, an outside touch, an
			// item click or dismiss().
			if (dismissCallback != null) {
				dismissCallback.onDismissed();
			}
		}
	};

	/**
	 * 构造函数
	 *
	 * @param context
	 *            上下文
	 * @param anchor
	 *            弹窗依附的锚点视图
	 * @param width
	 *            弹窗的宽度
	 * @param height
	 *            弹窗的高度
	 */
	public AddPopupWindow(Context context, View anchor, int width, int height) {
		this.context = context;
		this.anchorView = anchor;
		// The header is added before any adapter is set, which older Android versions require. It
		// takes list position 0, so item clicks ignore position 0 and scrollToLetter adds 1 to the
		// data index.
		View alphabetHeaderView = LayoutInflater.from(context).inflate(R.layout.header_add_list, null);
		View rootView = LayoutInflater.from(this.context).inflate(R.layout.popupwindow_add, null);
		listView = (ListView) rootView.findViewById(R.id.add_listview);
		listView.addHeaderView(alphabetHeaderView);
		indexScrollBar = (IndexScrollBar) rootView.findViewById(R.id.add_scrollbar);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
		tipView = (TextView) rootView.findViewById(R.id.center_tip_tv);
		indexScrollBar.setTextView(tipView);
		popupWindow = new PopupWindow(rootView, width, height);
		// A non-null background lets outside touches and Back dismiss the popup on older Android
		// versions; without it setOutsideTouchable has no effect there.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Focus lets the popup receive key events, which the key listener below depends on.
		popupWindow.setFocusable(true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.setOnDismissListener(this.popupDismissListener);
		listView.setOnItemClickListener(this);
		indexScrollBar.setOnTouchBarListener(this);
		/** 点击空白部份消失 */
		rootView.findViewById(R.id.left_blank_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		/** 按键按下时消失 */
		rootView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN dismisses, so one press with its matching up event closes the
				// popup once. Returning false leaves the event unconsumed for other handlers.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					popupWindow.dismiss();
				}

				return false;
			}
		});
	}

	/**
	 * 设置关闭的回调
	 * 
	 * @param callback
	 *            回调
	 */
	public void setDismissCallback(OnDismissCallback callback) {
		this.dismissCallback = callback;
	}

	/**
	 * 设置品牌监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setBrandListener(OnBrandSelectedListener listener) {
		this.brandListener = listener;
	}

	/**
	 * 设置产品监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setProductListener(OnProductSelectedListener listener) {
		this.productListener = listener;
	}

	/**
	 * 展示品牌
	 * 
	 * @param brandList
	 *            品牌数据
	 */
	public void showBrands(final List<BrandInfo> brandList) {
		// The caller's list is sorted in place and its items' letters are rewritten, so the caller
		// sees the same BrandInfo objects, changed, that end up in brands.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... args) {
				List<BrandInfo> result = null;
				if (brandList != null && !brandList.isEmpty()) {
					// Sets a process-wide system property that java.util.Arrays reads to choose
					// its legacy merge sort. It stays set after this method returns.
					System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
					// Collections.sort is stable, so brands that share a letter keep the order
					// they had in brandList.
					Collections.sort(brandList, brandComparator);
					int end = brandList.size();
					result = new ArrayList<BrandInfo>();
					String previousLetter = null;
					for (int i = 0; i < end; i++) {
						BrandInfo brandInfo = brandList.get(i);
						if (brandInfo != null) {
							String brandLetter = brandInfo.getBrand_idx_letter();
							// Only the first item of each letter group keeps a letter,
							// upper-cased; the rest are cleared. Trace with sorted letters null,
							// "a", "A", "b": null stays null because previousLetter is null; "a"
							// becomes "A" because previousLetter is still null; "A" is cleared
							// because it equals "a"; "b" becomes "B".
							if (previousLetter == null || (!TextUtils.isEmpty(brandLetter) && !brandLetter.equalsIgnoreCase(previousLetter))) {
								brandInfo.setBrand_idx_letter(TextUtils.isEmpty(brandLetter) ? null : brandLetter.toUpperCase());
							} else {
								if (!TextUtils.isEmpty(brandLetter) && brandLetter.equalsIgnoreCase(previousLetter)) {
									brandInfo.setBrand_idx_letter(null);
								}
							}
							// previousLetter holds the letter as read before the rewrite, so each item
							// is compared with the previous item's original letter.
							previousLetter = brandLetter;
							result.add(brandInfo);
						}
					}
				}
				// Null when brandList is null or empty. onPostExecute then keeps the old list and
				// adapter but still reveals the list and hides the loading bar.
				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result != null) {
					brands.clear();
					brands.addAll((List<BrandInfo>) result);
					// A new adapter is built on each load and receives both lists, so products
					// from an earlier load stay in it. The type passed is 1 for brands and 2 for
					// products.
					listAdapter = new CosmeticsAddAdapter(context, brands, products, null);
					listAdapter.setType(1);
					// Makes scrollToLetter search brands from now on.
					showingProducts = false;
					listView.setAdapter(listAdapter);
				}
				listView.setVisibility(View.VISIBLE);
				// showScrollBar is read only when loading finishes, so setShowScrollBar must be
				// called before then to take effect.
				indexScrollBar.setVisibility(showScrollBar ? View.VISIBLE : View.GONE);
				loadingBar.setVisibility(View.GONE);
			}
		}.execute();
	}

	/**
	 * 展示产品
	 * 
	 * @param productList
	 *            产品数据
	 */
	public void showProducts(final List<ProductInfo> productList) {
		// Mirrors showBrands step by step for products: in-place stable sort, letter grouping with
		// only group heads keeping an upper-cased letter, then an adapter swap on the UI thread.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... args) {
				List<ProductInfo> result = null;
				if (productList != null && !productList.isEmpty()) {
					System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
					Collections.sort(productList, productComparator);
					int end = productList.size();
					result = new ArrayList<ProductInfo>();
					String previousLetter = null;
					for (int i = 0; i < end; i++) {
						ProductInfo productInfo = productList.get(i);
						if (productInfo != null) {
							String productLetter = productInfo.getProduct_idx_letter();
							if (previousLetter == null
									|| (!TextUtils.isEmpty(productLetter) && !productLetter.equalsIgnoreCase(previousLetter))) {
								productInfo.setProduct_idx_letter(TextUtils.isEmpty(productLetter) ? null
										: productLetter.toUpperCase());
							} else {
								if (!TextUtils.isEmpty(productLetter) && productLetter.equalsIgnoreCase(previousLetter)) {
									productInfo.setProduct_idx_letter(null);
								}
							}
							previousLetter = productLetter;
							result.add(productInfo);
						}
					}
				}
				// Null for a null or empty productList, leaving the previous adapter and
				// showingProducts unchanged.
				return result;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result != null) {
					products.clear();
					products.addAll((List<ProductInfo>) result);
					listAdapter = new CosmeticsAddAdapter(context, brands, products, null);
					listAdapter.setType(2);
					// Makes scrollToLetter search products from now on.
					showingProducts = true;
					listView.setAdapter(listAdapter);
				}
				listView.setVisibility(View.VISIBLE);
				indexScrollBar.setVisibility(showScrollBar ? View.VISIBLE : View.GONE);
				loadingBar.setVisibility(View.GONE);
			}
		}.execute();
	}

	/**
	 * 设置是否显示侧边栏
	 * 
	 * @param show
	 *            布尔值
	 */
	public void setShowScrollBar(boolean show) {
		this.showScrollBar = show;
	}

	/** 展示等待进度条 */
	public void showLoading() {
		// Hides the list and side bar until the next showBrands or showProducts completes and
		// reveals them again.
		listView.setVisibility(View.GONE);
		indexScrollBar.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
	}

	/** 显示弹窗 */
	public void show() {
		// Places the popup below the anchor view given to the constructor.
		popupWindow.showAsDropDown(anchorView);
	}

	/** 弹窗消失 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	@Override
	public void onLetterTouched(String letter) {
		scrollToLetter(letter);
	}

	/**
	 * 滑动到指定字母
	 * 
	 * @param letter
	 *            字母
	 */
	public void scrollToLetter(String letter) {
		// The lock is static, so calls on every instance of this popup are serialised against each
		// other.
		synchronized (lock) {
			if (!TextUtils.isEmpty(letter)) {
				Logger.debug("AddPopupWindow", "---点中的字母 = " + letter);
				int position = -1;
				// The list shown (brands or products) is searched. The first matching item is
				// returned; after grouping, that is the first item of its letter group.
				if (!showingProducts) {
					int end = brands.size();
					for (int i = 0; i < end; i++) {
						String brandIdxLetter = brands.get(i).getBrand_idx_letter();
						// Items whose letter was cleared during grouping are skipped, so only
						// group heads can match.
						if (!UrlBuilder.isBlank(brandIdxLetter) && brandIdxLetter.equalsIgnoreCase(letter)) {
							position = i;
							break;
						}
					}
				} else {
					if (products != null && !products.isEmpty()) {
						int end = products.size();
						for (int i = 0; i < end; i++) {
							String productIdxLetter = products.get(i).getProduct_idx_letter();
							if (!UrlBuilder.isBlank(productIdxLetter) && productIdxLetter.equalsIgnoreCase(letter)) {
								position = i;
								Logger.debug("AddPopupWindow", "产品position = " + position);
								break;
							}
						}
					}
				}
				// 滚动到指定位置（+1 跳过列表头部）
				if (position != -1) {
					// For example, a brand group starting at data index 3 is selected at list
					// position 4, because the header occupies position 0.
					listView.setSelection(position + 1);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("dev_log", "onItemClick == " + position);
		// Position 0 is the letter header row, which has no data item, so taps on it do nothing.
		if (position != 0) {
			if (letterListener != null) {
				letterListener.onLetterSelected((String) letterAdapter.getItem(position));
			}
			if (brandListener != null) {
				Log.i("dev_log", "mBrandBack = " + brandListener);
				brandListener.onBrandSelected((BrandInfo) listAdapter.getItem(position));
			}
			if(productListener!=null){
				productListener.onProductSelected((ProductInfo) listAdapter.getItem(position));
			}
			// Dismissing here also runs the dismiss callback through popupDismissListener.
			popupWindow.dismiss();
		}
	}
}
