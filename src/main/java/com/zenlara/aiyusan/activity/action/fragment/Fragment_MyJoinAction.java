/*
 * Shows the signed-in user's joined activities in a pull-to-refresh list, paging through a POST
 * endpoint by offset and limit. loaddata fetches one page, parses each row into a MyJoinAction,
 * and either replaces or extends allrows, which the inner Adapter reads every time it binds a row.
 * Rows whose winid equals the user id show a winner bar with a call button, gated by the
 * CALL_PHONE runtime permission, and a redeem button that calls receiveReward after a confirm
 * dialog. A successful redeem marks the matching row locally and redraws without reloading. The
 * callphone field carries the number from the button click to onRequestPermissionsResult.
 */
package com.zenlara.aiyusan.activity.action.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import com.zenlara.aiyusan.model.MyJoinAction;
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

/**
 * 我参与的活动列表  Fragment
 *
 */
public class Fragment_MyJoinAction extends BaseFragment {
    private static final String TAG = "Fragment_MyJoinAction";
    /**
     * Captured in onCreate and used as the Context for network checks, the user id, inflation,
     * dialogs and permission checks throughout the fragment.
     */
    Activity activity;

    /**
     * Kept across calls to onCreateView so the inflated list, its adapter and the loaded rows
     * survive when the fragment's view is recreated.
     */
    View rootview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and initview happen only on the first call; later calls reuse the same view
        // tree.
        if(rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
        // A view can have only one parent, so the reused root is detached from its old container
        // first; otherwise adding it to the new container would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) rootview.getParent();
        if (parent != null) {
            parent.removeView(rootview);
        }
        return rootview;
    }

    XListView fra2_listview;

    @Override
    public void findviewWithId() {
        // Must run before initListener, which dereferences fra2_listview.
        fra2_listview = (XListView) rootview.findViewById(R.id.xlistview);
    }


    /**
     * offset is the index of the first row asked for and limit the page size, so pages start at 0,
     * 10, 20 and so on.
     */
    int offset = 0;
    int limit = 10;
    /**
     * Created with the fragment; it reads the allrows field on each call, so when a refresh swaps
     * in a new list object the adapter sees it.
     */
    Adapter adapter = new Adapter();

    @Override
    public void initListener() {
        // Load-more stays off until a full page arrives; loaddata turns it on or off after each
        // successful parse.
        fra2_listview.setPullLoadEnable(false);
        fra2_listview.setPullRefreshEnable(true);
        fra2_listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                loaddata();
            }

