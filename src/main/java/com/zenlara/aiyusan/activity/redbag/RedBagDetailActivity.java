/*
 * Shows the details of one red packet, which arrives through intent extras: the poster's avatar
 * and name, the title, content, read count and time, up to seven receiver avatars, up to nine
 * images in a grid of three rows, and an amount area whose behaviour depends on the "type" extra.
 * onCreate unpacks the extras into fields, and then the view setup binds views, attaches listeners
 * and fills them from bean and alluser. While filling, it posts a read record. With type 1 it runs
 * an eight-second countdown during which the back key is ignored, and with type 3 it later shows a
 * popup that leads to sharing. Collecting and a finished share each post a request keyed by the
 * packet id and the current user id. Every handler shares the fields bean, money, type and
 * collecSum.
 */
package com.zenlara.aiyusan.activity.redbag;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.WebViewActivity;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.GetHBUser;
import com.zenlara.aiyusan.model.RedMainBean;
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

public class RedBagDetailActivity extends BaseActivity {
    ImageView back;
    LinearLayout to_getbagrecord;
    ImageView activity_red_bag_detail_avatar;
    TextView activity_red_bag_detail_name;
    TextView tv_hb_title;
    TextView tv_hb_content;
    TextView tv_hb_readnum;
    TextView tv_hb_time;
    TextView tv_collect;
    TextView tv_hb_money;
    /**
     * Receiver avatar slots; slot n shows the avatar of alluser entry n-1, so only the first seven
     * receivers appear.
     */
    ImageView receive_1;
    ImageView receive_2;
    ImageView receive_3;
    ImageView receive_4;
    ImageView receive_5;
    ImageView receive_6;
    ImageView receive_7;
    /**
     * Image grid cells, three per row; cells 4 to 6 sit in hb_layout_2 and cells 7 to 9 in
     * hb_layout_3.
     */
    ImageView hb_img_1;
    ImageView hb_img_2;
    ImageView hb_img_3;
    ImageView hb_img_4;
    ImageView hb_img_5;
    ImageView hb_img_6;
    ImageView hb_img_7;
    ImageView hb_img_8;
    ImageView hb_img_9;
    LinearLayout layout_collect;
    LinearLayout hb_layout_2;
    LinearLayout hb_layout_3;
    LinearLayout layout_share;
    TextView tv_urlname;

    String TAG="RedBag";
    /**
     * Taken from the "money" extra (default 0) and shown as money+"元" using Java's default double
     * formatting, so 5 is shown as "5.0元".
     */
    double money=0;//红包金额
    /**
     * Selects the amount display in initdata: 1 counts down and then shows the amount, 2 and 3
     * show grey notices, and 4 shows the amount at once; any other value, including the default 0,
     * leaves tv_hb_money as the layout set it.
     */
    int type=0;//领取类型

    /**
     * A value above zero means the packet is already collected; nothing in this class changes it
     * after onCreate, so the label and the onClick toast follow the value passed in.
     */
    int collecSum=0;//收藏数量
    /**
     * The empty list is replaced in onCreate by the "alluser" extra; initdata reads its size to
     * decide which avatar slots to fill.
     */
    List<GetHBUser> alluser=new ArrayList<>();//领取用户列表
    /**
     * Set from the "bean" extra; its id, urls and texts feed initdata, onClick, openShare and all
     * three server requests.
     */
    RedMainBean.RedBag bean=null;//红包
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's own layout, so the popup in popTip is anchored at a view that is shown.
        rootview = LayoutInflater.from(this).inflate(R.layout.activity_red_bag_detail, null );
        setContentView(rootview);
         // Missing extras fall back to 0, which makes type take no branch in initdata and makes
         // collecSum read as not collected.
         money=getIntent().getDoubleExtra("money",0);
         type=getIntent().getIntExtra("type",0);
         collecSum=getIntent().getIntExtra("collecSum",0);
        // Unchecked casts: the sender must put a serializable List<GetHBUser> under "alluser" and
        // a RedMainBean.RedBag under "bean", or these lines throw ClassCastException.
        alluser=(List<GetHBUser>) getIntent().getSerializableExtra("alluser");
        bean=(RedMainBean.RedBag)getIntent().getSerializableExtra("bean");

