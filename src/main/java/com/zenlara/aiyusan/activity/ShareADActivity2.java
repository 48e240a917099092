/*
 * Shows a paged, pull-to-refresh list of advertisements fetched by POST for the user's location
 * district, and opens a detail screen for the tapped one. The refresh listener and initdata reset
 * offset to 0 and call loaddata, while load-more advances offset by limit first. loaddata sends
 * offset, limit and area, parses the reply's rows into Advertisement objects, and either replaces
 * or extends allAdvertisement. The Adapter reads that field on every call, so each change is
 * followed by notifyDataSetChanged. Offline, failed or unparseable loads put a load-more's offset
 * back, so the next pull asks for the same page again.
 */
package com.zenlara.aiyusan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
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

public class ShareADActivity2 extends BaseActivity {
	protected static final String TAG = "ShareADActivity2";
	XListView act_sharead_listview;
	ImageView back;
	LinearLayout layout_nodata;
	/**
	 * Index of the first row of the requested page. It only ever resets to 0 or moves by limit, so
	 * it stays a multiple of limit; the third page is asked for with offset 20.
	 */
	int offset=0;
	int limit=10;
	
	/**
	 * The adapter is created with the activity but reads the allAdvertisement field on each call,
	 * so it still sees the new list object assigned on a refresh.
	 */
	Adapter adapter=new Adapter();
	
