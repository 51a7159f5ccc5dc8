/*
 * Adds cosmetics from the local product database. A brand must be chosen first, either by typing
 * (a filtered list under the field) or through a popup. Choosing a brand reloads the products for
 * that brand, and choosing a product fills its colours and open tips into every row. Each row
 * holds quantity, opened flag, dates, colour and barcode. A scan result (request code 1) fills the
 * barcode and may select brand, product and colour. Saving validates every row, then writes one
 * unsynced LocalCosmeticsInfo per row and closes the screen.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cosmetcs.db.CosmeticDatabase;
import com.jalsaria.cosmetics.account.DatabaseCacheDao;
import com.jalsaria.cosmetics.adapter.AddGoodsAdapter;
import com.jalsaria.cosmetics.adapter.SelectItemAdapter;
import com.jalsaria.cosmetics.entity.AddGoodsItem;
import com.jalsaria.cosmetics.entity.BrandInfo;
import com.jalsaria.cosmetics.entity.ColorInfo;
import com.jalsaria.cosmetics.entity.LocalCosmeticsInfo;
import com.jalsaria.cosmetics.entity.ProductInfo;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.AddPopupWindow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 添加化妆品：从本地产品库选品牌、产品(弹窗带字母索引，或输入文字筛选)，也可扫码；
 * 每行一件(数量、是否开封、购买日期、过期日期、颜色、条码)，保存为本地未同步的化妆品。
 */
