/*
 * Shows a paged, searchable two-column list of lucky-mall activities for the user's location city,
 * and puts a server check in front of publishing. Every load goes through loaddataaction, which
 * posts offset, limit, salescope and searchkey and merges the returned rows into allactions. fenye
 * then pairs those rows into allrowsaction, which Adapterction renders. Refresh, search and
 * initdata reset offset to 0 so the reply replaces the list, while load-more advances offset by
 * limit so the reply is appended. Each failure path steps offset back by one page, and the publish
 * button runs checkpublishaction, whose reply codes pick the next screen or message.
 */
package com.zenlara.aiyusan.activity.luckymall;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.action.ActionDetailActivity;
import com.zenlara.aiyusan.activity.action.PublishActionActivity;
import com.zenlara.aiyusan.activity.action.ReUpStoreInfoActivity;
import com.zenlara.aiyusan.activity.action.UpStoreInfoActivity;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.RedMainActionBean;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//幸运商城
public class LuckyMallActivity extends BaseActivity {

    String TAG = "LuckyMallActivity";

    ImageView back;
    TextView tv_city, luckrecord, publish;

    XListView getbag_xlistview;


    /**
     * Start index of the next page request. It only moves by limit or resets to 0, so it stays a
     * multiple of limit and never goes below 0.
     */
    int offset = 0;
    /**
     * Page size sent to the server. It is also the threshold for deciding whether another page may
     * exist.
     */
    int limit = 10;

    /**
     * Sent as the sales scope of each request. It is read from the stored location city in
     * initdata and again on every pull refresh; a search keeps the last value.
     */
    String salescope = "";
    /**
     * Kept between requests, so pull refresh and load-more keep filtering by the last searched
     * text until a new search replaces it.
     */
    String searchkey = "";

    /**
     * Rows for the adapter: allactions cut into pairs by fenye, so each list row shows two
     * items. It is rebuilt after every change to allactions.
     */
    List<List<RedMainActionBean>> allrowsaction = new ArrayList<>();
    /**
     * A reply for offset 0 replaces this list outright, and any later page is appended to it.
     */
    List<RedMainActionBean> allactions = new ArrayList<>();//记录所有的信息
    Adapterction adapteraction = new Adapterction();
    EditText et_search;
    ImageView iv_search;

