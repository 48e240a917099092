/*
 * Hosts two swipeable pages of red-packet content and a publish button whose target depends on the
 * visible page. Page swipes and taps on the two tab labels both end in onPageSelected, which
 * restyles the tabs, records the page index in flag and sets the title. On the first page, publish
 * opens the red-packet publishing screen directly. On the second, publish first asks the server
 * whether this user may publish and sends them to review, re-upload, upload or publishing screens
 * based on two codes in the JSON reply.
 */
package com.zenlara.aiyusan.activity.redbag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.action.PublishActionActivity;
import com.zenlara.aiyusan.activity.action.ReUpStoreInfoActivity;
import com.zenlara.aiyusan.activity.action.UpStoreInfoActivity;
import com.zenlara.aiyusan.activity.redbag.fragment.RedMainFragment1;
import com.zenlara.aiyusan.activity.redbag.fragment.RedMainFragment2;
import com.zenlara.aiyusan.adapter.FragmentAdapter;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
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

/**
 * The base class supplies initview and showToast, showLoading2 and dismissProgressDialog; clicks
 * from all five registered views arrive in onClick below.
 */
public class RedMainActivity3 extends BaseActivity {
    String TAG = "RedMainActivity3";
    ImageView back;
    ViewPager viewpager;
    TextView activity_red_instructions, title, select_1, select_2,publish;
    /**
     * Index of the visible page, 0 or 1. It starts at 0 to match the pager's first item, only
     * onPageSelected changes it, and onClick reads it to choose what publish does.
     */
    int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findviewWithId looks views up in this layout, so the content view has to be set before
        // initview.
        setContentView(R.layout.activity_red_main3);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        activity_red_instructions = (TextView) findViewById(R.id.activity_red_instructions);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        title = (TextView) findViewById(R.id.title);

