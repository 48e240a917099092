/*
 * Shows the logged-in user's umbrella borrowing records in a pull-to-refresh list, one page at a
 * time. initdata loads page 1. Pull-to-refresh resets page to 1 and load-more increments it, and
 * each loaddata call posts page, rows and the user id. On success page 1 replaces allShowData and
 * later pages are appended, after which the adapter redraws. Load-more is enabled only after a
 * full page arrives, and a failed load-more gives its page number back.
 */
package com.zenlara.aiyusan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UseRecordActivity extends BaseActivity {

	protected static final String TAG = "UseRecordActivity";
	ImageView back;
	XListView act_userecord_list;
	
	/**
	 * Pages are 1-based; rows is the page size sent to the server and used to detect the last
	 * page.
	 */
	private int page = 1;
	private int rows = 10;
	/**
	 * Reassigned when page 1 loads, so the adapter always reads it through this field.
	 */
	List<ShowData> allShowData=new ArrayList<ShowData>();
	
	Adapter adapter=new Adapter();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userecord);
		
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
		back=(ImageView) findViewById(R.id.back);
		act_userecord_list=(XListView) findViewById(R.id.act_userecord_list);
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		// Load-more stays off until a full first page has arrived.
		act_userecord_list.setPullLoadEnable(false);
		act_userecord_list.setPullRefreshEnable(true);
		act_userecord_list.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				page=1;
				loaddata();
			}
			
			@Override
			public void onLoadMore() {
				page++;
				loaddata();
			}
		});
		act_userecord_list.setAdapter(adapter);
		
	}

	@Override
	public void initdata() {
		page=1;
		loaddata();
		
	}

	
	private void loaddata() {
		if(!BaseUtils.isNetWork(getApplicationContext())){
			showToast("请检查您的网络");
			XListViewUtil.endload(act_userecord_list);
			// Undoes the increment from onLoadMore so that a retry asks for the same page; page 1
			// is never lowered.
			if (page > 1) page--;
			return;
		}
		
		
		showLoading2("加载中");
		String url=Constant.GetallUserUmbrellaRecordByUserIdURL;
		RequestParams params = new RequestParams();
		int userid = UserUtil.getid(this);
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("rows", rows+"");
		params.addBodyParameter("userid", userid+"");
		Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				XListViewUtil.endload(act_userecord_list);
				String returnstr = responseInfo.result;
				Log.v(TAG, "returnstr  "+returnstr);
				try {
					JSONObject jsonObject=new JSONObject(returnstr);
					List<ShowData> list=new ArrayList<ShowData>();
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						String umbrellaid=jsonObject2.getString("umbrellaid");
						String starttime=jsonObject2.getString("starttime");
						
						// A record without endtime is still in use; money and paytype are read
						// only when endtime exists and stay empty strings otherwise.
						boolean endtimeIfExist = jsonObject2.has("endtime");
						String endtime="";
						String money="";
						String paytype="";
						if(endtimeIfExist){
							endtime=jsonObject2.getString("endtime");
							money=jsonObject2.getString("money");
							paytype=jsonObject2.getString("paytype");
						}
						ShowData showData=new ShowData();
						showData.umbrellaid=umbrellaid;
						showData.starttime=starttime;
						showData.endtime=endtime;
						showData.money=money;
						showData.paytype=paytype;
						
						list.add(showData);
					}
					
					// With rows 10, a reply of 10 items enables load-more and a reply of 7
					// disables it; when the total is an exact multiple of 10, the following empty
					// page disables it.
					if (list.size() == rows) {//rows为每页显示条数，用于判断是否还有更多数据
						act_userecord_list.setPullLoadEnable(true);
					} else {
						act_userecord_list.setPullLoadEnable(false);
					}
					// Page 1 replaces the list, so a refresh drops rows from earlier pages.
					if (page == 1) {
						allShowData = list;
					} else {
						allShowData.addAll(list);
					}
					adapter.notifyDataSetChanged();
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A failed load-more takes its page back, so the next one asks for the same page.
					if (page > 1) page--;
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				XListViewUtil.endload(act_userecord_list);
				showToast("加载失败");
				Log.v(TAG, "onFailure  "+msg);
				if (page > 1) page--;
			}
		});
	}

	
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return allShowData.size();
		}

		@Override
		public Object getItem(int position) {
			return allShowData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			// A new row inflates its layout and stores the found views in a ViewHolder tag; a
			// recycled row reuses them.
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(UseRecordActivity.this).inflate(R.layout.item_userecord, null);
				
				viewHolder.item_userecord_id=(TextView) convertView.findViewById(R.id.item_userecord_id);
				
				viewHolder.item_userecord_status=(TextView) convertView.findViewById(R.id.item_userecord_status);
				
				viewHolder.item_userecord_starttime=(TextView) convertView.findViewById(R.id.item_userecord_starttime);
				
				viewHolder.item_userecord_endtime=(TextView) convertView.findViewById(R.id.item_userecord_endtime);
				
				viewHolder.item_userecord_money=(TextView) convertView.findViewById(R.id.item_userecord_money);
				
				viewHolder.item_userecord_paytype=(TextView) convertView.findViewById(R.id.item_userecord_paytype);
				
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			ShowData showData = allShowData.get(position);
			
			
			viewHolder.item_userecord_id.setText("雨伞ID: "+showData.umbrellaid);
			viewHolder.item_userecord_starttime.setText("借伞时间: "+showData.starttime);
			
			// An empty endtime marks the record as in use; INVISIBLE hides the pay type but keeps
			// its space in the row.
			if(TextUtils.isEmpty((showData.endtime))){
				viewHolder.item_userecord_status.setText("使用中");
				viewHolder.item_userecord_endtime.setText("还伞时间: "+"暂无");
				viewHolder.item_userecord_money.setText("消费金额: "+"暂无");
				viewHolder.item_userecord_paytype.setVisibility(View.INVISIBLE);
			}else {
				viewHolder.item_userecord_status.setText("已还伞");
				viewHolder.item_userecord_endtime.setText("还伞时间: "+showData.endtime);
				viewHolder.item_userecord_money.setText("消费金额: "+showData.money+"元");
				viewHolder.item_userecord_paytype.setText(showData.paytype+"支付");
				viewHolder.item_userecord_paytype.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView item_userecord_id;
			TextView item_userecord_status;
			
			TextView item_userecord_starttime;
			TextView item_userecord_endtime;
			TextView item_userecord_money;
			TextView item_userecord_paytype;
		}
		
		
	}
	
	
	/**
	 * One borrowing record; endtime, money and paytype are empty strings while the umbrella is
	 * still out.
	 */
	class ShowData{
		String umbrellaid;
		String starttime;
		String endtime;
		String money;
		String paytype;
	}
}
