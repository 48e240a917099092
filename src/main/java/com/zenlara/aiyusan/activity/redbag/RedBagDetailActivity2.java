/*
 * Shows one red bag: the sender's avatar and name, the bag's title, content, read count and time,
 * up to seven receiver avatars, up to nine image slots, and a money line whose text depends on the
 * type extra. onCreate copies the intent extras money, type, collecSum, alluser and bean into
 * fields, and those fields then feed initdata, the click handler, the share sheet and the two
 * network calls. initdata also posts a read record and, for type 1, runs an eight second countdown
 * that blocks the system back press until the amount appears. Taps lead to the receiver record
 * screen, a collect request, a share sheet, a web page for the bag's link or an image gallery.
 */
package com.zenlara.aiyusan.activity.redbag;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.WebViewActivity;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.GetHBUser;
import com.zenlara.aiyusan.model.RedRecordBean2;
import com.zenlara.aiyusan.show.GalleryShowImageActivity;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RedBagDetailActivity2 extends BaseActivity {
    String TAG = "RedBag";
    /**
     * Amount shown after the countdown (type 1) or at once (type 4). It is printed with Java's
     * double formatting, so 1.5 shows as "1.5元" and 2 shows as "2.0元".
     */
    double money = 0;
    /**
     * Selects the money line: 1 runs a countdown and then shows the amount, 2 and 3 show fixed
     * status texts, and 4 shows the amount at once. Any other value leaves tv_hb_money as the
     * layout defines it.
     */
    int type = 0;
    /**
     * A value above zero means already collected. It picks the collect label in initdata and makes
     * the collect tap show a toast instead of sending a request.
     */
    int collecSum = 0;
    /**
     * Replaced in onCreate by the "alluser" extra. Its first seven entries fill receive_1 to
     * receive_7.
     */
    List<GetHBUser> alluser = new ArrayList<GetHBUser>();
    /**
     * getHb() gives the bag's display data and link, while getHb_id() is the id sent by the read,
     * collect and share code.
     */
    RedRecordBean2.RedBagBean bean = null;
    // true while the money countdown runs; back navigation is blocked meanwhile
    boolean islook = false;
    ImageView back;
    LinearLayout to_getbagrecord;
    ImageView activity_red_bag_detail_avatar;
    TextView activity_red_bag_detail_name;
    TextView tv_hb_title;
    TextView tv_hb_content;
    TextView tv_hb_readnum;
    TextView tv_hb_time;
    ImageView receive_1;
    ImageView receive_2;
    ImageView receive_3;
    ImageView receive_4;
    ImageView receive_5;
    ImageView receive_6;
    ImageView receive_7;
    ImageView hb_img_1;
    ImageView hb_img_2;
    ImageView hb_img_3;
    ImageView hb_img_4;
    ImageView hb_img_5;
    ImageView hb_img_6;
    ImageView hb_img_7;
    ImageView hb_img_8;
    ImageView hb_img_9;
    LinearLayout hb_layout_2;
    LinearLayout hb_layout_3;
    LinearLayout layout_collect;
    TextView tv_collect;
    TextView tv_hb_money;
    LinearLayout layout_share;
    TextView tv_urlname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_bag_detail);
        // Extras are copied into fields before initview() is called, and the rest of the class
        // reads only these fields, never the intent.
        money = getIntent().getDoubleExtra("money", 0);
        type = getIntent().getIntExtra("type", 0);
        collecSum = getIntent().getIntExtra("collecSum", 0);
        // This replaces the empty default list. If the extra is missing, getSerializableExtra
        // returns null, and initdata calls alluser.size() and bean.getHb() without checks, so
        // callers must pass both "alluser" and "bean".
        alluser = (List<GetHBUser>) getIntent().getSerializableExtra("alluser");
        bean = (RedRecordBean2.RedBagBean) getIntent().getSerializableExtra("bean");
        initview();
    }


    @Override
    public void findviewWithId() {
        // Binds every view field by id; each cast must match the view type declared in
        // activity_red_bag_detail.
        back = (ImageView) findViewById(R.id.back);
        to_getbagrecord = (LinearLayout) findViewById(R.id.to_getbagrecord);
        activity_red_bag_detail_avatar = (ImageView) findViewById(R.id.activity_red_bag_detail_avatar);
        activity_red_bag_detail_name = (TextView) findViewById(R.id.activity_red_bag_detail_name);
        tv_hb_title = (TextView) findViewById(R.id.tv_hb_title);
        tv_hb_content = (TextView) findViewById(R.id.tv_hb_content);
        tv_hb_readnum = (TextView) findViewById(R.id.tv_hb_readnum);
        tv_hb_time = (TextView) findViewById(R.id.tv_hb_time);
        receive_1 = (ImageView) findViewById(R.id.receive_1);
        receive_2 = (ImageView) findViewById(R.id.receive_2);
        receive_3 = (ImageView) findViewById(R.id.receive_3);
        receive_4 = (ImageView) findViewById(R.id.receive_4);
        receive_5 = (ImageView) findViewById(R.id.receive_5);
        receive_6 = (ImageView) findViewById(R.id.receive_6);
        receive_7 = (ImageView) findViewById(R.id.receive_7);
        hb_img_1 = (ImageView) findViewById(R.id.hb_img_1);
        hb_img_2 = (ImageView) findViewById(R.id.hb_img_2);
        hb_img_3 = (ImageView) findViewById(R.id.hb_img_3);
        hb_img_4 = (ImageView) findViewById(R.id.hb_img_4);
        hb_img_5 = (ImageView) findViewById(R.id.hb_img_5);
        hb_img_6 = (ImageView) findViewById(R.id.hb_img_6);
        hb_img_7 = (ImageView) findViewById(R.id.hb_img_7);
        hb_img_8 = (ImageView) findViewById(R.id.hb_img_8);
        hb_img_9 = (ImageView) findViewById(R.id.hb_img_9);
        hb_layout_2 = (LinearLayout) findViewById(R.id.hb_layout_2);
        hb_layout_3 = (LinearLayout) findViewById(R.id.hb_layout_3);
        layout_collect = (LinearLayout) findViewById(R.id.layout_collect);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_hb_money = (TextView) findViewById(R.id.tv_hb_money);
        layout_share = (LinearLayout) findViewById(R.id.layout_share);
        tv_urlname= (TextView) findViewById(R.id.tv_urlname);
    }

    @Override
    public void initListener() {
        // The five views registered here share this activity as listener, so each needs a case in
        // onClick. The image slots get their own listeners in initdata.
        back.setOnClickListener(this);
        to_getbagrecord.setOnClickListener(this);
        layout_collect.setOnClickListener(this);
        layout_share.setOnClickListener(this);
        tv_urlname.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // Sender avatar and name come from the bag itself, not from the record.
        String iconurl = bean.getHb().getIconurl();
        ImageLoader.getInstance().displayImage(iconurl, activity_red_bag_detail_avatar);
        activity_red_bag_detail_name.setText(bean.getHb().getNickname() + "的红包");
        // Concatenating with "" turns a null title or content into the text "null" instead of
        // throwing.
        tv_hb_title.setText("" + bean.getHb().getTitle());
        tv_hb_content.setText("" + bean.getHb().getContent());
        tv_hb_readnum.setText(bean.getHb().getReadsum() + "阅读");
        tv_hb_time.setText(bean.getAddtime());
        // Slots fill from the count: with 3 users, receive_1 to receive_3 show indexes 0 to 2 and
        // receive_4 to receive_7 turn INVISIBLE, keeping their space. Users after the seventh are
        // not shown.
        int userlength = alluser.size();
        if(userlength >= 7){
            ImageLoader.getInstance().displayImage(alluser.get(6).getIconurl(), receive_7);
        }else{
            receive_7.setVisibility(View.INVISIBLE);
        }
        if(userlength >= 6){
            ImageLoader.getInstance().displayImage(alluser.get(5).getIconurl(), receive_6);
        }else{
            receive_6.setVisibility(View.INVISIBLE);
        }
        if(userlength >= 5){
            ImageLoader.getInstance().displayImage(alluser.get(4).getIconurl(), receive_5);
        }else{
            receive_5.setVisibility(View.INVISIBLE);
        }
        if(userlength >= 4){
            ImageLoader.getInstance().displayImage(alluser.get(3).getIconurl(), receive_4);
        }else{
            receive_4.setVisibility(View.INVISIBLE);
        }
        if(userlength >= 3){
            ImageLoader.getInstance().displayImage(alluser.get(2).getIconurl(), receive_3);
        }else{
            receive_3.setVisibility(View.INVISIBLE);
        }
        if(userlength >= 2){
            ImageLoader.getInstance().displayImage(alluser.get(1).getIconurl(), receive_2);
        }else{
            receive_2.setVisibility(View.INVISIBLE);
        }
        if(userlength >= 1){
            ImageLoader.getInstance().displayImage(alluser.get(0).getIconurl(), receive_1);
        }else{
            receive_1.setVisibility(View.INVISIBLE);
        }
        // Images 0 to 2 fill slots 1 to 3; a slot without an image turns INVISIBLE. Each click
        // listener builds the URL list from this same local list.
        List<RedRecordBean2.RedBag.HBIMG> hbimg = bean.getHb().getHbimg();
        if(hbimg.size() >= 1){
            ImageLoader.getInstance().displayImage(hbimg.get(0).getImgurl(), hb_img_1);
        }else{
            hb_img_1.setVisibility(View.INVISIBLE);
        }
        if(hbimg.size() >= 2){
            ImageLoader.getInstance().displayImage(hbimg.get(1).getImgurl(), hb_img_2);
        }else{
            hb_img_2.setVisibility(View.INVISIBLE);
        }
        if(hbimg.size() >= 3){
            ImageLoader.getInstance().displayImage(hbimg.get(2).getImgurl(), hb_img_3);
        }else{
            hb_img_3.setVisibility(View.INVISIBLE);
        }
        // Slots 1 to 3 get a listener whether or not they hold an image. Every image listener
        // sends the full URL list under "hbimg" and no position, so the gallery gets the same data
        // whichever image was tapped.
        hb_img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String>  listimg = new ArrayList<String>();
                for (int i = 0; i < hbimg.size(); i++) {
                    listimg.add(hbimg.get(i).getImgurl());
                }
                Intent intent = new Intent();
                intent.setClass(RedBagDetailActivity2.this, GalleryShowImageActivity.class);
                intent.putExtra("hbimg", (Serializable) listimg);
                startActivity(intent);
            }
        });
        hb_img_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String>  listimg = new ArrayList<String>();
                for (int i = 0; i < hbimg.size(); i++) {
                    listimg.add(hbimg.get(i).getImgurl());
                }
                Intent intent = new Intent();
                intent.setClass(RedBagDetailActivity2.this, GalleryShowImageActivity.class);
                intent.putExtra("hbimg", (Serializable) listimg);
                startActivity(intent);
            }
        });
        hb_img_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String>  listimg = new ArrayList<String>();
                for (int i = 0; i < hbimg.size(); i++) {
                    listimg.add(hbimg.get(i).getImgurl());
                }
                Intent intent = new Intent();
                intent.setClass(RedBagDetailActivity2.this, GalleryShowImageActivity.class);
                intent.putExtra("hbimg", (Serializable) listimg);
                startActivity(intent);
            }
        });
        // With 5 images, hb_layout_2 becomes VISIBLE, hb_img_4 and hb_img_5 show indexes 3 and 4,
        // and hb_img_6 turns INVISIBLE. hb_layout_3 then goes GONE because 5 is not above 6. Slots
        // 4 to 9 get a click listener only when they hold an image.
        if(hbimg.size() > 3){
            hb_layout_2.setVisibility(View.VISIBLE);
            if(hbimg.size() >= 4){
                ImageLoader.getInstance().displayImage(hbimg.get(3).getImgurl(), hb_img_4);
                hb_img_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String>  listimg = new ArrayList<String>();
                        for (int i = 0; i < hbimg.size(); i++) {
                            listimg.add(hbimg.get(i).getImgurl());
                        }
                        Intent intent = new Intent();
                        intent.setClass(RedBagDetailActivity2.this, GalleryShowImageActivity.class);
                        intent.putExtra("hbimg", (Serializable) listimg);
                        startActivity(intent);
                    }
                });
            }else{
                hb_img_4.setVisibility(View.INVISIBLE);
            }
            if(hbimg.size() >= 5){
                ImageLoader.getInstance().displayImage(hbimg.get(4).getImgurl(), hb_img_5);
                hb_img_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String>  listimg = new ArrayList<String>();
                        for (int i = 0; i < hbimg.size(); i++) {
                            listimg.add(hbimg.get(i).getImgurl());
                        }
                        Intent intent = new Intent();
                        intent.setClass(RedBagDetailActivity2.this, GalleryShowImageActivity.class);
                        intent.putExtra("hbimg", (Serializable) listimg);
                        startActivity(intent);
                    }
                });
            }else{
                hb_img_5.setVisibility(View.INVISIBLE);
            }
            if(hbimg.size() >= 6){
                ImageLoader.getInstance().displayImage(hbimg.get(5).getImgurl(), hb_img_6);
                hb_img_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String>  listimg = new ArrayList<String>();
                        for (int i = 0; i < hbimg.size(); i++) {
                            listimg.add(hbimg.get(i).getImgurl());
                        }
                        Intent intent = new Intent();
                        intent.setClass(RedBagDetailActivity2.this, GalleryShowImageActivity.class);
                        intent.putExtra("hbimg", (Serializable) listimg);
                        startActivity(intent);
                    }
                });
            }else{
                hb_img_6.setVisibility(View.INVISIBLE);
            }
        }else{
            // GONE removes the whole group from the layout, unlike the INVISIBLE used for single
            // slots, which keeps their space.
            hb_layout_2.setVisibility(View.GONE);
        }
        if(hbimg.size() > 6){
            hb_layout_3.setVisibility(View.VISIBLE);
            if(hbimg.size() >= 7){
                ImageLoader.getInstance().displayImage(hbimg.get(6).getImgurl(), hb_img_7);
                hb_img_7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String>  listimg = new ArrayList<String>();
                        for (int i = 0; i < hbimg.size(); i++) {
                            listimg.add(hbimg.get(i).getImgurl());
                        }
                        Intent intent = new Intent();
                        intent.setClass(RedBagDetailActivity2.this, GalleryShowImageActivity.class);
                        intent.putExtra("hbimg", (Serializable) listimg);
                        startActivity(intent);
                    }
                });
            }else{
                hb_img_7.setVisibility(View.INVISIBLE);
            }
            if(hbimg.size() >= 8){
                ImageLoader.getInstance().displayImage(hbimg.get(7).getImgurl(), hb_img_8);
                hb_img_8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String>  listimg = new ArrayList<String>();
                        for (int i = 0; i < hbimg.size(); i++) {
                            listimg.add(hbimg.get(i).getImgurl());
                        }
                        Intent intent = new Intent();
                        intent.setClass(RedBagDetailActivity2.this, GalleryShowImageActivity.class);
                        intent.putExtra("hbimg", (Serializable) listimg);
                        startActivity(intent);
                    }
                });
            }else{
                hb_img_8.setVisibility(View.INVISIBLE);
            }
            if(hbimg.size() >= 9){
                ImageLoader.getInstance().displayImage(hbimg.get(8).getImgurl(), hb_img_9);
                hb_img_9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String>  listimg = new ArrayList<String>();
                        for (int i = 0; i < hbimg.size(); i++) {
                            listimg.add(hbimg.get(i).getImgurl());
                        }
                        Intent intent = new Intent();
                        intent.setClass(RedBagDetailActivity2.this, GalleryShowImageActivity.class);
                        intent.putExtra("hbimg", (Serializable) listimg);
                        startActivity(intent);
                    }
                });
            }else{
                hb_img_9.setVisibility(View.INVISIBLE);
            }
        }else{
            hb_layout_3.setVisibility(View.GONE);
        }
        // The read record is posted while the screen is still being filled. Its reply does not
        // change anything drawn here.
        addread();

        // The label reflects collecSum as passed in and is set only here.
        if(collecSum>0){
            tv_collect.setText("已收藏");
        }else{
            tv_collect.setText("收藏");
        }

        // islook is set before the timer starts, so back presses are ignored from the first tick
        // on.
        if(type == 1){
            islook = true;
            tv_hb_money.setTextColor(getResources().getColor(R.color.col_217_89_64));
            // Eight seconds with a tick each second. onTick divides the remaining milliseconds by
            // 1000 with integer division, so 7999 shows as "7S" and 999 shows as "0S". onFinish
            // clears islook and replaces the countdown with the amount.
            new CountDownTimer(8000, 1000) {
                @Override
                public void onTick(long msec) {
                    tv_hb_money.setText(msec / 1000 + "S");
                }
                @Override
                public void onFinish() {
                    islook = false;
                    tv_hb_money.setText(money + "元");
                }
            }.start();
        }else if(type == 2){
            // Types 2 and 3 show status texts in col_102 and never show the amount.
            tv_hb_money.setText("红包已领完");
            tv_hb_money.setTextColor(getResources().getColor(R.color.col_102));
        }else if(type == 3){
            tv_hb_money.setText("今日红包次数已领完");
            tv_hb_money.setTextColor(getResources().getColor(R.color.col_102));
        }else if(type == 4){
            tv_hb_money.setText(money + "元");
            tv_hb_money.setTextColor(getResources().getColor(R.color.col_217_89_64));
        }
        // The link line appears only for a non-null, non-empty url. setFlags replaces all flags of
        // the TextView's paint with the underline flag alone.
        String url = bean.getHb().getUrl();
        if(TextUtils.isEmpty(url)){
            tv_urlname.setVisibility(View.GONE);
        }else {
            tv_urlname.setVisibility(View.VISIBLE);
            tv_urlname.setText("点击查看:"+url);
            tv_urlname.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }


    }

    @Override
    public void onBackPressed() {
        // While the type 1 countdown runs, the system back press does nothing. Once onFinish
        // clears islook, it falls through to the default behaviour.
        if(islook){
            return;
        }
        super.onBackPressed();
    }

    /**
     * Sends the red bag id ("hid" = bean.getHb_id()) and the current user id to the read record
     * endpoint. The reply is only logged and parsed. Failures and unparsable replies change
     * nothing on screen.
     */
    void addread() {

        // Offline, it returns before building the request, so no read is recorded and nothing is
        // shown.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            return;
        }
        String url = Constant.addReadRecordUrl;
        RequestParams params = new RequestParams();
        int uid = UserUtil.getid(this);
        // Both ids go as form body strings. uid is the current user's id from UserUtil.
        params.addBodyParameter("hid", "" + bean.getHb_id());
        params.addBodyParameter("uid", "" + uid);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {


                String returnstr = responseInfo.result;
                // The raw reply is only logged; no field of the parsed object is read.
                android.util.Log.v(TAG, "addReadRecordUrl    returnstr  " + returnstr);
                try {
                    JSONObject obj = new JSONObject(returnstr);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches taps for the five views registered in initListener.
        switch (view.getId()) {
            case R.id.back:
                // finish() closes the screen without going through onBackPressed, so the islook
                // check there does not apply to this button.
                finish();
                break;
            // "hbid" is the red bag's own id from getHb(), not the record id bean.getId().
            case R.id.to_getbagrecord:
                Intent intent = new Intent();
                // Passes the amount, the type and the bag's owner avatar and nickname along with
                // the bag id to GetBagRecordActivity.
                intent.putExtra("money",money);
                intent.putExtra("type", type);
                intent.putExtra("hbid",bean.getHb().getId());
                intent.putExtra("hb_avatar",bean.getHb().getIconurl());
                intent.putExtra("hb_nickname",bean.getHb().getNickname());
                intent.setClass(this, GetBagRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_collect:
                // With collecSum above zero only a toast appears and no request is sent.
                if(collecSum >0 ){
                    showToast("您已收藏");
                }else{
                    //添加收藏
                    addcollect();
                }
                break;
            case R.id.layout_share:

                openShare();
                break;
            case R.id.tv_urlname:
                // Opens WebViewActivity with the bag's url and its urlname as "name". The tapped
                // view is only visible when the url is not empty.
                Intent intent2 = new Intent();
                intent2.putExtra("name", bean.getHb().getUrlname());
                intent2.putExtra("url", bean.getHb().getUrl());
                intent2.setClass(this, WebViewActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Builds a web share whose link is Constant.baseurl followed by "toShare.action?id=" and the
     * bag id, so id 42 gives baseurl + "toShare.action?id=42". The title is fixed text, the
     * thumbnail is a fixed remote image and the description is the bag's title.
     */
    private void openShare() {
        String title = bean.getHb().getTitle();
        String url = Constant.baseurl+"toShare.action?id="+bean.getHb_id();
        UMWeb web = new UMWeb(url);
        web.setTitle("快来爱与伞抢现金红包吧！海量现金红包支持一元提现");//标题
        web.setThumb(new UMImage(this, "http://cdn.example/login_logo.png"));  //缩略图
        web.setDescription(title);//描述

        // The share panel offers the four listed platforms, and every outcome is reported to
        // umShareListener.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withMedia(web)
                .setCallback(umShareListener)
                .open();
    }

    /**
     * Share callbacks mostly log. A result on the platform whose enum name is "WEIXIN_FAVORITE"
     * also shows a success toast, and errors log the throwable's message when one is given.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            com.umeng.socialize.utils.Log.d("plat", "platform" + platform);
            com.umeng.socialize.utils.Log.v(TAG,"onResult");
            if (platform.name().equals("WEIXIN_FAVORITE")) {

                showToast("收藏成功");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                com.umeng.socialize.utils.Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            com.umeng.socialize.utils.Log.v(TAG,"onCancel");
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            com.umeng.socialize.utils.Log.v(TAG,"onStart");
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result also goes to UMShareAPI after the base class has handled it.
        UMShareAPI.get(this ).onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Asks the server to collect this red bag for the current user. Offline, it only shows a toast
     * and shows no loading dialog. Otherwise the loading dialog opens before the request and both
     * callbacks dismiss it.
     */
    void addcollect() {

        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("加载中");
        String url = Constant.addCollectionUrl;
        RequestParams params = new RequestParams();
        int uid = UserUtil.getid(this);
        params.addBodyParameter("hid", "" + bean.getHb_id());
        params.addBodyParameter("uid", "" + uid);
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed first, so it closes even when the reply fails to parse.
                dismissProgressDialog();

                String returnstr = responseInfo.result;
                android.util.Log.v(TAG, "addCollectionUrl    returnstr  " + returnstr);
                try {
                    JSONObject obj = new JSONObject(returnstr);
                    // A false "result" shows the server's "msg". A true result shows nothing and
                    // leaves collecSum and the label unchanged. A reply without "result" makes
                    // getBoolean throw JSONException, which is caught and printed.
                    boolean result = obj.getBoolean("result");
                    if(!result){
                      String msg = obj.getString("msg");
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                // A transport failure shows a generic failure toast. The user can tap again, since
                // collecSum is still zero.
                showToast("加载失败");
            }
        });
    }
}