        // Runs after the extras are unpacked, so bean, alluser and the rest are set before any
        // view setup reads them.
        initview();
    }

    @Override
    public void findviewWithId() {
        back=(ImageView)findViewById(R.id.back);
        to_getbagrecord=(LinearLayout)findViewById(R.id.to_getbagrecord);
        activity_red_bag_detail_avatar=(ImageView)findViewById(R.id.activity_red_bag_detail_avatar);
        activity_red_bag_detail_name=(TextView)findViewById(R.id.activity_red_bag_detail_name);
        tv_hb_title=(TextView)findViewById(R.id.tv_hb_title);
        tv_hb_content=(TextView)findViewById(R.id.tv_hb_content);
        tv_hb_readnum=(TextView)findViewById(R.id.tv_hb_readnum);
        tv_hb_time=(TextView)findViewById(R.id.tv_hb_time);
        receive_1=(ImageView)findViewById(R.id.receive_1);
        receive_2=(ImageView)findViewById(R.id.receive_2);
        receive_3=(ImageView)findViewById(R.id.receive_3);
        receive_4=(ImageView)findViewById(R.id.receive_4);
        receive_5=(ImageView)findViewById(R.id.receive_5);
        receive_6=(ImageView)findViewById(R.id.receive_6);
        receive_7=(ImageView)findViewById(R.id.receive_7);
        hb_img_1=(ImageView)findViewById(R.id.hb_img_1);
        hb_img_2=(ImageView)findViewById(R.id.hb_img_2);
        hb_img_3=(ImageView)findViewById(R.id.hb_img_3);
        hb_img_4=(ImageView)findViewById(R.id.hb_img_4);
        hb_img_5=(ImageView)findViewById(R.id.hb_img_5);
        hb_img_6=(ImageView)findViewById(R.id.hb_img_6);
        hb_img_7=(ImageView)findViewById(R.id.hb_img_7);
        hb_img_8=(ImageView)findViewById(R.id.hb_img_8);
        hb_img_9=(ImageView)findViewById(R.id.hb_img_9);
        hb_layout_2=(LinearLayout) findViewById(R.id.hb_layout_2);
        hb_layout_3=(LinearLayout) findViewById(R.id.hb_layout_3);
        layout_collect=(LinearLayout)findViewById(R.id.layout_collect);
        tv_collect=(TextView)findViewById(R.id.tv_collect);
        tv_hb_money=(TextView)findViewById(R.id.tv_hb_money);
        layout_share=(LinearLayout)findViewById(R.id.layout_share);
        tv_urlname=(TextView)findViewById(R.id.tv_urlname);

    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        to_getbagrecord.setOnClickListener(this);
        layout_collect.setOnClickListener(this);
        layout_share.setOnClickListener(this);
        tv_urlname.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // url is reused below as scratch for each grid image url.
        String url=bean.getIconurl();
        ImageLoader.getInstance().displayImage(url,activity_red_bag_detail_avatar);
        activity_red_bag_detail_name.setText(bean.getNickname()+"的红包");
        // Concatenating with "" turns a null title or content into the text "null" instead of
        // passing null to setText.
        tv_hb_title.setText(""+bean.getTitle());
        tv_hb_content.setText(""+bean.getContent());
        tv_hb_readnum.setText(bean.getReadsum()+""+"阅读");
        tv_hb_time.setText(bean.getAddtime());
        // Slots are filled from the seventh down to the first. For example, with 3 receivers,
        // receive_1 to receive_3 load alluser entries 0 to 2 and receive_4 to receive_7 become
        // INVISIBLE, so they keep their space in the row.
        int size=alluser.size();
        if (size>=7) {
            ImageLoader.getInstance().displayImage(alluser.get(6).getIconurl(), receive_7);
        }else{
            receive_7.setVisibility(View.INVISIBLE);
        }
        if (size>=6) {
            ImageLoader.getInstance().displayImage(alluser.get(5).getIconurl(), receive_6);
        }else{
            receive_6.setVisibility(View.INVISIBLE);
        }
        if (size>=5) {
            ImageLoader.getInstance().displayImage(alluser.get(4).getIconurl(), receive_5);
        }else{
            receive_5.setVisibility(View.INVISIBLE);
        }
        if (size>=4) {
            ImageLoader.getInstance().displayImage(alluser.get(3).getIconurl(), receive_4);
        }else{
            receive_4.setVisibility(View.INVISIBLE);
        }
        if (size>=3) {
            ImageLoader.getInstance().displayImage(alluser.get(2).getIconurl(), receive_3);
        }else{
            receive_3.setVisibility(View.INVISIBLE);
        }
        if (size>=2) {
            ImageLoader.getInstance().displayImage(alluser.get(1).getIconurl(), receive_2);
        }else{
            receive_2.setVisibility(View.INVISIBLE);
        }
        if (size>=1) {
            ImageLoader.getInstance().displayImage(alluser.get(0).getIconurl(), receive_1);
        }else{
            receive_1.setVisibility(View.INVISIBLE);
        }
        // Slots 1 to 3 show the first three images; a slot without an image turns INVISIBLE.
        // Images after the ninth are left out of the grid but still go into the gallery list.
        final List<RedMainBean.RedBag.HBIMG> hbimg=bean.getHbimg();
        if (hbimg.size()>=1){
            url=hbimg.get(0).getImgurl();
            ImageLoader.getInstance().displayImage(url,hb_img_1);
        }else{
            hb_img_1.setVisibility(View.INVISIBLE);
        }
        if (hbimg.size()>=2){
            url=hbimg.get(1).getImgurl();
            ImageLoader.getInstance().displayImage(url,hb_img_2);
        }else{
            hb_img_2.setVisibility(View.INVISIBLE);
        }
        if (hbimg.size()>=3){
            url=hbimg.get(2).getImgurl();
            ImageLoader.getInstance().displayImage(url,hb_img_3);
        }else{
            hb_img_3.setVisibility(View.INVISIBLE);
        }
        // Every cell opens the gallery with the same full list of image urls and passes no index,
        // so which cell was tapped does not change what is sent.
        hb_img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> hbimgview=new ArrayList<String>();
                for (int i=0;i<hbimg.size();i++){
                    String imgurl=hbimg.get(i).getImgurl();
                    hbimgview.add(imgurl);

                }
                Intent inten=new Intent();
                inten.setClass(RedBagDetailActivity.this,GalleryShowImageActivity.class);
                // The cast picks the Serializable overload of putExtra; GalleryShowImageActivity
                // must read the list back under the key "hbimg".
                inten.putExtra("hbimg", (Serializable)hbimgview);
                startActivity(inten);
            }
        });
        hb_img_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> hbimgview=new ArrayList<String>();
                for (int i=0;i<hbimg.size();i++){
                    String imgurl=hbimg.get(i).getImgurl();
                    hbimgview.add(imgurl);

                }
                Intent inten=new Intent();
                inten.setClass(RedBagDetailActivity.this,GalleryShowImageActivity.class);
                inten.putExtra("hbimg", (Serializable)hbimgview);
                startActivity(inten);
            }
        });
        hb_img_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> hbimgview=new ArrayList<String>();
                for (int i=0;i<hbimg.size();i++){
                    String imgurl=hbimg.get(i).getImgurl();
                    hbimgview.add(imgurl);

                }
                Intent inten=new Intent();
                inten.setClass(RedBagDetailActivity.this,GalleryShowImageActivity.class);
                inten.putExtra("hbimg", (Serializable)hbimgview);
                startActivity(inten);
            }
        });
        // Row two appears only with more than three images. For example, with 5 images, row two is
        // shown, hb_img_4 and hb_img_5 are loaded and clickable, hb_img_6 is INVISIBLE, and row
        // three goes GONE.
        if (hbimg.size()>3){
            hb_layout_2.setVisibility(View.VISIBLE);
            if (hbimg.size()>=4){
                 url=hbimg.get(3).getImgurl();
                ImageLoader.getInstance().displayImage(url,hb_img_4);
                hb_img_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> hbimgview=new ArrayList<String>();
                        for (int i=0;i<hbimg.size();i++){
                            String imgurl=hbimg.get(i).getImgurl();
                            hbimgview.add(imgurl);

                        }
                        Intent inten=new Intent();
                        inten.setClass(RedBagDetailActivity.this,GalleryShowImageActivity.class);
                        inten.putExtra("hbimg", (Serializable)hbimgview);
                        startActivity(inten);
                    }
                });
            }else{
                hb_img_4.setVisibility(View.INVISIBLE);
            }
            if (hbimg.size()>=5){
                 url=hbimg.get(4).getImgurl();
                ImageLoader.getInstance().displayImage(url,hb_img_5);
                hb_img_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> hbimgview=new ArrayList<String>();
                        for (int i=0;i<hbimg.size();i++){
                            String imgurl=hbimg.get(i).getImgurl();
                            hbimgview.add(imgurl);

                        }
                        Intent inten=new Intent();
                        inten.setClass(RedBagDetailActivity.this,GalleryShowImageActivity.class);
                        inten.putExtra("hbimg", (Serializable)hbimgview);
                        startActivity(inten);
                    }
                });
            }else{
                hb_img_5.setVisibility(View.INVISIBLE);
            }
            if (hbimg.size()>=6){
                 url=hbimg.get(5).getImgurl();
                ImageLoader.getInstance().displayImage(url,hb_img_6);
                hb_img_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> hbimgview=new ArrayList<String>();
                        for (int i=0;i<hbimg.size();i++){
                            String imgurl=hbimg.get(i).getImgurl();
                            hbimgview.add(imgurl);

                        }
                        Intent inten=new Intent();
                        inten.setClass(RedBagDetailActivity.this,GalleryShowImageActivity.class);
                        inten.putExtra("hbimg", (Serializable)hbimgview);
                        startActivity(inten);
                    }
                });
            }else{
                hb_img_6.setVisibility(View.INVISIBLE);
            }
        }else{
            // GONE removes the row from the layout, unlike the INVISIBLE used for single cells, so
            // three or fewer images collapse the grid to one row.
            hb_layout_2.setVisibility(View.GONE);
        }
        // Row three follows the same pattern as row two but needs more than six images; with
        // exactly 7, only hb_img_7 is loaded and cells 8 and 9 turn INVISIBLE.
        if (hbimg.size()>6){
            hb_layout_3.setVisibility(View.VISIBLE);
            if (hbimg.size()>=7){
                 url=hbimg.get(6).getImgurl();
                ImageLoader.getInstance().displayImage(url,hb_img_7);
                hb_img_7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> hbimgview=new ArrayList<String>();
                        for (int i=0;i<hbimg.size();i++){
                            String imgurl=hbimg.get(i).getImgurl();
                            hbimgview.add(imgurl);

                        }
                        Intent inten=new Intent();
                        inten.setClass(RedBagDetailActivity.this,GalleryShowImageActivity.class);
                        inten.putExtra("hbimg", (Serializable)hbimgview);
                        startActivity(inten);
                    }
                });
            }else{
                hb_img_7.setVisibility(View.INVISIBLE);
            }
            if (hbimg.size()>=8){
                 url=hbimg.get(7).getImgurl();
                ImageLoader.getInstance().displayImage(url,hb_img_8);
                hb_img_8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> hbimgview=new ArrayList<String>();
                        for (int i=0;i<hbimg.size();i++){
                            String imgurl=hbimg.get(i).getImgurl();
                            hbimgview.add(imgurl);

                        }
                        Intent inten=new Intent();
                        inten.setClass(RedBagDetailActivity.this,GalleryShowImageActivity.class);
                        inten.putExtra("hbimg", (Serializable)hbimgview);
                        startActivity(inten);
                    }
                });
            }else{
                hb_img_8.setVisibility(View.INVISIBLE);
            }
            if (hbimg.size()>=9){
                 url=hbimg.get(8).getImgurl();
                ImageLoader.getInstance().displayImage(url,hb_img_9);
                hb_img_9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> hbimgview=new ArrayList<String>();
                        for (int i=0;i<hbimg.size();i++){
                            String imgurl=hbimg.get(i).getImgurl();
                            hbimgview.add(imgurl);

                        }
                        Intent inten=new Intent();
                        inten.setClass(RedBagDetailActivity.this,GalleryShowImageActivity.class);
                        inten.putExtra("hbimg", (Serializable)hbimgview);
                        startActivity(inten);
                    }
                });
            }else{
                hb_img_9.setVisibility(View.INVISIBLE);
            }
        }else{
            hb_layout_3.setVisibility(View.GONE);
        }
        //增加阅读记录
        addread();


        if (collecSum>0){
            tv_collect.setText("已收藏");
        }else{
            tv_collect.setText("收藏");
        }
        // islook is set before the timer starts, so back presses are dropped from the first
        // moment. Each tick shows whole seconds left, rounded down by integer division, so 7999 ms
        // remaining shows as "7S".
        if (type==1){
            islook=true;
            tv_hb_money.setTextColor(getResources().getColor(R.color.col_217_89_64));
            new CountDownTimer(8*1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    tv_hb_money.setText(millisUntilFinished/1000+"S");
                }

                @Override
                public void onFinish() {
                    // Clearing islook makes the back key work again, and the countdown text is
                    // replaced by the amount.
                    islook=false;
                    tv_hb_money.setText(money+"元");
                }

            }.start();

        }else if (type==2){
            tv_hb_money.setText("红包已领完");
            tv_hb_money.setTextColor(getResources().getColor(R.color.col_102));
        }else if (type==3){
            tv_hb_money.setText("今日红包次数已领完");
            tv_hb_money.setTextColor(getResources().getColor(R.color.col_102));
            // showAtLocation needs rootview attached to a window. The 800 ms sleep on a separate
            // thread moves the call past the current setup, and runOnUiThread brings it back to
            // the main thread, where view calls must run.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(800);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                popTip();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else if (type==4){
            tv_hb_money.setText(money+"元");
            tv_hb_money.setTextColor(getResources().getColor(R.color.col_217_89_64));
        }

        // TextUtils.isEmpty treats null and "" alike, so either value hides the link line.
        final String url1=bean.getUrl();
        if (TextUtils.isEmpty(url1)){
            tv_urlname.setVisibility(View.GONE);
        }else{
            tv_urlname.setVisibility(View.VISIBLE);
            tv_urlname.setText("点击查看:"+url1);
            // setFlags replaces the paint's whole flag set with this single flag; it does not add
            // the flag to the flags already set.
            tv_urlname.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); //下划线
        }
    }

    /**
     * True only from the start of the type-1 countdown until its onFinish; the back view in
     * onClick still calls finish while it is set.
     */
    boolean islook=false;
    @Override
    public void onBackPressed() {
        if (islook)
            return;
        super.onBackPressed();
    }

    /**
     * Assigned in onCreate from the inflated layout; popTip uses it as the anchor for the popup.
     */
    View rootview;
    /**
     * Holds the popup most recently created by popTip so dissmisspopwindow can close it; it stays
     * null until popTip first runs.
     */
    PopupWindow mPopupWindow;
    //关闭窗口
    private void dissmisspopwindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /*
 * 领取提示框
 * */
    private void popTip() {
        // Closes any earlier popup first, so repeated calls replace the window instead of stacking
        // new ones.
        dissmisspopwindow();
        View views = LayoutInflater.from(this).inflate(
                R.layout.pop_alreadygettoday, null);
        mPopupWindow = new PopupWindow(views, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup takes key events; together with the background drawable set below,
        // this lets the back key close the popup. Outside touches are not used to dismiss it, and
        // at MATCH_PARENT size the popup covers the whole screen anyway.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        // The confirm button closes the popup and then opens the same share panel as the share
        // button.
        TextView pop_order3_confirm = (TextView) views.findViewById(R.id.pop_order3_confirm);
        pop_order3_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmisspopwindow();
                openShare();
            }
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    /*增加阅读记录*/
    void addread(){
        // Unlike addtimes and addcollect, this returns without a toast when there is no network,
        // because the user did not ask for this request.
        if(!BaseUtils.isNetWork(getApplicationContext())){
            return;
        }

        String addReadRecordUrl= Constant.addReadRecordUrl;
        RequestParams params = new RequestParams();
        // The packet id goes as "hid" and the user id from UserUtil as "uid", both sent as
        // strings.
        int getid= UserUtil.getid(this);
        params.addBodyParameter("hid", ""+bean.getId());
        params.addBodyParameter("uid", ""+getid);

        // The response is only logged and parsed; neither callback changes any field or view.
        Xutils.loadData(HttpRequest.HttpMethod.POST, addReadRecordUrl, params, new
                RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        String returnstr = responseInfo.result;
                        android.util.Log.v(TAG,"addReadRecordUrl    returnstr  "+returnstr);
                        JSONObject root;
                        try {
                            root = new JSONObject(returnstr);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;

            case R.id.layout_collect:
                // Collecting is attempted only while collecSum is zero; otherwise a toast reports
                // that it is already collected.
                if (collecSum>0){
                    showToast("您已收藏");
                }else{
                    addcollect();
                }
                break;
            case R.id.layout_share:
                openShare();
                break;
            case R.id.to_getbagrecord:
                // The record screen receives the amount, the type, the packet id, and the poster's
                // avatar and nickname.
                Intent inten=new Intent();
                inten.putExtra("money",money);
                inten.putExtra("type",type);
                inten.putExtra("hbid",bean.getId());
                inten.putExtra("hb_avatar",bean.getIconurl());
                inten.putExtra("hb_nickname",bean.getNickname());
                inten.setClass(this, GetBagRecordActivity.class);
                startActivity(inten);
                break;
            case R.id.tv_urlname:
                // Reachable only when tv_urlname is visible, that is, when bean's url is
                // non-empty; the web view receives the link name and the url.
                Intent intent =new Intent();
                intent.putExtra("name",bean.getUrlname());
                intent.putExtra("url",bean.getUrl());
                intent.setClass(this, WebViewActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void openShare() {
        // The shared page url is Constant.baseurl + "toShare.action?id=" + the packet id; for id
        // 42 it ends in "toShare.action?id=42". The page title is fixed text, the description is
        // the packet title, and the thumbnail is a fixed remote image.
        String title=bean.getTitle();
        String url= Constant.baseurl+"toShare.action?id="+bean.getId();
        UMWeb web = new UMWeb(url);
        web.setTitle("快来爱与伞抢现金红包吧！海量现金红包支持一元提现");//标题
        UMImage thumb =  new UMImage(this,"http://images.example/login_logo.png");
        web.setThumb(thumb);  //缩略图
        web.setDescription(title);//描述


        // The panel offers four platforms, and the result of a share on any of them goes to
        // umShareListener.
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withMedia(web)
                .setCallback(umShareListener)
                .open();
    }

    /*分享增加访问量*/
    void addtimes(){
        // Runs after a share finishes. It shows a loading dialog, which both callbacks dismiss,
        // and posts the user id under "id" and the packet id under "hid".
        if(!BaseUtils.isNetWork(getApplicationContext())){
            showToast("请检查您的网络");
            return;
        }
        showLoading2("加载中");
        String shareHbURL= Constant.shareHbURL;
        RequestParams params = new RequestParams();
        int uid= UserUtil.getid(this);
        params.addBodyParameter("id", ""+uid);
        params.addBodyParameter("hid", ""+bean.getId());

        Xutils.loadData(HttpRequest.HttpMethod.POST, shareHbURL, params, new
                RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissProgressDialog();
                        String returnstr = responseInfo.result;
                        android.util.Log.v(TAG,"addCollectionUrl    returnstr  "+returnstr);

                        JSONObject root;
                        try {
                            root = new JSONObject(returnstr);
                            // The value is not kept, but getBoolean throws JSONException when
                            // "result" is missing or not a boolean, which skips the msg toast.
                            root.getBoolean("result");
                            String msg=root.getString("msg");
                            showToast(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissProgressDialog();
                    }
                });

    }

    /**
     * On a finished share, a WEIXIN_FAVORITE result only shows a toast, and every other platform
     * calls addtimes; errors, cancels and starts are only logged.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            com.umeng.socialize.utils.Log.d("plat","platform"+platform);
            Log.v(TAG,"onResult");
            if (platform.name().equals("WEIXIN_FAVORITE")){
                showToast("收藏成功");
            }else{
                addtimes();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.v(TAG,"onCancel");
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.v(TAG,"onStart");
        }
    };

    /**
     * Passes results on to the share SDK so that platform apps started through it can report back
     * to umShareListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /*
    *收藏时增加收藏量
    * */
    void addcollect(){
        if(!BaseUtils.isNetWork(getApplicationContext())){
            showToast("请检查您的网络");
            return;
        }
        // The loading dialog is dismissed in both callbacks; a failure also shows a toast.
        showLoading2("加载中");
        String addCollectionUrl= Constant.addCollectionUrl;
        RequestParams params = new RequestParams();
        int getid= UserUtil.getid(this);
        params.addBodyParameter("hid", ""+bean.getId());
        params.addBodyParameter("uid", ""+getid);
        Xutils.loadData(HttpRequest.HttpMethod.POST, addCollectionUrl, params, new
                RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissProgressDialog();
                        String returnstr = responseInfo.result;
                        android.util.Log.v(TAG,"addCollectionUrl    returnstr  "+returnstr);

                        JSONObject root;
                        try {
                            root = new JSONObject(returnstr);
                            // Only a false result shows the server's msg; on success nothing is
                            // shown and collecSum keeps its value.
                            boolean result = root.getBoolean("result");
                            if (!result){
                                String msg=root.getString("msg");
                                showToast(msg);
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
