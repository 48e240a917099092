/*
 * Shows a map centred on the user's location and lets the user query umbrella stands in one area,
 * given by the "areaid" intent extra, by count limits. onCreate registers a receiver for the
 * location-success broadcast, inflates the layout that also anchors the popup, sets up the map and
 * then calls initview. Tapping the count selector opens a full-screen popup with two number
 * fields. A valid query posts areaid, dayu and xiaoyu, and each item of the response's
 * UmbrellaStand array becomes a ShowData. These are drawn as markers that replace the previous
 * result's markers tracked in resultMarkers. Each marker packs address, total and vacancy into its
 * snippet, which the info-window adapter splits apart again.
 */
package com.zenlara.aiyusan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.amap.AmapLocation;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.Xutils;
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

public class UmbrellaCountActivity extends BaseActivity {
	public static final String TAG = "UmbrellaCountActivity";
	
	/**
	 * Stroke width is set to 0 below, so this colour does not show on the accuracy circle.
	 */
	private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
	  /**
	   * Alpha 0 makes the accuracy circle's fill fully transparent whatever the RGB parts are.
	   */
	  private static final int FILL_COLOR = Color.argb(0, 0, 0, 180);
	  
	private AMap aMap;
	private MapView mapView;
	private UiSettings mUiSettings;

	ImageView back;
	TextView countselect;
	View rootview;
	
	
	/**
	 * The same instance must be passed to unregisterReceiver in onDestroy, so it is held in a
	 * field.
	 */
	LocationSuccess locationSuccess=new LocationSuccess();
	
	class LocationSuccess extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras read as 0 for both coordinates and null for the city.
			double longitude = intent.getDoubleExtra("Longitude", 0d);// 获取经度
			double latitude = intent.getDoubleExtra("Latitude", 0d);// 获纬度
			String city = intent.getStringExtra("City");// 城市
			
