package com.jalsaria.cosmetcs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.account.DatabaseCacheDao;
import com.jalsaria.cosmetics.entity.CosmeticsManagerList;
import com.jalsaria.cosmetics.entity.LocalCosmeticsInfo;
import com.jalsaria.cosmetics.entity.UserInfo;
import com.jalsaria.cosmetics.entity.event.BaseEvent;
import com.jalsaria.cosmetics.entity.event.CosmeticsManageEvent;
import com.jalsaria.cosmetics.entity.event.MainAsyncEvent;
import com.jalsaria.cosmetics.entity.event.MainCosmeticsEvent;
import com.jalsaria.cosmetics.util.TimeUtil;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.jalsaria.cosmetics.view.ManagePopupWindow;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 我的化妆品：本地在用(product_status 1)的化妆品列表，点击一项弹出管理窗口(开封、用完一件、编辑、删除)，
 * 管理、同步之后收到事件重新读取。
 */
public class CosmeticsManagerFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private TextView blankText;
	private CosmeticsAdapter adapter;
	private List<LocalCosmeticsInfo> cosmetics = new ArrayList<LocalCosmeticsInfo>();
	private ManagePopupWindow managePopupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_cosmetics_manager, container, false);
		TypefaceUtil.applyTypeface((ViewGroup) rootView.findViewById(R.id.main), getActivity());
		blankText = (TextView) rootView.findViewById(R.id.blank_text);
		ListView listView = (ListView) rootView.findViewById(R.id.cosmetics_list);
		adapter = new CosmeticsAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		managePopupWindow = new ManagePopupWindow(getActivity());
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadCosmetics();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 开封、用完、编辑、删除和同步之后刷新列表
	 */
	public void onEventMainThread(BaseEvent event) {
		if ((event instanceof CosmeticsManageEvent || event instanceof MainAsyncEvent || event instanceof MainCosmeticsEvent)
				&& adapter != null) {
			loadCosmetics();
		}
	}

	private void loadCosmetics() {
		UserInfo userInfo = UIApplication.getInstance().getUserInfo();
		List<LocalCosmeticsInfo> list = DatabaseCacheDao.getInstance().queryOnSaleByUid(userInfo == null ? "default_user" : userInfo.getUid());
		cosmetics.clear();
		if (list != null) {
			cosmetics.addAll(list);
		}
		adapter.notifyDataSetChanged();
		blankText.setVisibility(cosmetics.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LocalCosmeticsInfo info = cosmetics.get(position);
		CosmeticsManagerList item = new CosmeticsManagerList();
		item.setCosmetic_id(info.getCosmetic_id());
		item.setProduct_id(info.getProduct_id());
		item.setProduct_num(String.valueOf(info.getProduct_num()));
		item.setColor(info.getColor());
		item.setExpire_time(info.getExpire_time());
		item.setIs_open(String.valueOf(info.getIs_open()));
		managePopupWindow.show2(view, item);
	}

	private class CosmeticsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cosmetics.size();
		}

		@Override
		public Object getItem(int position) {
			return cosmetics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_cosmetics_manager_item, parent, false);
				TypefaceUtil.applyTypeface((ViewGroup) convertView.findViewById(R.id.main), getActivity());
			}
			LocalCosmeticsInfo info = cosmetics.get(position);
			((TextView) convertView.findViewById(R.id.product_name)).setText(info.getProduct_name());
			((TextView) convertView.findViewById(R.id.brand_name)).setText(info.getBrand_name());
			((TextView) convertView.findViewById(R.id.product_num)).setText("x" + info.getProduct_num());
			((TextView) convertView.findViewById(R.id.expire_time)).setText("过期时间: " + TimeUtil.formatDate(info.getExpire_time()));
			((TextView) convertView.findViewById(R.id.is_open)).setText(info.getIs_open() == 1 ? "已开封" : "未开封");
			return convertView;
		}
	}
}
