/*
 * Shows a paged, pull-to-refresh list of users fetched from the fans endpoint. Each load posts the
 * id from UserUtil with offset and limit, parses the returned "user" array into FocusPeople
 * objects and hands them to the inner adapter. The offset field is state shared by the list
 * listener and the response handlers. The listener moves offset before each request; the handlers
 * read it to choose between replacing and appending, and roll it back on any failure.
 * findviewWithId has to run before initListener and initdata, because both use the views it looks
 * up.
 */
package com.zenlara.aiyusan.activity.redbag;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.zenlara.aiyusan.model.FocusPeople;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.XListViewUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.zenlara.aiyusan.view.XListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFansActivity extends BaseActivity {

    ImageView back;
    XListView focus_xlistview;

    String TAG = "MyFansActivity";
    Adapter adapter = new Adapter();
    /**
     * Index of the first row to request. It only ever moves in steps of limit (0, 10, 20, ...),
     * because it is only set to 0, raised by limit or lowered by limit.
     */
    int offset = 0;
    int limit = 10;
    /**
     * Backing rows for the adapter. The whole list is replaced on a first page and extended on
     * later pages. The adapter reads this field on every call, so a replaced list is picked up
     * without rebinding.
     */
    List<FocusPeople> allpeople = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        focus_xlistview = (XListView) findViewById(R.id.focus_xlistview);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        focus_xlistview.setAdapter(adapter);
        focus_xlistview.setPullRefreshEnable(true);
        // Load-more stays off until a response brings back a full page of limit rows.
        focus_xlistview.setPullLoadEnable(false);
        focus_xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                loaddata();
            }

            @Override
            public void onLoadMore() {
                // Offset is advanced before the request goes out, so loaddata asks for the next
                // page. Every failure path below subtracts limit again.
                offset += limit;
                loaddata();
            }
        });
    }

    @Override
    public void initdata() {
        // Starting at 0 makes the response replace allpeople rather than append to it.
        offset = 0;
        loaddata();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back:
                this.finish();
                break;
        }
    }

    void loaddata() {
        // With no network, no request is sent. endload is still called here, as on every response
        // path.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            XListViewUtil.endload(focus_xlistview);
            // A load-more that fails gives its page back, so the next pull asks for it again.
            if (offset > 0) offset -= limit;
            return;
        }
        String getFansMsgUrl = Constant.getFansMsgUrl;
        RequestParams requestParams = new RequestParams();
        // The body carries the user id plus the paging window as strings. For the second page that
        // is offset=10, limit=10.
        requestParams.addBodyParameter("id", UserUtil.getid(this) + "");
        requestParams.addBodyParameter("offset", offset + "");
        requestParams.addBodyParameter("limit", limit + "");

        Xutils.loadData(HttpRequest.HttpMethod.POST, getFansMsgUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // endload runs before parsing, so it happens even when the JSON below is
                // malformed.
                XListViewUtil.endload(focus_xlistview);
                String returnstr = responseInfo.result;
                Log.v(TAG, "getFansMsgUrl    returnstr  " + returnstr);
                try {
                    JSONObject jsonObject = new JSONObject(returnstr);
                    // Rows are gathered in a separate list and merged only after the whole array
                    // parses. A missing key or wrong type in any one entry throws JSONException
                    // and discards the entire page.
                    List<FocusPeople> list = new ArrayList<>();
                    JSONArray userarray = jsonObject.getJSONArray("user");
                    for (int i = 0; i < userarray.length(); i++) {
                        JSONObject json = userarray.getJSONObject(i);
                        String signature = json.getString("signature");
                        int givesum = json.getInt("givesum");
                        int fans = json.getInt("fans");
                        String iconurl = json.getString("iconurl");
                        String username = json.getString("username");
                        int id = json.getInt("id");
                        FocusPeople people = new FocusPeople(signature, givesum, fans, iconurl, username, id);
                        list.add(people);
                    }
                    // Offset 0 means a first load or a refresh, so the page replaces the old rows;
                    // otherwise it is appended. Example: 10 rows on page one, then 4 from
                    // load-more, gives 14 rows.
                    if (offset == 0) {
                        allpeople = list;
                    } else {
                        allpeople.addAll(list);
                    }
                    // A page shorter than limit is taken as the end of the list, so 4 rows turns
                    // load-more off. A final page of exactly 10 leaves it on; the next pull then
                    // returns 0 rows and turns it off.
                    if (list.size() == limit)
                        focus_xlistview.setPullLoadEnable(true);
                    else
                        focus_xlistview.setPullLoadEnable(false);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure rolls back offset just like a network failure. For example,
                    // a failed load-more at offset 20 returns to 10, and the next pull asks for 20
                    // again.
                    if (offset > 0) offset -= limit;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                XListViewUtil.endload(focus_xlistview);
                // Offset 0 is never decremented, so a failed refresh stays at 0 instead of going
                // negative.
                if (offset > 0) offset -= limit;
                showToast("加载失败");
            }
        });
    }


    class Adapter extends BaseAdapter {
        @Override public int getCount() {
            return allpeople.size();
        }
        @Override
        public Object getItem(int i) {
            return allpeople.get(i);
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder h=null;
            // A row is inflated once and its child views are cached in a ViewHolder tag. Recycled
            // convertViews reuse that holder, so findViewById runs only for new rows.
            if(convertView==null) {
                h=new ViewHolder();
                convertView =LayoutInflater.from(MyFansActivity.this).inflate(R.layout.item_focus_fans, null);
                h.item_focus_fans_img = (ImageView) convertView.findViewById(R.id.item_focus_fans_img);
                h.item_focus_fans_name = (TextView) convertView.findViewById(R.id.item_focus_fans_name);
                h.item_focus_fans_sign = (TextView) convertView.findViewById(R.id.item_focus_fans_sign);
                h.item_focus_fans_fans = (TextView) convertView.findViewById(R.id.item_focus_fans_fans);
                h.item_focus_fans_hb = (TextView) convertView.findViewById(R.id.item_focus_fans_hb);
                convertView.setTag(h);
            }else {
                h= (ViewHolder) convertView.getTag();
            }
            FocusPeople t = allpeople.get(i);
            // Every bind sets the icon again, because a recycled ImageView still holds the
            // previous row's picture.
            ImageLoader.getInstance().  displayImage(t.getIconurl(),h.item_focus_fans_img);
            h.item_focus_fans_name.setText(t.getUsername());
            String signature = t.getSignature();
            // TextUtils.isEmpty covers both null and "", so either shows the fixed placeholder
            // text instead of a blank line.
            if(TextUtils.isEmpty(signature))
                h.item_focus_fans_sign. setText("这个人好懒,什么都没留下");
            else
                h.item_focus_fans_sign. setText(signature);
            // Both counts are ints, shown after fixed label prefixes.
            h.item_focus_fans_fans. setText("粉丝数量:" + t.getFans() );
            h.item_focus_fans_hb.   setText("发红包数:"+ t.getGivesum());
            return convertView;
        }

        class ViewHolder{
            ImageView item_focus_fans_img;
            TextView item_focus_fans_name,item_focus_fans_sign,item_focus_fans_fans, item_focus_fans_hb;
        }

    }


}
