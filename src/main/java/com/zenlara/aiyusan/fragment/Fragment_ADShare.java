/*
 * Shows the signed-in user's advertisement share records in a pull-to-refresh XListView, paged by
 * page number. initdata and pull-down reset page to 1, and loaddata posts page, rows and the user
 * id. A successful response is parsed into Advertisement objects, which replace or extend
 * allAdvertisement before the inner Adapter redraws. Load-more raises page before the request, and
 * every failure path takes it back down. Tapping a row opens AdDetailActivity2 with that
 * advertisement.
 */
package com.zenlara.aiyusan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.AdDetailActivity2;
import com.zenlara.aiyusan.base.BaseFragment;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.Advertisement;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.XListViewUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.zenlara.aiyusan.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_ADShare extends BaseFragment {
	private final static String TAG = "Fragment_ADShare";
	Activity activity;
	View rootview;
	XListView fra2_listview;
	/**
	 * page is 1-based; rows is both the page size sent to the server and the count a full page
	 * must reach.
	 */
	int page = 1;
	int rows = 10;
	/**
	 * The adapter reads the allAdvertisement field on every call, so replacing the list on refresh
	 * is picked up by notifyDataSetChanged.
	 */
	Adapter adapter = new Adapter();
	List<Advertisement> allAdvertisement = new ArrayList<Advertisement>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Captured before super.onCreate and used later for the network check, the user id,
		// inflation and starting the detail screen.
		activity = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so initview runs only on the first
		// inflation and the loaded list survives.
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
			initview();
		}
		// A View can have only one parent, so it is detached from its old container before being
		// returned.
		ViewGroup parent = (ViewGroup) rootview.getParent();
		if (parent != null) {
			parent.removeView(rootview);
		}
		return rootview;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void findviewWithId() {
		fra2_listview = (XListView) rootview.findViewById(R.id.xlistview);
	}

	@Override
	public void initListener() {
		// Pull-up is off until a full page has arrived; onSuccess turns it on or off.
		fra2_listview.setPullLoadEnable(false);
		fra2_listview.setPullRefreshEnable(true);
		fra2_listview.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				page = 1;
				loaddata();
			}

			public void onLoadMore() {
				// Example: page 2 becomes 3 before the request; if the load fails, page goes back
				// to 2.
				page++;
				loaddata();
			}
		});
		fra2_listview.setAdapter(adapter);
	}

	@Override
	public void initdata() {
		page = 1;
		loaddata();
	}

	private void loaddata() {
		// Without a network no request is made; the spinner is stopped and any load-more step is
		// undone.
		if (!BaseUtils.isNetWork(activity)) {
			showToast("请检查您的网络");
			XListViewUtil.endload(fra2_listview);
			// The page > 1 guard keeps page from going below 1 when a refresh fails.
			if (page > 1) page--;
			return;
		}
		String url = Constant.getUserSharerecordURL;
		Log.v(TAG, "url  " + url);
		int userid = UserUtil.getid(activity);
		RequestParams params = new RequestParams();
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("rows", "" + rows);
		// The user id is sent under the key "name".
		params.addBodyParameter("name", "" + userid);
		Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The spinner is stopped before parsing, so it ends even if the JSON is bad.
				XListViewUtil.endload(fra2_listview);
				Log.v(TAG, "返回的数据  " + responseInfo.result);
				String jsonData = responseInfo.result;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonData);
					// This local rows shadows the page-size field, which is why the field is
					// reached later as Fragment_ADShare.this.rows.
					JSONArray rows = jsonObject.getJSONArray("rows");
					
					List<Advertisement> tempAdvertisement = new ArrayList<Advertisement>();
					for (int i = 0; i < rows.length(); i++) {
						JSONObject ad = rows.getJSONObject(i);
						int id = ad.getInt("id");
						String isopen = ad.getString("isopen");
						// addtime is the only optional key; any other missing key throws
						// JSONException and the whole page is dropped.
						String addtime = "";
						if (ad.has("addtime")) {
							addtime = ad.getString("addtime");
						}
						String addesc = ad.getString("addesc");
						int allcount = ad.getInt("allcount");
						int alreadycount = ad.getInt("alreadycount");
						String adname = ad.getString("adname");
						String everymoney = ad.getString("everymoney");
						String url = ad.getString("url");
						String allmoney = ad.getString("allmoney");
						String imgurl = ad.getString("imgurl");
						String shareurl = ad.getString("shareurl");
						String sharetime = ad.getString("sharetime");
						int everysum = ad.getInt("everysum");
						int cansharedays = ad.getInt("cansharedays");
						
						// The constructor takes the core fields; the share-specific values are set
						// afterwards through setters.
						Advertisement advertisement = new Advertisement(id, adname,
								addesc, allcount, allmoney, alreadycount,
								everymoney, url, isopen, imgurl, addtime);
						
						advertisement.setSharetime(sharetime);
						advertisement.setEverysum(everysum);
						advertisement.setCanshareday(cansharedays);
						advertisement.setShareurl(shareurl);
						tempAdvertisement.add(advertisement);
					}
					// 返回满一页时才允许加载更多
					if (tempAdvertisement.size() == Fragment_ADShare.this.rows) {
						// Example with rows 10: a page of exactly 10 enables pull-up, while 7
						// items or an empty page turns it off.
						fra2_listview.setPullLoadEnable(true);
					} else {
						fra2_listview.setPullLoadEnable(false);
					}
					// Page 1 replaces the whole list, so a refresh drops old items; later pages
					// append in server order.
					if (page == 1) {
						allAdvertisement = tempAdvertisement;
					} else {
						allAdvertisement.addAll(tempAdvertisement);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// A failed load-more takes its page back, so the next one asks for the same page.
					if (page > 1) page--;
				}
			}

			public void onFailure(HttpException error, String msg) {
				XListViewUtil.endload(fra2_listview);
				// Network or HTTP failure: the spinner stops and a load-more step is undone, as in
				// the other failure paths.
				if (page > 1) page--;
			}
		});
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allAdvertisement.size();
		}

		@Override
		public Object getItem(int position) {
			return allAdvertisement.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are always 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder viewHolder = null;
			// A new row view and ViewHolder are made only when there is no recycled view;
			// otherwise the holder is taken back from the view's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(activity).inflate(R.layout.item_usershareadrecord, null);
				viewHolder.item_sharead_title = (TextView) view.findViewById(R.id.item_sharead_title);
				viewHolder.item_sharead_img = (ImageView) view.findViewById(R.id.item_sharead_img);
				viewHolder.item_sharead_desc = (TextView) view.findViewById(R.id.item_sharead_desc);
				viewHolder.item_sharead_time = (TextView) view.findViewById(R.id.item_sharead_time);
				viewHolder.item_sharead_money = (TextView) view.findViewById(R.id.item_sharead_money);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			
			// Final so the click listener captures this position's advertisement; the listener is
			// set again on every bind, so a recycled row opens its current item.
			final Advertisement advertisement = allAdvertisement.get(position);
			viewHolder.item_sharead_title.setText(advertisement.getName());
			viewHolder.item_sharead_desc.setText(advertisement.getDesc());
			viewHolder.item_sharead_time.setText("分享时间: "+advertisement.getSharetime());
			viewHolder.item_sharead_money.setText("获得零钱: "+advertisement.getEverymoney() +"元");
			// The image loads asynchronously into the row's ImageView.
			ImageLoader.getInstance().displayImage(advertisement.getImgurl(),viewHolder.item_sharead_img);
			view.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(activity,AdDetailActivity2.class );
					Bundle bundle = new Bundle();
					// The advertisement reaches the detail screen as a Serializable extra under
					// the key "advertisement".
					bundle.putSerializable("advertisement", advertisement);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			});
			return view;
		}

		class ViewHolder {
			public TextView item_sharead_title;//分享广告标题
			public TextView item_sharead_desc;//分享广告描述
			public TextView item_sharead_time;//分享时间
			public ImageView item_sharead_img ;
			public TextView item_sharead_money;//获得零钱
		}
	}
}
