/*
 * Looks up the umbrella slots of one device in an area and lets the user clear the umbrella
 * recorded in a slot. The area id comes from the launching intent. A search posts it with the
 * typed device name, and the reply's allUmbrella entries fill alldata, the list the inner Adapter
 * renders. Each row shows its slot code and, when an umbrella id is present, that id and a clear
 * button. Confirming the dialog calls cleardata(), which on a true result blanks that umbrella id
 * in place and redraws the list without searching again.
 */
package com.zenlara.aiyusan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.Umbrella;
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

public class LookDeviceUmbrellaActivity extends BaseActivity {
    ImageView back;

    Button btn_search;
    EditText et_devicename;
    ListView listview;
    /**
     * Created with the activity and bound to the ListView in initdata(). It reads alldata
     * directly, so every change to that list must be followed by notifyDataSetChanged().
     */
    Adapter adapter = new Adapter();
    /**
     * Stays 0 when the intent has no areaid extra, and 0 is then sent as the area.
     */
    int areaid = 0;
    /**
     * Shared by loaddata(), cleardata() and the adapter, and replaced in place rather than
     * reassigned, so the adapter always sees the current contents.
     */
    List<Umbrella> alldata = new ArrayList<Umbrella>();
    public static final String TAG = "LookDevice";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        areaid = getIntent().getIntExtra("areaid", 0);
        setContentView(R.layout.act_lookdevice);

