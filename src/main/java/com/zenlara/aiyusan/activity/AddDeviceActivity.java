/*
 * Shows a map where the user sees umbrella stands around the current position and can register a
 * new stand at that position. The map's location listener keeps the latest coordinates and address
 * text in fields. A Constant.LocationSuccess broadcast starts two POST requests after a one-second
 * delay on a worker thread, and their JSON results become map markers. The add button opens a
 * full-screen popup prefilled from those fields; its confirm button checks six inputs and posts
 * them with the stored fix and the area id from the launching intent. Each activity lifecycle call
 * is forwarded to the MapView, and the receiver registered in onCreate is unregistered in
 * onDestroy.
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
import android.view.ViewGroup.LayoutParams;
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
import com.zenlara.aiyusan.model.UmbrellaStand;
import com.zenlara.aiyusan.model.UmbrellaStandPre;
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

public class AddDeviceActivity extends BaseActivity {
	public static final String TAG = "AddDeviceActivity";
	private AMap aMap;
	private UiSettings mUiSettings;
	private MapView mapView;
	/**
	 * Color.argb takes alpha first, so the outline is blue at alpha 180 of 255, although
	 * strokeWidth(0f) below gives it no width.
	 */
	private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
	/**
	 * Alpha is 0 here, so the accuracy circle fill is fully transparent; the trailing 180 is the
	 * blue channel, not the opacity.
	 */
	private static final int FILL_COLOR = Color.argb(0, 0, 0, 180);
	PopupWindow mPopupWindow;
	View rootview;
	/**
	 * Area id from the launching intent's "areaid" extra. It stays 0 when the extra is absent and
	 * is sent as a string with both the add request and the pre-install query.
	 */
	int areaid = 0;
	/**
	 * These three fields hold the latest fix from the map's location listener, as strings. An
	 * empty latitude means no fix yet and blocks the add popup. locationdesc can be null when the
	 * fix carried no extras.
	 */
	String locationLatitude = "";
	String locationLongitude = "";
	String locationdesc = "";
	/**
	 * Created with the activity, so the same instance is registered in onCreate and unregistered
	 * in onDestroy.
	 */
	LocationSuccess locationSuccess = new LocationSuccess();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This broadcast is the only trigger in this screen for loading the pre-install and nearby
		// markers.
		IntentFilter inf = new IntentFilter(Constant.LocationSuccess);
		registerReceiver(locationSuccess, inf);

		areaid = getIntent().getIntExtra("areaid", 0);

		// Shown as the screen's layout, so it is attached to the window and can serve as the
		// anchor view passed to showAtLocation.
		rootview = LayoutInflater.from(AddDeviceActivity.this).inflate(
				R.layout.act_adddevice, null);
		setContentView(rootview);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs onCreate with the saved state before initMap calls getMap.
		mapView.onCreate(savedInstanceState);

		initMap();

		initview();
	}

	private void initMap() {
		// The guard limits style setup to the first call. The location request and the listener
		// below run on every call, and the listener replaces any earlier one.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();

			MyLocationStyle locationStyle = new MyLocationStyle();
			locationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.gps_point));
			locationStyle.strokeColor(STROKE_COLOR);
			locationStyle.strokeWidth(0f);
			locationStyle.radiusFillColor(FILL_COLOR);
			locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
			aMap.setMyLocationStyle(locationStyle);
			mUiSettings.setMyLocationButtonEnabled(true);
			aMap.setMyLocationEnabled(true);
			mUiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);
			mUiSettings.setZoomControlsEnabled(false);// 不显示缩放按钮
			mUiSettings.setMyLocationButtonEnabled(true); // 显示默认的定位按钮
			aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
			aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
		}
		AmapLocation.GetLocation();

		// Each callback overwrites the three location fields, so the popup shows the most recent
		// fix; a null location leaves the previous values in place.
		aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location loc) {
				// 响应地图定位事件
				if (null != loc) {
					Log.e("amap", "onMyLocationChange 定位成功， lat: "
							+ loc.getLatitude() + " lon: " + loc.getLongitude());

					// Resets the zoom to 16 on every fix, which replaces any zoom level the user
					// chose.
					aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

					Bundle bundle = loc.getExtras();
					Log.e("amap", "bundle  " + bundle);
					// The cast yields null when the bundle has no "desc" entry, and that null is
					// then stored as the address.
					String desc = bundle != null ? (String) bundle.get("desc") : null;
					Log.e("amap", "desc  " + desc);

					// Concatenation turns each double into its Java string form, for example 39.9
					// becomes "39.9"; these strings are both shown in the popup and posted.
					locationLatitude = loc.getLatitude() + "";
					locationLongitude = loc.getLongitude() + "";
					locationdesc = desc;
					if (bundle != null) {
						int errorCode = bundle.getInt("errorCode");
						String errorInfo = bundle.getString("errorInfo");
						// 定位类型
						int locationType = bundle.getInt("locationType");

						Log.e("amap", "定位信息， code: " + errorCode + " errorInfo: " + errorInfo + " locationType: " + locationType);
					} else {
						Log.e("amap", "定位信息， bundle is null ");
					}
				}else{
					Log.e("amap", "定位失败");
				}
			}
		});

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		// Matches the registration in onCreate; a receiver still registered when the activity is
		// destroyed is reported as leaked by Android.
		unregisterReceiver(locationSuccess);

		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Loads both marker sets when the location broadcast arrives, using the broadcast's
	 * coordinates for the nearby query.
	 */
	class LocationSuccess extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras fall back to 0.0, so the nearby query is then sent for 0.0, 0.0.
			double Longitude = intent.getDoubleExtra("Longitude", 0.0);
			double Latitude = intent.getDoubleExtra("Latitude", 0.0);
			intent.getStringExtra("City");

			// Sleeping on a worker thread keeps the UI thread free during the one-second wait; the
			// map call and both requests are then posted back to the UI thread with runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupted sleep only prints the trace, and the marker loading still
						// runs.
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

							// Each broadcast repeats both requests: the pre-install one uses the
							// stored areaid, the nearby one uses the broadcast coordinates.
							getPreInstallDevice();

							getNearDevice(Longitude, Latitude);
						}
					});
				}
			}).start();

		}
	}

	/**
	 * Does nothing until the add popup has been created at least once; the cancel button and a
	 * successful submit both call it.
	 */
	private void dissmisspopwindow() {
		if (mPopupWindow != null)
			mPopupWindow.dismiss();
	}

	TextView addpreinstall;
	ImageView back;

	/**
	 * Shared click handler for the back and add buttons, which initListener attaches.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.addpreinstall:// 添加预安装
				// Only the map's location listener fills the latitude string, so the popup cannot
				// open before the first fix.
				if (TextUtils.isEmpty(locationLatitude)) {
					showToast("请先定位");
					return;
				}
				View viewpop = LayoutInflater.from(AddDeviceActivity.this).inflate(
						R.layout.pop_adddevice, null);
				// The full-screen size lets the translucent background set below dim the whole map
				// behind the form.
				mPopupWindow = new PopupWindow(viewpop, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				// Focusable so the EditTexts in the popup can take keyboard input. Outside touches
				// do not close it, which leaves cancel and a successful submit as the buttons that
				// close it.
				mPopupWindow.setFocusable(true);
				mPopupWindow.setOutsideTouchable(false);
				mPopupWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
							}
						});

				final EditText pop_deviceid = (EditText) viewpop
						.findViewById(R.id.pop_deviceid);
				final EditText pop_devicename = (EditText) viewpop
						.findViewById(R.id.pop_devicename);
				final EditText pop_addr = (EditText) viewpop
						.findViewById(R.id.pop_addr);
				final TextView pop_longitude = (TextView) viewpop
						.findViewById(R.id.pop_longitude);
				final TextView pop_latitude = (TextView) viewpop
						.findViewById(R.id.pop_latitude);
				final EditText pop_allcount = (EditText) viewpop
						.findViewById(R.id.pop_allcount);
				final EditText pop_vacancy = (EditText) viewpop
						.findViewById(R.id.pop_vacancy);
				final EditText pop_cardno = (EditText) viewpop
						.findViewById(R.id.pop_cardno);

				// These coordinate views only display the stored fix: submitpreinstall sends the
				// fields, not these texts. The address text stays editable and is read back from
				// the form.
				pop_longitude.setText(locationLongitude);
				pop_latitude.setText(locationLatitude);
				pop_addr.setText(locationdesc);

				TextView returnexit = (TextView) viewpop
						.findViewById(R.id.pop_havenoreturn_return);// 取消
				TextView returnok = (TextView) viewpop
						.findViewById(R.id.pop_havenoreturn_recharge);// 确定

				returnexit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dissmisspopwindow();
					}
				});
				returnok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Fields are trimmed and checked in form order, and the first empty one
						// shows its own toast and stops. For example, a blank device name is
						// reported even when later fields are also blank. The counts are sent as
						// typed, with no numeric parsing.
						String deviceid = pop_deviceid.getText().toString().trim();
						if (TextUtils.isEmpty(deviceid)) {
							showToast("请输入设备ID");
							return;
						}
						String devicename = pop_devicename.getText().toString().trim();
						if (TextUtils.isEmpty(devicename)) {
							showToast("请输入设备号");
							return;
						}
						String addr = pop_addr.getText().toString().trim();
						if (TextUtils.isEmpty(addr)) {
							showToast("请输入安装地址");
							return;
						}
						String allcount = pop_allcount.getText().toString().trim();
						if (TextUtils.isEmpty(allcount)) {
							showToast("请输入伞架总数");
							return;
						}
						String vacancy = pop_vacancy.getText().toString().trim();
						if (TextUtils.isEmpty(vacancy)) {
							showToast("请输入空闲(没插伞)的总数");
							return;
						}
						String cardno = pop_cardno.getText().toString().trim();
						if (TextUtils.isEmpty(cardno)) {
							showToast("请输入流量卡号");
							return;
						}

						// The popup stays open while the request runs and closes only when the
						// server reports success.
						submitpreinstall(deviceid, devicename, addr, allcount,
								vacancy, cardno);
					}
				});

				// 0x90000000 is black at alpha 0x90, which is 144 of 255, giving a translucent
				// backdrop.
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(
						0x90000000));

				mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
				break;
		}
	}

	/**
	 * Posts the form values with the stored fix and areaid to the add endpoint; both callbacks
	 * close the loading dialog opened here.
	 */
	private void submitpreinstall(String deviceid,
	                              String devicename,
	                              String addr,
	                              String allcount,
	                              String vacancy,
	                              String cardno) {
		// With no network it returns before the loading dialog is shown, so there is nothing to
		// dismiss.
		if(!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			return;
		}

		showLoading2("提交中");
		String url = Constant.AddUmbrellaStandURL;

		RequestParams params = new RequestParams();
		params.addBodyParameter("deviceid", deviceid);
		params.addBodyParameter("devicename", devicename);
		params.addBodyParameter("addr", addr);
		params.addBodyParameter("longitude", locationLongitude);
		params.addBodyParameter("latitude", locationLatitude);
		params.addBodyParameter("allcount", allcount);
		params.addBodyParameter("vacancy", vacancy);
		params.addBodyParameter("areaid", areaid + "");
		params.addBodyParameter("cardno", cardno);
		Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				String returnstr = responseInfo.result;
				Log.v(TAG, "returnstr  " + returnstr);
				try {
					JSONObject jso = new JSONObject(returnstr);
					String result = jso.getString("result");
					// Only an exact "success", in any letter case, counts here; the two list
					// queries instead accept any result that contains "success".
					if (result.equalsIgnoreCase("success")) {
						showToast("添加成功");
						dissmisspopwindow();
					} else {
						showToast("提交失败，请稍候再试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				dismissProgressDialog();
				showToast("提交失败，请稍候再试");
				Log.v(TAG, "onFailure  " + s);
			}
		});

	}

	/**
	 * Fetches the area's pre-install records and turns them into markers colored by status.
	 */
	private void getPreInstallDevice() {
		if(!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			return;
		}
		String url = Constant.GetPreInstallUmbrellaStandURL;
		showLoading2("加载中");
		RequestParams params = new RequestParams();
		params.addBodyParameter("areaid", areaid + "");
		Log.v(TAG, "GetPreInstallUmbrellaStandURL  " + areaid);

		Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				String returnstr = responseInfo.result;
				Log.v(TAG, "returnstr  " + returnstr);
				try {
					JSONObject jso = new JSONObject(returnstr);
					String result = jso.getString("result");
					// Case-sensitive substring match: "success" and "successful" pass, "SUCCESS"
					// does not.
					if (result.contains("success")) {
						JSONArray jsonArray = jso.getJSONArray("allUmbrellaStandPre");
						List<UmbrellaStandPre> allUmbrellaStandPre = new ArrayList<UmbrellaStandPre>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jso2 = jsonArray.getJSONObject(i);
							int id = jso2.getInt("id");
							String areaname = jso2.getString("areaname");
							String statusname = jso2.getString("statusname");
							int status = jso2.getInt("status");
							// This local areaid shadows the field. It belongs to the record and
							// does not change the screen's area.
							int areaid = jso2.getInt("areaid");
							String addr = jso2.getString("addr");
							double longitude1 = jso2.getDouble("longitude");
							double latitude = jso2.getDouble("latitude");
							String addpretime = jso2.getString("addpretime");

							allUmbrellaStandPre.add(new UmbrellaStandPre(id, addr, longitude1,
									latitude,
									addpretime, status, statusname, areaid, areaname));
						}

						// An empty list skips addMarker, so this call then does not install the
						// info window adapter either.
						if (allUmbrellaStandPre.size() > 0) {
							addMarker(allUmbrellaStandPre);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Failure only closes the loading dialog and shows no message.
				dismissProgressDialog();
			}
		});

	}

	/**
	 * Adds one marker per record, then installs info window handlers on the map itself. Because
	 * they are map-wide, they also format markers from addMarker2, but only after this method has
	 * run once.
	 */
	private void addMarker(List<UmbrellaStandPre> allUmbrellaStandPre) {
		for (int i = 0; i < allUmbrellaStandPre.size(); i++) {
			UmbrellaStandPre umbrellaStandPre = allUmbrellaStandPre.get(i);
			LatLng latLng = new LatLng(umbrellaStandPre.getLatitude(), umbrellaStandPre.getLongitude());
			// Status 0 gets the yellow icon; every other value gets red.
			if (umbrellaStandPre.getStatus() == 0) {
				Marker locationMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.icon_position_yellow_app)));
				locationMarker.setTitle(umbrellaStandPre.getStatusname());
				locationMarker.setSnippet(umbrellaStandPre.getAddr());
				locationMarker.setPeriod(1000);
			} else {
				Marker locationMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.icon_position_red_app)));
				locationMarker.setTitle(umbrellaStandPre.getStatusname());
				locationMarker.setSnippet(umbrellaStandPre.getAddr());
				locationMarker.setPeriod(1000);
			}
		}

		aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Tapping the info window just hides it.
				marker.hideInfoWindow();
			}
		});

		aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the map's default window frame and makes the map ask
				// getInfoContents for the inner view.
				return null;
			}

			@Override
			public View getInfoContents(final Marker marker) {
				// A new view is inflated each time a window opens, showing the marker title as the
				// status and the snippet as the address.
				View view = getLayoutInflater().inflate(R.layout.pop_marker_lowbattery, null);
				TextView pop_marker_name = (TextView) view.findViewById(R.id.pop_marker_name);
				TextView pop_marker_addr = (TextView) view.findViewById(R.id.pop_marker_addr);
				ImageView pop_marker_close = (ImageView) view.findViewById(R.id.pop_marker_close);
				pop_marker_name.setText("状态：" + marker.getTitle());
				pop_marker_addr.setText("地址：" + marker.getSnippet());

				// The close icon hides the window of the marker passed to this call.
				pop_marker_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						marker.hideInfoWindow();
					}
				});

				return view;
			}
		});

	}

	/**
	 * Asks for stands near the given coordinates. Unlike getPreInstallDevice it opens no loading
	 * dialog, but its success callback still calls dismissProgressDialog.
	 */
	private void getNearDevice(final double Longitude, final double Latitude) {
		if(!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			return;
		}
		String url = Constant.GetNearUmbrellaStandURL;

		RequestParams params = new RequestParams();
		// The coordinates are sent as Java double strings, for example 116.3 becomes "116.3".
		params.addBodyParameter("longitude", Longitude + "");
		params.addBodyParameter("latitude", Latitude + "");
		Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				String returnstr = responseInfo.result;
				Log.v(TAG, "returnstr  " + returnstr);
				try {
					JSONObject jso = new JSONObject(returnstr);
					String result = jso.getString("result");
					if (result.contains("success")) {
						JSONArray jsonArray = jso.getJSONArray("allUmbrellaStand");
						List<UmbrellaStand> umbrellaStandList = new ArrayList<UmbrellaStand>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jso2 = jsonArray.getJSONObject(i);
							int id = jso2.getInt("id");
							String deviceid = jso2.getString("deviceid");
							String devicename = jso2.getString("devicename");
							String addr = jso2.getString("addr");
							double longitude = jso2.getDouble("longitude");
							double latitude = jso2.getDouble("latitude");
							int allcount = jso2.getInt("allcount");
							int vacancy = jso2.getInt("vacancy");
							umbrellaStandList.add(new UmbrellaStand(id, deviceid, devicename, addr, longitude, latitude, allcount, vacancy));
						}

						// An empty result leaves the map unchanged.
						if (umbrellaStandList.size() > 0) {
							addMarker2(umbrellaStandList);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Network errors are dropped without any message.
			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}

	/**
	 * Places one marker per nearby stand, all with the same icon and titled with the device name.
	 */
	private void addMarker2(List<UmbrellaStand> umbrellaStandList) {
		for (int i = 0; i < umbrellaStandList.size(); i++) {
			UmbrellaStand umbrellaStand = umbrellaStandList.get(i);
			LatLng latLng = new LatLng(umbrellaStand.getLatitude(), umbrellaStand.getLongitude());
			Marker locationMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.icon_main_mark_img1)));
			locationMarker.setTitle(umbrellaStand.getDevicename());
			// The info window adapter prints the snippet after "地址：", so it holds the address alone.
			locationMarker.setSnippet(umbrellaStand.getAddr());
			locationMarker.setPeriod(1000);
		}
	}


	@Override
	public void findviewWithId() {
		// Looked up from the content view set in onCreate. initListener dereferences these fields,
		// so this lookup must run first.
		back = (ImageView) findViewById(R.id.back);
		addpreinstall = (TextView) findViewById(R.id.addpreinstall);
	}

	@Override
	public void initListener() {
		// Both buttons route to onClick above through this activity.
		back.setOnClickListener(this);
		addpreinstall.setOnClickListener(this);
	}

	@Override
	public void initdata() {
	}

}
