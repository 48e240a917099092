/*
 * Lists merchants of one category and area page by page, and opens a merchant's device list on
 * tap. type and area come from intent extras and are posted together with page and rows. The body
 * is mapped onto ShareAdver, and its rows replace or extend allrows, which the inner Adapter
 * renders. Refresh resets page to 1, load-more increments it, and failures roll the increment
 * back. The title shows the category, or "全部" when it is empty.
 */
package com.zenlara.aiyusan.activity.shareadver;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.ShareAdver;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.XListViewUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.zenlara.aiyusan.view.XListView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一类商家的广告列表
 */
public class ShareAdverTypeActivity extends BaseActivity {
	ImageView back;
	TextView title;
	XListView xlistview;

	int page = 1;
	int rows = 10;
	/** 商家类别，空为全部 */
	String type = "";
	/** 区域 */
	String area = "";
	List<ShareAdver.BusInfo> allrows = new ArrayList<ShareAdver.BusInfo>();
	Adapter adapter = new Adapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shareadvertype);
		// getStringExtra returns null when an extra is missing, which overrides the "" defaults;
		// TextUtils.isEmpty in initdata treats null and "" alike.
		type = getIntent().getStringExtra("type");
		area = getIntent().getStringExtra("area");
		initview();
	}

	@Override
	public void findviewWithId() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		xlistview = (XListView) findViewById(R.id.xlistview);
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		xlistview.setPullRefreshEnable(true);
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
		title.setText(TextUtils.isEmpty(type) ? "全部" : type);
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
			if (page > 1) page--;
			return;
		}
		showLoading2("加载中");
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("rows", "" + rows);
		params.addBodyParameter("type", type);
		params.addBodyParameter("area", area);
		Xutils.loadData(HttpRequest.HttpMethod.POST, Constant.showStoreManageUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				XListViewUtil.endload(xlistview);
				// The whole body is mapped onto ShareAdver and only its rows list is kept.
				List<ShareAdver.BusInfo> list = new Gson().fromJson(responseInfo.result, ShareAdver.class).getRows();
				if (page == 1) {
					// Page 1 replaces the list reference, so a refresh discards earlier pages;
					// later pages are appended.
					allrows = list;
				} else {
					allrows.addAll(list);
				}
				// A full page of 10 keeps load-more on, and anything shorter turns it off.
				xlistview.setPullLoadEnable(list.size() == rows);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				dismissProgressDialog();
				showToast("加载失败");
				XListViewUtil.endload(xlistview);
				// Restores the page number that onLoadMore raised, so the next attempt asks for
				// the same page.
				if (page > 1) page--;
			}
		});
	}

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return allrows.size();
		}

		@Override
		public Object getItem(int position) {
			return allrows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(ShareAdverTypeActivity.this).inflate(R.layout.item_shareadver, null);
			}
			// Declared final so the click listener below captures this row's merchant.
			final ShareAdver.BusInfo info = allrows.get(position);
			ImageLoader.getInstance().displayImage(info.getImgurl(), (ImageView) view.findViewById(R.id.item_shareadver_img));
			((TextView) view.findViewById(R.id.item_shareadver_tv1)).setText(info.getStorename());
			((TextView) view.findViewById(R.id.item_shareadver_tv2)).setText(info.getAddr());
			((TextView) view.findViewById(R.id.item_shareadver_tv3)).setText(info.getAdsum() + "个");
			// A new listener is set on every bind and replaces the one from the view's previous
			// row, so a recycled view opens the merchant it currently shows.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					// Passes the merchant id under "sid", the extra that AdverDeviceActivity
					// reads.
					intent.putExtra("sid", info.getId());
					intent.setClass(ShareAdverTypeActivity.this, AdverDeviceActivity.class);
					startActivity(intent);
				}
			});
			return view;
		}
	}
}
