/*
 * Shows an AMap view centred on the user's location and marks the offline devices of one area,
 * taken from the "areaid" intent extra, with grey markers. initMap styles the location layer once
 * and zooms to level 16. getoutlineDevice posts the area id and turns the returned "rows" into
 * ShowData objects, which addMarker places on the map. Markers from this screen carry period 1000,
 * so a later load removes only them. A broadcast receiver registered in onCreate and unregistered
 * in onDestroy zooms the camera again after each location broadcast, and the lifecycle overrides
 * forward to the MapView.
 */
package com.zenlara.aiyusan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

public class OutLineDeviceActivity extends BaseActivity {
    public static final String TAG = "OutLineDeviceActivity";
    ImageView back;
    private AMap aMap;
    private MapView mapView;
    LocationSuccess locationSuccess = new LocationSuccess();
    private UiSettings mUiSettings;
    /**
     * Opaque-ish blue for the accuracy circle border; with strokeWidth 0 below the border is not
     * drawn.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    /**
     * Alpha is 0, so the accuracy circle fill is fully transparent whatever the other channels
     * are.
     */
    private static final int FILL_COLOR = Color.argb(0, 0, 0, 180);

    /**
     * Area sent to the server; stays 0 when the launching intent has no "areaid" extra.
     */
    int areaid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set and paired with unregisterReceiver in onDestroy;
        // both run unconditionally, so the pair stays balanced.
        registerReceiver(locationSuccess, new IntentFilter(Constant.LocationSuccess));
        areaid = getIntent().getIntExtra("areaid", 0);

