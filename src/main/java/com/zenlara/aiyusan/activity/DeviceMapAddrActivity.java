/*
 * Shows umbrella-stand locations as markers on an AMap view. It draws either the one stand passed
 * in through the intent or every stand returned by a POST request for an area and day count.
 * onCreate reads the intent extras and sets up the map and its my-location layer in initMap.
 * initdata then picks between an in-memory ShowData and loaddata's network call, and both paths
 * end in addMarker, which replaces earlier markers and installs the info-window views. A
 * LocationSuccess receiver, registered in onCreate and unregistered in onDestroy, re-applies the
 * zoom after each location broadcast, and the activity forwards its lifecycle calls to the
 * MapView.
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

public class DeviceMapAddrActivity extends BaseActivity {
    ImageView back;
    public static final String TAG = "DeviceMapAddrActivity";
    /**
     * Sent as the "areaid" form field by loaddata; stays 0 when the intent has no such extra.
     */
    int areaid = 0;
    /**
     * Sent as the "day" form field by loaddata; defaults to 0 like areaid.
     */
    int day = 0;
    String addr = "";
    String devicename = "";
    double longitude = 0.0;
    double latitude = 0.0;
    /**
     * When true, initdata draws only the stand described by the intent extras and makes no network
     * request.
     */
    boolean singledevice = false;
    /**
     * Kept in a field so that onDestroy can unregister the same instance that onCreate registered.
     */
    LocationSuccess locationSuccess = new LocationSuccess();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(locationSuccess, new IntentFilter(Constant.LocationSuccess));
        areaid = getIntent().getIntExtra("areaid", 0);
        day = getIntent().getIntExtra("day", 0);
        setContentView(R.layout.act_devicemapaddr);
        mapView = (MapView) findViewById(R.id.map);
        // Has to run before initMap, which calls getMap on this view.
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        initMap();
        // These extras are read after the map exists but before initview, and initdata relies on
        // singledevice and the coordinates being set.
        addr = getIntent().getStringExtra("addr");
        devicename = getIntent().getStringExtra("devicename");
        longitude = getIntent().getDoubleExtra("longitude", 0.0);
        latitude = getIntent().getDoubleExtra("latitude", 0.0);
        singledevice = getIntent().getBooleanExtra("singledevice", false);
        initview();
    }

    private AMap aMap;
    private MapView mapView;

    private void initMap() {
        // The guard keeps style and UI settings from being applied twice if initMap runs again;
        // the listener below is still replaced on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();

            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));// 设置小蓝点的图标
            myLocationStyle.strokeColor(STROKE_COLOR);// 设置圆形的边框颜色
            myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
            myLocationStyle.radiusFillColor(FILL_COLOR);// 设置圆形的填充颜色

            // Locate mode finds the position once and moves the camera to it, rather than
            // following the user continuously.
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);

            aMap.setMyLocationStyle(myLocationStyle);
            mUiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            aMap.setMyLocationEnabled(true);
            mUiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);// 设置缩放按钮位置

            mUiSettings.setZoomControlsEnabled(false);
            mUiSettings.setMyLocationButtonEnabled(true);
            aMap.setMyLocationEnabled(true);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

        }

        AmapLocation.GetLocation();
        //设置定位监听
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // 定位回调监听
                if (location != null) {

                    Log.e("amap", "onMyLocationChange 定位成功， lat: " + location.getLatitude() + " lon: " + location.getLongitude());
                    // Only the zoom is reset after each fix, so the centre chosen by the locate
                    // mode is kept at level 16.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

                    Bundle bundle = location.getExtras();
                    Log.e("amap", "bundle  " + bundle);
                    if (bundle != null) {
                        // These bundle values are only logged and change nothing on the map.
                        int errorCode = bundle.getInt("errorCode");
                        String errorInfo = bundle.getString("errorInfo");
                        // 定位类型，可能为GPS WIFI等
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

    private UiSettings mUiSettings;
    /**
     * Alpha 180 of 255 gives a partly see-through blue outline.
     */
    private final static int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    /**
     * Alpha 0 makes the accuracy circle's fill fully transparent, whatever the RGB parts are.
     */
    private final static int FILL_COLOR = Color.argb(0, 0, 0, 180);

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
        if (singledevice) {

            // A one-element list is built so the single-stand case shares addMarker with the
            // network case; coordinates become strings such as "22.5" because ShowData stores them
            // that way.
            List<ShowData> allUmbrellaStandPre = new ArrayList<>();
            ShowData s =new ShowData();
            s.id=0;
            s.devicename=devicename;
            s.longitude=""+longitude;
            s.latitude=""+latitude;
            s.addr=addr;
            allUmbrellaStandPre.add(s);
            addMarker(allUmbrellaStandPre);
        } else {
            loaddata();
        }
    }

    void loaddata() {

        // Without a network the method returns before showing the loading dialog, so the map stays
        // empty and no dialog needs dismissing.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("加载中");
        String url = Constant.ReplaceBatteryDataURL;
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("areaid", "" + areaid);
        rp.addBodyParameter("page", "-1");
        rp.addBodyParameter("day", "" + day);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed before parsing so it closes even when the JSON is
                // malformed.
                dismissProgressDialog();

                String returnstr = responseInfo.result;
                Log.v(TAG, "returnstr  " + returnstr);

                try {
                    JSONObject jsonObject = new JSONObject(returnstr);

                    JSONArray allUmbrellaStand = jsonObject.getJSONArray("allUmbrellaStand");

                    List<ShowData> allUmbrellaStandPre = new ArrayList<>();


                    // All six keys are read with getString or getDouble, which throw on a missing
                    // key; one bad element makes the whole batch fail with the "加载失败" toast, and
                    // addMarker is not called.
                    for (int i = 0; i < allUmbrellaStand.length(); i++) {
                        JSONObject jsonObject2 = allUmbrellaStand.getJSONObject(i);

                        String replaceaddr = jsonObject2.getString("addr");
                        String replacebatterytime = jsonObject2.getString("replacebatterytime");
                        String replacedevicename = jsonObject2.getString("devicename");
                        String replacedeviceid = jsonObject2.getString("deviceid");
                        double replacelongitude = jsonObject2.getDouble("longitude");
                        double replacelatitude = jsonObject2.getDouble("latitude");

                        ShowData s = new ShowData();
                        s.id = 0;
                        s.devicename = replacedevicename;
                        s.longitude = "" + replacelongitude;
                        s.latitude = "" + replacelatitude;
                        s.addr = replaceaddr;

                        allUmbrellaStandPre.add(s);

                    }
                    addMarker(allUmbrellaStandPre);

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("加载失败");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast("加载失败");
                Log.v(TAG, "onFailure  " + s);
            }
        });
    }

    private void addMarker(List<ShowData> datas) {
        Log.e(TAG, "allUmbrellaStandPre  " + datas.size());

        // Only markers whose period is 1000 are removed, and that value is set on each marker this
        // method adds, so a reload replaces the earlier stand markers and leaves any other marker
        // alone.
        List<Marker> markers = aMap.getMapScreenMarkers();
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);
            if (marker.getPeriod() == 1000) {
                marker.remove();
            }
        }

        for (int i = 0; i < datas.size(); i++) {
            ShowData data = datas.get(i);
            // The strings were built from doubles with ""+value, so parseDouble cannot throw here
            // and gives back the same value; for example 22.5 became "22.5".
            LatLng latLng = new LatLng(Double.parseDouble(data.latitude), Double.parseDouble(data.longitude));
            Marker amarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_maeker_64_hui)));

            amarker.setTitle(data.devicename);

            amarker.setSnippet(data.addr);
            // The period works as a tag for the removal loop above on the next call.
            amarker.setPeriod(1000);
        }


        // Tapping the info window only hides it; no navigation follows.
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                marker.hideInfoWindow();

            }
        });

        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

            // Returning null here makes AMap keep its default window frame and fill it with the
            // view from getInfoContents.
            @Override
            public View getInfoWindow(final Marker marker) {
                return null;
            }


            @Override
            public View getInfoContents(final Marker marker) {

                // A fresh view is inflated for each marker shown, and the close button captures
                // that marker so it hides the right window.
                View infoWindow = getLayoutInflater().inflate(R.layout.pop_marker_lowbattery, null);

                TextView name = (TextView) infoWindow.findViewById(R.id.pop_marker_name);
                TextView addr = (TextView) infoWindow.findViewById(R.id.pop_marker_addr);
                ImageView pop_close = (ImageView) infoWindow.findViewById(R.id.pop_marker_close);

                name.setText("伞架号：" + marker.getTitle());
                addr.setText("地址：" + marker.getSnippet());
                pop_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        marker.hideInfoWindow();
                    }
                });

                return infoWindow;
            }

        });


    }


    /**
     * Plain holder for one stand; coordinates are kept as strings and parsed back to doubles in
     * addMarker, and id is set to 0 in both places that build one.
     */
    class ShowData {
        int id;
        String devicename;
        String deviceid;
        String addr;
        String latitude;
        String longitude;
        String onlinetime;

    }

    class LocationSuccess extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            double lon = intent.getDoubleExtra("Longitude", 0);
            double lat = intent.getDoubleExtra("Latitude", 0);
            String city = intent.getStringExtra("City");

            // The one-second wait runs on a background thread so the main thread is not blocked;
            // the camera change is then posted back with runOnUiThread.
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
}