	/**
	 * Replaced by the parsed page when offset is 0, and appended to on load-more.
	 */
	List<Advertisement> allAdvertisement=new ArrayList<Advertisement>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sharead);
		initview();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void findviewWithId() {
		act_sharead_listview=(XListView) findViewById(R.id.act_sharead_listview);
		back=(ImageView) findViewById(R.id.back);
		layout_nodata=(LinearLayout) findViewById(R.id.layout_nodata);
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		
		// Load-more stays off until a page arrives holding exactly limit rows.
		act_sharead_listview.setPullLoadEnable(false);
		act_sharead_listview.setPullRefreshEnable(true);
		act_sharead_listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// With offset back at 0, the reply replaces the list instead of being appended to
				// it.
				offset=0;
				loaddata();
			}

			@Override
			public void onLoadMore() {
				// Steps by one page of limit rows.
				// loaddata steps back by limit when the load fails.
				offset+=limit;
				loaddata();
				
			}
		});
		
		act_sharead_listview.setAdapter(adapter);
	}

	@Override
	public void initdata() {
		offset=0;
		loaddata();

	}

	private void loaddata() {
		// Returns before showLoading2, so no request is sent and no dialog is opened without a
		// network.
		// The pull is ended and a load-more's offset put back here too.
		if(!BaseUtils.isNetWork(getApplicationContext())){
			showToast("请检查您的网络");
			XListViewUtil.endload(act_sharead_listview);
			if (offset > 0) offset -= limit;
			return ;
		}
		showLoading2("正在加载");
		final String url = Constant.findAllAdverURL;
		RequestParams params = new RequestParams();
		String area=UserUtil.getLocationDistrict(this);
		params.addBodyParameter("offset", ""+offset);
		params.addBodyParameter("limit", ""+limit);
		params.addBodyParameter("area", ""+area);

		HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;

		Xutils.loadData(method, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The dialog and the pull indicator are ended before parsing, so they close even
				// when the reply is malformed.
				dismissProgressDialog();
				XListViewUtil.endload(act_sharead_listview);
				String returnstr = arg0.result;
				Log.v(TAG, "returnstr  " + returnstr);
				try {
					JSONObject object1 = new JSONObject(returnstr);
					// A reply without "rows" throws here; the catch puts a load-more's offset back,
					// leaving the list and adapter unchanged.
					JSONArray array = object1.getJSONArray("rows");

					List<Advertisement> allAdvertisement2 = new ArrayList<Advertisement>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						int id = object.getInt("id");
						String isopen = object.getString("isopen");
						// addtime is the only optional field. Any other missing key throws
						// JSONException, which drops the whole page.
						String addtime = "";
						if (object.has("addtime")) {
							addtime = object.getString("addtime");
						}
						String addesc = object.getString("addesc");
						int allcount = object.getInt("allcount");
						int alreadycount = object.getInt("alreadycount");
						String adname = object.getString("adname");
						String everymoney = object.getString("everymoney");
						String url = object.getString("url");
						String allmoney = object.getString("allmoney");
						String imgurl = object.getString("imgurl");
						String shareurl=object.getString("shareurl");
						int everysum=object.getInt("everysum");
						int alreadyshared=object.getInt("alreadyshared");
						int canshareday=object.getInt("canshareday");
						String canincome=object.getString("canincome");
						
						
						
						Advertisement advertisement=new Advertisement(id, adname, addesc, allcount, allmoney, alreadycount, everymoney, url, isopen, imgurl, addtime);
						advertisement.setShareurl(shareurl);
						advertisement.setCanshareday(canshareday);
						advertisement.setCanincome(canincome);
						advertisement.setEverysum(everysum);
						advertisement.setAlreadyshared(alreadyshared);
						
						allAdvertisement2.add(advertisement);
					}

					// a full page means more may follow
					if (allAdvertisement2.size() == limit) {
						act_sharead_listview.setPullLoadEnable(true);
					} else {
						act_sharead_listview.setPullLoadEnable(false);
					}

					// On a refresh the old list object is discarded rather than cleared.
					if (offset == 0) {
						allAdvertisement = allAdvertisement2;
					} else {
						allAdvertisement.addAll(allAdvertisement2);
					}

					// The empty-state layout depends on the combined list, so a load-more that
					// returns no rows leaves the existing items visible.
					if (allAdvertisement.size() == 0) {
						act_sharead_listview.setVisibility(View.GONE);
						layout_nodata.setVisibility(View.VISIBLE);
					}else{
						act_sharead_listview.setVisibility(View.VISIBLE);
						layout_nodata.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
					
					
				} catch (JSONException e) {
					if (offset > 0) offset -= limit;
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissProgressDialog();
				XListViewUtil.endload(act_sharead_listview);
				if (offset > 0) offset -= limit;
				showToast("加载失败");

			}
		});

	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allAdvertisement.size();
		}

		@Override
		public Object getItem(int arg0) {
			return allAdvertisement.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int arg0, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			
			// A recycled row keeps its ViewHolder as the view tag, so the child views are looked
			// up only once per inflated row.
			if (view == null) {
				holder= new ViewHolder();
				view = LayoutInflater.from(ShareADActivity2.this).inflate(R.layout.item_sharead, null);
				holder.item_sharead_title=(TextView) view.findViewById(R.id.item_sharead_title);
				holder.item_sharead_img=(ImageView) view.findViewById(R.id.item_sharead_img);
				holder.item_sharead_desc=(TextView) view.findViewById(R.id.item_sharead_desc);
				holder.item_sharead_time=(TextView) view.findViewById(R.id.item_sharead_time);
				holder.item_sharead_content=(TextView) view.findViewById(R.id.item_sharead_content);
				view.setTag(holder);
			}else{
				holder=(ViewHolder) view.getTag();
			}
			
			final Advertisement advertisement=allAdvertisement.get(arg0);
			
			holder.item_sharead_title.setText(advertisement.getName());
			holder.item_sharead_desc.setText(advertisement.getDesc());
			// show only the date part of the timestamp
			String addtime=advertisement.getAddtime();
			// A value such as "A B" shows only "A". A value without a space is shown unchanged.
			if(addtime.contains(" ")){
				addtime=addtime.split(" ")[0];
			}
			holder.item_sharead_time.setText(addtime);
			
			holder.item_sharead_content.setText("可连续分享"+advertisement.getCanshareday()+"天赚取"+advertisement.getCanincome()+"元佣金");
			
			// The image is loaded by URL each time the row is bound, so a recycled row's ImageView
			// gets the current advertisement's image.
			ImageLoader.getInstance().displayImage(advertisement.getImgurl(), holder.item_sharead_img);
			
			// A new listener is attached on every bind, capturing the final advertisement for this
			// position, so a recycled view opens the row it now shows, not the one it was created
			// for.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ShareADActivity2.this, AdDetailActivity2.class);
					
					Bundle bundle=new Bundle();
					// The whole Advertisement object is put in the bundle under the key
					// "advertisement", which requires the model to be Serializable.
					bundle.putSerializable("advertisement", advertisement);
					
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			});
			
			
			return view;
		}

		
		/**
		 * Holds the child views of one inflated item_sharead row, so getView can fill them without
		 * searching the view tree again.
		 */
		class ViewHolder{
			TextView  item_sharead_title,item_sharead_desc,item_sharead_time,item_sharead_content;
			ImageView item_sharead_img;
			
		}
		
	}
}