public class AddCosmeticsActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** 正在选择的类型：0 无，1 品牌，2 产品 */
	private int selectType = 0;
	/** 代码填入文字时不筛选 */
	private boolean fillingText = false;
	private EditText brandEdit;
	private EditText productEdit;
	private ListView selectListView;
	private SelectItemAdapter<BrandInfo> brandSelectAdapter;
	private SelectItemAdapter<ProductInfo> productSelectAdapter;
	private AddPopupWindow brandPopup;
	private AddPopupWindow productPopup;
	private AddGoodsAdapter goodsAdapter;
	/**
	 * One AddGoodsItem per row; the same list is shared with goodsAdapter, which edits it in
	 * place.
	 */
	private List<AddGoodsItem> items = new ArrayList<AddGoodsItem>();
	/** 扫码填入条码的行 */
	private Set<Integer> scannedRows = new HashSet<Integer>();
	private CosmeticDatabase cosmeticDatabase;
	/**
	 * Brands are loaded once in onCreate; products are cleared and refilled for each selected
	 * brand.
	 */
	private List<BrandInfo> brands = new ArrayList<BrandInfo>();
	private List<ProductInfo> products = new ArrayList<ProductInfo>();
	/**
	 * Both selections must be set to save. Editing either text field clears the product, and
	 * editing the brand field also clears the brand.
	 */
	private BrandInfo selectedBrand;
	private ProductInfo selectedProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_cosmetics);
		TypefaceUtil.applyTypeface((ViewGroup) findViewById(R.id.main), this);
		cosmeticDatabase = new CosmeticDatabase(this);
		List<BrandInfo> brandList = cosmeticDatabase.getBrands();
		if (brandList != null) {
			brands.addAll(brandList);
		}
		initViews();
	}

	private void initViews() {
		setTitle("添加化妆品");
		TextView saveView = (TextView) findViewById(R.id.head_right);
		saveView.setText("保存");
		saveView.setOnClickListener(this);
		findViewById(R.id.head_back).setOnClickListener(this);
		findViewById(R.id.add_brand_arrow).setOnClickListener(this);
		findViewById(R.id.add_product_arrow).setOnClickListener(this);
		findViewById(R.id.add_more).setOnClickListener(this);

		selectListView = (ListView) findViewById(R.id.select_listview);
		selectListView.setOnItemClickListener(this);
		brandSelectAdapter = new SelectItemAdapter<BrandInfo>(this, new ArrayList<BrandInfo>(), brands);
		productSelectAdapter = new SelectItemAdapter<ProductInfo>(this, new ArrayList<ProductInfo>(), products);

		brandEdit = (EditText) findViewById(R.id.add_brand_name);
		brandEdit.addTextChangedListener(new FilterWatcher(1));
		productEdit = (EditText) findViewById(R.id.add_product_name);
		productEdit.addTextChangedListener(new FilterWatcher(2));

		// The screen always starts with one row; add_more appends more.
		items.add(createItem());
		goodsAdapter = new AddGoodsAdapter(this, items);
		((ListView) findViewById(R.id.add_goods_list)).setAdapter(goodsAdapter);
	}

	public boolean isSelectingBrand() {
		return selectType == 1;
	}

	public boolean isSelectingProduct() {
		return selectType == 2;
	}

	/**
	 * 输入品牌或产品名时筛选列表
	 */
	private class FilterWatcher implements TextWatcher {
		private int type;

		FilterWatcher(int type) {
			this.type = type;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text set by fillText must not reset the selection it is part of; without this,
			// selectBrand would clear its own brand.
			if (fillingText) {
				return;
			}
			// 改了文字就要重新选择
			if (type == 1) {
				selectedBrand = null;
			}
			// Any edit invalidates the product, because a product belongs to one brand. The brand
			// is kept when only the product field changes.
			selectedProduct = null;
			selectType = type;
			SelectItemAdapter<?> adapter = type == 1 ? brandSelectAdapter : productSelectAdapter;
			selectListView.setAdapter(adapter);
			// Clearing the field hides the list instead of showing an unfiltered one.
			selectListView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
			adapter.getFilter().filter(s);
		}
	}

	private void fillText(EditText editText, String text) {
		// EditText.setText calls the watchers synchronously, so the flag is already set while
		// afterTextChanged runs.
		fillingText = true;
		editText.setText(text);
		fillingText = false;
	}

	private AddGoodsItem createItem() {
		AddGoodsItem item = new AddGoodsItem();
		item.setProduct_num("1");
		item.setIs_open("0");
		// Open tips follow the product chosen so far; with no product, new rows get "0".
		item.setOpen_tips(selectedProduct != null && "1".equals(selectedProduct.getOpen_tips()) ? "1" : "0");
		// Defaults: bought today, formatted from the current Unix seconds; the expiry date comes
		// from TimeUtil.getNextYearDate.
		item.setBuy_time(TimeUtil.formatDate(String.valueOf(System.currentTimeMillis() / 1000)));
		item.setExpire_time(TimeUtil.getNextYearDate());
		item.setColor("");
		item.setBarcode("");
		return item;
	}

	private void selectBrand(BrandInfo brand) {
		selectedBrand = brand;
		selectedProduct = null;
		fillText(brandEdit, brand.getBrand_name());
		// A new brand empties the product field; fillingText keeps that from clearing the brand
		// just set.
		fillText(productEdit, "");
		products.clear();
		List<ProductInfo> productList = cosmeticDatabase.getProductsByBrandId(brand.getBrand_id());
		if (productList != null) {
			products.addAll(productList);
		}
		// The product popup is discarded so that its next opening builds a new popup listing this
		// brand's products.
		productPopup = null;
		selectType = 0;
		selectListView.setVisibility(View.GONE);
	}

	private void selectProduct(ProductInfo product) {
		selectedProduct = product;
		fillText(productEdit, product.getProduct_name());
		// Colours are looked up per product and are shared by all rows.
		goodsAdapter.setColors(cosmeticDatabase.getColorsByProductId(product.getProduct_id()));
		for (AddGoodsItem item : items) {
			// Existing rows get the new product's open tips too, not just rows added later.
			item.setOpen_tips("1".equals(product.getOpen_tips()) ? "1" : "0");
		}
		goodsAdapter.notifyDataSetChanged();
		selectType = 0;
		selectListView.setVisibility(View.GONE);
	}

	private void showBrandPopup() {
		hideKeyboard(brandEdit);
		// The brand popup is built once and reused, since the brand list never changes after
		// onCreate.
		if (brandPopup == null) {
			brandPopup = new AddPopupWindow(this, findViewById(R.id.head_layout), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			brandPopup.setShowScrollBar(true);
			brandPopup.setBrandListener(new AddPopupWindow.OnBrandSelectedListener() {

				@Override
				public void onBrandSelected(BrandInfo brandInfo) {
					selectBrand(brandInfo);
				}
			});
			brandPopup.showLoading();
			brandPopup.showBrands(brands);
		}
		brandPopup.show();
	}

	private void showProductPopup() {
		hideKeyboard(productEdit);
		// Products are only known after a brand is chosen, so the popup is refused until then.
		if (selectedBrand == null) {
			Toaster.showToast("请先选择品牌");
			return;
		}
		if (productPopup == null) {
			productPopup = new AddPopupWindow(this, findViewById(R.id.head_layout), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			productPopup.setShowScrollBar(true);
			productPopup.setProductListener(new AddPopupWindow.OnProductSelectedListener() {

				@Override
				public void onProductSelected(ProductInfo productInfo) {
					selectProduct(productInfo);
				}
			});
			productPopup.showLoading();
			productPopup.showProducts(products);
		}
		productPopup.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		hideKeyboard(view);
		Object item = parent.getAdapter().getItem(position);
		// The clicked item's type, not selectType, decides which selection runs, because the list
		// holds either adapter.
		if (item instanceof BrandInfo) {
			selectBrand((BrandInfo) item);
		} else if (item instanceof ProductInfo) {
			selectProduct((ProductInfo) item);
		}
	}

	/**
	 * 扫码结果：按条码找到产品(或颜色对应的产品)填入，条码和颜色填入扫码的那一行
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with an OK result and data is treated as a scan; anything else is
		// ignored.
		if (requestCode != 1 || resultCode != RESULT_OK || data == null) {
			return;
		}
		String barcode = data.getStringExtra("barcode");
		// The row index comes back as a string extra and must be a valid index into items.
		int position = Integer.parseInt(data.getStringExtra("position"));
		AddGoodsItem item = items.get(position);
		item.setBarcode(barcode);
		scannedRows.add(position);
		ColorInfo color = cosmeticDatabase.getColorByBarCode(barcode);
		ProductInfo product = cosmeticDatabase.getProductByBarCode(barcode);
		// 没有找到时返回的是空对象
		if (TextUtils.isEmpty(product.getProduct_id()) && !TextUtils.isEmpty(color.getProduct_id())) {
			product = cosmeticDatabase.getProductByProductId(color.getProduct_id());
		}
		if (TextUtils.isEmpty(product.getProduct_id())) {
			Toaster.showToast("产品库中没有找到该条码");
		} else {
			// If no brand matches the product's brandinfo_id, the earlier brand selection stays
			// while the product is still selected.
			for (BrandInfo brand : brands) {
				if (brand.getBrand_id().equals(product.getBrandinfo_id())) {
					selectBrand(brand);
					break;
				}
			}
			// This must follow selectBrand, because selectBrand clears selectedProduct.
			selectProduct(product);
			if (!TextUtils.isEmpty(color.getColor_name())) {
				// The scanned colour is written only to the scanned row, and only when the barcode
				// matched a colour.
				item.setColor(color.getColor_name());
			}
		}
		goodsAdapter.notifyDataSetChanged();
	}

	/**
	 * 保存：每行一条本地化妆品(未同步)
	 */
	private void saveCosmetics() {
		// 让正在输入的数量、颜色写回对应的行
		View focusView = getCurrentFocus();
		if (focusView != null) {
			focusView.clearFocus();
		}
		// The check comes after focus is cleared, so the rows' values are written back before any
		// validation.
		if (selectedBrand == null || selectedProduct == null) {
			Toaster.showToast("请选择品牌和产品");
			return;
		}
		for (AddGoodsItem item : items) {
			String num = item.getProduct_num();
			// Every row is checked before any is saved, so a bad row saves nothing. For example,
			// "", "0" and "2a" are rejected.
			if (TextUtils.isEmpty(num) || !TextUtils.isDigitsOnly(num) || Integer.parseInt(num) <= 0) {
				Toaster.showToast("当前产品数量为零，请重新输入");
				return;
			}
		}
		UserInfo userInfo = UIApplication.getInstance().getUserInfo();
		long now = System.currentTimeMillis();
		for (int i = 0; i < items.size(); i++) {
			AddGoodsItem item = items.get(i);
			LocalCosmeticsInfo info = new LocalCosmeticsInfo();
			// Each row gets default_cosmetic_id plus now+i, so rows saved together have distinct
			// ids even within one millisecond.
			info.setCosmetic_id("default_cosmetic_id" + (now + i));
			info.setUid(userInfo == null ? "default_user" : userInfo.getUid());
			info.setTop_cat_id(selectedProduct.getTop_cat_id());
			info.setTop_cat_name(selectedProduct.getTop_cat_name());
			info.setCat_id(selectedProduct.getCat_id());
			info.setCat_name(selectedProduct.getCat_name());
			info.setBrand_id(selectedBrand.getBrand_id());
			info.setBrand_name(selectedBrand.getBrand_name());
			info.setProduct_id(selectedProduct.getProduct_id());
			info.setProduct_name(selectedProduct.getProduct_name());
			info.setProduct_price(selectedProduct.getProduct_price());
			info.setProduct_num(Integer.parseInt(item.getProduct_num()));
			info.setIs_open(Integer.parseInt(item.getIs_open()));
			if (info.getIs_open() == 1) {
				// An open time is set only for rows marked opened, using the same save time in
				// seconds.
				info.setOpen_time(String.valueOf(now / 1000));
			}
			// The displayed dates are turned back into timestamps for storage.
			info.setBuy_time(TimeUtil.toTimestamp(item.getBuy_time()));
			info.setExpire_time(TimeUtil.toTimestamp(item.getExpire_time()));
			info.setColor(item.getColor());
			info.setBar_code(item.getBarcode());
			// Status 1 makes the cosmetic show in the in-use list; is_sync 0 marks it as not yet
			// uploaded.
			info.setProduct_status(1);
			info.setAdd_time(String.valueOf(now / 1000));
			info.setIs_sync(0);
			// Rows are matched to scans by index, as stored in onActivityResult.
			info.setIsFromScan(scannedRows.contains(i) ? 1 : 0);
			DatabaseCacheDao.getInstance().saveCosmetic(info);
		}
		Toaster.showToast("添加成功");
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.head_right:
			saveCosmetics();
			break;
		case R.id.add_brand_arrow:
			showBrandPopup();
			break;
		case R.id.add_product_arrow:
			showProductPopup();
			break;
		case R.id.add_more:
			// A row added later uses the open tips of whatever product is selected at that moment.
			items.add(createItem());
			goodsAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
