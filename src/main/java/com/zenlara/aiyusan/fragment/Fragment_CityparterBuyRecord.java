/*
 * Lists the user's city-partner purchase records in a pull-to-refresh XListView, paged by offset
 * and limit. initdata and pull-down reset offset to 0, and load-more advances it by limit before
 * loaddata posts offset, limit and the user id. A successful response's "record" array is turned
 * into City_partner objects by Gson, which replace or extend AllCityPartnerRecord before the inner
 * Adapter redraws. Failures step offset back by limit.
 */
package com.zenlara.aiyusan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseFragment;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.City_partner;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 城市合伙人购买台账记录
 */

public class Fragment_CityparterBuyRecord extends BaseFragment{
	private final static String TAG = "CityparterBuyRecord" ;
	Activity activity ;
	View rootview;
	XListView fra2_listview;
	/**
	 * offset is the number of records skipped and stays a multiple of limit; limit is the page
	 * size and the full-page test.
	 */
	int offset = 0 ; 
	int limit = 10 ;
	
	/**
	 * The adapter reads this field on every call, so the list replaced on refresh is picked up by
	 * notifyDataSetChanged.
	 */
	List<City_partner> AllCityPartnerRecord= new ArrayList<City_partner> ();
	Adapter adapter = new Adapter();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity() ;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and initialized only once and reused; it is detached from any old
		// parent because a View can have only one parent.
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
			initview();
		}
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
		fra2_listview.setAdapter(adapter);
		// Pull-up starts disabled; onSuccess enables it after a full page.
		fra2_listview.setPullLoadEnable(false);
		fra2_listview.setPullRefreshEnable(true);
		fra2_listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				offset = 0 ;
				loaddata() ;
			}
			@Override
			public void onLoadMore() {
				// Example with limit 10: the third load-more requests records 30 to 39.
				// A failed load puts offset back by limit.
				offset = offset+limit ;
				loaddata() ;
			}
		});
		fra2_listview.setAdapter(adapter);
	}

	@Override
	public void initdata() {
		offset = 0 ;
		loaddata() ;
	}
	
	 private void loaddata(){
		// Without a network no request is sent; the spinner stops and a load-more advance is
		// undone.
		if (!BaseUtils.isNetWork(activity)) {
			showToast("请检查您的网络");
			XListViewUtil.endload(fra2_listview);
			// Example: offset 20 drops back to 10; the offset > 0 guard keeps a failed refresh at
			// 0.
			if (offset > 0) offset -= limit;
			return;
		}
		String url = Constant.cityPartnerbuyreord ;
 		UserUtil.getphone(activity) ;
 		RequestParams params = new RequestParams();
 		int userid = UserUtil.getid(activity);
 		params.addBodyParameter("offset", ""+offset );
		params.addBodyParameter("limit", ""+limit );
		params.addBodyParameter("userid", ""+userid );
		
		Log.v(TAG, "url  " +url);
		Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The spinner is stopped before parsing, so it ends even if the response is bad.
				XListViewUtil.endload(fra2_listview);
				Log.e(TAG, "返回的数据  "+responseInfo.result);
				String jsonData = responseInfo.result ;
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					JSONArray record = jsonObject.getJSONArray("record");
					
		        	Gson g = new Gson();
					// The TypeToken keeps the List<City_partner> element type, which would
					// otherwise be lost at runtime; Gson fills fields whose names match the JSON
					// keys.
					List<City_partner> arr = g.fromJson(record.toString(), new TypeToken<List<City_partner>>(){}.getType());
				
			        // Offset 0 means a first load or refresh, so the list is replaced; other
			        // offsets append after the records already shown.
			        if(offset==0){
						AllCityPartnerRecord = arr ;
					}else{
						AllCityPartnerRecord.addAll(arr) ;
					}
			        
			        // 没有更多内容了
					if (arr.size() < limit) {
						// Example with limit 10: a page of 4 records turns pull-up off, while a
						// page of 10 keeps it on.
						fra2_listview.setPullLoadEnable(false);
					} else {
						fra2_listview.setPullLoadEnable(true);
					}
			        
			        adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// On a JSONException the list is left unchanged and the offset advance is
					// undone, so the next load-more asks for the same records.
					if (offset > 0) offset -= limit;
					e.printStackTrace();
				}
				
			}

			public void onFailure(HttpException error, String msg) {
				XListViewUtil.endload(fra2_listview);
				// Network or HTTP failure: the spinner stops and the offset advance is undone.
				if (offset > 0) offset -= limit;
			}
		});
		
		
	}
	
	class Adapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return AllCityPartnerRecord.size();
		}

		@Override
		public Object getItem(int position) {
			return AllCityPartnerRecord.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are always 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null ;
			ViewHolder viewHolder = null;
			if (convertView == null) {// 如果没有复用的view。则慢慢new
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(activity).inflate(R.layout.item_cityparterbuyrecord, null);
				viewHolder.item_cityparterbuyrecord_1 = (TextView) view.findViewById(R.id.item_cityparterbuyrecord_1);
				viewHolder.item_cityparterbuyrecord_2 = (TextView) view.findViewById(R.id.item_cityparterbuyrecord_2);
				viewHolder.item_cityparterbuyrecord_3 = (TextView) view.findViewById(R.id.item_cityparterbuyrecord_3);
				
				view.setTag(viewHolder);

			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			City_partner cityPartner = AllCityPartnerRecord.get(position);
			// Quantity is shown with the unit 台 and price with 元; paytime is joined to an empty
			// string to turn it into text.
			viewHolder.item_cityparterbuyrecord_1.setText(cityPartner.getBuysum()+"台");
			viewHolder.item_cityparterbuyrecord_2.setText(cityPartner.getPrice()+"元");
			viewHolder.item_cityparterbuyrecord_3.setText(""+cityPartner.getPaytime());
			return view;
		}
		
		class ViewHolder {
			TextView item_cityparterbuyrecord_1 ;
			TextView item_cityparterbuyrecord_2 ;
			TextView item_cityparterbuyrecord_3 ;
		}
	}

	
	
}