        initview();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_search:
                // The name is not trimmed, so a name of only spaces passes the empty check and is
                // sent as typed.
                String deviceName = et_devicename.getText().toString();
                if (TextUtils.isEmpty(deviceName)) {
                    showToast("请输入设备号");
                    return;
                }
                loaddata(deviceName);
                break;
        }
    }

    /**
     * Each successful search replaces the whole list, and a failed one keeps the previous results
     * on screen. A reply with a bad entry shows the entries read before it.
     */
    void loaddata(String deviceName) {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
        } else {
            showLoading2("加载中");
            String url = Constant.GetDeviceUmbrellaURL;
            RequestParams params = new RequestParams();
            // The int is sent as its decimal text; for example, area 12 becomes "12".
            params.addBodyParameter("areaid", "" + areaid);
            params.addBodyParameter("devicename", deviceName);
            Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dismissProgressDialog();
                    String returnstr = responseInfo.result;
                    Log.v(TAG, "returnstr  " + returnstr);
                    JSONObject myobj;
                    try {
                        myobj = new JSONObject(returnstr);
                        // If the array is missing, this throws before the list is cleared, so the
                        // earlier results stay as they were.
                        JSONArray array = myobj.getJSONArray("allUmbrella");
                        // removeAll with the list itself empties it, so the new entries replace
                        // the old ones rather than being added to them.
                        alldata.removeAll(alldata);

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            long id = object.getLong("id");
                            String deviceid = object.getString("deviceid");
                            String umbrellaid = object.getString("umbrellaid");
                            String locationcode = object.getString("locationcode");
                            // All four keys are required for every entry; getLong and getString
                            // throw on a missing key.
                            Umbrella u = new Umbrella(id, deviceid, umbrellaid, locationcode);
                            alldata.add(u);
                        }

                        adapter.notifyDataSetChanged();


                    } catch (JSONException e) {

                        e.printStackTrace();
                        // A bad entry after the list was cleared leaves it changed; the adapter must
                        // be told, or the ListView fails when it next lays out or scrolls.
                        adapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    dismissProgressDialog();
                    showToast("加载失败");
                    Log.v(TAG, "onFailure  " + arg1);

                }

            });
        }

    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        listview = (ListView) findViewById(R.id.listview);
        et_devicename = (EditText) findViewById(R.id.et_devicename);
        btn_search = (Button) findViewById(R.id.btn_search);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        btn_search.setOnClickListener(this);
    }

    @Override
    public void initdata() {


        listview.setAdapter(adapter);

    }

    /**
     * Renders alldata one row per slot, reusing row views through a ViewHolder kept in each view's
     * tag.
     */
    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return alldata.size();
        }

        @Override
        public Object getItem(int position) {
            return alldata.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The clear action takes the Umbrella's own id from the row's
            // data instead.
            return 0;
        }

        class ViewHolder {
            TextView item_lookdevice_tv1, item_lookdevice_tv2, item_lookdevice_tv3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final View view;
            // A new row view is inflated only when there is none to reuse. Otherwise the recycled
            // view's holder is taken back from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(LookDeviceUmbrellaActivity.this).inflate(R.layout.item_lookdevice, null);
                holder.item_lookdevice_tv1 = (TextView) view.findViewById(R.id.item_lookdevice_tv1);
                holder.item_lookdevice_tv2 = (TextView) view.findViewById(R.id.item_lookdevice_tv2);
                holder.item_lookdevice_tv3 = (TextView) view.findViewById(R.id.item_lookdevice_tv3);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final Umbrella data = alldata.get(position);
            holder.item_lookdevice_tv1.setText("伞孔:" + data.getLocationcode());

            // Both branches set the text and the button visibility, so a recycled view never keeps
            // the previous row's umbrella number or clear button. An empty umbrella id hides the
            // button.
            if (TextUtils.isEmpty(data.getUmbrellaid())) {
                holder.item_lookdevice_tv2.setText("");
                holder.item_lookdevice_tv3.setVisibility(View.GONE);
            } else {
                holder.item_lookdevice_tv2.setText("雨伞号:" + data.getUmbrellaid());
                holder.item_lookdevice_tv3.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind, so a recycled view's button acts on the row
            // it currently shows.
            holder.item_lookdevice_tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(LookDeviceUmbrellaActivity.this);
                    builder1.setTitle("提示");
                    builder1.setMessage("您确定清除该雨伞数据吗？");
                    builder1.setPositiveButton("确定清除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            long id = data.getId();
                            String deviceid = data.getDeviceid();
                            Log.e(TAG, "id  " + id);
                            Log.e(TAG, "deviceid  " + deviceid);

                            // Runs only after the user confirms. Cancel just closes the dialog.
                            cleardata(id, deviceid);

                        }

                    });
                    builder1.setNegativeButton("取消", null);
                    builder1.show();

                }
            });
            return view;
        }
    }

    /**
     * Asks the server to clear one slot's umbrella, identified by the entry id and its device id,
     * and on success updates only the local copy rather than reloading.
     */
    void cleardata(final long id, String deviceid) {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
        } else {
            showLoading2("加载中");
            String clearurl = Constant.clearumbrelladata;
            RequestParams params = new RequestParams();
            params.addBodyParameter("id", "" + id);
            params.addBodyParameter("deviceid", deviceid);
            Xutils.loadData(HttpRequest.HttpMethod.POST, clearurl, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dismissProgressDialog();
                    String returnstr = responseInfo.result;
                    Log.v(TAG, "returnstr  " + returnstr);
                    JSONObject myobj;
                    try {
                        myobj = new JSONObject(returnstr);
                        boolean result = myobj.getBoolean("result");
                        if (result) {

                            // Only the first entry with a matching id is changed. If a newer
                            // search has replaced the list and the id is gone, nothing is blanked,
                            // but the success toast still shows.
                            for (int i = 0; i < alldata.size(); i++) {
                                if (alldata.get(i).getId() == id) {

                                    // An empty umbrella id makes the next bind show no number and
                                    // hide the clear button for that row.
                                    alldata.get(i).setUmbrellaid("");
                                    break;
                                }
                            }

                            adapter.notifyDataSetChanged();

                            showToast("清除成功");

                        } else {
                            showToast("清除失败");
                        }
                    } catch (JSONException e) {
                        // A missing or non-boolean result ends here with only a stack trace, so
                        // the user sees no toast.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    // A transport failure leaves the list unchanged.
                    dismissProgressDialog();
                    showToast("加载失败");
                    Log.v(TAG, "onFailure  " + arg1);

                }

            });
        }

    }
}