            @Override
            public void onLoadMore() {
                // Advances before the request, e.g. from 10 to 20; loaddata steps it back if the
                // request cannot be sent or fails.
                offset = offset + limit;
                loaddata();
            }
        });

        fra2_listview.setAdapter(adapter);
    }

    @Override
    public void initdata() {
        // Resets to the first page so the response replaces allrows instead of appending to it.
        offset = 0;
        loaddata();
    }

    /**
     * Replaced by the first page, extended by later pages, and edited in place by receiveReward
     * after a redeem.
     */
    List<MyJoinAction> allrows = new ArrayList<MyJoinAction>();

    private void loaddata() {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            // 加载更多未发出：偏移量退回，并结束刷新/加载状态
            if (offset > 0) offset -= limit;
            XListViewUtil.endload(fra2_listview);
            return;
        }

        String getMyJoinRecordUrl = Constant.getMyJoinRecordUrl;

        Log.v(TAG, "url  " + getMyJoinRecordUrl);

        // The user id is sent under the "id" body parameter alongside the paging values.
        long   id  = UserUtil.getid(activity);
        RequestParams params = new RequestParams();
        params.addBodyParameter("offset", offset+"");
        params.addBodyParameter("limit", limit+"");
        params.addBodyParameter("id" , id+"");


        Log.v(TAG, "url  " + getMyJoinRecordUrl);
        Log.v(TAG, "offset  " + offset);
        Log.v(TAG, "limit  " + limit);
        Log.v(TAG, "id  " + id);

        Xutils.loadData(HttpRequest.HttpMethod.POST, getMyJoinRecordUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Ends the refresh or load-more state before parsing, so the spinner stops even
                // when the body cannot be parsed.
                XListViewUtil.endload(fra2_listview);
                Log.v(TAG, "返回的数据  " + responseInfo.result);
                String result = responseInfo.result;
                // Any missing required field throws, and the whole page is dropped in the catch.
                // The rows already shown stay, and the offset steps back so the page is asked again.
                try {
                    JSONObject json = new JSONObject(result);
                    List<MyJoinAction> rows = new ArrayList<MyJoinAction>();

                    // "rows" is required; the page is parsed into a separate list first, so
                    // allrows changes only after every row parsed.
                    JSONArray array = json.getJSONArray("rows");
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject object2 = array.getJSONObject(i);
                        int isget = object2.getInt("isget");
                        int winid = object2.getInt("winid");
                        int usernumber = object2.getInt("usernumber");
                        int number = object2.getInt("number");
                        String addtime = object2.getString("addtime");
                        String name = object2.getString("name");
                        int aid = object2.getInt("aid");
                        // Store fields default to empty strings; org.json isNull is true both for
                        // a JSON null and for an absent key, so either case skips the dbstore
                        // block.
                        String storename = "";
                        String tel = "";
                        String addr = "";

                        if (!object2.isNull("dbstore")){
                            JSONObject dbstore = object2.getJSONObject("dbstore");
                            storename=dbstore.getString("storename");
                            tel=dbstore.getString("tel");
                            addr=dbstore.getString("addr");

                        }

                        List<String> imglist = new ArrayList<String>();
                        // "imglist" is required, and each element must be an object carrying a
                        // "url" string.
                        JSONArray imglist2 = object2.getJSONArray("imglist");
                        for (int j = 0; j < imglist2.length(); j++) {
                            JSONObject object = imglist2.getJSONObject(j);
                            String url = object.getString("url");
                            imglist.add(url);
                        }
                        MyJoinAction mJoinAction = new MyJoinAction(isget, winid, usernumber, number, addtime, name, aid, imglist, storename, tel, addr);
                        rows.add(mJoinAction);
                    }

                    // A full page means more may follow; a short one, e.g. 7 rows of 10, ends
                    // paging. When the total is an exact multiple of limit, one extra empty page
                    // is fetched before load-more turns off.
                    if (rows.size() == limit){
                        fra2_listview.setPullLoadEnable(true);
                    }else{
                        fra2_listview.setPullLoadEnable(false);
                    }

                    // Offset 0 means a refresh or first load, so the new page replaces the list;
                    // any other offset appends it after the rows already shown.
                    if (offset == 0){
                        allrows=rows;
                    }else{
                        allrows.addAll(rows);
                    }

                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (offset > 0) offset -= limit;
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure ends the loading state and rolls back a load-more offset the
                // same way a parse failure does.
                XListViewUtil.endload(fra2_listview);
                if (offset > 0) offset -= limit;
            }
        });

    }


    @Override
    public void onClick(View v) {

    }




    /**
     * Binds each MyJoinAction in allrows to an item_action_join row, caching its child views in a
     * ViewHolder stored as the view's tag.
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent; the ListView attaches the returned view itself.
                view = LayoutInflater.from(activity).inflate(R.layout.item_action_join , null);
                holder.item_action_join_title  = (TextView) view.findViewById(R.id.item_action_join_title);
                holder.item_action_join_img1   = (ImageView) view.findViewById(R.id.item_action_join_img1);
                holder.item_action_join_img2   = (ImageView) view.findViewById(R.id.item_action_join_img2);
                holder.item_action_join_img3   = (ImageView) view.findViewById(R.id.item_action_join_img3);
                holder.item_action_join_jindu  = (TextView) view.findViewById(R.id.item_action_join_jindu);
                holder.item_action_join_progress  = (ProgressBar) view.findViewById(R.id.item_action_join_progress);
                holder.item_action_join_busname   = (TextView) view.findViewById(R.id.item_action_join_busname);
                holder.item_action_join_busaddr   = (TextView) view.findViewById(R.id.item_action_join_busaddr);
                holder.layout_winner              = (LinearLayout) view.findViewById(R.id.layout_winner);
                holder.item_action_join_btn1      = (TextView) view.findViewById(R.id.item_action_join_btn1);
                holder.item_action_join_btn2      = (TextView) view.findViewById(R.id.item_action_join_btn2);

                // Tagging the holder lets recycled rows skip the findViewById lookups.
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            final MyJoinAction action = allrows.get(position);
            holder.item_action_join_title.setText(""+action.getName());
            List<String> imglist = action.getImglist();
            // Each of the three image slots is filled only if the list has that many URLs; every
            // branch sets visibility because a recycled row keeps the state left by its previous
            // item. INVISIBLE keeps the slot's space.
            if (imglist.size() >= 1){
                holder.item_action_join_img1.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(imglist.get(0) , holder.item_action_join_img1);
            }else{
                holder.item_action_join_img1.setVisibility(View.INVISIBLE);
            }

            if (imglist.size() >= 2){
                holder.item_action_join_img2.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(imglist.get(1) , holder.item_action_join_img2);
            }else{
                holder.item_action_join_img2.setVisibility(View.INVISIBLE);
            }

            if (imglist.size() >= 3){
                holder.item_action_join_img3.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(imglist.get(2) , holder.item_action_join_img3);

            }else{
                holder.item_action_join_img3.setVisibility(View.INVISIBLE);
            }

            int usernumber = action.getUsernumber();
            int number = action.getNumber();
            // Rounds to the nearest whole percent: usernumber 3 of number 8 gives 3/8*100 = 37.5,
            // plus 0.5 is 38.0, floored to 38, shown as "38%".
            Long baifenbi =  Long.parseLong(""+(int)Math.floor(usernumber*1.0/number*100+0.5));
            holder.item_action_join_jindu.setText(""+baifenbi+"%");
            holder.item_action_join_progress.setProgress(Integer.parseInt(""+baifenbi));
            // Cleared on each bind so the bar shows only the primary progress.
            holder.item_action_join_progress.setSecondaryProgress(0);
            holder.item_action_join_busname.setText("商家名称:"+action.getStorename());
            holder.item_action_join_busaddr.setText("商家地址:"+action.getAddr());

            int winid = action.getWinid();
            long id = UserUtil.getid(activity);
            // The long user id is compared with the int winid after widening; only the winner sees
            // the call and redeem buttons.
            if ( id == winid){
                holder.layout_winner.setVisibility(View.VISIBLE);

                // Listeners are set on every bind so a recycled row acts on its current item, not
                // the one it showed before.
                holder.item_action_join_btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored in a field before any permission request so
                        // onRequestPermissionsResult can dial it later.
                        callphone = action.getTel();

                        // On API 23 and up CALL_PHONE must be granted at runtime; the fragment's
                        // own requestPermissions is used, so the answer arrives in this fragment's
                        // onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >=23){
                            if (ActivityCompat.checkSelfPermission(activity , Manifest.permission.CALL_PHONE) !=  PackageManager.PERMISSION_GRANTED){
                                String[] strings = {Manifest.permission.CALL_PHONE};
                                requestPermissions(strings ,123);
                            }else{
                                Intent intent = new Intent(Intent.ACTION_CALL , Uri.parse("tel:"+callphone));
                                startActivity(intent);
                            }
                        }else{
                            Intent intent = new Intent(Intent.ACTION_CALL , Uri.parse("tel:"+callphone));
                            startActivity(intent);
                        }
                    }
                });

                // isget 1 means the reward was already redeemed, so the redeem button is hidden
                // but keeps its space.
                if (action.getIsget() == 1 ){
                    holder.item_action_join_btn2.setVisibility(View.INVISIBLE);
                }else{
                    holder.item_action_join_btn2.setVisibility(View.VISIBLE);
                }
                holder.item_action_join_btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("提示");
                        builder.setMessage("您确定兑换该活动吗？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passes the activity's aid, not the user id, to the redeem
                                // request.
                                receiveReward(action.getAid());
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.show();
                    }
                });
            }else{
                // GONE removes the winner bar from layout, which matters when this recycled view
                // last showed a winner's row.
                holder.layout_winner.setVisibility(View.GONE);
            }

            // Tapping anywhere on the row opens ActionDetailActivity with the activity's aid under
            // the "aid" extra.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("aid", action.getAid());
                    intent.setClass(activity , ActionDetailActivity.class);
                    startActivity(intent);
                }
            });
            return view;
        }
        class ViewHolder{
            TextView item_action_join_title;
            ImageView item_action_join_img1;
            ImageView item_action_join_img2;
            ImageView item_action_join_img3;
            TextView item_action_join_jindu;
            ProgressBar item_action_join_progress;
            TextView item_action_join_busname;
            TextView item_action_join_busaddr;
            LinearLayout layout_winner;
            TextView item_action_join_btn1;
            TextView item_action_join_btn2;
        }
    }

    /**
     * Holds the number from the last call-button tap; it starts empty until a button is pressed.
     */
    String callphone  = "";

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode and grantResults are not read; the permission is checked again directly.
        // Below API 23 no request is ever made, so nothing happens there.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkSelfPermission = activity.checkSelfPermission(Manifest.permission.CALL_PHONE);
            if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "获取     ACCESS_FINE_LOCATION  ");
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callphone));
                startActivity(intent);
            } else {
                Log.e(TAG, "权限不足   CALL_PHONE  ");
                showToast("请允许拨打电话的权限");
            }
        }
    }


    /**
     * 兑换奖励，成功后更新本地数据
     * @param aid  活动id
     */
    void receiveReward (final int aid){
        // Without a network it returns before the loading dialog is shown, so there is nothing to
        // dismiss.
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查您的网络");
            return;
        }
        // Dismissed in both callbacks, so every request that is sent closes it.
        showLoading2("加载中");

        String receiveRewardURL = Constant.receiveRewardURL;

        RequestParams params = new RequestParams();
        // Here "id" carries the activity's aid, whereas loaddata sends the user id under the same
        // key.
        params.addBodyParameter("id", aid+"");

        Xutils.loadData(HttpRequest.HttpMethod.POST, receiveRewardURL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "returnstr  " + returnstr);
                try {
                    JSONObject jsonObject = new JSONObject(returnstr);
                    // "result" must be a boolean; if it is missing or of another type the
                    // JSONException is caught and only printed, with no toast.
                    boolean res   = jsonObject.getBoolean("result");
                    if (res == true){
                        showToast("兑换成功");

                        // Only the first row with a matching aid is marked; if a refresh has since
                        // removed that row, no row changes but the list is still redrawn.
                        for (int i = 0; i < allrows.size(); i++) {
                            if ( allrows.get(i).getAid() == aid){
                                allrows.get(i).setIsget(1);
                                break;
                            }
                        }


                        // 本地重新加载
                        adapter.notifyDataSetChanged();
                    }else{
                        showToast("兑换失败，请稍候再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast("加载失败");
                Log.v(TAG, "onFailure  " + s);
            }
        });


    }

}