    /**
     * The loading dialog appears only while this is true. It starts true, each explicit search
     * sets it again, and loaddataaction clears it, so pull refresh and load-more never show the
     * dialog.
     */
    boolean isfirst = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_mall);

        initview();

    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        luckrecord = (TextView) findViewById(R.id.luckrecord);
        publish = (TextView) findViewById(R.id.publish);

        getbag_xlistview = (XListView) findViewById(R.id.getbag_xlistview);
        et_search = (EditText) findViewById(R.id.et_search);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        tv_city = (TextView) findViewById(R.id.tv_city);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        luckrecord.setOnClickListener(this);
        publish.setOnClickListener(this);
        iv_search.setOnClickListener(this);

        // Load-more starts disabled and is switched on only after a reply brings back a full page.
        getbag_xlistview.setPullRefreshEnable(true);
        getbag_xlistview.setPullLoadEnable(false);
        getbag_xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The city is re-read here so that a changed location takes effect on refresh, and
                // offset 0 makes the reply replace the whole list.
                salescope = UserUtil.getLocationCity(LuckyMallActivity.this);
                offset = 0;
                loaddataaction();
            }

            @Override
            public void onLoadMore() {
                // Moves to the next page; every failure path in loaddataaction moves it back by
                // one page.
                offset = offset + limit;
                loaddataaction();
            }
        });
        getbag_xlistview.setAdapter(adapteraction);

        et_search.setImeOptions(EditorInfo.IME_ACTION_SEND);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME send action and a hardware Enter key start a search, and returning
                // true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    isfirst = true;
                    searchkey = et_search.getText().toString().trim();
                    search();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void initdata() {
        String cityname = UserUtil.getLocationCity(LuckyMallActivity.this);
        tv_city.setText(cityname);
        // The displayed city and the request scope come from the same stored value, so the first
        // load matches the label.
        salescope = UserUtil.getLocationCity(LuckyMallActivity.this);
        offset = 0;
        loaddataaction();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_search:
                isfirst = true;
                searchkey = et_search.getText().toString().trim();
                search();
                break;
            case R.id.luckrecord:
                Intent intent = new Intent();
                intent.setClass(LuckyMallActivity.this, LuckyListActivity.class);
                startActivity(intent);
                break;
            case R.id.publish:
                checkpublishaction();
                break;
        }
    }

    /**
     * Resetting offset makes the results replace the list. Callers set searchkey before calling.
     */
    void search() {
        offset = 0;
        loaddataaction();
    }


    void loaddataaction() {
        // The network check runs before the dialog is shown, so an offline attempt only toasts and
        // ends the pull state.
        if (!BaseUtils.isNetWork(LuckyMallActivity.this)) {
            showToast("请检查您的网络");
            // 加载更多未发出：偏移量退回，并结束刷新/加载状态
            if (offset > 0) offset -= limit;
            XListViewUtil.endload(getbag_xlistview);
            return;
        }
        String url = Constant.getActivityRecordBySaleScope;//获取幸运期数按照销售范围
        if (isfirst) {
            showLoading2("加载中");
            isfirst = false;
        }

        RequestParams params = new RequestParams();
        // Every parameter is sent as text; an empty searchkey is sent as an empty string.
        params.addBodyParameter("offset", "" + offset);
        params.addBodyParameter("limit", "" + limit);
        params.addBodyParameter("salescope", "" + salescope);
        params.addBodyParameter("searchkey", "" + searchkey);
        Log.e(TAG, "offset  " + offset);
        Log.e(TAG, "limit  " + limit);
        Log.e(TAG, "salescope  " + salescope);
        Log.e(TAG, "searchkey  " + searchkey);

        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // The dialog and the pull state are ended before parsing, so they close even when
                // the reply cannot be parsed.
                dismissProgressDialog();
                XListViewUtil.endload(getbag_xlistview);
                String returnstr = arg0.result;
                Log.v(TAG, "getActivityRecordBySaleScope  returnstr  " + returnstr);
                try {
                    JSONObject jsonObject = new JSONObject(returnstr);
                    // A reply without "rows" throws JSONException, and the current list is then
                    // left unchanged while the offset steps back.
                    JSONArray jsonrows = jsonObject.getJSONArray("rows");
                    String activitylist = jsonrows.toString();
                    List<RedMainActionBean> rowsaction = new Gson().fromJson(activitylist, new TypeToken<List<RedMainActionBean>>() {
                    }.getType());
                    // A full page means more may follow. With limit 10, a reply of 10 rows enables
                    // load-more and 7 rows disables it. If the last page holds exactly 10 rows,
                    // load-more stays on, and the next reply of 0 rows turns it off.
                    if (rowsaction.size() == limit) {
                        getbag_xlistview.setPullLoadEnable(true);
                    } else {
                        getbag_xlistview.setPullLoadEnable(false);
                    }
                    if (offset == 0) {
                        allactions = rowsaction;
                    } else {
                        allactions.addAll(rowsaction);
                    }
                    // allrowsaction holds subList views of allactions, and addAll above changes
                    // allactions structurally. The pairs must therefore be rebuilt before the
                    // adapter is notified.
                    allrowsaction = fenye(allactions, 2);
                    adapteraction.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (offset > 0) offset -= limit;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgressDialog();
                XListViewUtil.endload(getbag_xlistview);
                if (offset > 0) offset -= limit;
                showToast("加载失败");
            }
        });

    }

    /**
     * Cuts source into consecutive chunks of n, and only the last chunk may be shorter. The count
     * is source.size / n, rounded up: 5 items with n 2 give remainder 1 and size 3, so the chunks
     * are [0,2), [2,4) and [4,5). An empty source gives an empty list, and n must be positive. The
     * chunks are subList views, not copies, so they follow source and can no longer be used after
     * a structural change to it.
     */
    public static List<List<RedMainActionBean>> fenye(List<RedMainActionBean> source, int n) {
        List<List<RedMainActionBean>> list = new ArrayList<List<RedMainActionBean>>();
        int remainder = source.size() % n;
        int size = 0;
        if (remainder > 0) {
            size = source.size() / n + 1;
        } else {
            size = source.size() / n;
        }
        for (int i = 1; i <= size; i++) {
            // With no remainder, every chunk is full. Otherwise only the final chunk is cut at
            // source.size instead of n*i.
            if (remainder == 0) {
                List<RedMainActionBean> subList = source.subList((i - 1) * n, n * i);
                System.out.println(subList);
                list.add(subList);
            } else {
                if (i == size) {
                    List<RedMainActionBean> subList = source.subList((i - 1) * n, source.size());
                    System.out.println(subList);
                    list.add(subList);
                } else {
                    List<RedMainActionBean> subList = source.subList((i - 1) * n, n * i);
                    System.out.println(subList);
                    list.add(subList);
                }
            }
        }
        return list;
    }


    /**
     * Renders one list row per pair from allrowsaction, with the first item on the left and an
     * optional second item on the right.
     */
    class Adapterction extends BaseAdapter {
        @Override
        public int getCount() {
            return allrowsaction.size();
        }

        @Override
        public Object getItem(int position) {
            return allrowsaction.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Row views are recycled. The holder caches the child views once per inflated row, and
            // every field below is reset on each bind.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(LuckyMallActivity.this).inflate(R.layout.item_action, null);
                viewHolder.item_action_img1 = (ImageView) convertView.findViewById(R.id.item_action_img1);
                viewHolder.item_action_title1 = (TextView) convertView.findViewById(R.id.item_action_title1);
                viewHolder.item_action_jindu1 = (TextView) convertView.findViewById(R.id.item_action_jindu1);
                viewHolder.item_action_progress1 = (ProgressBar) convertView.findViewById(R.id.item_action_progress1);
                viewHolder.item_action_img2 = (ImageView) convertView.findViewById(R.id.item_action_img2);
                viewHolder.item_action_title2 = (TextView) convertView.findViewById(R.id.item_action_title2);
                viewHolder.item_action_jindu2 = (TextView) convertView.findViewById(R.id.item_action_jindu2);
                viewHolder.item_action_progress2 = (ProgressBar) convertView.findViewById(R.id.item_action_progress2);

                viewHolder.item_action_layout1 = (LinearLayout) convertView.findViewById(R.id.item_action_layout1);
                viewHolder.item_action_layout2 = (LinearLayout) convertView.findViewById(R.id.item_action_layout2);

                viewHolder.item_action_pricelayout1 = (LinearLayout) convertView.findViewById(R.id.item_action_pricelayout1);
                viewHolder.item_action_price1 = (TextView) convertView.findViewById(R.id.item_action_price1);
                viewHolder.item_action_pricelayout2 = (LinearLayout) convertView.findViewById(R.id.item_action_pricelayout2);
                viewHolder.item_action_price2 = (TextView) convertView.findViewById(R.id.item_action_price2);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Rows from fenye with n 2 hold one or two beans, so index 0 always exists and index 1
            // only when size is 2.
            List<RedMainActionBean> rowsbean = allrowsaction.get(position);
            int size = rowsbean.size();

            final RedMainActionBean bean1 = rowsbean.get(0);
            // Takes the first entry of imglist, so each bean needs at least one image.
            final String img1 = bean1.getImglist().get(0).getUrl();
            final String name1 = bean1.getName();
            ImageLoader.getInstance().displayImage(img1, viewHolder.item_action_img1);
            viewHolder.item_action_title1.setText(name1);
            int total1 = bean1.getNumber();
            int bought1 = bean1.getUsernumber();
            if (bought1 == 0) {
                viewHolder.item_action_jindu1.setText("0%");
                viewHolder.item_action_progress1.setProgress(0);
                viewHolder.item_action_progress1.setSecondaryProgress(0);
            } else {
                // The bought share is shown as a whole percent, rounded half up. For 3 bought of
                // 8, b1 is 37.5, and floor(38.0) gives 38, shown as "38%" and set as the progress.
                double b1 = bought1 * 1.0 / total1 * 100.00;
                Long b2 = Long.parseLong(((int) Math.floor(b1 + 0.5) + ""));
                viewHolder.item_action_jindu1.setText(b2 + "%");
                viewHolder.item_action_progress1.setProgress(Integer.parseInt(b2 + ""));
                viewHolder.item_action_progress1.setSecondaryProgress(0);
            }
            // The price row is shown only when sum minus sellsum minus 1 is above 0. With sum 10,
            // a sellsum of 8 gives 1 and shows the price, while a sellsum of 9 gives 0 and hides
            // it.
            int buy1 = bean1.getSum() - bean1.getSellsum() - 1;
            if (buy1 > 0) {
                viewHolder.item_action_pricelayout1.setVisibility(View.VISIBLE);
                double p1 = bean1.getMoney();
                viewHolder.item_action_price1.setText("¥" + p1 + "元");
            } else {
                viewHolder.item_action_pricelayout1.setVisibility(View.GONE);
            }


            if (size == 1) {
                // INVISIBLE keeps the second slot's space in the row, so a lone last item keeps
                // the same width as the paired ones.
                viewHolder.item_action_layout2.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.item_action_layout2.setVisibility(View.VISIBLE);
                final RedMainActionBean bean2 = rowsbean.get(1);
                final String img2 = bean2.getImglist().get(0).getUrl();
                final String name2 = bean2.getName();
                ImageLoader.getInstance().displayImage(img2, viewHolder.item_action_img2);
                viewHolder.item_action_title2.setText(name2);
                int total2 = bean2.getNumber();
                int bought2 = bean2.getUsernumber();
                if (bought2 == 0) {
                    viewHolder.item_action_jindu2.setText("0%");
                    viewHolder.item_action_progress2.setProgress(0);
                    viewHolder.item_action_progress2.setSecondaryProgress(0);
                } else {
                    double b1 = bought2 * 1.0 / total2 * 100.00;
                    Long b2 = Long.parseLong(((int) Math.floor(b1 + 0.5) + ""));
                    viewHolder.item_action_jindu2.setText(b2 + "%");
                    viewHolder.item_action_progress2.setProgress(Integer.parseInt(b2 + ""));
                    viewHolder.item_action_progress2.setSecondaryProgress(0);
                }
                // The listener is reattached on every bind because a recycled row must open the
                // bean it currently shows.
                viewHolder.item_action_layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("bean", bean2);
                        intent.setClass(LuckyMallActivity.this, ActionDetailActivity.class);
                        startActivity(intent);
                    }
                });

                int buy2 = bean2.getSum() - bean2.getSellsum() - 1;
                if (buy2 > 0) {
                    viewHolder.item_action_pricelayout2.setVisibility(View.VISIBLE);
                    double p2 = bean2.getMoney();
                    viewHolder.item_action_price2.setText("¥" + p2 + "元");
                } else {
                    viewHolder.item_action_pricelayout2.setVisibility(View.GONE);
                }

            }
            // Set after both halves are bound, again so a recycled row opens its current first
            // bean.
            viewHolder.item_action_layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("bean", bean1);
                    intent.setClass(LuckyMallActivity.this, ActionDetailActivity.class);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView item_action_img1, item_action_img2;
            TextView item_action_title1, item_action_jindu1, item_action_title2, item_action_jindu2;
            ProgressBar item_action_progress1, item_action_progress2;
            LinearLayout item_action_layout1, item_action_layout2;

            LinearLayout item_action_pricelayout1, item_action_pricelayout2;
            TextView item_action_price1, item_action_price2;
        }
    }


    /**
     * Asks the server whether the user may publish, then opens the matching screen or shows a
     * message. Without a network, only a toast is shown.
     */
    void checkpublishaction() {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在加载");
        String url = Constant.checkConditionUrl;
        RequestParams params = new RequestParams();
        int id = UserUtil.getid(LuckyMallActivity.this);
        Log.e(TAG, "id" + "  " + id);
        params.addBodyParameter("id", "" + id);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                dismissProgressDialog();
                String returnstr = arg0.result;
                Log.v(TAG, "checkConditionUrl   returnstr  " + returnstr);

                try {
                    JSONObject jsonObject = new JSONObject(returnstr);
                    // Both codes are read before any branch. If either key is missing, a
                    // JSONException skips every branch, and only a stack trace is printed after
                    // the dialog has already closed.
                    int towcode = jsonObject.getInt("towcode");
                    int onecode = jsonObject.getInt("onecode");

                    if (towcode == 0) {
                        showToast("您的资料正在审核中");
                    } else if (towcode == 4) {
                        showToast("您的资料未通过审核，请修改后重新提交");
                        JSONArray store = jsonObject.getJSONArray("store");
                        // The resubmit screen opens only when at least one store record comes
                        // back; its fields come from the first record. With an empty array, only
                        // the toast shows.
                        if (store.length() > 0) {
                            JSONObject jsonObject1 = store.getJSONObject(0);
                            String img = jsonObject1.getString("img");
                            String name = jsonObject1.getString("name");
                            String storename = jsonObject1.getString("storename");
                            String tel = jsonObject1.getString("tel");
                            String addr = jsonObject1.getString("addr");
                            int storeid = jsonObject1.getInt("id");
                            Intent intent = new Intent();
                            intent.putExtra("img", img);
                            intent.putExtra("name", name);
                            intent.putExtra("storename", storename);
                            intent.putExtra("tel", tel);
                            intent.putExtra("addr", addr);
                            intent.putExtra("id", storeid);
                            intent.setClass(LuckyMallActivity.this, ReUpStoreInfoActivity.class);
                            startActivity(intent);
                        }
                    } else if (towcode == 2) {
                        Intent intent = new Intent();
                        intent.setClass(LuckyMallActivity.this, UpStoreInfoActivity.class);
                        startActivity(intent);
                    } else if (towcode == 1) {
                        // When towcode is 1, onecode 0 opens the publish screen and any other
                        // onecode shows the long toast. A towcode other than 0, 1, 2 or 4 does
                        // nothing.
                        if (onecode == 0) {
                            Intent intent = new Intent();
                            intent.setClass(LuckyMallActivity.this, PublishActionActivity.class);
                            startActivity(intent);
                        } else {
                            showToastLong("您的粉丝不足300，暂时无法发布活动，您可以通过发布红包增加粉丝");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgressDialog();

                showToast("加载失败");
            }
        });
    }

}
