/*
 * Lists the devices of one area returned by a paged POST, filtered by a day interval the user
 * picks from a spinner, and lets the user mark a row's battery as replaced or open that row on a
 * map. Refresh, load-more and spinner changes all lead into loaddata, which reads the shared
 * areaid, day and page fields. Page 0 replaces allShowData and later pages append to it. The
 * adapter reads allShowData on every call, so any reassignment or in-place edit shows after
 * notifyDataSetChanged. A confirmed replacement calls replacebattery, which patches the matching
 * row's time in place.
 */
package com.zenlara.aiyusan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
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

public class ReplaceBatteryActivity extends BaseActivity {
	ImageView back;	
	XListView xlistview;
	String TAG="ReplaceBatteryActivity";
	/**
	 * Created with the activity so it already exists when findviewWithId attaches it to the list.
	 */
	Adapter adapter=new Adapter();
	Spinner countselect;
	Button show_alldevice,show_search;
	/**
	 * Area sent with every request and passed on to the map and search screens; 0 when the
	 * starting intent carries no areaid extra.
	 */
	int areaid=0;
	/**
	 * Interval chosen in the spinner, from 1 to 7; spinner position p maps to day p+1.
	 */
	int day=1;
	/**
	 * Zero-based page index for loaddata; refresh and spinner changes reset it to 0, and load-more
	 * raises it by one.
	 */
	int page=0;
	/**
	 * Every row loaded so far for the current areaid and day; replaced wholesale on page 0 and
	 * extended on later pages.
	 */
	List<ShowData> allShowData=new ArrayList<ReplaceBatteryActivity.ShowData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replace_battery);
		// Read before initview so whatever setup it triggers already sees the intent's area.
		areaid=getIntent().getIntExtra("areaid", 0);
		
		initview();
	}

	@Override
	public void findviewWithId() {
		back=(ImageView) findViewById(R.id.back);
		xlistview=(XListView) findViewById(R.id.xlistview);
		countselect=(Spinner) findViewById(R.id.countselect);
		
		show_alldevice=(Button) findViewById(R.id.show_alldevice);
		show_search=(Button) findViewById(R.id.show_search);
		xlistview.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		show_alldevice.setOnClickListener(this);
		show_search.setOnClickListener(this);
		// Load-more starts off and is turned on only after a page comes back with exactly 10 rows.
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(true);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh restarts from the first page, so the response replaces the whole list
				// rather than being appended to it.
				page=0;
				loaddata();
			}
			
			@Override
			public void onLoadMore() {
				// Raised before the request; loaddata lowers it again on any failure.
				page++;
				loaddata();
			}
		});
		
	}

	@Override
	public void initdata() {
		// Seven labels, one per day interval from 1 to 7; a label's index is its spinner position.
		String[] countdata_str=new String[7];
		for (int i=0;i<countdata_str.length;i++) {
			countdata_str[i]="相隔 "+(i+1)+" 天";
		}
		ArrayAdapter<String> SpinnerAdapter=new ArrayAdapter<String>(this,R.layout.item_spinner_white14,countdata_str);
		SpinnerAdapter.setDropDownViewResource(R.layout.item_spinner_white14);
		countselect.setAdapter(SpinnerAdapter);
		countselect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: position 0 gives day 1 and position 6 gives day 7; a new interval
				// always restarts at page 0.
				day=position+1;
				page=0;
				loaddata();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Preselects the sixth label, so the listener sets day to 6 and issues the first load for
		// this screen.
		countselect.setSelection(5);
	
	}
	
	/**
	 * Posts areaid, day and page and shows the parsed rows. Without a network it shows a toast,
	 * ends the pull state and leaves the list unchanged.
	 */
	void loaddata(){
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			XListViewUtil.endload(xlistview);
			// A failed load-more steps page back, so the next one asks for the same page again.
			if (page>0) page--;
			return;
		}
		showLoading2("加载中");
		String url = Constant.ReplaceBatteryDataURL;
		RequestParams params = new RequestParams();
		// All three values go as string form fields, for example areaid=3, day=6, page=0.
		params.addBodyParameter("areaid", ""+areaid);
		params.addBodyParameter("day", ""+day);
		params.addBodyParameter("page", ""+page);
		Xutils.loadData(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissProgressDialog();
						// Runs before parsing, so the list's pull state ends even when the body
						// fails to parse below.
						XListViewUtil.endload(xlistview);
						String returnstr = responseInfo.result;
						Log.v(TAG, "returnstr  " + returnstr);
						try {
							JSONObject jsonObject = new JSONObject(
									returnstr);
							// A missing key, here or in any row, throws JSONException and discards
							// the whole page, including rows already parsed.
							JSONArray jsonArray=jsonObject.getJSONArray("allUmbrellaStand");
							List<ShowData> add_shud=new ArrayList<ReplaceBatteryActivity.ShowData>();
							for (int i=0;i<jsonArray.length();i++) {
								JSONObject alog=jsonArray.getJSONObject(i);
								String addr=alog.getString("addr");
								String replacebatterytime=alog.getString("replacebatterytime");
								String devicename=alog.getString("devicename");
								String deviceid=alog.getString("deviceid");
								double longitude=alog.getDouble("longitude");
								double latitude=alog.getDouble("latitude");
								ShowData shud=new ShowData();
								shud.addr=addr;
								shud.replacebatterytime=replacebatterytime;
								shud.devicename=devicename;
								shud.deviceid=deviceid;
								shud.longitude=longitude;
								shud.latitude=latitude;
								add_shud.add(shud);
							}
							if (page==0) {
								// Replaces the reference; the adapter reads the field on each
								// call, so it picks up the new list.
								allShowData=add_shud;
							}else{
								// Example: page 0 gave 10 rows and page 1 returns 4, so the list
								// holds 14 and load-more is switched off below.
								allShowData.addAll(add_shud);
							}
							// a full page of 10 means more may follow
							if (add_shud.size()==10) {
								xlistview.setPullLoadEnable(true);
							}else{
								xlistview.setPullLoadEnable(false);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("加载失败");
							// Same rollback as for a network failure, so a page that can't be
							// parsed is requested again on the next load-more.
							if (page>0) page--;
						}
					}

					@Override
					public void onFailure(
							HttpException error, String msg) {
						dismissProgressDialog();
						showToast("加载失败");
						XListViewUtil.endload(xlistview);
						if (page>0) page--;
						Log.v(TAG, "onFailure  " + msg);
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.show_alldevice:
			Intent intent=new Intent();
			// Opens the map screen for the whole list with singledevice false, passing the current
			// area and day instead of a single position.
			intent.putExtra("areaid", areaid);
			intent.putExtra("singledevice", false);
			intent.putExtra("day", day);
			intent.setClass(this, DeviceMapAddrActivity.class);
			startActivity(intent);
			break;
		case R.id.show_search:
			Intent intent2=new Intent();
			// The search screen gets only the area and looks devices up by name within it.
			intent2.putExtra("areaid", areaid);
			intent2.setClass(this, ReplaceBatterySearchActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	/**
	 * Binds allShowData rows to item_replacebattery views; count and items are read from the field
	 * on each call, so the list matches it after notifyDataSetChanged.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allShowData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return allShowData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates the row and caches its six text views in a ViewHolder the first time;
			// recycled views get the holder back through the tag.
			if (convertView==null) {
				holder=new ViewHolder();				
				convertView=LayoutInflater.from(ReplaceBatteryActivity.this).inflate(R.layout.item_replacebattery,null);
				holder.item_replacebattery_deviceid=(TextView) convertView.findViewById(R.id.item_replacebattery_deviceid);
				holder.item_replacebattery_devicename=(TextView) convertView.findViewById(R.id.item_replacebattery_devicename);
				holder.item_replacebattery_addr=(TextView) convertView.findViewById(R.id.item_replacebattery_addr);
				holder.item_replacebattery_time=(TextView) convertView.findViewById(R.id.item_replacebattery_time);
				holder.item_replacebattery_map=(TextView) convertView.findViewById(R.id.item_replacebattery_map);
				holder.item_replacebattery_action=(TextView) convertView.findViewById(R.id.item_replacebattery_action);
				convertView.setTag(holder);
			}else{				
				holder=(ViewHolder) convertView.getTag();
			}
			// Final so the click listeners below capture this row's data; they are set on every
			// bind because a recycled view would otherwise keep the listeners of the row it showed
			// before.
			final ShowData data=allShowData.get(position);
			holder.item_replacebattery_deviceid.setText(data.deviceid);
			holder.item_replacebattery_devicename.setText(data.devicename);
			holder.item_replacebattery_addr.setText(data.addr);
			holder.item_replacebattery_time.setText(data.replacebatterytime);
			holder.item_replacebattery_action.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder=new AlertDialog.Builder(ReplaceBatteryActivity.this);
					builder.setTitle("提示");
					builder.setMessage("您确定为设备"+data.devicename+"更换好了电池吗？"); 
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						//重写ok方法
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Passes only the device id; replacebattery finds the row to update by
							// matching that id.
							replacebattery(data.deviceid);
						}
					});
					builder.setNegativeButton("取消", null);
					builder.show();
				}
			});
			holder.item_replacebattery_map.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("addr", data.addr);
					intent.putExtra("devicename", data.devicename);
					intent.putExtra("longitude", data.longitude);
					intent.putExtra("latitude", data.latitude);
					// singledevice true, together with this row's coordinates and address, opens
					// the map on this one device.
					intent.putExtra("singledevice", true);
					intent.setClass(ReplaceBatteryActivity.this, DeviceMapAddrActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
		class ViewHolder{
			TextView item_replacebattery_deviceid,item_replacebattery_devicename,item_replacebattery_addr,
			item_replacebattery_time,item_replacebattery_map,item_replacebattery_action;
		}
		
	}
	/**
	 * One device row as parsed from the list response; replacebatterytime is the only field
	 * changed after loading.
	 */
	class ShowData{
		String replacebatterytime;
		String addr;
		String devicename;
		String deviceid;
		double longitude;
		double latitude;
	}
	/**
	 * Posts the current user's id and the device id. On result true it sets the new time on the
	 * first row whose deviceid matches ignoring case and refreshes the list; without a network it
	 * only shows a toast.
	 */
	void replacebattery(final String deviceid){
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			return;
		}
		showLoading2("加载中");
		String url = Constant.ReplaceBatteryURL;
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", ""+UserUtil.getid(this));
		params.addBodyParameter("deviceid", ""+deviceid);
		Xutils.loadData(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissProgressDialog();
						String returnstr = responseInfo.result;
						Log.v(TAG, "returnstr  " + returnstr);
						try {
							JSONObject jsonObject = new JSONObject(
									returnstr);
							boolean result=jsonObject.getBoolean("result");
							// Read before result is checked, so a response without
							// replacebatterytime throws and shows the load-failure toast even when
							// result is false.
							final String replacebatterytime=jsonObject.getString("replacebatterytime");
							if (result) {
								showToast("更新时间成功");
								// Edits the row in place; the break stops at the first match, so
								// if the id appears twice only the earlier row changes.
								for (int i=0;i<allShowData.size();i++) {
									ShowData sho=allShowData.get(i);
									if (sho.deviceid.equalsIgnoreCase(deviceid)) {
										sho.replacebatterytime=replacebatterytime;
										break;
									}
								}
								adapter.notifyDataSetChanged();
							}else{
								showToast("更新失败，请稍后再试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("加载失败");
						}
					}

					@Override
					public void onFailure(
							HttpException error, String msg) {
						dismissProgressDialog();
						showToast("加载失败");
						Log.v(TAG, "onFailure  " + msg);
					}
				});
	}
}
