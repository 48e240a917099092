/*
 * Shows a screen of shared-advertising stores for the area passed in the launching Intent: a list
 * header holds an auto-rotating image carousel and ten type tiles, and below it is a paged,
 * pull-to-refresh list. The list is loaded by POSTing page, rows, type and area, then replacing or
 * extending allrows, which the inner Adapter reads directly. The carousel is fetched once, its
 * views and dots are built from the returned image URLs, and a Timer advances it on the UI thread
 * until onDestroy cancels it. Tapping a type tile opens a filtered screen, tapping a row opens the
 * store's devices, and the call button dials the number from the latest list response.
 */
package com.zenlara.aiyusan.activity.shareadver;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.adapter.CustomPagerAdapter;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.ShareAdver;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.XListViewUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.zenlara.aiyusan.view.XListView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareAdverActivity extends BaseActivity {

    String TAG = "ShareAdver";

    //轮播
    private ArrayList<View> mViewPagerList;
    /**
     * Index of the carousel page the timer shows next; swipes overwrite it in onPageSelected, so
     * rotation resumes from wherever the user left it.
     */
    private int mCurrentPagePosition = 0;//当前选中的哪个页面(从0开始）
    /**
     * Image URLs from the last carousel response; its size is the bound at which the timer wraps
     * back to page 0.
     */
    List<String> allCarousel = new ArrayList<String>();

    // 上下拉刷新数据相关
    int page = 1;
    /**
     * Page size sent to the server, and also the count a response must reach for load-more to stay
     * enabled.
     */
    int rows = 10;
    /**
     * Type label sent with each list request, set in loaddata from loaddatatype; an empty value
     * means no type filter.
     */
    String type = "";
    /**
     * Read from the launching Intent in onCreate and sent unchanged with every list request and to
     * the type screen.
     */
    String area = "";
    /**
     * Rows currently shown; page 1 replaces the list and later pages append to it.
     */
    List<ShareAdver.BusInfo>  allrows = new ArrayList<ShareAdver.BusInfo>();
    /**
     * Numeric type code 1 to 10 that loaddata turns into the type label; 1 clears the filter.
     */
    int loaddatatype = 1;
    Adapter adapter = new Adapter();
    /**
     * Phone number taken from each successful list response and used by both call paths.
     */
    String areatel = "";

    ImageView back;



    ViewPager fra1_top1;
    LinearLayout fra1_point_layout;

    LinearLayout tv_type1;
    LinearLayout tv_type2;
    LinearLayout tv_type3;
    LinearLayout tv_type4;
    LinearLayout tv_type5;
    LinearLayout tv_type6;
    LinearLayout tv_type7;
    LinearLayout tv_type8;
    LinearLayout tv_type9;
    LinearLayout tv_type10;

    XListView xlistview;
    ImageView callconnect;

    /**
     * area is read before initview so it is in place before any request that sends it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_adver);
        area = getIntent().getStringExtra("area");
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);

        // The header is inflated with no parent and then attached to the list, so the carousel and
        // tiles scroll with the rows.
        View headview = LayoutInflater.from(ShareAdverActivity.this).inflate(R.layout.activity_share_adver_top,null);
        fra1_top1 = (ViewPager) headview.findViewById(R.id.fra1_top1);
        fra1_point_layout = (LinearLayout) headview.findViewById(R.id.fra1_point_layout);
        tv_type1 = (LinearLayout) headview.findViewById(R.id.tv_type1);
        tv_type2 = (LinearLayout) headview.findViewById(R.id.tv_type2);
        tv_type3 = (LinearLayout) headview.findViewById(R.id.tv_type3);
        tv_type4 = (LinearLayout) headview.findViewById(R.id.tv_type4);
        tv_type5 = (LinearLayout) headview.findViewById(R.id.tv_type5);
        tv_type6 = (LinearLayout) headview.findViewById(R.id.tv_type6);
        tv_type7 = (LinearLayout) headview.findViewById(R.id.tv_type7);
        tv_type8 = (LinearLayout) headview.findViewById(R.id.tv_type8);
        tv_type9 = (LinearLayout) headview.findViewById(R.id.tv_type9);
        tv_type10 = (LinearLayout) headview.findViewById(R.id.tv_type10);

        xlistview = (XListView) findViewById(R.id.xlistview);
        callconnect = (ImageView) findViewById(R.id.callconnect);


        // On older platform versions a ListView only accepts header views added before setAdapter,
        // which initListener calls.
        xlistview.addHeaderView(headview);
    }

    @Override
    public void initListener() {

        back.setOnClickListener(this);
        tv_type1.setOnClickListener(this);
        tv_type2.setOnClickListener(this);
        tv_type3.setOnClickListener(this);
        tv_type4.setOnClickListener(this);
        tv_type5.setOnClickListener(this);
        tv_type6.setOnClickListener(this);
        tv_type7.setOnClickListener(this);
        tv_type8.setOnClickListener(this);
        tv_type9.setOnClickListener(this);
        tv_type10.setOnClickListener(this);
        callconnect.setOnClickListener(this);


        // Load-more starts off and is switched on only after a response returns a full page of
        // rows.
        xlistview.setPullRefreshEnable(true);
        xlistview.setPullLoadEnable(false);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override  //下拉
            public void onRefresh() {
                // Resetting to page 1 makes the success callback replace allrows instead of
                // appending to it.
                page = 1;
                loaddata();
            }

            @Override   //上拉
            public void onLoadMore() {
                // The page number moves forward before the request is sent, and the response
                // callback appends this page to allrows.
                // loaddata puts it back when that load fails.
                page++;
                loaddata();
            }
        });

        xlistview.setAdapter(adapter);

    }

    @Override
    public void initdata() {
        // The carousel and the list are requested independently; changetype(1) loads the
        // unfiltered list.
        loadLunbo();
        changetype(1);
    }

    @Override
    public void onClick(View v) {
        // Type tiles open a separate filtered screen and leave this list's own type unchanged.
        switch (v.getId()){
            case R.id.callconnect: {
                callphone();
            }
            break;
            case R.id.tv_type1: {
                toDetail(1);
            }
            break;
            case R.id.tv_type2: {
                toDetail(2);
            }
            break;
            case R.id.tv_type3: {
                toDetail(3);
            }
            break;
            case R.id.tv_type4: {
                toDetail(4);
            }
            break;
            case R.id.tv_type5: {
                toDetail(5);
            }
            break;
            case R.id.tv_type6: {
                toDetail(6);
            }
            break;
            case R.id.tv_type7: {
                toDetail(7);
            }
            break;
            case R.id.tv_type8: {
                toDetail(8);
            }
            break;
            case R.id.tv_type9: {
                toDetail(9);
            }
            break;
            case R.id.tv_type10: {
                toDetail(10);
            }
            break;
            case R.id.back: {
                finish();
            }
            break;
            default:
                break;
        }
    }


    /**
     * On API 23 and above it only requests CALL_PHONE, and the call is placed in
     * onRequestPermissionsResult; below that, the permission is checked and the call made
     * directly.
     */
    void callphone(){

        if (Build.VERSION.SDK_INT >= 23) {
            ActivityCompat.requestPermissions(ShareAdverActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 123);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + areatel));
            if (ActivityCompat.checkSelfPermission(ShareAdverActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            startActivity(intent);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission is re-checked with checkSelfPermission instead of reading grantResults,
        // and requestCode is not compared with 123.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG,"获取     ACCESS_FINE_LOCATION  ");
                Log.e(TAG,"获取     ACCESS_FINE_LOCATION  ");
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + areatel)));
            }else {
                Log.e(TAG, "权限不足   CALL_PHONE  ");
            }
        }

    }



    /**
     * Maps tile codes 2 to 10 to the same labels loaddata sends; code 1 or any other value leaves
     * typestr empty, so the next screen gets no type filter.
     */
    void toDetail(int type){
        String typestr = "";
        switch (type) {
            case 2: {
                typestr = "酒店住宿";
            }
            break;
            case 3: {
                typestr = "餐饮美食";
            }
            break;
            case 4: {
                typestr = "健身娱乐";
            }
            break;
            case 5: {
                typestr = "美容养生";
            }
            break;
            case 6: {
                typestr = "家居建材";
            }
            break;
            case 7: {
                typestr = "商务社区";
            }
            break;
            case 8: {
                typestr = "教育医疗";
            }
            break;
            case 9: {
                typestr = "购物商圈";
            }
            break;
            case 10: {
                typestr = "其他广告";
            }
            break;

            default:
                break;
        }

        Intent intent = new Intent();
        intent.setClass(ShareAdverActivity.this,ShareAdverTypeActivity.class);
        intent.putExtra("type",typestr);
        intent.putExtra("area",area);
        startActivity(intent);
    }

    /**
     * Stores the code first because loaddata reads loaddatatype to choose the type label.
     */
    void changetype(int type){
        loaddatatype = type;
        loaddata();
    }

    void loaddata(){
        // When offline, the pull animation is stopped and the page number is rolled back. Example:
        // onLoadMore raised page from 2 to 3, so it returns to 2 and the next pull asks for page 3
        // again.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            XListViewUtil.endload(xlistview);
            if (page > 1) page--;
            return;
        }
        showLoading2("加载中");
        String url = Constant.showStoreManageUrl;
        RequestParams params = new RequestParams();
        // Codes outside 1 to 10 match no case and keep the previous type value.
        switch (loaddatatype) {
            case 1: {
                type = "";
            }
            break;
            case 2: {
                type = "酒店住宿";
            }
            break;
            case 3: {
                type = "餐饮美食";
            }
            break;
            case 4: {
                type = "健身娱乐";
            }
            break;
            case 5: {
                type = "美容养生";
            }
            break;
            case 6: {
                type = "家居建材";
            }
            break;
            case 7: {
                type = "商务社区";
            }
            break;
            case 8: {
                type = "教育医疗";
            }
            break;
            case 9: {
                type = "购物商圈";
            }
            break;
            case 10: {
                type = "其他广告";
            }
            break;

            default:
                break;
        }
        Log.e(TAG,"page  "+page);
        Log.e(TAG,"rows  "+rows);
        Log.e(TAG,"type  "+type);
        Log.e(TAG,"area  "+area);
        params.addBodyParameter("page","" + page);
        params.addBodyParameter("rows","" + rows);
        params.addBodyParameter("type",type);
        params.addBodyParameter("area",area);
        // Sent as a POST form; the callback updates views directly, so it relies on the xUtils
        // callbacks being delivered on the UI thread.
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                XListViewUtil.endload(xlistview);
                 String returnstr = responseInfo.result;
                Log.v(TAG, "returnstr  " + returnstr);
                // The whole body is parsed by Gson into ShareAdver, whose rows and areatel drive
                // the list and the call button.
                ShareAdver shareAdver = new Gson().fromJson(returnstr,ShareAdver.class);
                List<ShareAdver.BusInfo> list = shareAdver.getRows();
                areatel = shareAdver.getAreatel();
                // On page 1 allrows becomes the response list itself, so later pages append into
                // that same list object.
                if(page==1) {
                    allrows = list;
                }else {
                    allrows.addAll(list);
                }
                // A full page means more may exist, so pull-up loading stays on. Example: page 1
                // returns 10 rows, so load-more is enabled; page 2 returns 4, so it is turned off.
                if(list.size()==rows){
                    xlistview.setPullLoadEnable(true);
                }else {
                    xlistview.setPullLoadEnable(false);
                }

                // The Adapter reads allrows on each call, so notifying is enough even after the
                // field was replaced.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast("加载失败");
                XListViewUtil.endload(xlistview);
                // Undoes the increment from onLoadMore so a retry requests the same page; page 1
                // is never lowered below 1.
                if (page > 1) page--;
                Log.v(TAG, "onFailure  " + s);
            }
        });
    }

    /**
     * Appends to mViewPagerList, so loadLunbo must create that list before the first call.
     */
    private void addImageView(String url){
        ImageView mImageView = new ImageView(this);
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ImageLoader.getInstance().displayImage(url, mImageView);
        mViewPagerList.add(mImageView);
    }



    /**
     * Dot sizes and margins are raw pixels; only the first dot starts enabled, matching carousel
     * page 0.
     */
    private void addPoint(int position){
        ImageView pointView = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(18, 18);
        params.setMargins(8, 0, 8, 0);
        pointView.setLayoutParams(params);
        pointView.setBackgroundResource(R.drawable.point_style);
        if (position == 0) {
            pointView.setEnabled(true);
        } else {
            pointView.setEnabled(false);
        }
        fra1_point_layout.addView(pointView);

        pointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    /**
     * Disables every dot and then enables the one for position, so exactly one dot is enabled
     * after each page change.
     */
    private void setCurrentDot(int position){
        int count = fra1_point_layout.getChildCount();
        for (int i = 0; i < count; i++) {
            fra1_point_layout.getChildAt(i).setEnabled(false);
        }
        Log.v(TAG, "positon  " + position);
        // position must be below the number of dots, otherwise getChildAt returns null.
        fra1_point_layout.getChildAt(position).setEnabled(true);
    }


    //初始化轮播数据
    private void loadLunbo() {
        if (!BaseUtils.isNetWork(ShareAdverActivity.this)) {
            return;
        }
        String url = Constant.showLunboAppUrl;
        Xutils.loadData(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "loadLunbo    returnstr  " + returnstr);
                JSONObject jsonObject = null;
                try {
                    // Empties the URL list before filling it so a repeated load does not duplicate
                    // images.
                    allCarousel.removeAll(allCarousel);
                    jsonObject = new JSONObject(returnstr);
                    // Expects a "lunbotu" array of objects with an "imgurl" string; a missing key
                    // throws JSONException and skips the rest of the setup.
                    JSONArray jsonArray = jsonObject.getJSONArray("lunbotu");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String str = object.getString("imgurl");
                        allCarousel.add(str);
                    }

                    // A fresh view list and cleared dot row keep the page views and dots equal in
                    // number to the URLs.
                    mViewPagerList = new ArrayList<View>();
                    fra1_point_layout.removeAllViews();
                    for (int i = 0; i < allCarousel.size(); i++) {
                        addImageView(allCarousel.get(i));
                        addPoint(i);
                    }
                    CustomPagerAdapter mPageAdapter = new CustomPagerAdapter(mViewPagerList);
                    fra1_top1.setAdapter(mPageAdapter);
                    fra1_top1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            // Storing the selected page lets both the dots and the timer follow a
                            // manual swipe.
                            mCurrentPagePosition = position;
                            fra1_top1.setCurrentItem(mCurrentPagePosition, false);
                            setCurrentDot(mCurrentPagePosition);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }
                    });

                    // Shows the stored page at once, before the first timer tick.
                    fra1_top1.setCurrentItem(mCurrentPagePosition, false);
                    // The task runs on the timer thread, so every view change is posted back to
                    // the UI thread.
                    // The previous timer (at first the field's own) is cancelled so only one runs.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    long timenow = new Date().getTime();
                                    // Ticks arrive every 3000 ms starting immediately, but a page
                                    // only advances when more than 2000 ms passed since the last
                                    // advance; time starts at 0, so the first tick always
                                    // advances.
                                    if (timenow - time > 2000) {

                                        // Example with 3 images: ticks show pages 0, 1 and 2, the
                                        // counter reaches 3, and the next tick resets it and shows
                                        // page 0.
                                        if (mCurrentPagePosition >= allCarousel.size()) {
                                            mCurrentPagePosition = 0;
                                        }
                                        Log.e(TAG, "mCurrentPagePosition  " + mCurrentPagePosition);
                                        time = timenow;
                                        fra1_top1.setCurrentItem(mCurrentPagePosition, true);
                                        mCurrentPagePosition++;
                                    }
                                }
                            });
                        }
                    }, 0, 3000);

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
     * Timestamp in milliseconds of the last timer advance, read and written only inside the
     * UI-thread runnable.
     */
    long time = 0;
    /**
     * Replaced on each successful carousel load; onDestroy cancels whichever instance is current.
     */
    Timer timer = new Timer();

    @Override
    protected void onDestroy() {
        timer.cancel(); //页面销毁时停止轮播计时器
        super.onDestroy();
    }

    /**
     * Backed directly by allrows, so its count and items always reflect the latest load without
     * copying.
     */
    class Adapter extends BaseAdapter{
        @Override
        public int getCount() {
            return allrows.size();
        }
        @Override
        public Object getItem(int position) {
            return allrows.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are bound per row in getView instead of through item
            // ids.
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View  view ;
            ViewHolder viewHolder;
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // when a row is first inflated.
            if(convertView==null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(ShareAdverActivity.this).inflate(R.layout.item_shareadver,null);
                viewHolder.item_shareadver_img = (ImageView) view.findViewById(R.id.item_shareadver_img);
                viewHolder.item_shareadver_tv1 = (TextView) view.findViewById(R.id.item_shareadver_tv1);
                viewHolder.item_shareadver_tv2 = (TextView) view.findViewById(R.id.item_shareadver_tv2);
                viewHolder.item_shareadver_tv3 = (TextView) view.findViewById(R.id.item_shareadver_tv3);
                view.setTag(viewHolder);
            }else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            // final so the click listener below captures the item for this position.
            final ShareAdver.BusInfo info = allrows.get(position);
            ImageLoader.getInstance().displayImage(info.getImgurl(),viewHolder.item_shareadver_img);
            viewHolder.item_shareadver_tv1.setText(info.getStorename());
            viewHolder.item_shareadver_tv2.setText(info.getAddr());
            viewHolder.item_shareadver_tv3.setText(info.getAdsum()+"个");

            // The listener is reattached on every bind so a recycled row opens the store it now
            // shows, passing that store's id as "sid".
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("sid",info.getId());
                    intent.setClass(ShareAdverActivity.this,AdverDeviceActivity.class);
                    startActivity(intent);
                }
            });
            return view;
        }

        /**
         * Caches the row's child views; stored as the row's tag on inflation and read back on
         * reuse.
         */
        class ViewHolder{
            ImageView item_shareadver_img;
            TextView item_shareadver_tv1;
            TextView item_shareadver_tv2;
            TextView item_shareadver_tv3;
        }

    }


}
