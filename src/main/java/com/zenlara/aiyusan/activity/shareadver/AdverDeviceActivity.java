/*
 * Lists a merchant's advertising devices one page at a time. The merchant id arrives as the "sid"
 * intent extra. loaddata posts sid, page and rows, parses the "rows" JSON array into AdverDevice
 * items, and either replaces or extends alldevice, which the inner Adapter renders.
 * Pull-to-refresh resets page to 1 and load-more increments it. Every failure path steps page back
 * so the next load-more asks for the same page again. Load-more is enabled only when the last page
 * came back full.
 */
package com.zenlara.aiyusan.activity.shareadver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.AdverDevice;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.XListViewUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.zenlara.aiyusan.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家的广告设备
 */
public class AdverDeviceActivity extends BaseActivity {
	ImageView back;
	XListView xlistview;

	/** 商家id */
	int sid;
	/**
	 * This is the 1-based page for the next request; onLoadMore raises it before requesting, and
	 * failures roll it back.
	 */
	int page = 1;
	/**
	 * Page size sent to the server; it is also the threshold for deciding whether another page may
	 * exist.
	 */
	int rows = 10;
	List<AdverDevice> alldevice = new ArrayList<AdverDevice>();
	Adapter adapter = new Adapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_adverdevice);
		// Falls back to 0 when the extra is absent.
		sid = getIntent().getIntExtra("sid", 0);
		initview();
	}

	@Override
	public void findviewWithId() {
		back = (ImageView) findViewById(R.id.back);
		xlistview = (XListView) findViewById(R.id.xlistview);
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		xlistview.setPullRefreshEnable(true);
		// Stays off until a response shows that a full page exists.
		xlistview.setPullLoadEnable(false);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				loaddata();
			}

			@Override
			public void onLoadMore() {
				page++;
				loaddata();
			}
		});
		xlistview.setAdapter(adapter);
	}

	@Override
	public void initdata() {
		loaddata();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	void loaddata() {
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			XListViewUtil.endload(xlistview);
			// Undoes the increment from onLoadMore so a retry requests the same page; page never
			// drops below 1.
			if (page > 1) page--;
			return;
		}
		showLoading2("加载中");
		RequestParams params = new RequestParams();
		params.addBodyParameter("sid", "" + sid);
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("rows", "" + rows);
		Xutils.loadData(HttpRequest.HttpMethod.POST, Constant.getAdvertisementUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				XListViewUtil.endload(xlistview);
				try {
					// Only the "rows" array is read; a missing key or a malformed body throws
					// JSONException, which is handled below.
					String array = new JSONObject(responseInfo.result).getJSONArray("rows").toString();
					List<AdverDevice> list = new Gson().fromJson(array, new TypeToken<List<AdverDevice>>() {
					}.getType());
					if (page == 1) {
						// A first page replaces the list reference instead of clearing it, so a
						// refresh drops all earlier pages.
						alldevice = list;
					} else {
						alldevice.addAll(list);
					}
					// A short page means there is no more data: with rows at 10, a page of 7 items
					// turns load-more off, while a page of 10 keeps it on.
					xlistview.setPullLoadEnable(list.size() == rows);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// A parse failure rolls the page back the same way a network failure does.
					if (page > 1) page--;
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				dismissProgressDialog();
				showToast("加载失败");
				XListViewUtil.endload(xlistview);
				if (page > 1) page--;
			}
		});
	}

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return alldevice.size();
		}

		@Override
		public Object getItem(int position) {
			return alldevice.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses the recycled row when the list supplies one; child views are looked up on
			// every bind because no holder is kept.
			if (view == null) {
				view = LayoutInflater.from(AdverDeviceActivity.this).inflate(R.layout.item_adverdevice, null);
			}
			AdverDevice device = alldevice.get(position);
			ImageLoader.getInstance().displayImage(device.getImgurl(), (ImageView) view.findViewById(R.id.item_adverdevice_img));
			((TextView) view.findViewById(R.id.item_adverdevice_tv1)).setText("设备编号: " + device.getDeviceid());
			((TextView) view.findViewById(R.id.item_adverdevice_tv2)).setText(device.getAddr());
			return view;
		}
	}
}