        setContentView(R.layout.act_outlinedevice);
        mapView = (MapView) findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before getMap is used in initMap.
        mapView.onCreate(savedInstanceState);
        initMap();
        initview();
    }

    private void initMap() {
        // The style and UI settings are applied only on the first call; the location request and
        // listener below are set on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            MyLocationStyle myLocationStyle;
            // 初始化定位蓝点样式类
            myLocationStyle = new MyLocationStyle();
            // 自定义定位蓝点图标
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.gps_point));
            // 自定义精度范围的圆形边框颜色
            myLocationStyle.strokeColor(STROKE_COLOR);
            //自定义精度范围的圆形边框宽度
            myLocationStyle.strokeWidth(0);
            // 设置圆形的填充颜色
            myLocationStyle.radiusFillColor(FILL_COLOR);
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
            // 将自定义的 myLocationStyle 对象添加到地图上
            aMap.setMyLocationStyle(myLocationStyle);

            mUiSettings.setMyLocationButtonEnabled(true); // 显示默认的定位按钮
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            mUiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);
            mUiSettings.setZoomControlsEnabled(false);
            mUiSettings.setMyLocationButtonEnabled(true); // 显示默认的定位按钮
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            // Sets zoom only; centring is left to the location layer.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        }
        AmapLocation.GetLocation();
        // Each location fix re-applies zoom 16 and logs the extras; errorCode, errorInfo and
        // locationType are read only for logging.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    Log.e("amap", "onMyLocationChange 定位成功， lat: " + location.getLatitude() + " lon: " + location.getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                    Bundle bundle = location.getExtras();
                    Log.e("amap", "bundle  " + bundle);
                    if (bundle != null) {
                        int errorCode = bundle.getInt("errorCode");
                        String errorInfo = bundle.getString("errorInfo");
                        // 定位类型，可能为GPS WIFI等，具体可以参考官网的定位SDK介绍
                        int locationType = bundle.getInt("locationType");

                        Log.e("amap", "定位信息， code: " + errorCode + " errorInfo: " + errorInfo + " locationType: " + locationType);
                    } else {
                        Log.e("amap", "定位信息， bundle is null ");
                    }

                } else {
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
        // The map view has no lifecycle of its own, so each of these overrides passes the matching
        // callback on to it.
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
        // Matches the registration in onCreate; the receiver must be removed before the activity
        // goes away.
        unregisterReceiver(locationSuccess);
        super.onDestroy();
        mapView.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        getoutlineDevice();
    }

    /**
     * Loads the offline devices for areaid. Without network it only shows a toast, so no loading
     * dialog is left open; otherwise the dialog is dismissed in both onSuccess and onFailure.
     */
    private void getoutlineDevice() {
        boolean net = BaseUtils.isNetWork(getApplicationContext());
        if (!net) {
            showToast("请检查您的网络");
            return;
        }
        String url = Constant.showalloutlineURL2;

        showLoading2("加载中");
        RequestParams params = new RequestParams();
        params.addBodyParameter("areaid", "" + areaid);
        Log.e(TAG, "getoutlineDevice  " + areaid);
        Log.e(TAG, "getoutlineDevice  " + areaid);
        Log.e(TAG, "getoutlineDevice  " + areaid);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.e(TAG, "returnstr  " + returnstr);
                Log.e(TAG, "returnstr  " + returnstr);
                Log.e(TAG, "returnstr  " + returnstr);
                Log.e(TAG, "returnstr  " + returnstr);
                try {
                    // A missing "rows" key or a missing field in any row throws JSONException, so
                    // no markers are added for that response.
                    JSONObject object = new JSONObject(returnstr);
                    JSONArray array = object.getJSONArray("rows");
                    List<ShowData> data = new ArrayList<ShowData>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        int id = o.getInt("id");
                        String onlinetime = o.getString("onlinetime");
                        String devicename = o.getString("devicename");
                        String longitude = o.getString("longitude");
                        String addr = o.getString("addr");
                        String latitude = o.getString("latitude");
                        String deviceid = o.getString("deviceid");

                        ShowData data1 = new ShowData();
                        data1.addr = addr;
                        data1.onlinetime = onlinetime;
                        data1.deviceid = deviceid;
                        data1.devicename = devicename;
                        data1.id = id;
                        data1.latitude = latitude;
                        data1.longitude = longitude;
                        data.add(data1);
                    }
                    // An empty result skips addMarker, so markers from an earlier load are not
                    // cleared.
                    if (data.size() > 0) {
                        addMarker(data);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    // An empty or non-numeric coordinate stops addMarker; markers added before it stay.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
            }
        });

    }

    /**
     * One offline device as returned by the server; coordinates stay strings until addMarker
     * parses them.
     */
    class ShowData {
        String addr;
        String deviceid;
        String devicename;
        int id;
        String latitude;
        String longitude;
        String onlinetime;
    }

    /**
     * Replaces this screen's offline-device markers with one grey marker per entry, then installs
     * the info window handlers that read each marker's title and snippet.
     */
    private void addMarker(List<ShowData> allUmbrellaStandPre) {
        Log.e(TAG, "allUmbrellaStandPre  " + allUmbrellaStandPre.size());
        // 移除之前添加的离线设备标记
        List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
        for (int i = 0; i < mapScreenMarkers.size(); i++) {
            Marker marker = mapScreenMarkers.get(i);
            if (marker.getPeriod() == 1000) {
                marker.remove();
            }
        }
        for (int i = 0; i < allUmbrellaStandPre.size(); i++) {
            ShowData data = allUmbrellaStandPre.get(i);
            // Double.parseDouble throws NumberFormatException on a null or non-numeric coordinate,
            // which is not a JSONException; getoutlineDevice catches it. Doubles keep the stored
            // coordinates exactly.
            LatLng latLng = new LatLng(Double.parseDouble(data.latitude), Double.parseDouble(data.longitude));
            // The marker holds the device name as title and the address as snippet;
            // getInfoContents reads both back.
            Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_maeker_64_hui)));
            marker.setTitle(data.devicename);
            marker.setSnippet(data.addr);
            // Period 1000 is used as a tag that identifies markers from this method for removal on
            // the next call.
            marker.setPeriod(1000);
        }

        // Tapping an open info window closes it.
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                marker.hideInfoWindow();
            }
        });
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null here makes the map draw its default window frame and ask
                // getInfoContents for the inner view.
                return null;
            }

            @Override
            public View getInfoContents(final Marker marker) {
                // A new view is inflated each time a window opens, filled from the marker's title
                // and snippet with the label text prepended.
                View view = getLayoutInflater().inflate(R.layout.pop_marker_lowbattery, null);
                TextView pop_marker_name = (TextView) view.findViewById(R.id.pop_marker_name);
                TextView pop_marker_addr = (TextView) view.findViewById(R.id.pop_marker_addr);
                ImageView pop_marker_close = (ImageView) view.findViewById(R.id.pop_marker_close);
                pop_marker_name.setText("伞架号：" + marker.getTitle());
                pop_marker_addr.setText("地址：" + marker.getSnippet());
                pop_marker_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        marker.hideInfoWindow();
                    }
                });
                return view;
            }
        });


    }


    /**
     * Reacts to the location broadcast registered in onCreate by zooming the map back to level 16
     * after a one-second delay.
     */
    class LocationSuccess extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to 0 for both coordinates and null for the city.
            double dingweiLongitude = intent.getDoubleExtra("Longitude", 0);
            double dingweiLatitude = intent.getDoubleExtra("Latitude", 0);
            final String City = intent.getStringExtra("City");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The wait runs on a new worker thread, so the receiver returns at once;
                        // if interrupted, the zoom still follows.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The camera change is posted back to the UI thread instead of being made from
                    // the worker thread.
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
}
