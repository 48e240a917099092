/*
 * Lists the join records for one activity, whose id is the "aid" extra, in a pull-to-refresh
 * XListView that loads pages of 10. Refresh resets offset to 0 and replaces allrows. Load-more
 * advances offset by limit and appends. Any failed or parse-broken load-more rolls offset back one
 * page, so a retry asks for the same rows again. The inner Adapter reads allrows on every call, so
 * replacing or extending the list and calling notifyDataSetChanged is enough to redraw.
 */
package com.zenlara.aiyusan.activity.action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.XListViewUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.zenlara.aiyusan.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动参与记录
 */
public class JoinActionActivity extends BaseActivity {
	ImageView back;
	XListView xlistview;
	/** 活动id */
	int aid = 0;
	/**
	 * The index of the first row of the page being requested. It is 0 for a refresh and grows by
	 * limit for each load-more.
	 */
	int offset = 0;
	int limit = 10;
	/**
	 * Replaced outright when offset is 0 and appended to otherwise. The adapter reads this field
	 * directly, not a copy.
	 */
	List<JoinRecord> allrows = new ArrayList<JoinRecord>();
	Adapter adapter = new Adapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_join_action);
		aid = getIntent().getIntExtra("aid", 0);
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
		// Load-more starts off and is turned on only after a page comes back full, as decided in
		// onSuccess.
		xlistview.setPullLoadEnable(false);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				offset = 0;
				loaddata();
			}

			@Override
			public void onLoadMore() {
				// For example, after the first page offset goes from 0 to 10, so the request asks
				// for rows 10 to 19.
				offset = offset + limit;
				loaddata();
			}
		});
		xlistview.setAdapter(adapter);
	}

	@Override
	public void initdata() {
		offset = 0;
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

	/**
	 * 获取参与记录
	 */
	void loaddata() {
		if (!BaseUtils.isNetWork(this)) {
			showToast("请检查您的网络");
			// 加载更多未发出：偏移量退回，并结束刷新/加载状态
			if (offset > 0) offset -= limit;
			XListViewUtil.endload(xlistview);
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("aid", "" + aid);
		params.addBodyParameter("offset", "" + offset);
		params.addBodyParameter("limit", "" + limit);
		Xutils.loadData(HttpRequest.HttpMethod.POST, Constant.getJoinRecordUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				XListViewUtil.endload(xlistview);
				try {
					String rows = new JSONObject(info.result).getJSONArray("rows").toString();
					List<JoinRecord> list = new Gson().fromJson(rows, new TypeToken<List<JoinRecord>>() {
					}.getType());
					// A full page (list.size() equal to limit) means more rows may exist. For
					// example, 10 rows keeps load-more on and 7 turns it off. If the last page
					// holds exactly 10, one more request returns 0 rows, and that turns it off.
					xlistview.setPullLoadEnable(list.size() == limit);
					if (offset == 0) {
						// The list from Gson becomes allrows, so later appends go into that list.
						// The adapter sees it because it reads the field on each call.
						allrows = list;
					} else {
						allrows.addAll(list);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// A response without a "rows" array rolls a load-more back one page, like a
					// network failure, but shows no toast.
					if (offset > 0) offset -= limit;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				XListViewUtil.endload(xlistview);
				if (offset > 0) offset -= limit;
				showToast("加载失败");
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(JoinActionActivity.this).inflate(R.layout.item_join_action, null);
				holder.img = (ImageView) convertView.findViewById(R.id.item_join_action_img);
				holder.name = (TextView) convertView.findViewById(R.id.item_join_action_name);
				holder.count = (TextView) convertView.findViewById(R.id.item_join_action_count);
				holder.time = (TextView) convertView.findViewById(R.id.item_join_action_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JoinRecord record = allrows.get(position);
			// ImageLoader loads the avatar URL in the background and sets it into the recycled
			// ImageView.
			ImageLoader.getInstance().displayImage(record.iconurl, holder.img);
			holder.name.setText("" + record.username);
			holder.count.setText("参与人次：" + record.joinsum);
			holder.time.setText("参与时间：" + record.addtime);
			return convertView;
		}

		class ViewHolder {
			ImageView img;
			TextView name, count, time;
		}
	}

	/**
	 * 一条参与记录，Gson 按字段名填充
	 */
	class JoinRecord {
		/** 头像 */
		String iconurl;
		/** 昵称 */
		String username;
		/** 参与人次 */
		int joinsum;
		/** 参与时间 */
		String addtime;
	}
}
