/*
 * Shows records from the activity-record endpoint in a pull-to-refresh list, with two records per
 * row. loaddataaction posts offset, limit and type. The first pass pages through type 0, and once
 * a type 0 page comes back short it starts again at offset 0 with type 1, adding those records
 * after the type 0 ones. Each successful load rebuilds allrowsaction from allactions with fenye
 * and notifies Adapterction, which draws each pair and opens ActionDetailActivity with the tapped
 * record. offset, type and both lists are shared by the list listener, the network callbacks and
 * the adapter.
 */
package com.zenlara.aiyusan.activity.redbag.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.action.ActionDetailActivity;
import com.zenlara.aiyusan.base.BaseFragment;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.RedMainActionBean;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedMainFragment2 extends BaseFragment {
    private static final String TAG = "RedMainFragment2";
    XListView xlistview;
    Adapterction adapteraction = new Adapterction();

    /**
     * Start index of the requested page; it grows by limit on each load-more and goes back by
     * limit when that load fails.
     */
    int offset = 0;
    /**
     * Page size sent to the server; only a page of exactly this many records turns load-more on.
     */
    int limit = 10;
    int state = 0;
    /**
     * Sent as the type parameter: 0 for the first pass, switched to 1 by onSuccess once type 0
     * runs out.
     */
    int type = 0;


    Activity activity;
    View rootview;

    /**
     * Rows of one or two records, rebuilt from allactions by fenye after every load; the
     * adapter reads only this list.
     */
    List<List<RedMainActionBean>> allrowsaction = new ArrayList<>();
    /**
     * Every record loaded so far, in request order: the type 0 pages first, then the type 1 pages.
     */
    List<RedMainActionBean> allactions = new ArrayList<>();

    /**
     * The fragment is already attached when onCreate runs, so getActivity returns the host here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so the list and its loaded rows survive the
        // fragment's view being destroyed and recreated.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
        // A kept view may still sit in its previous container, and a view that has a parent cannot
        // be added to another, so it is detached first.
        ViewGroup parent = (ViewGroup) rootview.getParent();
        if (parent != null) {
            parent.removeView(rootview);
        }
        return rootview;
    }

    @Override
    public void findviewWithId() {
        xlistview = (XListView) rootview.findViewById(R.id.xlistview);
        // Pull-to-refresh is always on; load-more stays off until a full page arrives.
        xlistview.setPullRefreshEnable(true);
        xlistview.setPullLoadEnable(false);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh goes back to the first pass; with offset 0 and type 0 the next success
                // replaces allactions instead of appending to it.
                type = 0;
                offset = 0;
                loaddataaction();
            }

            @Override
            public void onLoadMore() {
                // Moves to the next page of whichever type is current, e.g. offset 10 becomes 20
                // with limit 10.
                offset = offset + limit;
                loaddataaction();
            }
        });
        xlistview.setAdapter(adapteraction);
    }

    @Override
    public void initdata() {
        type = 0;
        offset = 0;
        loaddataaction();
    }

    void loaddataaction() {

        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            XListViewUtil.endload(xlistview);
            // A load-more that fails gives its page back, so the next pull asks for it again.
            if (offset > 0) offset -= limit;
            return;
        }
        String url = Constant.getActivityRecordUrl;

        RequestParams params = new RequestParams();
        params.addBodyParameter("offset", offset + "");
        params.addBodyParameter("limit", limit + "");
        params.addBodyParameter("type", type + "");
        Log.e(TAG, "offset  " + offset);
        Log.e(TAG, "limit  " + limit);
        Log.e(TAG, "type  " + type);
        // The callbacks run later, so offset and type are read when the response arrives, not when
        // the request was sent.
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                dismissProgressDialog();
                XListViewUtil.endload(xlistview);

                String returnstr = responseInfo.result;
                Log.v(TAG, "getActivityRecordUrl  returnstr  " + returnstr);

                try {
                    JSONObject jsonobject = new JSONObject(returnstr);
                    // Only the rows array is read; if that key is missing a JSONException is
                    // thrown and handled below.
                    JSONArray json = jsonobject.getJSONArray("rows");
                    Gson gson = new Gson();
                    List<RedMainActionBean> newrows = gson.fromJson(json.toString(), new TypeToken<List<RedMainActionBean>>() {
                    }.getType());

                    // A full page means another may follow, and a short one turns load-more off,
                    // e.g. 7 records with limit 10.
                    if (newrows.size() == limit) {
                        xlistview.setPullLoadEnable(true);
                    } else {
                        xlistview.setPullLoadEnable(false);
                    }

                    // Offset 0 of type 0 starts a fresh list. Offset 0 of type 1 is the
                    // switch-over request and must keep the type 0 records loaded before it, so it
                    // appends.
                    if (offset == 0) {
                        if (type == 1) {
                            allactions.addAll(newrows);
                        } else {
                            // The parsed list itself becomes allactions, and later pages are added
                            // to it.
                            allactions = newrows;
                        }
                    } else {
                        allactions.addAll(newrows);
                    }

                    // subList views stop working once their backing list is structurally changed,
                    // so the pairs are rebuilt right after every change to allactions.
                    allrowsaction = fenye(allactions, 2);

                    adapteraction.notifyDataSetChanged();

                    // type 0 ran out: continue with type 1 records from the start
                    if (type == 0 && newrows.size() < limit) {
                        type = 1;
                        offset = 0;
                        loaddataaction();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON counts as a failed load, so a load-more page is given back
                    // and a retry asks for the same offset.
                    if (offset > 0) offset -= limit;
                }


            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The request is over either way, so the progress dialog and the list's pull state
                // are ended just as in onSuccess.
                dismissProgressDialog();
                XListViewUtil.endload(xlistview);
                if (offset > 0) offset -= limit;
                showToast("加载失败");

            }
        });


    }

    /**
     * Splits list into consecutive groups of pageSize, with a shorter last group when the size
     * does not divide evenly. page is the size divided by pageSize, rounded up: 5 records with
     * pageSize 2 give page 3 and the groups [0,2), [2,4) and [4,5). An empty list gives no groups.
     * Each group is a subList view over list, not a copy, and each is also printed to standard
     * output.
     */
    public static List<List<RedMainActionBean>> fenye(List<RedMainActionBean> list, int pageSize) {
        List<List<RedMainActionBean>> result = new ArrayList<List<RedMainActionBean>>();
        int listSize = list.size();
        int page = listSize % pageSize > 0 ? listSize / pageSize + 1 : listSize / pageSize;
        for (int i = 1; i <= page; i++) {
            if (listSize % pageSize == 0) {
                List<RedMainActionBean> newlist = list.subList((i - 1) * pageSize, pageSize * i);
                System.out.println(newlist);
                result.add(newlist);
            } else {
                if (i == page) {
                    List<RedMainActionBean> newlist = list.subList((i - 1) * pageSize, listSize);
                    System.out.println(newlist);
                    result.add(newlist);
                } else {
                    List<RedMainActionBean> newlist = list.subList((i - 1) * pageSize, pageSize * i);
                    System.out.println(newlist);
                    result.add(newlist);
                }
            }
        }
        return result;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {

    }

    class Adapterction extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per pair, so 5 records show as 3 rows.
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

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_action, null);
                holder.item_action_img1 = (ImageView) convertView.findViewById(R.id.item_action_img1);
                holder.item_action_title1 = (TextView) convertView.findViewById(R.id.item_action_title1);
                holder.item_action_jindu1 = (TextView) convertView.findViewById(R.id.item_action_jindu1);
                holder.item_action_progress1 = (ProgressBar) convertView.findViewById(R.id.item_action_progress1);


                holder.item_action_img2 = (ImageView) convertView.findViewById(R.id.item_action_img2);
                holder.item_action_title2 = (TextView) convertView.findViewById(R.id.item_action_title2);
                holder.item_action_jindu2 = (TextView) convertView.findViewById(R.id.item_action_jindu2);
                holder.item_action_progress2 = (ProgressBar) convertView.findViewById(R.id.item_action_progress2);

                holder.item_action_layout1 = (LinearLayout) convertView.findViewById(R.id.item_action_layout1);
                holder.item_action_layout2 = (LinearLayout) convertView.findViewById(R.id.item_action_layout2);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // fenye never makes an empty group, so each row holds one or two records, and the
            // first always goes in the left cell.
            List<RedMainActionBean> list = allrowsaction.get(position);
            int list_size = list.size();

            final RedMainActionBean bean;
            String item_action_url;
            String item_action_content;

            bean = list.get(0);
            // Only the record's first image is shown, so each record must carry at least one image
            // or this call throws.
            item_action_url = bean.getImglist().get(0).getUrl();
            item_action_content = bean.getName();

            ImageLoader.getInstance().displayImage(item_action_url, holder.item_action_img1);
            holder.item_action_title1.setText(item_action_content);
            int maxc1 = bean.getNumber();
            int c1 = bean.getUsernumber();
            // A zero usernumber shows 0% without dividing.
            if (c1 == 0) {
                holder.item_action_jindu1.setText("0%");
                holder.item_action_progress1.setProgress(0);
                holder.item_action_progress1.setSecondaryProgress(0);
            } else {
                // usernumber over number as a percentage, rounded half up: 3 of 8 gives 37.5, plus
                // 0.5 is 38.0, floored to 38%. The same value sets the progress bar.
                Long longjindu = Long.parseLong("" + (int) (Math.floor((double) c1 * 1.0 / (double) maxc1 * 100 + 0.5)));
                holder.item_action_jindu1.setText(longjindu + "%");
                holder.item_action_progress1.setProgress(Integer.parseInt(longjindu + ""));
                holder.item_action_progress1.setSecondaryProgress(0);
            }

            final RedMainActionBean bean1 = bean;

            // A one-record row holds the last record of an odd count. INVISIBLE hides the right
            // cell but still keeps its space in the layout.
            if (list_size == 1) {
                holder.item_action_layout2.setVisibility(View.INVISIBLE);
            } else {
                // A recycled view may have hidden this cell for a one-record row, so it is made
                // visible again on every bind.
                holder.item_action_layout2.setVisibility(View.VISIBLE);
                final RedMainActionBean bean2 = list.get(1);
                String item_action_url2 = bean2.getImglist().get(0).getUrl();
                String item_action_content2 = bean2.getName();

                ImageLoader.getInstance().displayImage(item_action_url2, holder.item_action_img2);
                holder.item_action_title2.setText(item_action_content2);
                int maxc2 = bean2.getNumber();
                int c2 = bean2.getUsernumber();
                if (c2 == 0) {
                    holder.item_action_jindu2.setText("0%");
                    holder.item_action_progress2.setProgress(0);
                    holder.item_action_progress2.setSecondaryProgress(0);
                } else {
                    Long longjindu2 = Long.parseLong("" + (int) (Math.floor((double) c2 * 1.0 / (double) maxc2 * 100 + 0.5)));
                    holder.item_action_jindu2.setText(longjindu2 + "%");
                    holder.item_action_progress2.setProgress(Integer.parseInt(longjindu2 + ""));
                    holder.item_action_progress2.setSecondaryProgress(0);
                }
                // Listeners are set again on every bind because a recycled view would otherwise
                // open the record it showed before.
                holder.item_action_layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("bean", bean2);
                        intent.setClass(activity, ActionDetailActivity.class);
                        startActivity(intent);
                    }
                });
            }
            holder.item_action_layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("bean", bean1);
                    intent.setClass(activity, ActionDetailActivity.class);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Holds the views of both cells of a row; they are looked up once per inflated view and
         * then reused through setTag.
         */
        class ViewHolder {
            ImageView item_action_img1;
            TextView item_action_title1;
            TextView item_action_jindu1;
            ProgressBar item_action_progress1;
            LinearLayout item_action_layout1;

            ImageView item_action_img2;
            TextView item_action_title2;
            TextView item_action_jindu2;
            ProgressBar item_action_progress2;
            LinearLayout item_action_layout2;
        }
    }


}
