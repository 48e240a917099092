/*
 * Looks up a device by name within an area, then replaces its stored address and coordinates with
 * the phone's current location. onCreate registers a receiver for the LocationSuccess broadcast,
 * reads the areaid extra, and sets up a map whose location-change listener keeps the latest fix in
 * mLatitude, mLongitude and mdesc. The search button calls loaddata, which fills the form from the
 * server's umbrellaStand object. The position button copies the located values into the form, and
 * submit calls update, which posts the found deviceid with the located coordinates and the edited
 * address. The MapView is driven through the activity lifecycle methods, and the receiver is
 * unregistered in onDestroy.
 */
package com.zenlara.aiyusan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDevicePositionActivity extends BaseActivity {
    public static final String TAG = "ChangeDevice";
    private MapView mapView;
    private AMap aMap;
    /**
     * The first argument of Color.argb is alpha, so the fill below has alpha 0 and is fully
     * transparent despite its blue value of 180.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(0, 0, 0, 180);
    private UiSettings mUiSettings;
    ImageView back;
    EditText et_devicename;//伞架号
    Button btn_search;
    TextView tv_deviceid;//信号号
    TextView tv_devicename;//伞架号
    TextView tv_longitude;//经度
    TextView tv_latitude;//纬度
    EditText et_addr;//安装地址
    Button btn_changeposition;//开始定位
    TextView btn_submit;// 提交


    /**
     * Defaults to 0 when the extra is missing and is sent as text with every search.
     */
    int areaid = 0;
    /**
     * The fields from here to id are set by a successful search; addr is kept to detect an
     * unchanged address at submit.
     */
    String addr = "";//安装地址
    /**
     * A non-empty deviceid is what submit takes as proof that a device was found.
     */
    String deviceid = "";//信号号
    String devicename = "";//伞架号
    double longitude = 0.0;//经度
    double latitude = 0.0;//纬度
    long id = 0;
    /**
     * Set by the location listener from the fix's "desc" extra; at submit it is replaced by the
     * text of the address field before update sends it.
     */
    String mdesc = "";

    /**
     * Latest located coordinates, 0.0 until a fix with an extras bundle arrives; update sends
     * these, not the searched device's coordinates.
     */
    double mLatitude = 0.0;
    double mLongitude = 0.0;

    /**
     * Created once with the activity, so the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    LocationSuccess locationSuccess = new LocationSuccess();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(locationSuccess, new IntentFilter(Constant.LocationSuccess));
        areaid = getIntent().getIntExtra("areaid", 0);
        setContentView(R.layout.act_changedeviceposition);
        mapView = findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap is called in
        // initMap; the lifecycle overrides below forward the remaining callbacks.
        mapView.onCreate(savedInstanceState);
        initMap();
        initview();
    }

    private void initMap() {
        // The guard keeps map setup to the first call, but the location request and the listener
        // below are set up on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
            MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.gps_point));//设置连续定位模式下的定位标志
            myLocationStyle.strokeColor(STROKE_COLOR);//设置定位蓝点精度圆圈的边框颜色的方法。
            // With a stroke width of 0 and a transparent fill, the accuracy circle draws nothing
            // visible.
            myLocationStyle.strokeWidth(0);//设置定位蓝点精度圆圈的边框宽度的方法。
            myLocationStyle.radiusFillColor(FILL_COLOR);//设置定位蓝点精度圆圈的填充颜色的方法。
            // LOCATION_TYPE_LOCATE locates once and moves the camera to the fix.
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);//定位一次，且将视角移动到地图中心点。
            aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
            mUiSettings.setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示
            aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位
            mUiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);// 可以自定义缩放按钮的位置
            mUiSettings.setZoomControlsEnabled(false);// 设置是否显示缩放控件
            mUiSettings.setMyLocationButtonEnabled(true);// 显示默认的定位按钮
            aMap.setMyLocationEnabled(true);// 可触发定位并显示定位层
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        }
        AmapLocation.GetLocation();
        // The listener resets the zoom to 16 on each fix, overriding any zoom the user has chosen.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // 定位回调监听
                if (location != null) {
                    Log.e("amap", "onMyLocationChange 定位成功， lat: " + location.getLatitude() + " lon: " + location.getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                    Bundle bundle = location.getExtras();
                    // Coordinates and description are saved only when the fix has an extras
                    // bundle; a fix without one is logged, and the previous values, possibly still
                    // 0.0 and empty, remain.
                    if (bundle != null) {
                        int errorCode = bundle.getInt("errorCode");
                        String errorInfo = bundle.getString("errorInfo");
                        // 定位类型，可能为GPS WIFI等
                        int locationType = bundle.getInt("locationType");
                        // If the bundle has no "desc" key this is null; TextUtils.isEmpty treats
                        // null as empty, so both click checks then report a location failure.
                        mdesc = (String) bundle.get("desc");
                        Log.e("amap", "bundle  " + bundle.toString());
                        Log.e("amap", "mdesc  " + mdesc);
                        mLatitude = location.getLatitude();
                        mLongitude = location.getLongitude();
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the registration in onCreate; the map's onDestroy runs after
        // the superclass call.
        unregisterReceiver(locationSuccess);
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Holds coordinates as strings, which addMarker parses into numbers.
     */
    class ShowData {
        int id;
        String addr;//安装地址
        String deviceid;// 信号号
        String devicename;// 伞架号
        String longitude;//经度
        String latitude;//纬度
        String onlinetime;//在线时长

    }

    /**
     * On each broadcast the three extras are read; a new thread sleeps one second so the UI thread
     * is not blocked, then runOnUiThread re-applies zoom 16 on the main thread.
     */
    class LocationSuccess extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            double Longitude = intent.getDoubleExtra("Longitude", 0.0);
            double Latitude = intent.getDoubleExtra("Latitude", 0.0);
            String City = intent.getStringExtra("City");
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_changeposition:
                // An empty mdesc means no fix with a description has arrived yet, so there is
                // nothing to copy.
                if (TextUtils.isEmpty(mdesc)) {
                    showToast("定位失败，请重试");
                    return;
                }
                tv_longitude.setText("" + mLongitude);
                tv_latitude.setText("" + mLatitude);
                // The address field stays editable, and submit reads back whatever text is in it.
                et_addr.setText("" + mdesc);
                break;
            case R.id.btn_search:
                // This value is not trimmed, so input of only spaces passes the check and is sent
                // as-is.
                String devicename = et_devicename.getText().toString();
                if (TextUtils.isEmpty(devicename)) {
                    showToast("请输入设备号");
                    return;
                }
                loaddata(devicename);
                break;
            case R.id.btn_submit:
                // deviceid is set only by a successful search, so submit requires a prior match.
                if (TextUtils.isEmpty(deviceid)) {
                    showToast("您未选中更改的设备");
                    return;
                }
                // This test uses the description from the location listener before the next line
                // overwrites it, so submit needs at least one located fix even when the address is
                // typed by hand.
                if (TextUtils.isEmpty(mdesc)) {
                    showToast("定位失败，请重试");
                    return;
                }
                mdesc = et_addr.getText().toString().trim();
                if (TextUtils.isEmpty(mdesc)) {
                    showToast("请输入安装地址");
                    return;
                }
                // The comparison ignores case, so a stored addr of "Gate A" and typed "gate a"
                // count as unchanged; only the address is compared, not the coordinates.
                if (mdesc.equalsIgnoreCase(addr)) {
                    showToast("您未更改位置");
                    return;
                }
                update();
                break;
        }
    }

    /**
     * Searches within areaid for the given name and, on a match, stores and displays the device
     * record; a later search overwrites every field.
     */
    void loaddata(final String devicename) {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("加载中");
        String url = Constant.SearchDeviceInfoURL;
        RequestParams params = new RequestParams();
        params.addBodyParameter("areaid", "" + areaid);
        params.addBodyParameter("devicename", devicename);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "returnstr  " + returnstr);
                try {
                    JSONObject object = new JSONObject(returnstr);
                    // A false result leaves the fields from any earlier search untouched, so a
                    // previous match can still be submitted.
                    boolean result = object.getBoolean("result");
                    if (result) {
                        // If a key below is missing, the JSONException stops assignment partway:
                        // fields already assigned change, while the views keep their old text.
                        JSONObject dataObject = object.getJSONObject("umbrellaStand");
                        addr = dataObject.getString("addr");
                        deviceid = dataObject.getString("deviceid");
                        // The field is qualified because the devicename parameter shadows it.
                        ChangeDevicePositionActivity.this.devicename = dataObject.getString("devicename");
                        longitude = dataObject.getDouble("longitude");
                        latitude = dataObject.getDouble("latitude");
                        id = dataObject.getLong("id");
                        tv_deviceid.setText(deviceid);
                        tv_devicename.setText(ChangeDevicePositionActivity.this.devicename);
                        tv_longitude.setText("" + longitude);
                        tv_latitude.setText("" + latitude);
                        et_addr.setText("" + addr);
                    } else {
                        showToast("没有搜索到相关设备");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgressDialog();
                showToast("加载失败");
                Log.v(TAG, "onFailure  " + msg);
            }
        });
    }

    /**
     * Sends the found deviceid with the edited address and the located coordinates, then closes on
     * a true result.
     */
    void update() {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("加载中");
        String url = Constant.UpdateDeviceAddrInfoURL;
        RequestParams params = new RequestParams();
        params.addBodyParameter("deviceid", "" + deviceid);
        params.addBodyParameter("addr", mdesc);
        // The doubles are turned into text by string concatenation, so 116.4 is sent as "116.4".
        params.addBodyParameter("longitude", mLongitude + "");
        params.addBodyParameter("latitude", mLatitude + "");
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "returnstr  " + returnstr);
                try {
                    JSONObject object = new JSONObject(returnstr);
                    boolean result = object.getBoolean("result");
                    if (result) {
                        showToast("更改位置成功");
                        finish();
                    } else {
                        showToast("更改位置失败，请稍后再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgressDialog();
                showToast("加载失败");
                Log.v(TAG, "onFailure  " + msg);
            }
        });
    }

    @Override
    public void findviewWithId() {
        back = findViewById(R.id.back);
        et_devicename = findViewById(R.id.et_devicename);
        btn_search = findViewById(R.id.btn_search);
        tv_deviceid = findViewById(R.id.tv_deviceid);
        tv_devicename = findViewById(R.id.tv_devicename);
        tv_longitude = findViewById(R.id.tv_longitude);
        tv_latitude = findViewById(R.id.tv_latitude);
        et_addr = findViewById(R.id.et_addr);
        btn_changeposition = findViewById(R.id.btn_changeposition);
        btn_submit = findViewById(R.id.btn_submit);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        btn_changeposition.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void initdata() {

    }

    /**
     * Removes on-screen markers whose period is 1000, then adds one marker per entry, each tagged
     * with period 1000 so the next call can find and remove it. Markers already off screen are not
     * returned by getMapScreenMarkers and are left in place.
     */
    private void addMarker(List<ShowData> allUmbrellaStandPre) {

        Log.e(TAG, "allUmbrellaStandPre  " + allUmbrellaStandPre.size());
        List<Marker> markers;//用来接收获取的所有在屏幕上的标记。
        markers = aMap.getMapScreenMarkers();//得到所有在屏幕上的标记。
        for (Marker marker : markers) {//遍历所有的点标记。
            if (marker.getPeriod() == 1000) {//判断marker的period是否为之前设置的1000
                marker.remove();//移除标记。
            }
        }
        for (int i = 0; i < allUmbrellaStandPre.size(); i++) {
            final ShowData showData = allUmbrellaStandPre.get(i);
            // Both strings must parse as numbers, and LatLng takes latitude first.
            LatLng latLng = new LatLng(Float.parseFloat(showData.latitude), Float.parseFloat(showData.longitude));
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.icon_maeker_64_hui)));
            marker.setTitle(showData.devicename);
            marker.setSnippet(showData.addr);
            marker.setPeriod(1000);
        }
        // Clicking an info window only hides it.
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                marker.hideInfoWindow();
            }
        });
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(final Marker marker) {
                View view = getLayoutInflater().inflate(R.layout.pop_marker_lowbattery, null);
                TextView pop_marker_name = view.findViewById(R.id.pop_marker_name);
                TextView pop_marker_addr = view.findViewById(R.id.pop_marker_addr);
                ImageView pop_marker_close = view.findViewById(R.id.pop_marker_close);
                pop_marker_name.setText("伞架号：" + marker.getTitle());
                pop_marker_addr.setText("地址：" + marker.getSnippet());
                // The close icon hides the info window of the marker whose contents were built.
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
}
