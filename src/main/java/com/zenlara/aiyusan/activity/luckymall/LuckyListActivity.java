/*
 * Shows a pull-to-refresh list of lucky-mall records fetched page by page from the server, each
 * row with a title, three images and up to seven winner avatars. Pull-to-refresh and initdata
 * reset offset to 0 and load-more advances it by limit, and each path then calls loaddataaction,
 * which posts offset, limit and type. A good reply is parsed with Gson, each record's winners get
 * a millisecond win time and are sorted newest first by paixu, and the page either replaces
 * allrows or is appended to it. The inner Adapter reads the allrows field on each call, so
 * replacing the list and calling notifyDataSetChanged is enough to redraw. When a load fails,
 * offset steps back by limit so the next load-more asks for the same page again.
 */
package com.zenlara.aiyusan.activity.luckymall;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.LuckMallBean;
import com.zenlara.aiyusan.model.LuckMallBean.Img;
import com.zenlara.aiyusan.model.LuckMallBean.Winuser;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.XListViewUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.zenlara.aiyusan.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得记录
 */
public class LuckyListActivity extends BaseActivity {
    String TAG = "LuckyListActivity";
    ImageView back;

    /**
     * Paging window sent to the server: offset is the index of the first record wanted and limit
     * is the page size, so pages start at 0, 5, 10 and so on.
     */
    int offset = 0;
    int limit = 5;
    /**
     * Sent unchanged as the "type" body parameter with every request; nothing here changes it.
     */
    int type = 1;

