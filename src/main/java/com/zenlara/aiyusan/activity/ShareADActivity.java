/*
 * A screen listing shareable advertisements in an XListView, loaded page by page from the ad
 * endpoint with rows fixed at 10. initdata and pull-to-refresh set page to 1, and load-more
 * advances it. loaddata posts page and rows, parses the returned rows array into Advertisement
 * objects, then replaces or extends allAdvertisement and notifies the adapter. Load-more is
 * enabled only after a full page arrives, and a failed load past page 1 steps page back. Tapping a
 * row opens AdDetailActivity with that Advertisement in the extras under "advertisement".
 */
package com.zenlara.aiyusan.activity;

import android.content.Intent;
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
import com.zenlara.aiyusan.model.Advertisement;
import com.zenlara.aiyusan.util.BaseUtils;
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

public class ShareADActivity extends BaseActivity {
    //这是分享得金额的页面
    protected static final String TAG = "ShareADActivity";
    XListView act_sharead_listview;

    ImageView back;


    /**
     * Page numbers start at 1, and loaddata treats page 1 as a fresh list while later pages are
     * appended.
     */
    int page=1;
    /**
     * Page size sent to the server; a response with exactly this many items is taken as a sign
     * that more may follow.
     */
    int rows=10;


    /**
     * The adapter reads allAdvertisement on every call, so replacing the list reference on page 1
     * shows up once notifyDataSetChanged runs.
     */
    Adapter adapter=new Adapter();
    List<Advertisement> allAdvertisement=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sharead);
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

    @Override
    public void findviewWithId() {
        act_sharead_listview=findViewById(R.id.act_sharead_listview);
        back=findViewById(R.id.back);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        // Load-more starts disabled and is turned on by loaddata only after a page comes back
        // full.
        act_sharead_listview.setPullLoadEnable(false);
        act_sharead_listview.setPullRefreshEnable(true);
        act_sharead_listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at the first page, whose result replaces the whole list.
                page=1;
                loaddata();

            }

            @Override
            public void onLoadMore() {
                // page is advanced before the request, so loaddata always sends the page being
                // requested.
                // loaddata steps it back when that load fails.
                page++;
                loaddata();

            }
        });
        act_sharead_listview.setAdapter(adapter);
    }

    @Override
    public void initdata() {

        page=1;
        loaddata();
    }

    /**
     * Callers set page before calling. When there is no network, no request is made.
     * A failed load-more puts page back, so the next one asks for the same page again.
     */
    private void loaddata(){
        if (!BaseUtils.isNetWork(getApplicationContext())){
            showToast("请检查您的网络");
            XListViewUtil.endload(act_sharead_listview);
            if (page > 1) page--;
            return;
        }
        showLoading2("正在加载");
        String url= Constant.GetAdverURL;
        RequestParams params=new RequestParams();

        // Both values go as string body parameters, for example page=2 and rows=10 on the first
        // load-more.
        params.addBodyParameter("page",""+page);
        params.addBodyParameter("rows",""+rows);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
               dismissProgressDialog();
                // endload is called in both callbacks and on the no-network path, so every started
                // pull or refresh is ended whatever the outcome.
                XListViewUtil.endload(act_sharead_listview);
                String returnstr = responseInfo.result;
                Log.v(TAG, "returnstr  " + returnstr);
                System.out.print("returnstr  "+returnstr);
                System.out.print("returnstr  "+returnstr);
                System.out.print("returnstr  "+returnstr);
                try {
                    JSONObject object=new JSONObject(returnstr);
                    JSONArray jsonArray=object.getJSONArray("rows");
                    List<Advertisement> addList=new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        int id=jsonObject.getInt("id");
                        String isopen=jsonObject.getString("isopen");
                        // addtime is the only optional field and defaults to an empty string; any
                        // other missing key throws JSONException and drops the whole page.
                        String addtime="";
                        if (jsonObject.has("addtime"))
                        {
                            addtime=jsonObject.getString("addtime");
                        }
                        String addesc=jsonObject.getString("addesc");
                        int allcount=jsonObject.getInt("allcount");
                        int alreadycount=jsonObject.getInt("alreadycount");
                        String adname=jsonObject.getString("adname");
                        String everymoney=jsonObject.getString("everymoney");
                        String url=jsonObject.getString("url");
                        String allmoney=jsonObject.getString("allmoney");

                        String imgurl=jsonObject.getString("imgurl");


                        addList.add(new Advertisement(id, adname, addesc, allcount, allmoney,alreadycount, everymoney, url, isopen, imgurl, addtime));
                    }
                    // 返回满一页时才允许继续上拉加载
                    if (addList.size()==rows){
                        act_sharead_listview.setPullLoadEnable(true);
                    }else {
                        act_sharead_listview.setPullLoadEnable(false);
                    }
                    // Page 1 replaces the list, so a refresh drops old rows, while later pages
                    // append: after pages 1 and 2 with 10 items each the adapter shows 20.
                    if (page==1){
                        allAdvertisement=addList;
                    }else {
                        allAdvertisement.addAll(addList);
                    }

                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A parse failure also steps page back, so the next load-more asks for the
                    // same page again.
                    if (page > 1) page--;
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
               dismissProgressDialog();
                XListViewUtil.endload(act_sharead_listview);
                if (page > 1) page--;
                showToast("加载失败");

            }
        });


    }


    /**
     * Every row reports id 0 from getItemId; taps are handled by each row's own click listener,
     * not by item ids.
     */
    class Adapter extends BaseAdapter{

        @Override
        public int getCount() {
            return allAdvertisement.size();
        }

        @Override
        public Object getItem(int position) {
            return allAdvertisement.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows inflate item_sharead and cache their four views in a ViewHolder tag, and
            // recycled rows reuse that holder. Every field is set again below, so no text from an
            // earlier position stays on screen.
            if (convertView==null){
                holder=new ViewHolder();
                convertView=LayoutInflater.from(ShareADActivity.this).inflate(R.layout.item_sharead,null);
                holder.item_sharead_title=convertView.findViewById(R.id.item_sharead_title);
                holder.item_sharead_img=convertView.findViewById(R.id.item_sharead_img);
                holder.item_sharead_desc=convertView.findViewById(R.id.item_sharead_desc);
                holder.item_sharead_time=convertView.findViewById(R.id.item_sharead_time);

                convertView.setTag(holder);
            }
            else {
                holder= (ViewHolder) convertView.getTag();
            }
            final Advertisement advertisement=allAdvertisement.get(position);
            holder.item_sharead_title.setText(advertisement.getName());
            holder.item_sharead_desc.setText(advertisement.getDesc());
            holder.item_sharead_time.setText(advertisement.getAddtime());

            // displayImage is given the current row's url on each bind, so a recycled image view
            // is pointed at the new image.
            ImageLoader.getInstance().displayImage(advertisement.getImgurl(),holder.item_sharead_img);

            // The listener is replaced on each bind so it captures the Advertisement for this
            // position, not the one the recycled view first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent();
                    intent.setClass(ShareADActivity.this,AdDetailActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("advertisement",advertisement);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return convertView;
        }
        class ViewHolder{
            TextView item_sharead_title;
            ImageView item_sharead_img;
            TextView item_sharead_desc;
            TextView item_sharead_time;
        }
    }

}