			// Waits one second on a worker thread, then zooms to level 16 on the UI thread;
			// sleeping in onReceive itself would block the main thread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
							
						}
					});
				}
			}).start();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		registerReceiver(locationSuccess, new IntentFilter(Constant.LocationSuccess));
		// Defaults to 0 when the extra is absent; the value is sent with every query.
		areaid=getIntent().getIntExtra("areaid", 0);
		// The shown layout is also the popup's anchor, so the anchor is attached to the window.
		rootview=LayoutInflater.from(this).inflate(R.layout.act_umcountdevice, null);
		setContentView(rootview);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs each lifecycle call forwarded: onCreate here, then onResume, onPause,
		// onSaveInstanceState and onDestroy below.
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		initMap();
		initview();
		
	}
	
	private void initMap() {
		// The null check makes the style and UI setup run once per activity; the location request
		// and the listener below run on every call.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings=aMap.getUiSettings();
			
			MyLocationStyle myLocationStyle;
			myLocationStyle = new MyLocationStyle();
			
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.gps_point));
			myLocationStyle.strokeColor(STROKE_COLOR);
			myLocationStyle.strokeWidth(0);
			myLocationStyle.radiusFillColor(FILL_COLOR);
			// LOCATE mode locates once and moves the camera to that position.
			myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
			aMap.setMyLocationStyle(myLocationStyle);
			mUiSettings.setMyLocationButtonEnabled(true);  //设置默认定位按钮是否显示 
			aMap.setMyLocationEnabled(true);   //设置为true表示显示定位层并可触发定位
			
			mUiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);//设置放大缩小按钮位置
	    	
			mUiSettings.setZoomControlsEnabled(false);//设置是否显示放大缩小按钮
			
			
			
			mUiSettings.setMyLocationButtonEnabled(true);  //设置默认定位按钮是否显示 
			aMap.setMyLocationEnabled(true);   //设置为true表示显示定位层并可触发定位 
			aMap.moveCamera(CameraUpdateFactory.zoomTo(16));  //设置缩放级别
		}
		
		AmapLocation.GetLocation();
		
	    // Every change of the location layer's position resets the zoom to 16; a null location is
	    // only logged as a failure.
	    aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
			
			@Override
			public void onMyLocationChange(Location loc) {
				// 定位回调监听
				if (loc != null) {
					Log.e("amap", "onMyLocationChange 定位成功， lat: "
							+ loc.getLatitude() + " lon: " + loc.getLongitude());
					aMap.moveCamera(CameraUpdateFactory.zoomTo(16));  //设置缩放级别
					
					Bundle bundle = loc.getExtras();
					Log.e("amap", "bundle  "+bundle);
					if (bundle != null) {
						// The extras carry the error code, error text and location source; they
						// are only logged.
						int errorCode = bundle.getInt(MyLocationStyle.ERROR_CODE);
						String errorInfo = bundle.getString(MyLocationStyle.ERROR_INFO);
						// 定位类型，可能为GPS WIFI等
						int locationType = bundle.getInt(MyLocationStyle.LOCATION_TYPE);
						Log.e("amap", "定位信息， code: " + errorCode + " errorInfo: "
								+ errorInfo + " locationType: " + locationType);
					} else {
						Log.e("amap", "定位信息， bundle is null ");
					}
					
				} else {
					Log.e("amap", "定位失败");
				}
			}
		});
	    
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onCreate; a second unregister of the same
		// receiver would throw.
		unregisterReceiver(locationSuccess);
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only back and countselect have this activity as their listener, as set in initListener.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.countselect:
			popselect();
			break;
		default:
			break;
		}

	}
	
	@Override
	public void findviewWithId() {
		back=(ImageView) findViewById(R.id.back);
		countselect=(TextView) findViewById(R.id.countselect);

	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		countselect.setOnClickListener(this);
		
	}
	
	@Override
	public void initdata() {
		
	}
	
	private void dissmisspopwindow() {
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
	}
	
	PopupWindow mPopupWindow;
	/**
	 * Builds a new popup on each tap and overwrites mPopupWindow, so dissmisspopwindow dismisses
	 * only the latest one.
	 */
	private void popselect() {
		final View gview = LayoutInflater.from(this).inflate(R.layout.pop_umcountselect, null);
		// A full-screen popup with the translucent background set below dims the whole activity
		// behind the form.
		mPopupWindow = new PopupWindow(gview,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus is needed for the EditTexts to receive keyboard input.
        mPopupWindow.setFocusable(true);  
        mPopupWindow.setOutsideTouchable(false);  
        mPopupWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				
			}
		});
        TextView close=(TextView) gview.findViewById(R.id.pop_umcountselect_close);
        TextView query=(TextView) gview.findViewById(R.id.pop_umcountselect_query);
        
        final EditText et_xiaoyu=(EditText) gview.findViewById(R.id.et_xiaoyu);
        final EditText et_dayu=(EditText) gview.findViewById(R.id.et_dayu);
        
        close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dissmisspopwindow();
			}
		});
        query.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strdayu=et_dayu.getText().toString().trim();
				String strxiaoyu=et_xiaoyu.getText().toString().trim();
				// Both fields are required; an empty one shows a toast and leaves the popup open.
				if(TextUtils.isEmpty(strdayu)){
					showToast("请输入大于的数目");
					return;
				}
				if(TextUtils.isEmpty(strxiaoyu)){
					showToast("请输入小于的数目");
					return;
				}
				// parseInt throws for non-digits or values beyond int range, and the popup stays
				// open because dismissal comes after parsing. Example: "5" and "20" give dayu 5
				// and xiaoyu 20, close the popup and send the request.
				try {
					int dayu = Integer.parseInt(strdayu);
					int xiaoyu = Integer.parseInt(strxiaoyu);
					dissmisspopwindow();
					
					getCountDevice(dayu, xiaoyu);
				} catch (Exception e) {
					showToast("大于和小于的数目应该为数字");
				}
				
				
			}
		});
        
        // ARGB black at alpha 0x90, that is 144 of 255, so the map shows through.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
		mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Set from the intent in onCreate; the vacancy field is shadowed by the local vacancy in the
	 * parsing loop.
	 */
	int areaid=0;
	int vacancy=0;
	/**
	 * Stops with a toast when there is no network; otherwise sends the three values as string body
	 * parameters in a POST request.
	 */
	private void getCountDevice(int dayu,int xiaoyu) {
		if(!BaseUtils.isNetWork(getApplicationContext())){
			showToast("请检查您的网络");
			return;
		}
		
		String findUmbrellastandURL = Constant.findUmbrellastandURL;
		showLoading2("加载中");
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("areaid", areaid+"");
		requestParams.addBodyParameter("dayu", dayu+"");
		requestParams.addBodyParameter("xiaoyu", xiaoyu+"");

		Log.e(TAG, "findUmbrellastandURL areaid "  +areaid);
		Log.e(TAG, "findUmbrellastandURL dayu "   +dayu);
		Log.e(TAG, "findUmbrellastandURL xiaoyu "  +xiaoyu);
		Xutils.loadData(HttpRequest.HttpMethod.POST, findUmbrellastandURL, requestParams,
		new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Closed first so the loading dialog goes away whether or not parsing succeeds.
				dismissProgressDialog();
				String returnstr = responseInfo.result;
				Log.e(TAG, "returnstr  " + returnstr);
				
				try {
					JSONObject jsonObject = new JSONObject(returnstr);
					
					// A missing key here or in any item throws JSONException, so one bad item
					// drops the whole result, keeps the old markers and shows no message.
					JSONArray jsonArray = jsonObject.getJSONArray("UmbrellaStand");
					List<ShowData> allUmbrellaStandPre=new java.util.ArrayList<ShowData>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonobj = jsonArray.getJSONObject(i);
						int id=jsonobj.getInt("id");
						int outline=jsonobj.getInt("outline");
						String devicename=jsonobj.getString("devicename");
						String addr=jsonobj.getString("addr");
						double longitude=jsonobj.getDouble("longitude");
						double latitude=jsonobj.getDouble("latitude");
						String deviceid=jsonobj.getString("deviceid");
						int allcount=jsonobj.getInt("allcount");
						int vacancy=jsonobj.getInt("vacancy");
						
						ShowData showData=new ShowData();
						showData.outline=outline;
						showData.addr=addr;
						showData.deviceid=deviceid;
						showData.devicename=devicename;
						showData.id=id;
						showData.latitude=latitude;
						showData.longitude=longitude;
						showData.allcount=allcount;
						showData.vacancy=vacancy;
						allUmbrellaStandPre.add(showData);
					}
					
					// A non-empty result replaces the old markers in addMarker; an empty one
					// clears them here and shows a toast.
					if(allUmbrellaStandPre.size()>0){
						addMarker(allUmbrellaStandPre);
					}else {
						showToast("无数据");
						//清除之前添加的标记
						List<Marker> previousMarkers = resultMarkers;
						for (int i = 0; i < previousMarkers.size(); i++) {
							Marker marker = previousMarkers.get(i);
							// Period 1000 marks markers added by addMarker; other markers, such as
							// the location marker, are left alone. Markers off screen are removed
							// too.
							if(marker.getPeriod()==1000){
								marker.remove();
							}
						}
						resultMarkers.clear();
						
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error,
					String msg) {
				// On failure only the dialog is closed; markers from the last successful query
				// remain.
				dismissProgressDialog();
			}
		});
		
	}

	/** 上次查询添加的标记（含已移出屏幕的，以便全部清除） */
	List<Marker> resultMarkers = new java.util.ArrayList<Marker>();

	/**
	 * Removes the previous result's markers, then adds one marker per stand and installs the
	 * info-window listeners.
	 */
	private void addMarker(List<ShowData> allUmbrellaStandPre) {
		//设置标记
		Log.e(TAG, "allUmbrellaStandPre  "+allUmbrellaStandPre.size());
		// The previous result's markers are removed first, off screen too, so that repeated
		// queries do not stack duplicates.
		List<Marker> previousMarkers = resultMarkers;
		for (int i = 0; i < previousMarkers.size(); i++) {
			Marker marker = previousMarkers.get(i);
			if(marker.getPeriod()==1000){
				marker.remove();
			}
		}
		resultMarkers.clear();
		for (int i = 0; i <allUmbrellaStandPre.size(); i++) {
			
			ShowData showData = allUmbrellaStandPre.get(i);
			LatLng lat_lon=new LatLng(showData.latitude, showData.longitude);
			
			Marker marker = null;
			// outline 1 selects the outline icon; any other value selects the normal icon.
			if(showData.outline==1){
				marker = aMap.addMarker(new MarkerOptions().position(lat_lon)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_main_mark_img3_outline)));
			}else {
				marker = aMap.addMarker(new MarkerOptions().position(lat_lon)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_main_mark_img1)));
			}
			marker.setTitle(showData.devicename);
			// Snippet format is addr_allcount_vacancy, such as "East Gate_12_5"; an "_" inside
			// addr would shift the parts that getInfoContents splits out.
			marker.setSnippet(showData.addr+"_"+showData.allcount+"_"+showData.vacancy);
			// Tags the marker as a query result so the clearing loops remove it and no other
			// marker.
			marker.setPeriod(1000);
			resultMarkers.add(marker);
				
		}
		
		//标记点击事件
		aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				marker.hideInfoWindow();
			}
		});
		// 弹出框适配器
		aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker arg0) {
				// Returning null keeps the default window frame, so getInfoContents supplies only
				// the inner view.
				return null;
			}
			
			@Override
			public View getInfoContents(final Marker marker) {
				View popview = getLayoutInflater().inflate( R.layout.pop_marker,  null);
				TextView pop_marker_name=(TextView) popview.findViewById(R.id.pop_marker_name);
				TextView pop_marker_addr=(TextView) popview.findViewById(R.id.pop_marker_addr);
				TextView pop_marker_kong=(TextView) popview.findViewById(R.id.pop_marker_kong);
				TextView pop_marker_all=(TextView) popview.findViewById(R.id.pop_marker_all);
				ImageView pop_marker_close=(ImageView) popview.findViewById(R.id.pop_marker_close);
				
				pop_marker_name.setText("伞架号："+marker.getTitle());
				
				String snippet = marker.getSnippet();
				// For "East Gate_12_5" the parts are "East Gate", "12" and "5".
				String addr = snippet.split("_")[0];
				String strallcount = snippet.split("_")[1];
				String strvacancy = snippet.split("_")[2];
				
				// A non-numeric part of the snippet throws NumberFormatException here.
				int allcount = Integer.parseInt(strallcount);
				int vacancy = Integer.parseInt(strvacancy);
				
				pop_marker_addr.setText("位    置："+addr);
				// Available umbrellas are total minus vacancy: 12 - 5 = 7, while the 5 empty slots
				// are shown as return slots.
				pop_marker_kong.setText("可用雨伞："+(allcount-vacancy));
				pop_marker_all.setText("可还伞孔："+strvacancy);
				
				pop_marker_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						marker.hideInfoWindow();
					}
				});

				
				return popview;
			}
		});

	}
	
	
	/**
	 * One umbrella stand parsed from the query response.
	 */
	class ShowData {
		int id;
		String devicename;
		String addr;
		double longitude;
		double latitude;
		String deviceid;
		int outline;
		String onlinetime;
		int allcount;
		int vacancy;
	}
	
	
	
}