    XListView getbag_xlistview;
    /**
     * Rows shown by the adapter; a first page replaces this reference and later pages are appended
     * to it.
     */
    List<LuckMallBean> allrows = new ArrayList<LuckMallBean>();
    Adapter adapter = new Adapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_list);
        // initview comes from BaseActivity; the view lookups, listeners and first load below are
        // reached through the base class.
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        getbag_xlistview = (XListView) findViewById(R.id.getbag_xlistview);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        // Load-more stays off until a reply returns a full page, so a short first page never
        // offers a further page.
        getbag_xlistview.setPullLoadEnable(false);
        getbag_xlistview.setPullRefreshEnable(true);
        getbag_xlistview
                .setXListViewListener(new XListView.IXListViewListener() {
                    @Override
                    public void onRefresh() {
                        // Refresh always asks for the first page again; the reply then replaces
                        // allrows instead of appending.
                        offset = 0;
                        loaddataaction();
                    }

                    @Override
                    public void onLoadMore() {
                        // Moves the window forward one page before loading, e.g. from 5 to 10; the
                        // failure paths undo this step.
                        offset += limit;
                        loaddataaction();
                    }
                });
        getbag_xlistview.setAdapter(adapter);
    }

    @Override
    public void initdata() {
        // First load starts at offset 0, so its result replaces allrows.
        offset = 0;
        loaddataaction();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Binds each LuckMallBean in allrows to an item_lucklist row and wires its two click areas to
     * the detail and winner-list screens.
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

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the list gets no distinct ids from this adapter.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and looks up the row's views only once per new row; a recycled row brings
            // its ViewHolder back through the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(LuckyListActivity.this).inflate(
                        R.layout.item_lucklist, null);
                holder.to_activitydetail = (LinearLayout) convertView
                        .findViewById(R.id.to_activitydetail);
                holder.item_action_join_title = (TextView) convertView
                        .findViewById(R.id.item_action_join_title);
                holder.item_action_join_img1 = (ImageView) convertView
                        .findViewById(R.id.item_action_join_img1);
                holder.item_action_join_img2 = (ImageView) convertView
                        .findViewById(R.id.item_action_join_img2);
                holder.item_action_join_img3 = (ImageView) convertView
                        .findViewById(R.id.item_action_join_img3);

                holder.to_actionrecord = (LinearLayout) convertView
                        .findViewById(R.id.to_actionrecord);
                holder.receive_1 = (CircleImageView) convertView
                        .findViewById(R.id.receive_1);
                holder.receive_2 = (CircleImageView) convertView
                        .findViewById(R.id.receive_2);
                holder.receive_3 = (CircleImageView) convertView
                        .findViewById(R.id.receive_3);
                holder.receive_4 = (CircleImageView) convertView
                        .findViewById(R.id.receive_4);
                holder.receive_5 = (CircleImageView) convertView
                        .findViewById(R.id.receive_5);
                holder.receive_6 = (CircleImageView) convertView
                        .findViewById(R.id.receive_6);
                holder.receive_7 = (CircleImageView) convertView
                        .findViewById(R.id.receive_7);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Final so the click listeners below can capture the bean of this position.
            final LuckMallBean bean = allrows.get(position);
            holder.item_action_join_title.setText(bean.getName());
            // The first three entries of the image list are indexed directly, so each bean needs
            // at least three images.
            List<Img> imgs = bean.getImglist();
            ImageLoader.getInstance().displayImage(imgs.get(0).getUrl(),
                    holder.item_action_join_img1);
            ImageLoader.getInstance().displayImage(imgs.get(1).getUrl(),
                    holder.item_action_join_img2);
            ImageLoader.getInstance().displayImage(imgs.get(2).getUrl(),
                    holder.item_action_join_img3);
            // Winners were sorted newest first before reaching the adapter, so receive_1 shows the
            // latest winner. Slot k is filled when there are at least k winners; with 4 winners
            // slots 1 to 4 are visible and 5 to 7 are hidden.
            List<Winuser> winnerlist = bean.getAllwinuser();
            int winnersize = winnerlist.size();
            if (winnersize >= 7) {
                ImageLoader.getInstance().displayImage(
                        winnerlist.get(6).getIconurl(), holder.receive_7);
                holder.receive_7.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the slot's space in the layout, and setting it in every case
                // clears an avatar left over from a recycled row.
                holder.receive_7.setVisibility(View.INVISIBLE);
            }
            if (winnersize >= 6) {
                ImageLoader.getInstance().displayImage(
                        winnerlist.get(5).getIconurl(), holder.receive_6);
                holder.receive_6.setVisibility(View.VISIBLE);
            } else {
                holder.receive_6.setVisibility(View.INVISIBLE);
            }
            if (winnersize >= 5) {
                ImageLoader.getInstance().displayImage(
                        winnerlist.get(4).getIconurl(), holder.receive_5);
                holder.receive_5.setVisibility(View.VISIBLE);
            } else {
                holder.receive_5.setVisibility(View.INVISIBLE);
            }
            if (winnersize >= 4) {
                ImageLoader.getInstance().displayImage(
                        winnerlist.get(3).getIconurl(), holder.receive_4);
                holder.receive_4.setVisibility(View.VISIBLE);
            } else {
                holder.receive_4.setVisibility(View.INVISIBLE);
            }
            if (winnersize >= 3) {
                ImageLoader.getInstance().displayImage(
                        winnerlist.get(2).getIconurl(), holder.receive_3);
                holder.receive_3.setVisibility(View.VISIBLE);
            } else {
                holder.receive_3.setVisibility(View.INVISIBLE);
            }
            if (winnersize >= 2) {
                ImageLoader.getInstance().displayImage(
                        winnerlist.get(1).getIconurl(), holder.receive_2);
                holder.receive_2.setVisibility(View.VISIBLE);
            } else {
                holder.receive_2.setVisibility(View.INVISIBLE);
            }
            if (winnersize >= 1) {
                ImageLoader.getInstance().displayImage(
                        winnerlist.get(0).getIconurl(), holder.receive_1);
                holder.receive_1.setVisibility(View.VISIBLE);
            } else {
                holder.receive_1.setVisibility(View.INVISIBLE);
            }

            // Listeners are set again on every bind so a recycled row opens the bean now at its
            // position, not the one it showed before.
            holder.to_activitydetail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The whole bean travels in the intent under the key "bean", so LuckMallBean
                    // must be Serializable or Parcelable for this overload to compile.
                    intent.putExtra("bean", bean);
                    intent.setClass(LuckyListActivity.this,
                            ActionDetailOverActivity.class);
                    startActivity(intent);
                }
            });
            holder.to_actionrecord
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.putExtra("bean", bean);
                            intent.setClass(LuckyListActivity.this,
                                    LuckyUserListActivity.class);
                            startActivity(intent);
                        }
                    });

            return convertView;
        }

        class ViewHolder {
            LinearLayout to_activitydetail;
            TextView item_action_join_title;
            ImageView item_action_join_img1;
            ImageView item_action_join_img2;
            ImageView item_action_join_img3;
            LinearLayout to_actionrecord;

            CircleImageView receive_1;
            CircleImageView receive_2;
            CircleImageView receive_3;
            CircleImageView receive_4;
            CircleImageView receive_5;
            CircleImageView receive_6;
            CircleImageView receive_7;

        }

    }

    void loaddataaction() {
        // Without a network a toast is shown, no request is made, the list's loading state
        // ends and a load-more offset steps back.
        if (!BaseUtils.isNetWork(LuckyListActivity.this)) {
            showToast("请检查您的网络");
            if (offset > 0) offset -= limit;
            XListViewUtil.endload(getbag_xlistview);
            return;
        }
        String url = Constant.getActivityRecordluckmall;

        RequestParams params = new RequestParams();
        // Form values are sent as decimal strings, e.g. offset "5", limit "5", type "1".
        params.addBodyParameter("offset", offset + "");
        params.addBodyParameter("limit", limit + "");
        params.addBodyParameter("type", type + "");
        Log.e(TAG, "offset  " + offset);
        Log.e(TAG, "limit  " + limit);
        Log.e(TAG, "type  " + type);
        Xutils.loadData(HttpRequest.HttpMethod.POST,
                url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        // The dialog and the list's loading state are ended before parsing, so
                        // they also end when the JSON is bad. In that case the stack trace is
                        // printed, allrows is left unchanged and the offset steps back.
                        dismissProgressDialog();
                        XListViewUtil.endload(getbag_xlistview);
                        String result = info.result;
                        Log.v(TAG, "getActivityRecordluckmall   " + result);
                        try {
                            // The reply must be a JSON object with a "rows" array; a missing key
                            // or bad text throws JSONException and takes the catch below.
                            JSONObject obj = new JSONObject(result);
                            JSONArray array = obj.getJSONArray("rows");
                            Gson gson = new Gson();
                            List<LuckMallBean> data = gson
                                    .fromJson(
                                            array.toString(),
                                            new TypeToken<List<LuckMallBean>>() {
                                            }.getType());
                            //-----------------  //  按照中奖时间 进行排序---------------
                            for (int i = 0; i < data.size(); i++) {
                                // Fills each winner's numeric win time from its text so paixu can
                                // compare plain longs.
                                List<Winuser> list = data.get(i).getAllwinuser();
                                for (int j = 0; j < list.size(); j++) {
                                    String wintime = list.get(j).getWintime();
                                    // Expects text such as "2000-01-02 03:04:05"; if a time fails
                                    // to parse, the stack trace is printed and that winner's
                                    // numeric time is not set here, so it sorts by whatever value
                                    // it already had.
                                    SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        long wintimelong = sf1.parse(wintime).getTime();
                                        list.get(j).setWintimelong(wintimelong);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // paixu reorders the same list in place and returns it, so setting
                                // it back on the bean stores the sorted order.
                                List<Winuser> rearranged = paixu(list);
                                for (int j = 0; j < rearranged.size(); j++) {
                                    String winnertime = rearranged.get(j).getWintime();
                                    Log.e(TAG, "winnertime  " + winnertime);
                                }
                                data.get(i).setAllwinuser(rearranged);
                            }
                            // A page exactly limit long means more may follow, so load-more is
                            // turned on; a shorter page, e.g. 3 of 5, turns it off.
                            if (data.size() == limit) {
                                getbag_xlistview.setPullLoadEnable(true);
                            } else {
                                getbag_xlistview.setPullLoadEnable(false);
                            }
                            // Offset 0 comes from the first load or a refresh and drops older
                            // rows; any other offset is a load-more page added at the end.
                            if (offset == 0) {
                                allrows = data;
                            } else {
                                allrows.addAll(data);
                            }
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (offset > 0) offset -= limit;
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        dismissProgressDialog();
                        XListViewUtil.endload(getbag_xlistview);
                        // Undoes the load-more step so a retry fetches the same page: offset 5
                        // falls back to 0 and the next load-more asks for 5 again. A refresh at
                        // offset 0 is left at 0.
                        if (offset > 0) offset -= limit;
                        showToast("加载失败");
                    }
                });
    }

    /**
     * Sorts by win time, largest first, in place. For each position i it scans i onward and swaps
     * any later winner with a greater time into position i, raising the running maximum, so after
     * the scan position i holds the greatest remaining time. Example with times [3,5,4]: i=0 swaps
     * 5 forward giving [5,3,4]; i=1 swaps 4 forward giving [5,4,3]; i=2 changes nothing.
     */
    private List<Winuser> paixu(List<Winuser> list) {  //降序
        for (int i = 0; i < list.size(); i++) {
            long max = list.get(i).getWintimelong();
            Winuser maxobj = list.get(i);
            for (int j = i; j < list.size(); j++) {
                long newtime = list.get(j).getWintimelong();
                // Strictly greater only, so a winner with the same time as position i causes no
                // swap.
                if (max < newtime) {
                    Winuser tmp = list.get(j);
                    list.set(j, list.get(i));
                    list.set(i, tmp);
                    max = newtime;
                }
            }
        }
        return list;
    }


}
