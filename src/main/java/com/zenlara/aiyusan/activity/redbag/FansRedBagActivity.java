/*
 * The activity shows a pull-to-refresh list of red bags fetched page by page from the server, with
 * an image carousel above it as the list header. loaddata posts offset, limit, state and the
 * stored province, city and district. It drops rows whose type is 1 and merges the rest into
 * allrows, which the inner Adapter draws. When an all-regions query (state 0) returns less than a
 * full page, it switches to state 1, resets offset and loads again, appending the current-region
 * rows to the same list. Tapping a row calls gethb, whose reply is passed to RedBagDetailActivity.
 * loadLunbo builds the carousel pages and dots and starts the Timer that onDestroy cancels.
 */
package com.zenlara.aiyusan.activity.redbag;

import android.content.Intent;
import android.os.Bundle;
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
import com.zenlara.aiyusan.model.GetHBUser;
import com.zenlara.aiyusan.model.RedMainBean;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansRedBagActivity extends BaseActivity {
    //粉丝红包
    ImageView back;
    String TAG = "FansRedBagActivity";
    XListView getbag_xlistview;

    /**
     * Index of the first row asked for; reset to 0 by refresh and by the switch to state 1, and
     * moved one page forward by load-more.
     */
    int offset = 0;
    int limit = 10;
    int state = 0;//0   所有区域   1  当前区域
    int type = 0;

    /**
     * Rows the adapter draws. The adapter reads this field on every call, so replacing the list
     * outright (a first all-regions page) is seen by the next notifyDataSetChanged.
     */
    List<RedMainBean.RedBag> allrows = new ArrayList<>();
    ViewPager fra1_top1;
    private ArrayList<View> mViewPagerList;
    LinearLayout fra1_point_layout;
    /**
     * Index of the next carousel page the timer shows; it can run one past the last page and is
     * wrapped to 0 just before use.
     */
    private int mCurrentPagePosition = 0;
    List<String> allCarousel = new ArrayList<>();
    Adapter adapter = new Adapter();
    /**
     * Replaced on each carousel load; the instance created here is only ever cancelled.
     */
    Timer timer = new Timer();
    /**
     * Time in milliseconds of the last automatic page change, read by the timer task to space
     * changes out.
     */
    long time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_red_bag);

        initview();
    }

    TextView tv_publish;

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        getbag_xlistview = (XListView) findViewById(R.id.getbag_xlistview);
        tv_publish = (TextView) findViewById(R.id.tv_publish);
    }

    @Override
    public void initListener() {
        tv_publish.setOnClickListener(this);
        back.setOnClickListener(this);
        // Load-more starts off and is switched on only once a reply holds a full page.
        getbag_xlistview.setPullLoadEnable(false);
        getbag_xlistview.setPullRefreshEnable(true);
        getbag_xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh starts the two-stage load over: all regions first, then the current
                // region if that comes up short.
                state = 0;
                offset = 0;
                loaddata();
            }

            @Override
            public void onLoadMore() {
                // Moves one page forward in whatever state is current, e.g. offset 0 becomes 10;
                // after the switch to state 1 this pages through current-region rows.
                offset = offset + limit;
                loaddata();
            }
        });
        getbag_xlistview.setAdapter(adapter);

        // The carousel header is inflated without a parent; its pager and dots are kept in fields
        // for loadLunbo to fill later.
        View top_fansredbag = LayoutInflater.from(this).inflate(R.layout.top_fansredbag, null);
        fra1_top1 = (ViewPager) top_fansredbag.findViewById(R.id.fra1_top1);
        fra1_point_layout = (LinearLayout) top_fansredbag.findViewById(R.id.fra1_point_layout);


        getbag_xlistview.addHeaderView(top_fansredbag);

    }

    @Override
    public void initdata() {

        // First load: all regions from row 0, plus the carousel images.
        state = 0;
        offset = 0;
        loaddata();
        loadLunbo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_publish://发表
                Intent intent = new Intent();
                intent.setClass(FansRedBagActivity.this, PublishRedActivity.class);
                startActivity(intent);

                break;
        }
    }

    /**
     * Sends one page request and merges the reply into allrows. It can call itself once from its
     * own success callback, when state moves from 0 to 1.
     */
    void loaddata() {
        String provice = UserUtil.getLocationProvince(FansRedBagActivity.this);
        String city = UserUtil.getLocationCity(FansRedBagActivity.this);
        String district = UserUtil.getLocationDistrict(FansRedBagActivity.this);
        // Without a network no request is sent; the list's refresh or load-more spinner is stopped
        // so it doesn't hang.
        if (!BaseUtils.isNetWork(FansRedBagActivity.this)) {
            showToast("请检查您的网络");
            XListViewUtil.endload(getbag_xlistview);
            // A load-more that fails gives its page back, so the next pull asks for it again.
            if (offset > 0) offset -= limit;
            return;
        }

        String giveHbRecordUrl = Constant.giveHbRecordUrl;
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("offset", offset + "");
        requestParams.addBodyParameter("limit", limit + "");
        requestParams.addBodyParameter("state", state + "");
        // Concatenation turns a null location into the text "null" rather than leaving the
        // parameter out.
        requestParams.addBodyParameter("provice", provice + ""+"");
        requestParams.addBodyParameter("city", city + ""+"");
        requestParams.addBodyParameter("district", district + ""+"");
        Log.e(TAG, "offset  " + offset);
        Log.e(TAG, "limit  " + limit);
        Log.e(TAG, "state  " + state);
        Log.e(TAG, "provice  " + provice);
        Log.e(TAG, "city  " + city);
        Log.e(TAG, "district  " + district);

        Xutils.loadData(HttpRequest.HttpMethod.POST, giveHbRecordUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                XListViewUtil.endload(getbag_xlistview);
                String returnstr = responseInfo.result;
                Log.e(TAG, "giveHbRecordUrl  returnstr  " + returnstr);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(returnstr);

                    RedMainBean redMainBean = new Gson().fromJson(jsonObject.toString(), RedMainBean.class);
                    List<RedMainBean.RedBag> temrows = redMainBean.getRows();


                    // The test uses the raw reply size before filtering, e.g. with limit 10, a
                    // reply of 10 rows of which 3 have type 1 enables load-more while adding only
                    // 7 rows; a reply of 7 disables it.
                    if (temrows.size() == limit) {
                        getbag_xlistview.setPullLoadEnable(true);
                    } else {
                        getbag_xlistview.setPullLoadEnable(false);
                    }
                    // Rows with type 1 are left out of the list; all others are kept in reply
                    // order.
                    List<RedMainBean.RedBag> temrows2 = new ArrayList<>();
                    for (int i = 0; i < temrows.size(); i++) {
                        if (temrows.get(i).getType() == 1) {

                        } else {
                            temrows2.add(temrows.get(i));
                        }
                    }

                    // A first all-regions page replaces the list. A first current-region page is
                    // appended, since it follows the all-regions rows. Any later page is appended.
                    if (offset == 0) {

                        if (state == 1) {
                            allrows.addAll(temrows2);
                        } else {
                            allrows = temrows2;
                        }
                    } else {
                        allrows.addAll(temrows2);
                    }
                    // Reached with an empty list only when neither stage gave a shown row, so the
                    // toast reports that the current district has none.
                    if (state == 1 && allrows.size() == 0) {
                        showToast("当前县/区暂无红包");
                    }
                    adapter.notifyDataSetChanged();

                    // fewer rows than a full page in all regions: continue with the current region
                    if (state == 0) {
                        // Example: an all-regions reply of 4 rows sets state 1 and offset 0 and
                        // asks again. The second reply is in state 1, so it never re-enters this
                        // branch and the chain stops after one switch.
                        if (temrows.size() < limit) {
                            state = 1;
                            offset = 0;
                            loaddata();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON gives its page back just like a network
                    // failure.
                    if (offset > 0) offset -= limit;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                XListViewUtil.endload(getbag_xlistview);
                // Steps offset back a page so the next load-more asks for the same page again.
                if (offset > 0) offset -= limit;
                showToast("加载失败");
            }
        });
    }


    /**
     * Posts the bag id and the stored user id. The reply must hold result, money, type, collecSum
     * and rows; a missing key throws JSONException, which is only printed, so no screen opens.
     */
    void gethb(final RedMainBean.RedBag bean) {
        if (!BaseUtils.isNetWork(FansRedBagActivity.this)) {
            showToast("请检查您的网络");
            return;
        }
        // The loading dialog shown here is closed in both callbacks.
        showLoading2("正在加载");

        String receiveHbUrl = Constant.receiveHbUrl;
        RequestParams requestParams = new RequestParams();
        int id = UserUtil.getid(FansRedBagActivity.this);
        Log.e(TAG, "hid  " + bean.getId());
        Log.e(TAG, "id  " + id);
        requestParams.addBodyParameter("hid", bean.getId() + "");
        requestParams.addBodyParameter("id", id + "");
        Xutils.loadData(HttpRequest.HttpMethod.POST, receiveHbUrl, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "gethb   returnstr  " + returnstr);
                try {
                    JSONObject jsonObject = new JSONObject(returnstr);
                    // The value is thrown away, but the call still throws when the key is absent,
                    // which stops the detail screen from opening.
                    jsonObject.getBoolean("result");
                    double money = jsonObject.getDouble("money");
                    int type2 = jsonObject.getInt("type");
                    int collecSum = jsonObject.getInt("collecSum");
                    JSONArray rows = jsonObject.getJSONArray("rows");
                    List<GetHBUser> alluser = new ArrayList<>();
                    // Each entry needs uid and money; iconurl and username fall back to empty
                    // strings when missing.
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject jsonObject1 = rows.getJSONObject(i);
                        int uid = jsonObject1.getInt("uid");
                        double money1 = jsonObject1.getDouble("money");
                        String iconurl = "";
                        if (jsonObject1.has("iconurl")){
                            iconurl=jsonObject1.getString("iconurl");
                        }
                        String username = "";
                        if (jsonObject1.has("username")){
                            username=jsonObject1.getString("username");
                        }
                        alluser.add(new GetHBUser(uid, money1, iconurl, username));
                    }

                    Intent intent = new Intent();
                    intent.putExtra("money", money);
                    intent.putExtra("type", type2);
                    intent.putExtra("collecSum", collecSum);
                    // The cast compiles because ArrayList implements Serializable; the elements
                    // are carried along with it.
                    intent.putExtra("alluser", (Serializable) alluser);
                    intent.putExtra("bean", bean);
                    intent.setClass(FansRedBagActivity.this, RedBagDetailActivity.class);
                    startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                XListViewUtil.endload(getbag_xlistview);
                showToast("加载失败");
            }
        });
    }

    /**
     * Reads allrows directly, so any change to that list shows up after notifyDataSetChanged.
     */
    class Adapter extends BaseAdapter {


        @Override
        public int getCount() {
            return allrows.size();
        }

        @Override
        public Object getItem(int position) {
            return allrows.get(position);
        }


        /**
         * Holds the row's child views, stored on the row with setTag so a recycled row skips the
         * findViewById lookups.
         */
        class ViewHolder {
            ImageView item_redbag_avatar;
            TextView item_redbag_fans;
            TextView item_redbag_nick;
            TextView item_redbag_title;
            ImageView item_redbag_img1;
            ImageView item_redbag_img2;
            ImageView item_redbag_img3;
            TextView item_redbag_addtime;
            TextView item_redbag_readnum;
            TextView hb_state;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row is inflated only when the list has no recycled view to reuse; otherwise its
            // cached holder is taken back.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(FansRedBagActivity.this).inflate(R.layout.item_redbag, null);
                viewHolder.item_redbag_avatar = (ImageView) convertView.findViewById(R.id.item_redbag_avatar);
                viewHolder.item_redbag_fans = (TextView) convertView.findViewById(R.id.item_redbag_fans);
                viewHolder.item_redbag_nick = (TextView) convertView.findViewById(R.id.item_redbag_nick);
                viewHolder.item_redbag_title = (TextView) convertView.findViewById(R.id.item_redbag_title);
                viewHolder.item_redbag_img1 = (ImageView) convertView.findViewById(R.id.item_redbag_img1);
                viewHolder.item_redbag_img2 = (ImageView) convertView.findViewById(R.id.item_redbag_img2);
                viewHolder.item_redbag_img3 = (ImageView) convertView.findViewById(R.id.item_redbag_img3);
                viewHolder.item_redbag_addtime = (TextView) convertView.findViewById(R.id.item_redbag_addtime);
                viewHolder.item_redbag_readnum = (TextView) convertView.findViewById(R.id.item_redbag_readnum);
                viewHolder.hb_state = (TextView) convertView.findViewById(R.id.hb_state);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            final RedMainBean.RedBag bean = allrows.get(position);
            // This local shadows the activity's state field and is the bag's own status: 1 shows
            // the finished label on a grey background, any other value the grab label on red.
            int state = bean.getState();
            bean.getType();
            if (state == 1) {
                viewHolder.hb_state.setText("已抢完");
                viewHolder.hb_state.setBackgroundResource(R.drawable.corners_white_bg_round25_bghui);
            } else {
                viewHolder.hb_state.setText("去抢红包");
                viewHolder.hb_state.setBackgroundResource(R.drawable.corners_white_bg_round25_bgred);
            }


            String iconurl = bean.getIconurl();
            ImageLoader.getInstance().displayImage(iconurl, viewHolder.item_redbag_avatar);
            viewHolder.item_redbag_fans.setText("粉丝:" + bean.getFollowsum());
            viewHolder.item_redbag_nick.setText("" + bean.getNickname());
            viewHolder.item_redbag_title.setText("" + bean.getTitle());
            viewHolder.item_redbag_addtime.setText("" + bean.getAddtime());
            viewHolder.item_redbag_readnum.setText("" + bean.getReadsum());

            // Up to three images are shown. A slot without an image is cleared (a null address),
            // so a bag with fewer than three still draws.
            List<RedMainBean.RedBag.HBIMG> hbimg = bean.getHbimg();
            ImageLoader.getInstance().displayImage(hbimg.size() > 0 ? hbimg.get(0).getImgurl() : null, viewHolder.item_redbag_img1);
            ImageLoader.getInstance().displayImage(hbimg.size() > 1 ? hbimg.get(1).getImgurl() : null, viewHolder.item_redbag_img2);
            ImageLoader.getInstance().displayImage(hbimg.size() > 2 ? hbimg.get(2).getImgurl() : null, viewHolder.item_redbag_img3);

            // The listener is set on every bind, so a recycled row always calls gethb with the bag
            // now shown in it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gethb(bean);
                }
            });

            return convertView;
        }


    }

    /**
     * Appends one carousel page; mViewPagerList must be created first, as loadLunbo does before
     * calling this.
     */
    private void addImageView(String url) {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(url, imageView);
        mViewPagerList.add(imageView);
    }

    /**
     * Adds one dot per carousel page. The enabled flag marks the current page, so only the first
     * dot starts enabled.
     */
    private void addPoint(final int position) {
        ImageView view = new ImageView(this);
        // LinearLayout.LayoutParams takes pixels, so the dot is 18 by 18 pixels with 8-pixel side
        // margins whatever the screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(18, 18);
        params.setMargins(8, 0, 8, 0);
        view.setLayoutParams(params);
        view.setBackgroundResource(R.drawable.point_style);
        if (position == 0) {
            view.setEnabled(true);
        } else {
            view.setEnabled(false);
        }
        fra1_point_layout.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Disables every dot, then enables the one at position; position must be below the child
     * count, which matches the page count built in loadLunbo.
     */
    private void setCurrentDot(int position) {
        int count = fra1_point_layout.getChildCount();
        for (int i = 0; i < count; i++) {
            fra1_point_layout.getChildAt(i).setEnabled(false);
        }
        //根据position设置当前位置的状态为true
        fra1_point_layout.getChildAt(position).setEnabled(true);
    }

    private void loadLunbo() {
        // Without a network the carousel is left as it was and no message is shown.
        if (!BaseUtils.isNetWork(FansRedBagActivity.this)) {
            return;
        }

        String showLunboAppUrl = Constant.showLunboAppUrl;

        Xutils.loadData(HttpRequest.HttpMethod.GET, showLunboAppUrl, null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;


                Log.v(TAG, "loadLunbo    returnstr  " + returnstr);

                try {
                    // Empties the url list so a reload doesn't add the same images twice.
                    allCarousel.removeAll(allCarousel);
                    JSONObject jsonObject = new JSONObject(returnstr);
                    // Each entry must hold imgurl, or the whole reply is dropped in the catch
                    // below.
                    JSONArray lunbotu = jsonObject.getJSONArray("lunbotu");
                    for (int i = 0; i < lunbotu.length(); i++) {
                        JSONObject jsonObject1 = lunbotu.getJSONObject(i);
                        String url = jsonObject1.getString("imgurl");
                        allCarousel.add(url);

                    }
                    // Pages and dots are rebuilt together from the same list, so index i of each
                    // belongs to the same image.
                    mViewPagerList = new ArrayList<>();
                    fra1_point_layout.removeAllViews();

                    for (int i = 0; i < allCarousel.size(); i++) {

                        addImageView(allCarousel.get(i));
                        addPoint(i);
                    }
                    CustomPagerAdapter adapter = new CustomPagerAdapter(mViewPagerList);
                    fra1_top1.setAdapter(adapter);

                    fra1_top1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {

                            // Recording the page lets the timer carry on from where a swipe left
                            // the pager instead of jumping back.
                            mCurrentPagePosition = position;
                            fra1_top1.setCurrentItem(mCurrentPagePosition, false);
                            setCurrentDot(mCurrentPagePosition);

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    // Shows the saved position at once, without animation, on the new adapter.
                    fra1_top1.setCurrentItem(mCurrentPagePosition, false);
                    // The timer before this one is stopped, so only one drives the carousel.
                    timer.cancel();
                    timer = new Timer();
                    // auto-advance the carousel, at most once every 2 seconds
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    long now = (new Date()).getTime();
                                    // With a 3000 ms period the 2000 ms gap is passed on each
                                    // tick, so each tick normally moves one page.
                                    if (now - time > 2000) {
                                        // Wraps past the last page, e.g. with 3 images the timer
                                        // shows 0, 1, 2 and then 0 again.
                                        if (mCurrentPagePosition >= allCarousel.size()) {
                                            mCurrentPagePosition = 0;
                                        }
                                        time = now;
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
                // On failure only the dialog is closed; the carousel keeps any pages from before.
                dismissProgressDialog();

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The carousel timer stops with the screen.
        timer.cancel();
        super.onDestroy();
    }
}
