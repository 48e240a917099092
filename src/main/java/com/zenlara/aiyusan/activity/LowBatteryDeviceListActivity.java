/*
 * Lists the low-battery warnings of one area, which arrives as the "areaid" intent extra, in a
 * pull-to-refresh list. Each load posts the area id to the server, clears the shared row list,
 * refills it from the returned rows and notifies the adapter. Each row has a delete button that
 * asks for confirmation. After that, the warning is removed on the server and, on success,
 * locally. The list field is the single source the adapter reads, so every change to it is
 * followed by notifyDataSetChanged.
 */
package com.zenlara.aiyusan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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

public class LowBatteryDeviceListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lowbatterydevice_list);
        // Defaults to 0 when the intent has no "areaid". The map screen always passes one.
        areaid = getIntent().getIntExtra("areaid", 0);
        initview();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

        }
    }

    String TAG = "LowBatteryDeviceListActivity";
    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        xlistview = (XListView) findViewById(R.id.xlistview);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        // Only pull-to-refresh is on. onLoadMore below is empty, because each load returns the
        // whole result at once.
        xlistview.setPullLoadEnable(false);
        xlistview.setPullRefreshEnable(true);
        //设置的监听执行的方法
        xlistview.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                getlowbatteryDevice();
            }

            @Override
            public void onLoadMore() {
            }
        });
        // The adapter is created by its field initializer, which runs before onCreate, so it
        // exists here.
        xlistview.setAdapter(adapter);
    }

    @Override
    public void initdata() {
        getlowbatteryDevice();
    }


    /**
     * Refills the list from the server. Without network it ends the refresh state and returns
     * after a toast, before any request is sent.
     */
    private void getlowbatteryDevice() {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            XListViewUtil.endload(xlistview);
            return;
        }
        String url = Constant.showalllowbatteryURL;
        showLoading2("加载中");
        RequestParams params = new RequestParams();
        params.addBodyParameter("areaid", ""+areaid );
        Log.v(TAG, "getlowbatteryDevice  " + areaid);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                // Both the success and failure callbacks end the refresh, so the pull indicator
                // never stays open.
                XListViewUtil.endload(xlistview);
                String returnstr = responseInfo.result;
                Log.e(TAG, "returnstr  " + returnstr);
                try {
                    JSONObject dataobj = new JSONObject(returnstr);
                    JSONArray rows = dataobj.getJSONArray("rows");
                    // The list is cleared only after "rows" has been read. If the response has no
                    // "rows", the old entries stay on screen. For example, {"result":false} leaves
                    // the list as it was.
                    tempallUmbrellaStand.removeAll(tempallUmbrellaStand);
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
                        tempallUmbrellaStand.add(showData);
                    }
                    // Called once after the loop, rather than per row, so the list redraws a
                    // single time.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The list may already be cleared or partly refilled; the adapter must be told.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                XListViewUtil.endload(xlistview);
            }
        });
    }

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
     * Owned by this activity and read by the adapter. It is changed only on the main thread, in
     * the request callbacks.
     */
    List<ShowData> tempallUmbrellaStand = new ArrayList<ShowData>();

    ImageView back;
    XListView xlistview;
    int areaid = 0;

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tempallUmbrellaStand.size();
        }

        @Override
        public Object getItem(int i) {
            // Throws IndexOutOfBoundsException for a position outside 0 to size-1, like the list
            // behind it.
            return tempallUmbrellaStand.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row gets id 0. No stable ids are used.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row brings its ViewHolder through the view tag, so findViewById runs only
            // when a row is inflated.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(LowBatteryDeviceListActivity.this).inflate(R.layout.item_lowbatterylist, null);
                viewHolder.item_lowbatterylist_deviceid = (TextView) view.findViewById(R.id.item_lowbatterylist_deviceid);
                viewHolder.item_lowbatterylist_devicename = (TextView) view.findViewById(R.id.item_lowbatterylist_devicename);
                viewHolder.item_lowbatterylist_addr = (TextView) view.findViewById(R.id.item_lowbatterylist_addr);
                viewHolder.item_lowbatterylist_times = (TextView) view.findViewById(R.id.item_lowbatterylist_times);
                viewHolder.item_lowbatterylist_time = (TextView) view.findViewById(R.id.item_lowbatterylist_time);
                viewHolder.deletewarn = (TextView) view.findViewById(R.id.deletewarn);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final ShowData showData = tempallUmbrellaStand.get(i);
            viewHolder.item_lowbatterylist_deviceid.setText(showData.deviceid);
            viewHolder.item_lowbatterylist_devicename.setText(showData.devicename);
            viewHolder.item_lowbatterylist_addr.setText(showData.addr);
            viewHolder.item_lowbatterylist_times.setText(showData.warntimes + "");
            viewHolder.item_lowbatterylist_time.setText(showData.commandtime);
            // The listener is set again on each bind, so a recycled row deletes the device it now
            // shows, not the one it showed before.
            viewHolder.deletewarn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteWarn(showData.deviceid);
                }
            });
            return view;
        }

        class ViewHolder {
            TextView item_lowbatterylist_deviceid;
            TextView item_lowbatterylist_devicename;
            TextView item_lowbatterylist_addr;
            TextView item_lowbatterylist_times;
            TextView item_lowbatterylist_time;
            TextView deletewarn;
        }
    }
    Adapter adapter = new  Adapter();

    /**
     * Shows a confirmation dialog. Only the delete button calls deleteServer, and cancel just
     * closes the dialog.
     */
    void deleteWarn(final String deviceid)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您确定删除该低电量报警吗?");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteServer(deviceid);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }
    void deleteServer(final String deviceid)
    {
        // With no network, it returns before the dialog is shown and leaves the list unchanged.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("加载中");
        String url= Constant.deleteDevicewarnrecordURL;
        RequestParams params= new RequestParams();
        params.addBodyParameter("deviceid",deviceid);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG,"returnstr  "+returnstr);
                try {
                    JSONObject jsonObject = new JSONObject(returnstr);
                    // A response without a boolean "result" throws JSONException. No toast is
                    // shown and the list stays as it was.
                    boolean result = jsonObject.getBoolean("result");
                    if(result)
                    {
                        showToast("删除成功");
                        // Removes every row whose deviceid matches, ignoring case. For example,
                        // with rows "A1","a1","B2" and deviceid "a1": at i=0 "A1" is removed and i
                        // becomes -1. Then i=0 holds "a1", which is removed. Finally "B2" stays.
                        for(int i=0;i<tempallUmbrellaStand.size();i++)
                        {
                            if(tempallUmbrellaStand.get(i).deviceid.equalsIgnoreCase(deviceid))
                            {
                                tempallUmbrellaStand.remove(i);
                                // The next row has moved into slot i; look at it again.
                                i--;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        showToast("删除失败，请稍后再试");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                // Network failure leaves the row in the list. The user sees a toast and can try
                // deleting again.
                showToast("加载失败");
                Log.v(TAG,"onFailure  "+s);
            }
        });
    }
}
