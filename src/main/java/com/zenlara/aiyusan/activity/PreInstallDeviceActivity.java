/*
 * Shows an AMap map where a user records planned umbrella-stand install points for one area and
 * sees existing stands nearby. onCreate registers a receiver for the Constant.LocationSuccess
 * broadcast, reads areaid from the intent and sets up the map with a one-shot locate. The
 * my-location listener keeps the latest fix in three string fields, which later fill the add popup
 * and the submit request. When the broadcast arrives, the camera is zoomed after a one-second
 * delay and two POST requests run. One loads this area's planned points as yellow or red markers,
 * the other loads stands near the broadcast coordinates.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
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

public class PreInstallDeviceActivity extends BaseActivity {

    /**
     * Log tag for the raw server responses and failures of the requests below.
     */
    public static final String TAG = "PreInstallDeviceActivity";

    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);//定位圆范围的边框色
    /**
     * The alpha argument is 0, so the accuracy circle's fill is fully transparent whatever the
     * other channels hold.
     */
    private static final int FILL_COLOR = Color.argb(0, 0, 0, 180);//定位圆范围的背景色
    ImageView back;
    TextView addpreinstall;
    /**
     * Holds only the most recently built popup; each tap on the add button replaces it, and cancel
     * or a successful submit dismisses it.
     */
    PopupWindow mPopupWindow;
    View rootview;
    /**
     * Stays 0 when the starting intent has no "areaid" extra; sent as a string form field both
     * when loading planned points and when submitting one.
     */
    int areaid=0;

    /**
     * Created with the activity, so the same instance is registered in onCreate and unregistered
     * in onDestroy.
     */
    LocationSuccess locationSuccess = new LocationSuccess();

    /**
     * Runs on the main thread for each location broadcast; every broadcast repeats the zoom and
     * both requests.
     */
    class LocationSuccess extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra reads as 0, so getNearDevice would then query around coordinates (0,
            // 0).
            final double Longitude = intent.getDoubleExtra("Longitude", 0);//经度
            final double Latitude = intent.getDoubleExtra("Latitude", 0);//纬度
            String City = intent.getStringExtra("City");

            // The one-second wait runs on a worker thread so the receiver returns at once;
            // runOnUiThread brings the camera move, requests and toasts back to the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        // An interrupted sleep is only logged; the UI work below still runs.
                        e1.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));//改变焦距
                            // Markers from earlier loads are not removed, so a second broadcast
                            // adds the same points to the map again.
                            getPreInstallDevice();//获取已经打桩的装了
                            getNearDevice(Longitude, Latitude);//获取附近的设备
                        }
                    });

                }
            }).start();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate to pair with unregisterReceiver in onDestroy, so the receiver
        // lives exactly as long as the activity.
        registerReceiver(locationSuccess, new IntentFilter(Constant.LocationSuccess));//注册广播
        areaid=getIntent().getIntExtra("areaid",0);//获取城市id
        // Shown as the screen's layout, so it is attached to the window and can serve as the
        // anchor passed to showAtLocation.
        rootview = LayoutInflater.from(this).inflate(R.layout.act_preinstalldevice, null);
        setContentView(rootview);
        mapView = (MapView) findViewById(R.id.map);
        // Must come before initMap, which calls mapView.getMap(); the bundle lets the map restore
        // what onSaveInstanceState stored.
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        initMap();
        initview();

    }

    private void initMap() {
        // Style and UI settings are applied only while aMap is still unset; the location request
        // and listener below run on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            MyLocationStyle myLocationStyle;
            myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
            // 自定义定位蓝点图标
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
            // 自定义精度范围的圆形边框颜色
            myLocationStyle.strokeColor(STROKE_COLOR);
            //自定义精度范围的圆形边框宽度
            myLocationStyle.strokeWidth(0);
            // 设置圆形的填充颜色
            myLocationStyle.radiusFillColor(FILL_COLOR);
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);//定位一次，且将视角移动到地图中心点。
            aMap.setMyLocationStyle(myLocationStyle);

            mUiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

            mUiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);//缩放控制键的位置
            mUiSettings.setZoomControlsEnabled(false);//隐藏掉地图的缩放控制键
            mUiSettings.setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示，非必需设置。
            aMap.setMyLocationEnabled(true);
            //设置希望展示的地图缩放级别
            CameraUpdate mCameraUpdate = CameraUpdateFactory.zoomTo(16);//16代表的是地图缩放的级别
            aMap.moveCamera(mCameraUpdate);
        }
        AmapLocation.GetLocation();
        // Each non-null fix overwrites the three location fields; a null fix leaves their previous
        // values, so until a first fix arrives the add button keeps refusing.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // 定位回调监听
                if (location != null) {
                    Log.e("amap", "onMyLocationChange 定位成功， lat: " + location.getLatitude() + " lon: " + location.getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                    Bundle bundle = location.getExtras();
                    Log.e("amap", "bundle  " + bundle);
                    // desc is null when the location has no extras bundle, and that null is then
                    // prefilled into the popup's address field.
                    String desc = bundle != null ? (String) bundle.get("desc") : null;//获取关于这个定位类型的描述。
                    Log.e("amap", "desc  " + desc);

                    // Stored as text by concatenating with an empty string, e.g. 30.5 becomes
                    // "30.5", and later sent unchanged as form fields.
                    locationLatitude = location.getLatitude() + "";
                    locationLongitude = location.getLongitude() + "";
                    locationdesc = desc;

                    // errorCode, errorInfo and locationType are only logged; they don't change
                    // which values were stored above.
                    if (bundle != null) {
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

    //生命周期  显示的时候调用
    @Override
    public void onResume() {
        super.onResume();
        // The MapView lifecycle calls are forwarded so the map pauses and resumes with the
        // activity.
        mapView.onResume();
    }

    //生命周期  不可见的时候调用
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    //保存地图当前的状态
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    //销毁的时候调用
    @Override
    public void onDestroy() {
        // Unregistered before the superclass teardown, so no location broadcast reaches this
        // activity once it is being destroyed.
        unregisterReceiver(locationSuccess);
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void initdata() {

    }

    /**
     * 关闭popwindow
     */
    private void dissmisspopwindow() {
        // Does nothing before the first popup has been built.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Empty until the first location fix; an empty latitude is what blocks the add popup.
     */
    String locationLatitude = "";
    String locationLongitude = "";
    String locationdesc = "";

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.addpreinstall:
                // Only latitude is checked because the listener sets latitude and longitude
                // together.
                if(TextUtils.isEmpty(locationLatitude)){
                    showToast("请先定位");
                    return;
                }
                // A new view and PopupWindow are inflated on every tap; the previous window object
                // is not reused.
                View popupView = LayoutInflater.from(this).inflate(R.layout.pop_preinstall, null);
                mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // Focusable lets the address EditText take keyboard input; outside touches don't
                // close the full-screen popup.
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(false);
                //添加pop窗口关闭事件
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });

                final TextView pop_jd = (TextView) popupView.findViewById(R.id.pop_jd);
                final TextView pop_wd = (TextView) popupView.findViewById(R.id.pop_wd);
                final EditText pop_dz = (EditText) popupView.findViewById(R.id.pop_dz);
                // Coordinates are shown as fixed text, while the address is an editable field
                // prefilled with the location description.
                pop_jd.setText(locationLongitude);
                pop_wd.setText(locationLatitude);
                pop_dz.setText(locationdesc);

                TextView cancel = (TextView) popupView.findViewById(R.id.pop_havenoreturn_return);//取消
                TextView submit = (TextView) popupView.findViewById(R.id.pop_havenoreturn_recharge);//提交

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dissmisspopwindow();
                    }
                });
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimmed first, so an address of only spaces counts as empty and no
                        // request is sent.
                        String addr = pop_dz.getText().toString().trim();
                        if (TextUtils.isEmpty(addr)) {
                            showToast("请输入安装地址");
                            return;
                        }
                        submitpreinstall(addr);

                    }
                });
                // 0x90000000 is black with alpha 0x90 (144 of 255), dimming the map behind the
                // full-screen popup.
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));//设置弹出窗体的背景
                mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
                break;
            case R.id.back:
                finish();//关闭
                break;
        }
    }

    //提交打桩信息
    private void submitpreinstall(String addr) {

        // Offline check comes first, so no loading dialog is shown when the network is down.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }

        // Closed at the start of both onSuccess and onFailure.
        showLoading2("提交中");

        String url = Constant.AddUmbrellaStandPreURL;

        RequestParams params = new RequestParams();
        params.addBodyParameter("addr", addr);//设备地址
        params.addBodyParameter("longitude", locationLongitude);//设备经度
        params.addBodyParameter("latitude", locationLatitude);//设备纬度
        // Sent as the fixed value "0", so every point added from this screen is recorded in the
        // no-device state.
        params.addBodyParameter("status", "0");//设备状态，0为没有设备，1为已经有设备了
        params.addBodyParameter("areaid", "" + areaid);//城市id

        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "returnstr  " + returnstr);
                JSONObject object = null;
                try {
                    // The body must be JSON with a "result" string; a parse error only prints a
                    // stack trace, with no toast and the popup left open.
                    object = new JSONObject(returnstr);

                    String result = object.getString("result");
                    // Matches "success" as the whole string ignoring case, whereas the two load
                    // requests accept any result that contains "success".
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

    @Override
    public void findviewWithId() {
        // Both views route taps to this activity's onClick, which picks the action by view id.
        back = (ImageView) findViewById(R.id.back);
        addpreinstall = (TextView) findViewById(R.id.addpreinstall);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        addpreinstall.setOnClickListener(this);
    }

    //获取该地区已经打桩的设备
    private void getPreInstallDevice() {
        // Offline check returns before the loading dialog is shown.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        String url = Constant.GetPreInstallUmbrellaStandURL;

        // Closed in onSuccess and onFailure.
        showLoading2("加载中");

        RequestParams params = new RequestParams();
        params.addBodyParameter("areaid", "" + areaid);//城市id
        Log.v(TAG,"GetPreInstallUmbrellaStandURL  "+areaid);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "returnstr  " + returnstr);
                JSONObject object = null;
                try {
                    object = new JSONObject(returnstr);

                    String result = object.getString("result");
                    // Any result text containing "success" passes, e.g. "success" or
                    // "loadsuccess".
                    if (result.contains("success")) {
                        // Every item needs all nine keys; one missing or mistyped key throws and
                        // aborts the whole list, so that response adds no markers.
                        JSONArray jsonArray = object.getJSONArray("allUmbrellaStandPre");
                        List<UmbrellaStandPre> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            int id = json.getInt("id");
                            String areaname = json.getString("areaname");
                            String statusname = json.getString("statusname");
                            int status = json.getInt("status");
                            // This local areaid shadows the field and holds each item's own area,
                            // not the requested one.
                            int areaid=json.getInt("areaid");
                            String addr=json.getString("addr");
                            double longitude=json.getDouble("longitude");
                            double latitude=json.getDouble("latitude");
                            String addpretime=json.getString("addpretime");
                            list.add(new UmbrellaStandPre(id,addr,longitude,latitude,addpretime,status,statusname,areaid,areaname));
                        }
                        // An empty array adds no markers and leaves the info window adapter and
                        // click listener unset.
                        if (list.size() > 0) {
                            addMarker(list);//批量添加标记
                        }
                    }

                } catch (JSONException e) {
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
     * 批量添加marker
     */
    private void addMarker(List<UmbrellaStandPre> list) {

        // Status 0 gets the yellow icon and any other status the red one; title holds the status
        // name and snippet the address.
        for (int i = 0; i < list.size(); i++) {
            UmbrellaStandPre pre = list.get(i);
            final LatLng latLng =new LatLng(pre.getLatitude(), pre.getLongitude());
            if(pre.getStatus()==0) {//没有安装
                Marker marker = aMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_position_yellow_app)));
                marker.setTitle(pre.getStatusname());//标题
                marker.setSnippet(pre.getAddr());//内容
                marker.setPeriod(1000);
            }else{//已安装
                Marker marker = aMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_position_red_app)));
                marker.setTitle(pre.getStatusname());//标题
                marker.setSnippet(pre.getAddr());//内容
                marker.setPeriod(1000);

            }
        }
        // Tapping an info window closes it rather than opening anything.
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                marker.hideInfoWindow();
            }
        });

        // Set map-wide, so this adapter also renders the markers from addMarker2: the title is
        // shown after "状态：" and the snippet, the address alone, after "地址：". Each call to addMarker
        // replaces the previous adapter and click listener.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(final Marker marker) {
                // A fresh layout is inflated for each display; its close icon hides the window of
                // the marker it was built for.
                View infoContent =getLayoutInflater().inflate(R.layout.pop_marker_lowbattery, null);
                TextView pop_marker_name= (TextView) infoContent.findViewById(R.id.pop_marker_name);
                TextView pop_marker_addr= (TextView) infoContent.findViewById(R.id.pop_marker_addr);
                ImageView pop_marker_close= (ImageView) infoContent.findViewById(R.id.pop_marker_close);

                pop_marker_name.setText("状态："+marker.getTitle());
                pop_marker_addr.setText("地址："+marker.getSnippet());

                pop_marker_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        marker.hideInfoWindow();
                    }
                });

                return infoContent;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null here makes the map use getInfoContents inside its default window
                // frame.
                return null;
            }
        });
    }

    //根据定位获取附近的设备
    private void getNearDevice(double Longitude,double Latitude) {

        // Offline check; unlike the other two requests this one shows no loading dialog of its
        // own.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }

        String url = Constant.GetNearUmbrellaStandURL;

        RequestParams params = new RequestParams();
        // Uses the coordinates carried by the broadcast, not the fields set by the my-location
        // listener.
        params.addBodyParameter("longitude", "" + Longitude);//经度
        params.addBodyParameter("latitude", "" + Latitude);//纬度
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "returnstr  " + returnstr);
                JSONObject object = null;
                try {
                    object = new JSONObject(returnstr);

                    String result = object.getString("result");
                    if (result.contains("success")) {
                        // Each item needs all eight keys; one missing key throws and no nearby
                        // markers are added from that response.
                        JSONArray jsonArray = object.getJSONArray("allUmbrellaStand");
                        List<UmbrellaStand> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            int id = json.getInt("id");
                            String deviceid = json.getString("deviceid");
                            String devicename = json.getString("devicename");
                            String addr = json.getString("addr");
                            double longitude = json.getDouble("longitude");
                            double latitude = json.getDouble("latitude");
                            int allcount = json.getInt("allcount");
                            int vacancy = json.getInt("vacancy");
                            list.add(new UmbrellaStand(id, deviceid, devicename, addr, longitude, latitude, allcount, vacancy));
                        }
                        if (list.size() > 0) {
                            addMarker2(list);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A failed request is ignored: no toast and no log.
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * 批量添加marker
     */
    private void addMarker2(List<UmbrellaStand> list) {

        // Every nearby stand gets the same icon whatever its counts; allcount and vacancy are
        // parsed but not shown on the marker.
        for (int i = 0; i < list.size(); i++) {
            UmbrellaStand pre = list.get(i);
            final LatLng latLng =new LatLng(pre.getLatitude(), pre.getLongitude());

            Marker marker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_main_mark_img1)));
            // The device name becomes the text shown after "状态：" in the shared info window
            // adapter.
            marker.setTitle(pre.getDevicename());//标题
            // The info window shows this text after "地址：", so it holds the address alone.
            marker.setSnippet(pre.getAddr());//内容
            marker.setPeriod(1000);
        }

    }

}