        select_1 = (TextView) findViewById(R.id.select_1);
        select_2 = (TextView) findViewById(R.id.select_2);
        publish = (TextView) findViewById(R.id.publish);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        activity_red_instructions.setOnClickListener(this);
        select_1.setOnClickListener(this);
        select_2.setOnClickListener(this);
        publish.setOnClickListener(this);

    }

    @Override
    public void initdata() {
        RedMainFragment1 fra1 = new RedMainFragment1();
        RedMainFragment2 fra2 = new RedMainFragment2();
        // List order fixes page indexes: fra1 is page 0, which select_1, the first title and the
        // direct-publish branch assume; fra2 is page 1.
        List<Fragment> list = new ArrayList<>();
        list.add(fra1);
        list.add(fra2);
        viewpager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), list));
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tabs are restyled and flag is stored before the title is chosen, so the title
                // and a later publish tap both follow the page just selected.
                viewpagerChange(position);
                flag = position;
                if (flag == 0) {
                    title.setText("粉丝红包");
                } else {
                    title.setText("钻石夺宝");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Gives the tab at position the white text and selected background and the other tab the
     * col_102 colour and the unselected background; any position other than 0 or 1 leaves both
     * tabs as they are.
     */
    private void viewpagerChange(int position) {
        switch (position) {
            case 0:
                select_1.setTextColor(getResources().getColor(R.color.white));
                select_2.setTextColor(getResources().getColor(R.color.col_102));
                select_1.setBackgroundResource(R.drawable.corners_colordbag_btn_bg_15);
                select_2.setBackgroundResource(R.drawable.corners_colordbag_btn_bg_15_noselect);
                break;
            case 1:
                select_2.setTextColor(getResources().getColor(R.color.white));
                select_1.setTextColor(getResources().getColor(R.color.col_102));
                select_2.setBackgroundResource(R.drawable.corners_colordbag_btn_bg_15);
                select_1.setBackgroundResource(R.drawable.corners_colordbag_btn_bg_15_noselect);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.publish:
                // flag 0 opens the red-packet publisher with no server check; any other page goes
                // through the eligibility request first.
                if(flag == 0){
                    Intent intent = new Intent();
                    intent.setClass(RedMainActivity3.this, PublishRedActivity.class);
                    startActivity(intent);
                }else{
                    checkpublishaction();
                }

                break;
            case R.id.select_1:
                // Tab taps only move the pager; restyling, flag and title are then updated by the
                // page listener when the page changes.
                viewpager.setCurrentItem(0);
                break;
            case R.id.select_2:
                viewpager.setCurrentItem(1);
                break;
            case R.id.activity_red_instructions:
                Intent intent = new Intent();
                intent.setClass(RedMainActivity3.this, UseExplainActivity.class);
                startActivity(intent);
                break;
        }
    }
    void checkpublishaction() {
        // Without a network a toast is shown and no dialog or request is started.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        // This loading dialog is closed at the start of both callbacks, so it never outlives the
        // request.
        showLoading2("正在加载");
        String requesturl = Constant.checkConditionUrl;
        RequestParams params = new RequestParams();
        int id = UserUtil.getid(RedMainActivity3.this);
        Log.e(TAG,"id  "+id);
        // Only the logged-in user's id is sent, as a decimal string.
        params.addBodyParameter("id", id+"");
        Xutils.loadData(HttpRequest.HttpMethod.POST, requesturl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is closed before parsing, so a malformed reply leaves no dialog open.
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "checkConditionUrl   returnstr  " + returnstr);
                try {
                    JSONObject jo = new JSONObject(returnstr);
                    // Both codes are read before branching, so a reply missing either one throws
                    // and ends in the catch with only a stack trace, even when towcode alone would
                    // decide the outcome.
                    int towcode = jo.getInt("towcode");
                    int onecode = jo.getInt("onecode");
                    // Only towcode values 0, 4, 2 and 1 are handled; any other value closes the
                    // dialog and shows nothing.
                    if(towcode==0){//未审核
                        showToast("您的资料正在审核中");
                    }
                    else if(towcode==4){//重新审核
                        showToast("您的资料未通过审核，请修改后重新提交");
                        JSONArray store = jo.getJSONArray("store");
                        // Only the first store record is used to prefill the resubmission screen;
                        // an empty array leaves just the toast.
                        if(store.length()>0){
                            JSONObject storejson = store.getJSONObject(0);
                            String img = storejson.getString("img");
                            String name = storejson.getString("name");
                            String storename = storejson.getString("storename");
                            String tel = storejson.getString("tel");
                            String addr = storejson.getString("addr");
                            // This id belongs to the store record and is passed on as an int
                            // extra; it is separate from the user id sent in the request.
                            int id = storejson.getInt("id");
                            Intent intent = new Intent();
                            intent.putExtra("img",img);
                            intent.putExtra("name",name);
                            intent.putExtra("storename",storename);
                            intent.putExtra("tel",tel);
                            intent.putExtra("addr",addr);
                            intent.putExtra("id",id);
                            intent.setClass(RedMainActivity3.this, ReUpStoreInfoActivity.class);
                            startActivity(intent);
                        }
                    }
                    else if(towcode==2){//去上传资料
                        Intent intent = new Intent();
                        intent.setClass(RedMainActivity3.this, UpStoreInfoActivity.class);
                        startActivity(intent);
                    }
                    else if(towcode==1){//审核通过
                        // onecode 0 allows publishing; any other value only shows the long toast.
                        if(onecode==0){
                            Intent intent = new Intent();
                            intent.setClass(RedMainActivity3.this, PublishActionActivity.class);
                            startActivity(intent);
                        }else{
                            showToastLong("您的粉丝不足300，暂时无法发布活动，您可以通过发布红包增加粉丝");
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or wrong type is only logged; the user gets no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network or server failure closes the dialog and shows a generic load-failure
                // toast.
                dismissProgressDialog();
                showToast("加载失败");
            }
        });
    }



}
