/*
 * Looks up one device by name within the area passed in the intent and shows it in a single fixed
 * row, from which the user can confirm a battery replacement or open the device on a map. A
 * successful search stores the device's fields in this activity and writes them to the text views.
 * The map and action clicks read those fields, and replacebattery updates only the time view.
 * Latitude and longitude start at 0 and serve as the sign that a search has succeeded.
 */
package com.zenlara.aiyusan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplaceBatterySearchActivity extends BaseActivity {
	ImageView back;
	EditText et_devicename;
	Button btn_search;
	TextView item_replacebattery_deviceid,item_replacebattery_devicename,item_replacebattery_addr,
	item_replacebattery_time,item_replacebattery_map,item_replacebattery_action;
	/**
	 * Area sent with each search; 0 when the intent has no areaid extra.
	 */
	int areaid=0;
	String TAG="ReplaceBatterySearch";
	/**
	 * Coordinates of the last found device; both must be above 0 before the map or action click
	 * goes ahead.
	 */
	double longitude=0;
	double latitude=0;
	/**
	 * Id, name and address of the last found device; a later search that finds nothing leaves them
	 * as they were.
	 */
	String deviceid="";
	String devicename="";
	String addr="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replace_battery_search);
		areaid=getIntent().getIntExtra("areaid", 0);
		initview();
	}
	@Override
	public void findviewWithId() {
		back=(ImageView) findViewById(R.id.back);
		et_devicename=(EditText) findViewById(R.id.et_devicename);
		btn_search=(Button) findViewById(R.id.btn_search);
		item_replacebattery_deviceid=(TextView) findViewById(R.id.item_replacebattery_deviceid);
		item_replacebattery_devicename=(TextView) findViewById(R.id.item_replacebattery_devicename);
		item_replacebattery_addr=(TextView) findViewById(R.id.item_replacebattery_addr);
		item_replacebattery_time=(TextView) findViewById(R.id.item_replacebattery_time);
		item_replacebattery_map=(TextView) findViewById(R.id.item_replacebattery_map);
		item_replacebattery_action=(TextView) findViewById(R.id.item_replacebattery_action);
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		item_replacebattery_map.setOnClickListener(this);
		item_replacebattery_action.setOnClickListener(this);
	}

	/**
	 * Nothing to prepare here: the row stays empty until a search succeeds.
	 */
	@Override
	public void initdata() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_search:
			String et_devicename_sr=et_devicename.getText().toString();
			// Only null or empty text is rejected; a name made of spaces is sent as typed.
			if (TextUtils.isEmpty(et_devicename_sr)) {
				showToast("请输入设备号");
				return;
			}
			loaddata(et_devicename_sr);
			break;
		case R.id.item_replacebattery_action:
			// a device has been found only once it has a position
			if (!(latitude>0&&longitude>0)) {
				showToast("请搜索设备");
				return;
			}
			AlertDialog.Builder builder=new AlertDialog.Builder(ReplaceBatterySearchActivity.this);
			builder.setTitle("提示");
			builder.setMessage("您确定为设备"+devicename+"更换好了电池吗？"); 
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				//重写ok方法
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reads the field when the user confirms, so it uses the device from the
					// latest completed search.
					replacebattery(deviceid);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		case R.id.item_replacebattery_map:
			// Same position check as the action, so the map never opens with the 0 defaults.
			if (!(latitude>0&&longitude>0)) {
				showToast("请搜索设备");
				return;
			}
			Intent intent=new Intent();
			intent.putExtra("addr", addr);
			intent.putExtra("devicename", devicename);
			intent.putExtra("longitude", longitude);
			intent.putExtra("latitude", latitude);
			intent.putExtra("singledevice", true);
			intent.setClass(ReplaceBatterySearchActivity.this, DeviceMapAddrActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	void loaddata(String searchname){
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			return;
		}
		showLoading2("加载中");
		String url = Constant.SearchDeviceInfoURL;
		RequestParams params = new RequestParams();
		params.addBodyParameter("areaid", ""+areaid);
		// The entered name is sent unchanged.
		params.addBodyParameter("devicename", searchname);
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
							if (result) {
								// Switches jsonObject to the nested device object; every read
								// below comes from it.
								jsonObject=jsonObject.getJSONObject("umbrellaStand");
								// Fields are stored one at a time, so a missing key throws partway
								// and leaves the earlier fields from this response beside later
								// ones from the previous device, while the text views keep their
								// previous values.
								addr=jsonObject.getString("addr");
							    deviceid=jsonObject.getString("deviceid");
								devicename=jsonObject.getString("devicename");
								longitude=jsonObject.getDouble("longitude");
								latitude=jsonObject.getDouble("latitude");
								jsonObject.getLong("id");
								final String replacebatterytime=jsonObject.getString("replacebatterytime");
								// Text views change only after every key has been read, including
								// id and replacebatterytime.
								item_replacebattery_deviceid.setText(deviceid);
								item_replacebattery_devicename.setText(devicename);
								item_replacebattery_addr.setText(addr);
								item_replacebattery_time.setText(replacebatterytime);
							}else{
								showToast("没有搜索到相关设备");
							}
						} catch (JSONException e) {
							e.printStackTrace();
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
	/**
	 * Same request as the list screen's replacebattery, but on result true it only writes the
	 * returned time into the one time view.
	 */
	void replacebattery(String deviceid2){
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			return;
		}
		showLoading2("加载中");
		String url = Constant.ReplaceBatteryURL;
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", ""+UserUtil.getid(this));
		params.addBodyParameter("deviceid", ""+deviceid2);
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
							// Read before result is checked, so a reply missing it takes the
							// JSONException path and its toast even when result is false.
							final String replacebatterytime=jsonObject.getString("replacebatterytime");
							if (result) {
								showToast("更新时间成功");
								item_replacebattery_time.setText(replacebatterytime);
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
