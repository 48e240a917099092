/*
 * Shows the low-battery devices of one area as markers on an AMap map, centred on the user's own
 * position. onCreate registers a broadcast receiver, reads the area id, sets up the map's location
 * layer and calls initview. The initdata hook posts the area id to the server. Each returned row
 * becomes one grey marker, and its info window shows the device name and address. The map and the
 * receiver follow the activity's lifecycle. The list button opens the list screen for the same
 * area.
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

public class LowBatteryDeviceActivity extends BaseActivity {

    private MapView mapView;
    private AMap aMap;
    /**
     * Kept so initMap can configure the zoom and my-location buttons on the map it got from
     * mapView.
     */
    private UiSettings mUiSettings;//定义一个UiSettings对象
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(0, 0, 0, 180);
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy, so each
     * registration has exactly one matching removal.
     */
    LocationSuccess locationSuccess = new LocationSuccess();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any layout or map work, so a location broadcast that arrives during
        // setup is already caught.
        registerReceiver(locationSuccess, new IntentFilter(Constant.LocationSuccess));
        // Defaults to 0 when the starting intent carries no "areaid". That value is then posted to
        // the server as "0".
        areaid = getIntent().getIntExtra("areaid", 0);
        setContentView(R.layout.act_lowbatterydevice);
        mapView = (MapView) findViewById(R.id.map);
        // Must get the saved state before getMap is called in initMap, because the map is only
        // usable once its view has been created.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        initMap();
        initview();
    }

    private void initMap() {
        // Builds the map style only once. A second call keeps the existing aMap and skips straight
        // to the location request and listener below.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            //设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            //定位召换icon
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.gps_point));
            //设置定位蓝点精度圆圈的边框颜色的方法。
            myLocationStyle.strokeColor(STROKE_COLOR);
            //设置定位蓝点精度圆圈的边框宽度的方法。
            myLocationStyle.strokeWidth(0);
            // 设置定位蓝点精度圆圈的填充颜色的方法。
            myLocationStyle.radiusFillColor(FILL_COLOR);
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);//定位一次，且将视角移动到地图中心点。
            aMap.setMyLocationStyle(myLocationStyle);
            mUiSettings.setMyLocationButtonEnabled(true);
            //显示定位层并且可以触发定位
            aMap.setMyLocationEnabled(true);
            //缩放控件的位置
            mUiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);
            //是否显示缩放按钮
            mUiSettings.setZoomControlsEnabled(false);
            //使能定位按钮
            mUiSettings.setMyLocationButtonEnabled(true);
            //show()设置是否显示定位层，true代表显示，false代表隐藏。
            aMap.setMyLocationEnabled(true);
            // Starts at zoom level 16. Later zoom calls in this file reset it to the same level.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        }
        // Runs on every initMap call, even when the map was already set up.
        AmapLocation.GetLocation();
        //显示定位错误码，用于定位错误时调试
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    //定位回调
                    //location是新的位置
                    Log.e("amap", "onMyLocationChange 定位成功， lat: " + location.getLatitude() + " lon: " + location.getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                    Bundle bundle = location.getExtras();
                    Log.e("amap", "bundle  " + bundle);
                    if (bundle != null) {
                        int errorCode = bundle.getInt("errorCode");
                        String errorInfo = bundle.getString("errorInfo");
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

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Unregistered first so no broadcast reaches the receiver while the activity and its map
        // are being torn down.
        unregisterReceiver(locationSuccess);
        super.onDestroy();
        // Releases the map after the activity's own teardown. Its lifecycle calls are forwarded
        // from every override above.
        mapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.to_lowbatterydevice_list:
                Intent intent = new Intent();
                // Passes the same area id on, so the list screen asks the server for the same
                // devices that are shown here.
                intent.putExtra("areaid",areaid);
                intent.setClass(this, LowBatteryDeviceListActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        to_lowbatterydevice_list = (TextView) findViewById(R.id.to_lowbatterydevice_list);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        to_lowbatterydevice_list.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        getlowbatteryDevice();
    }

    public static final String TAG = "LowBatteryDevice";

    private void getlowbatteryDevice() {
        // With no network, it returns after a toast and before the loading dialog is shown, so
        // there is nothing to dismiss.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        String url = Constant.showalllowbatteryURL;
        showLoading2("加载中");
        RequestParams params = new RequestParams();
        Log.e(TAG, "areaid   "+areaid);
        Log.e(TAG, "areaid   "+areaid);
        Log.e(TAG, "areaid   "+areaid);
        Log.e(TAG, "areaid   "+areaid);
        // Sent as a string form field. For example, areaid 7 is posted as areaid=7.
        params.addBodyParameter("areaid", ""+areaid );
        Log.v(TAG, "getlowbatteryDevice  " + areaid);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.e(TAG, "returnstr  " + returnstr);
                try {
                    JSONObject dataobj = new JSONObject(returnstr);
                    // A missing "rows" key, or any row missing one of the keys read below, throws
                    // JSONException before addMarker runs. In that case no marker changes at all.
                    JSONArray rows = dataobj.getJSONArray("rows");
                    List<ShowData> allUmbrellaStand = new ArrayList<ShowData>();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject jsonObject = rows.getJSONObject(i);
                        int id = jsonObject.getInt("id");
                        int warntimes = jsonObject.getInt("warntimes");
                        String commandtime = jsonObject.getString("commandtime");
                        String devicename = jsonObject.getString("devicename");
                        String longitude = jsonObject.getString("longitude");
                        String addr = jsonObject.getString("addr");
                        String latitude = jsonObject.getString("latitude");
                        String deviceid = jsonObject.getString("deviceid");
                        ShowData showData = new ShowData();
                        showData.addr = addr;
                        showData.commandtime = commandtime;
                        showData.deviceid = deviceid;
                        showData.devicename = devicename;
                        showData.id = id;
                        showData.latitude = latitude;
                        showData.longitude = longitude;
                        showData.warntimes = warntimes;
                        allUmbrellaStand.add(showData);
                    }
                    // An empty result skips addMarker, so markers from an earlier load stay on the
                    // map.
                    if (allUmbrellaStand.size() > 0) {
                        addMarker(allUmbrellaStand);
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
                // Failure only closes the dialog. The user gets no message and the map is
                // unchanged.
                dismissProgressDialog();
            }
        });
    }
    /**
     * Holds one server row. Coordinates stay strings until addMarker parses them.
     */
    class ShowData {
        String addr;
        String commandtime;
        String deviceid;
        String devicename;
        int id;
        String latitude;
        String longitude;
        int warntimes;
    }
    /**
     * Replaces this screen's markers: first it removes the old ones, then it adds one marker per
     * row.
     */
    private void addMarker(List<ShowData> allUmbrellaStandPre) {
        Log.e(TAG, "allUmbrellaStandPre  " + allUmbrellaStandPre.size());
        List<Marker> list = aMap.getMapScreenMarkers();
        for (int i = 0; i < list.size(); i++) {
            Marker temp = list.get(i);
            // A period of 1000 marks markers added by this method, so the location dot and other
            // markers are left alone.
            if (temp.getPeriod() == 1000) {
                temp.remove();
            }
        }
        for (int i = 0; i < allUmbrellaStandPre.size(); i++) {
            ShowData showData = allUmbrellaStandPre.get(i);
            // Double.parseDouble throws NumberFormatException on an empty or non-numeric string.
            // That exception reaches the catch in onSuccess.
            LatLng latLng = new LatLng(Double.parseDouble(showData.latitude), Double.parseDouble(showData.longitude));
            final Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_maeker_64_hui)));
            marker.setTitle(showData.devicename);
            marker.setSnippet(showData.addr);
            // Tags the marker so the next addMarker call can find and remove it.
            marker.setPeriod(1000);
        }
        //marker上的气泡
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                marker.hideInfoWindow();
            }
        });
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default info-window frame and fills it with the view
                // from getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(final Marker marker) {
                View view = getLayoutInflater().inflate(R.layout.pop_marker_lowbattery, null);
                TextView pop_marker_name = (TextView) view.findViewById(R.id.pop_marker_name);
                TextView pop_marker_addr = (TextView) view.findViewById(R.id.pop_marker_addr);
                ImageView pop_marker_close = (ImageView) view.findViewById(R.id.pop_marker_close);
                pop_marker_name.setText("伞架号：" + marker.getTitle());
                pop_marker_addr.setText("地址：" + marker.getSnippet());
                pop_marker_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The marker is final so this click handler can close the window of the
                        // marker it belongs to.
                        marker.hideInfoWindow();
                    }
                });
                return view;
            }
        });
    }
    ImageView back;
    TextView to_lowbatterydevice_list;
    int areaid=0;

    /**
     * Reacts to the location broadcast by re-zooming the map. The longitude, latitude and city
     * extras it reads do not affect the map.
     */
    class LocationSuccess extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            double mLongitude = intent.getDoubleExtra("Longitude", 0);
            double mLatitude = intent.getDoubleExtra("Latitude", 0);
            String city = intent.getStringExtra("City");
            // Waits one second on a worker thread so the main thread is not blocked. The map is
            // then changed only through runOnUiThread.
            Thread thread = new Thread(new Runnable() {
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
            });
            thread.start();
        }
    }
}
