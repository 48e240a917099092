/*
 * Shows one lucky-mall activity. onCreate takes a serialized bean or an "aid" extra from the
 * intent, and initdata settles the id and calls loaddetail. loaddetail posts the id to the detail
 * endpoint and fills the image carousel, participant and buyer avatars, winner panel, counts and
 * the buttons allowed by saletype. The bean is shared state: the loaded response replaces it, and
 * its counts bound the quantity popup that popjoin builds, whose confirm button posts through buy.
 * Sharing goes through the share SDK, and issharebuy decides whether a successful share then opens
 * BuyLuckActivity with the bean, while a Timer started after the load turns the carousel until
 * onDestroy cancels it.
 */
package com.zenlara.aiyusan.activity.action;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.luckymall.BuyLuckActivity;
import com.zenlara.aiyusan.activity.luckymall.LuckBuyerListActivity;
import com.zenlara.aiyusan.adapter.CustomPagerAdapter;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.ActivityBuyInfo;
import com.zenlara.aiyusan.model.RedMainActionBean;
import com.zenlara.aiyusan.show.GalleryShowImageActivity;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.google.gson.Gson;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 */
public class ActionDetailActivity extends BaseActivity {
    String TAG = "ActionDetail";

    ImageView back;
    ImageView action_share;
    ViewPager fra1_top1;
    LinearLayout fra1_point_layout;
    TextView action_title;
    TextView action_id;
    TextView action_remaincount;
    TextView action_salescope;

    //参与人次
    ProgressBar action_progress;
    TextView action_allcount;
    TextView action_surpluscount;

    LinearLayout to_actionrecord;
    /**
     * Seven fixed avatar slots for the first seven entries of the response's "user" array;
     * loaddetail fills slot n from entry n-1 and makes the rest invisible.
     */
    CircleImageView receive_1;
    CircleImageView receive_2;
    CircleImageView receive_3;
    CircleImageView receive_4;
    CircleImageView receive_5;
    CircleImageView receive_6;
    CircleImageView receive_7;

    //规则
    TextView action_rule;
    //抽奖结果
    LinearLayout layout_prize;
    /**
     * Winner panel views, filled only when the response has a non-zero winid; otherwise
     * layout_prize is removed with GONE.
     */
    CircleImageView img_prize;
    TextView prize_nick;
    TextView prize_renci;
    TextView prize_time;

    TextView action_join;

    //分享购买
    LinearLayout layout_sharebuy;
    /**
     * layout_sharebuy_tv shows the share-buy price from "money"; layout_sharebuy_btn starts a
     * share with issharebuy set to true.
     */
    TextView layout_sharebuy_tv;
    TextView layout_sharebuy_btn;



    //购买记录
    LinearLayout to_buyrecord;
    /**
     * Seven fixed slots for buyer avatars, filled from allbuyuserinfo in order with the same rule
     * as the receive_ slots.
     */
    CircleImageView buyrecord_1;
    CircleImageView buyrecord_2;
    CircleImageView buyrecord_3;
    CircleImageView buyrecord_4;
    CircleImageView buyrecord_5;
    CircleImageView buyrecord_6;
    CircleImageView buyrecord_7;

    //参加活动
    LinearLayout layout_join;

    /**
     * Hidden for saletype 2 and shown for any saletype other than 1 and 2; saletype 1 leaves it as
     * the layout declares it.
     */
    LinearLayout layout_buy;
    View rootview;
    /**
     * Carousel pages handed to CustomPagerAdapter; loaddetail creates a new list on each
     * successful load before addImageView appends to it.
     */
    private ArrayList<View> mViewPagerList;
    /**
     * Index the auto-scroll moves to next; both the timer's UI-thread runnable and onPageSelected
     * write it, so a manual swipe changes where the next tick continues.
     */
    private int mCurrentPagePosition = 0;
    /**
     * The open quantity popup, null before the first popjoin; dissmisspopwindow dismisses it.
     */
    PopupWindow mPopupWindow;
    /**
     * bean is non-null after initdata. loaddetail later replaces it with the loaded activity, whose
     * sum, sellsum, number and usernumber popjoin and the share flow read.
     */
    RedMainActionBean bean = null;
    /**
     * Activity id from the "aid" extra, 0 when absent; loaddetail sends it, and initdata
     * overwrites it with the bean's id when a bean was passed.
     */
    int aid = 0;
    /**
     * Carousel image URLs in response order; the whole list goes to GalleryShowImageActivity, and
     * its size bounds the auto-scroll wrap.
     */
    List<String> hbimg = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the caller passes only "aid"; initdata handles both cases.
        bean= (RedMainActionBean) getIntent().getSerializableExtra("bean");
        aid=getIntent().getIntExtra("aid",0);
        // The shown layout, also the anchor view passed to showAtLocation in popjoin, so the
        // popup has the window's token.
        rootview = LayoutInflater.from(ActionDetailActivity.this).inflate(
                R.layout.activity_action_detail, null);
        setContentView(rootview);
        initview();
    }

    /**
     * Must run after setContentView in onCreate, because findViewById searches the current content
     * view; each field takes the view whose id has the same name.
     */
    @Override
    public void findviewWithId() {
        back= (ImageView) this.findViewById(R.id.back);
        action_share= (ImageView) this.findViewById(R.id.action_share);

        fra1_top1 = (ViewPager) this.findViewById(R.id.fra1_top1);
        fra1_point_layout= (LinearLayout) this.findViewById(R.id.fra1_point_layout);
        action_title= (TextView) this.findViewById(R.id.action_title);
        action_id= (TextView) this.findViewById(R.id.action_id);
        action_remaincount= (TextView) this.findViewById(R.id.action_remaincount);
        action_salescope= (TextView) this.findViewById(R.id.action_salescope);
        action_progress= (ProgressBar) this.findViewById(R.id.action_progress);
        action_allcount= (TextView) this.findViewById(R.id.action_allcount);
        action_surpluscount= (TextView) this.findViewById(R.id.action_surpluscount);

        to_actionrecord= (LinearLayout) this.findViewById(R.id.to_actionrecord);
        receive_1= (CircleImageView) this.findViewById(R.id.receive_1);
        receive_2= (CircleImageView) this.findViewById(R.id.receive_2);
        receive_3= (CircleImageView) this.findViewById(R.id.receive_3);
        receive_4= (CircleImageView) this.findViewById(R.id.receive_4);
        receive_5= (CircleImageView) this.findViewById(R.id.receive_5);
        receive_6= (CircleImageView) this.findViewById(R.id.receive_6);
        receive_7= (CircleImageView) this.findViewById(R.id.receive_7);

        action_rule= (TextView) this.findViewById(R.id.action_rule);
        layout_prize= (LinearLayout) this.findViewById(R.id.layout_prize);
        img_prize= (CircleImageView) this.findViewById(R.id.img_prize);
        prize_nick= (TextView) this.findViewById(R.id.prize_nick);
        prize_renci= (TextView) this.findViewById(R.id.prize_renci);
        prize_time= (TextView) this.findViewById(R.id.prize_time);

        action_join= (TextView) this.findViewById(R.id.action_join);

        layout_sharebuy= (LinearLayout) this.findViewById(R.id.layout_sharebuy);
        layout_sharebuy_tv= (TextView) this.findViewById(R.id.layout_sharebuy_tv);
        layout_sharebuy_btn= (TextView) this.findViewById(R.id.layout_sharebuy_btn);

        to_buyrecord= (LinearLayout) this.findViewById(R.id.to_buyrecord);
        buyrecord_1= (CircleImageView) this.findViewById(R.id.buyrecord_1);
        buyrecord_2= (CircleImageView) this.findViewById(R.id.buyrecord_2);
        buyrecord_3= (CircleImageView) this.findViewById(R.id.buyrecord_3);
        buyrecord_4= (CircleImageView) this.findViewById(R.id.buyrecord_4);
        buyrecord_5= (CircleImageView) this.findViewById(R.id.buyrecord_5);
        buyrecord_6= (CircleImageView) this.findViewById(R.id.buyrecord_6);
        buyrecord_7= (CircleImageView) this.findViewById(R.id.buyrecord_7);
        layout_join= (LinearLayout) this.findViewById(R.id.layout_join);
        layout_buy= (LinearLayout) this.findViewById(R.id.layout_buy);
    }

    /**
     * The activity is the one click listener for these six views and onClick dispatches by view
     * id, so a new clickable view needs both a registration here and a case there.
     */
    @Override
    public void initListener() {
        back.setOnClickListener(this);
        action_share.setOnClickListener(this);
        action_join.setOnClickListener(this);
        to_actionrecord.setOnClickListener(this);
        layout_sharebuy_btn.setOnClickListener(this);
        to_buyrecord.setOnClickListener(this);
    }

    /**
     * Settles one id. A passed bean wins and its id overwrites aid; otherwise a new bean carries
     * aid, so later reads of bean.getId() in onClick, buy and openShare match the id that
     * loaddetail requests.
     */
    @Override
    public void initdata() {
       if(bean!=null){
           aid=bean.getId();
       }else{
           bean=new RedMainActionBean();
           bean.setId(aid);
       }
        loaddetail();
    }

    /**
     * Both share entries go through openShare and differ only in issharebuy; the share listener
     * reads the flag after the share finishes, so it must be set before openShare is called.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.action_share:
                issharebuy=false;
                openShare();
                break;
            case R.id.action_join:
                popjoin();
                break;
            case R.id.to_actionrecord:
                // Opens the participant list for this activity with the same id the detail request
                // used.
                Intent intent = new Intent();
                intent.putExtra("aid", bean.getId());
                intent.setClass(this, JoinActionActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_sharebuy_btn:
                issharebuy=true;
                openShare();
                break;
            case R.id.to_buyrecord:
                Intent intent1 = new Intent();
                // The cast works because the field holds an ArrayList; the list carries every
                // buyer entry loaddetail parsed, not only the seven shown avatars.
                intent1.putExtra("allbuyuserinfo", (Serializable) allbuyuserinfo);
                intent1.setClass(this, LuckBuyerListActivity.class);
                startActivity(intent1);
                break;


        }
    }
    /**
     * Dismisses the current popup if there is one; popjoin calls this first, so a second tap
     * replaces the popup instead of stacking another.
     */
    private void dissmisspopwindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Builds the quantity picker. shengxia is the remaining count, number minus usernumber, read
     * from bean at tap time. Four non-overlapping ranges decide the starting value and which
     * presets respond: below 5 it starts at shengxia and the 5, 20 and 50 presets are off; 5 to 19
     * starts at 5 with only 5 on; 20 to 49 adds 20; 50 and above turns on all three. A preset is
     * on only when it does not exceed shengxia, so presets stay within the cap that plus enforces.
     */
    private void popjoin() {
        int usernumber=bean.getUsernumber();
        int number=bean.getNumber();
        // Example: number 30 and usernumber 12 give shengxia 18, so the field starts at 5, plus
        // stops at 18 and only the 5 preset responds.
        int shengxia=number-usernumber;

        dissmisspopwindow();
        View popView = LayoutInflater.from(ActionDetailActivity.this).inflate(
                R.layout.pop_join, null);
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take touches and the back key from the activity; with outside
        // touch on, a tap outside the content dismisses it once the background drawable below is
        // set.
        mPopupWindow.setFocusable(true);
        mPopupWindow
                .setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        ImageView pop_join_close= (ImageView) popView.findViewById(R.id.pop_join_close);
        TextView pop_join_reduce= (TextView) popView.findViewById(R.id.pop_join_reduce);
        final TextView pop_join_value= (TextView) popView.findViewById(R.id.pop_join_value);
        TextView pop_join_add= (TextView) popView.findViewById(R.id.pop_join_add);
        TextView pop_join_5= (TextView) popView.findViewById(R.id.pop_join_5);
        TextView pop_join_20= (TextView) popView.findViewById(R.id.pop_join_20);
        TextView pop_join_50= (TextView) popView.findViewById(R.id.pop_join_50);
        TextView pop_join_all= (TextView) popView.findViewById(R.id.pop_join_all);
        TextView pop_join_btn= (TextView) popView.findViewById(R.id.pop_join_btn);

        pop_join_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmisspopwindow();
            }
        });

        // Below 5 the value starts at the whole remainder: with shengxia 3 it starts at 3, minus
        // stops at 1 and plus stops at 3.
        if(shengxia<5){
            pop_join_value.setText(""+shengxia);
            pop_join_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text view is the only store of the chosen quantity, so each step parses
                    // it, changes it by one within 1 to shengxia, and writes it back.
                    int price=Integer.parseInt(pop_join_value.getText().toString().trim());

                    if(price>1) {
                        price--;
                    }
                    pop_join_value.setText(""+price);
                }
            });

            pop_join_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int price=Integer.parseInt(pop_join_value.getText().toString().trim());
                    if(price<shengxia)
                    {
                        price++;
                    }
                    pop_join_value.setText(""+price);
                }
            });

            // Removing the listeners turns off the presets that would exceed the remainder, and
            // they get the bg2 background.
            pop_join_5.setOnClickListener(null);
            pop_join_20.setOnClickListener(null);
            pop_join_50.setOnClickListener(null);

            pop_join_5.setBackgroundResource(R.drawable.corners_action_btn_bg2);
            pop_join_20.setBackgroundResource(R.drawable.corners_action_btn_bg2);
            pop_join_50.setBackgroundResource(R.drawable.corners_action_btn_bg2);
        }
        // The four range checks cover every int with no overlap, so exactly one branch sets up the
        // buttons for any shengxia.
        if(shengxia>=5&&shengxia<20){
            pop_join_value.setText("5");
            pop_join_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int price=Integer.parseInt(pop_join_value.getText().toString().trim());

                    if(price>1) {
                        price--;
                    }
                    pop_join_value.setText(""+price);
                }
            });

            pop_join_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int price=Integer.parseInt(pop_join_value.getText().toString().trim());
                    if(price<shengxia)
                    {
                        price++;
                    }
                    pop_join_value.setText(""+price);
                }
            });

            pop_join_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop_join_value.setText("5");
                }
            });

            pop_join_20.setOnClickListener(null);
            pop_join_50.setOnClickListener(null);

            pop_join_20.setBackgroundResource(R.drawable.corners_action_btn_bg2);
            pop_join_50.setBackgroundResource(R.drawable.corners_action_btn_bg2);
        }

        if(shengxia>=20&&shengxia<50){
            pop_join_value.setText("5");
            pop_join_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int price=Integer.parseInt(pop_join_value.getText().toString().trim());

                    if(price>1) {
                        price--;
                    }
                    pop_join_value.setText(""+price);
                }
            });

            pop_join_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int price=Integer.parseInt(pop_join_value.getText().toString().trim());
                    if(price<shengxia)
                    {
                        price++;
                    }
                    pop_join_value.setText(""+price);
                }
            });

            pop_join_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop_join_value.setText("5");
                }
            });

            pop_join_20.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop_join_value.setText("20");
                }
            });

            pop_join_50.setOnClickListener(null);

            pop_join_50.setBackgroundResource(R.drawable.corners_action_btn_bg2);
        }
        // At 50 or more every preset responds and none gets the bg2 background.
        if(shengxia>=50){
            pop_join_value.setText("5");
            pop_join_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int price=Integer.parseInt(pop_join_value.getText().toString().trim());

                    if(price>1) {
                        price--;
                    }
                    pop_join_value.setText(""+price);
                }
            });

            pop_join_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int price=Integer.parseInt(pop_join_value.getText().toString().trim());
                    if(price<shengxia)
                    {
                        price++;
                    }
                    pop_join_value.setText(""+price);
                }
            });

            pop_join_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop_join_value.setText("5");
                }
            });

            pop_join_20.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop_join_value.setText("20");
                }
            });

            pop_join_50.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop_join_value.setText("50");
                }
            });
        }

        // All sets the quantity to the whole remainder, the same cap that plus keeps.
        pop_join_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_join_value.setText(""+shengxia);
            }
        });

        // Confirm passes the shown count as a string to buy, where it becomes the "diamond"
        // parameter.
        pop_join_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String diamond=pop_join_value.getText().toString().trim();
                buy(diamond);
            }
        });
        // A semi-transparent black background with alpha 0x90 covers the full-screen popup;
        // setting a background drawable is what makes the outside-touch setting take effect on
        // older platform versions.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0,
                0);
    }

    /**
     * Each page is a centre-cropped image view appended to mViewPagerList. A tap opens the gallery
     * with the whole hbimg list, not the index of the tapped page.
     */
    private void addImageView(String url) {

        ImageView image = new ImageView(this);
        ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        image.setLayoutParams(mParams);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(url, image);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActionDetailActivity.this, GalleryShowImageActivity.class);
                intent.putExtra("hbimg", (Serializable) hbimg);
                ActionDetailActivity.this.startActivity(intent);

            }
        });

        mViewPagerList.add(image);
    }

    /**
     * Adds one indicator dot per image, in page order. Size and margins are raw pixels, since
     * LinearLayout.LayoutParams takes pixels. Only the dot for index 0 starts enabled, and
     * setCurrentDot later moves the enabled state to the selected page.
     */
    private void addPoint(int length) {
        ImageView img = new ImageView(this);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(18, 18);
        mParams.setMargins(8, 0, 8, 0);
        img.setLayoutParams(mParams);
        img.setBackgroundResource(R.drawable.point_style);
        if (length == 0) {
            img.setEnabled(true);
        } else {
            img.setEnabled(false);
        }
        fra1_point_layout.addView(img);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /*
     * 标记当前位置点
     */
    private void setCurrentDot(int currentPosition) {
        // Clears the enabled state on every dot, then sets it on the dot at currentPosition, so
        // exactly one dot is enabled; dots and pages come from the same loop, which keeps their
        // indexes matched.
        int childcount = fra1_point_layout.getChildCount();
        for (int i = 0; i < childcount; i++) {
            fra1_point_layout.getChildAt(i).setEnabled(false);
        }
        fra1_point_layout.getChildAt(currentPosition).setEnabled(true);
    }
    /**
     * Posts a join request with uid from UserUtil, aid from bean and the quantity as "diamond".
     * The response is a JSON object whose boolean "result" decides the outcome.
     */
    private void buy(String diamond) {
        // With no network only a toast shows; no request is sent and the popup stays open.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        // onSuccess and onFailure both close this loading dialog, so every request that opens it
        // also ends it.
        showLoading2("正在加载");
        String requestURL = Constant.joinActivityUrl;
        long uid=UserUtil.getid(ActionDetailActivity.this);
        RequestParams params = new RequestParams();
        android.util.Log.e(TAG,"uid  "+uid);
        android.util.Log.e(TAG,"aid  "+bean.getId());
        android.util.Log.e(TAG,"diamond  "+diamond);
        params.addBodyParameter("uid", ""+uid);
        params.addBodyParameter("aid", ""+bean.getId());
        params.addBodyParameter("diamond", diamond);
        Xutils.loadData(HttpRequest.HttpMethod.POST, requestURL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                android.util.Log.v(TAG, "joinActivityUrl  returnstr  " + returnstr);

                try {
                    JSONObject jsonObject=new JSONObject(returnstr);
                    boolean flag=jsonObject.getBoolean("result");
                    // On success the popup is dismissed before finish, so it does not outlive the
                    // activity window.
                    if(flag){
                        dissmisspopwindow();
                        showToast("参与成功");
                        ActionDetailActivity.this.finish();
                    }else{
                        String msg=jsonObject.getString("msg");
                        showToast(msg);
                        // When the server message contains the insufficient-diamonds text, the
                        // user is also sent to RechargeDiamondActivity after the toast, and this
                        // popup is not dismissed.
                        if(msg.contains("钻石不足")){
                            Intent intent = new Intent();
                            intent.setClass(ActionDetailActivity.this, RechargeDiamondActivity.class);
                            ActionDetailActivity.this.startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    // A response that does not parse only prints the stack trace; no toast shows
                    // and the popup stays.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast("加载失败");
            }
        });
    }


    /**
     * Requests the detail for aid and, on success, fills the whole screen from the "activity"
     * object. Every JSON read uses the throwing getters, so a missing key or wrong type raises
     * JSONException and skips every step after it, while the steps before it, such as the avatars
     * or the timer, have already run.
     */
    void loaddetail(){
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在加载");
        String requestURL = Constant.getActivityDescUrl;
        UserUtil.getid(ActionDetailActivity.this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("aid", ""+aid);
        android.util.Log.e(TAG,"aid  "+"getActivityDescUrl ");
        android.util.Log.e(TAG,"aid  "+aid);

        Xutils.loadData(HttpRequest.HttpMethod.POST, requestURL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                android.util.Log.v(TAG, "getActivityDescUrl  returnstr  " + returnstr);
                try {
                    // The response nests everything under "activity"; participants, winner,
                    // images, buyers and the sale type are all read from that object.
                    JSONObject jsonObject1=new JSONObject(returnstr);
                    JSONObject jsonObject=jsonObject1.getJSONObject("activity");
                    // The loaded activity becomes the bean, so share-buy also has the name, price
                    // and images when the screen was opened by "aid".
                    bean=new Gson().fromJson(jsonObject.toString(), RedMainActionBean.class);
                    // Only "iconurl" is kept from each participant; list order decides which slot
                    // each avatar takes.
                    JSONArray userlist=jsonObject.getJSONArray("user");
                    List<String> img=new ArrayList<>();
                    for(int i=0;i<userlist.length();i++){
                        JSONObject jsonObject2=userlist.getJSONObject(i);
                        String iconurl=jsonObject2.getString("iconurl");
                        img.add(iconurl);
                    }
                    // Slots fill from the start of the list: with 3 users, receive_1 to receive_3
                    // show avatars and receive_4 to receive_7 become INVISIBLE, which keeps their
                    // space in the layout. Entries after the seventh are not shown.
                    int len=img.size();
                    if(len>=7){
                        ImageLoader.getInstance().displayImage(""+img.get(6), receive_7);
                        receive_7.setVisibility(View.VISIBLE);
                    }else{
                        receive_7.setVisibility(View.INVISIBLE);
                    }
                    if(len>=6){
                        ImageLoader.getInstance().displayImage(""+img.get(5), receive_6);
                        receive_6.setVisibility(View.VISIBLE);
                    }else{
                        receive_6.setVisibility(View.INVISIBLE);
                    }
                    if(len>=5){
                        ImageLoader.getInstance().displayImage(""+img.get(4), receive_5);
                        receive_5.setVisibility(View.VISIBLE);
                    }else{
                        receive_5.setVisibility(View.INVISIBLE);
                    }
                    if(len>=4){
                        ImageLoader.getInstance().displayImage(""+img.get(3), receive_4);
                        receive_4.setVisibility(View.VISIBLE);
                    }else{
                        receive_4.setVisibility(View.INVISIBLE);
                    }
                    if(len>=3){
                        ImageLoader.getInstance().displayImage(""+img.get(2), receive_3);
                        receive_3.setVisibility(View.VISIBLE);
                    }else{
                        receive_3.setVisibility(View.INVISIBLE);
                    }
                    if(len>=2){
                        ImageLoader.getInstance().displayImage(""+img.get(1), receive_2);
                        receive_2.setVisibility(View.VISIBLE);
                    }else{
                        receive_2.setVisibility(View.INVISIBLE);
                    }
                    if(len>=1){
                        ImageLoader.getInstance().displayImage(""+img.get(0), receive_1);
                        receive_1.setVisibility(View.VISIBLE);
                    }else{
                        receive_1.setVisibility(View.INVISIBLE);
                    }
                    // A non-zero winid means "winuser" and "wintime" must be present; zero hides
                    // the prize panel with GONE, removing its space.
                    int winid=jsonObject.getInt("winid");
                    if(winid!=0){
                        JSONObject winuser=jsonObject.getJSONObject("winuser");
                        String win_icon=winuser.getString("iconurl");
                        String win_username=winuser.getString("username");
                        int joinsum=winuser.getInt("joinsum");
                        ImageLoader.getInstance().displayImage(""+win_icon, img_prize);
                        prize_nick.setText(""+win_username);
                        prize_renci.setText(""+joinsum);
                        String wintime=jsonObject.getString("wintime");
                        prize_time.setText(""+wintime);

                    }else{
                        layout_prize.setVisibility(View.GONE);
                    }
                    // Starts a fresh page list and empties the dot row, so a repeated load does
                    // not add pages or dots on top of the old ones.
                    JSONArray jsonArray=jsonObject.getJSONArray("imglist");
                    mViewPagerList = new ArrayList<View>();
                    fra1_point_layout.removeAllViews();

                    // Each URL goes into hbimg, a page and a dot in the same pass, keeping their
                    // indexes aligned within one load.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        hbimg.add(jsonArray.getJSONObject(i).getString("url"));
                        addImageView(jsonArray.getJSONObject(i).getString("url"));
                        addPoint(i);
                    }
                    CustomPagerAdapter mPagerAdapter = new CustomPagerAdapter(
                            mViewPagerList);
                    fra1_top1.setAdapter(mPagerAdapter);
                    fra1_top1
                            .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageSelected(int arg0) {
                                    // A swipe and an auto-scroll both end here, so
                                    // mCurrentPagePosition follows the visible page and the dots
                                    // are updated from it.
                                    mCurrentPagePosition = arg0;

                                    fra1_top1.setCurrentItem(
                                            mCurrentPagePosition, false);
                                    setCurrentDot(mCurrentPagePosition);
                                }

                                @Override
                                public void onPageScrolled(int arg0, float arg1,
                                                           int arg2) {

                                }

                                @Override
                                public void onPageScrollStateChanged(int arg0) {

                                }
                            });

                    // Shows the saved position without animation before the timer starts; on the
                    // first load this is page 0.
                    fra1_top1.setCurrentItem(mCurrentPagePosition, false);
                    // Carousel clock: fires right away and then every 3000 ms on a background
                    // timer thread until onDestroy cancels it. The page change is posted to the UI
                    // thread because ViewPager may only be touched there.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // time holds the wall-clock millis of the last auto-advance,
                                    // and only a gap over 2000 ms advances, which ticks 3000 ms
                                    // apart pass. Because time starts at 0, the first tick always
                                    // advances. Example: with 3 images the pages shown cycle 0, 1,
                                    // 2, then the wrap check sends the index back to 0.
                                    long t2=new Date().getTime();
                                    if(t2-time>2000)
                                    {
                                        // Wraps before use, so setCurrentItem gets indexes from 0
                                        // to hbimg.size() minus 1.
                                        if (mCurrentPagePosition >= hbimg.size()) {
                                            mCurrentPagePosition = 0;
                                        }
                                        time=t2;
                                        fra1_top1.setCurrentItem(mCurrentPagePosition, true);
                                        mCurrentPagePosition++;
                                    }
                                }
                            });
                        }
                    }, 0, 3000);
                    //活动名称
                    String actionname=jsonObject.getString("name");
                    action_title.setText(""+actionname);

                    // sum and sellsum are copied into bean after the Gson parse; the stock shown
                    // is sum minus sellsum, so 50 and 12 show 38.
                    int sum=jsonObject.getInt("sum");
                    int sellsum=jsonObject.getInt("sellsum");
                    bean.setSum(sum);
                    bean.setSellsum(sellsum);
                    android.util.Log.e(TAG,"sum  "+sum);
                    android.util.Log.e(TAG,"sellsum  "+sellsum);
                    //活动编号
                    int action_id_=jsonObject.getInt("id");
                    action_id.setText("活动编号:"+action_id_);
                    //剩余数量
                    action_remaincount.setText("剩余数量:"+(sum-sellsum)+"件");
                    String salescope=jsonObject.getString("salescope");
                    //销售范围
                    action_salescope.setText("销售范围:["+salescope+"]");
                    //已参与的
                    int usernumber=jsonObject.getInt("usernumber");
                    //总共
                    int number=jsonObject.getInt("number");
                    // number and usernumber are stored on bean because popjoin computes the
                    // remainder from them. The bar uses number as max and usernumber as progress:
                    // 30 and 12 fill 40 percent and show 18 remaining.
                    bean.setNumber(number);
                    bean.setUsernumber(usernumber);
                    action_progress.setMax(number);
                    action_progress.setProgress(usernumber);
                    action_allcount.setText(""+number+"人次");
                    action_surpluscount.setText(""+(number-usernumber)+"人次");
                    //规则
                    action_rule.setText(""+jsonObject.getString("rule"));
                    //入驻商家
                    jsonObject.getJSONObject("dbstore").getString("storename");
                    jsonObject.getJSONObject("dbstore").getString("addr");
                    //最新购买的人
                    JSONArray allbuyuser=jsonObject.getJSONArray("allbuyuserinfo");
                    // Each buyer is appended to the allbuyuserinfo field, which the buyer-list
                    // screen receives whole; the slots below show only the first seven.
                    for (int i = 0; i < allbuyuser.length(); i++) {
                        JSONObject jsonObject2=allbuyuser.getJSONObject(i);
                        String username=jsonObject2.getString("username");
                        String iconurl=jsonObject2.getString("iconurl");
                        int buycount=jsonObject2.getInt("buycount");
                        String addtime=jsonObject2.getString("addtime");
                        String receivecomment=jsonObject2.getString("receivecomment");
                        ActivityBuyInfo activityBuyInfo=new ActivityBuyInfo(username,iconurl,buycount,addtime,receivecomment);
                        allbuyuserinfo.add(activityBuyInfo);
                    }

                    // Same slot rule as the participant avatars: with 1 buyer only buyrecord_1 is
                    // visible and the other six are INVISIBLE.
                    int buylen=allbuyuserinfo.size();
                    if(buylen>=7){
                        ImageLoader.getInstance().displayImage(""+allbuyuserinfo.get(6).getIconurl(), buyrecord_7);
                        buyrecord_7.setVisibility(View.VISIBLE);
                    }else{
                        buyrecord_7.setVisibility(View.INVISIBLE);
                    }
                    if(buylen>=6){
                        ImageLoader.getInstance().displayImage(""+allbuyuserinfo.get(5).getIconurl(), buyrecord_6);
                        buyrecord_6.setVisibility(View.VISIBLE);
                    }else{
                        buyrecord_6.setVisibility(View.INVISIBLE);
                    }
                    if(buylen>=5){
                        ImageLoader.getInstance().displayImage(""+allbuyuserinfo.get(4).getIconurl(), buyrecord_5);
                        buyrecord_5.setVisibility(View.VISIBLE);
                    }else{
                        buyrecord_5.setVisibility(View.INVISIBLE);
                    }
                    if(buylen>=4){
                        ImageLoader.getInstance().displayImage(""+allbuyuserinfo.get(3).getIconurl(), buyrecord_4);
                        buyrecord_4.setVisibility(View.VISIBLE);
                    }else{
                        buyrecord_4.setVisibility(View.INVISIBLE);
                    }
                    if(buylen>=3){
                        ImageLoader.getInstance().displayImage(""+allbuyuserinfo.get(2).getIconurl(), buyrecord_3);
                        buyrecord_3.setVisibility(View.VISIBLE);
                    }else{
                        buyrecord_3.setVisibility(View.INVISIBLE);
                    }
                    if(buylen>=2){
                        ImageLoader.getInstance().displayImage(""+allbuyuserinfo.get(1).getIconurl(), buyrecord_2);
                        buyrecord_2.setVisibility(View.VISIBLE);
                    }else{
                        buyrecord_2.setVisibility(View.INVISIBLE);
                    }
                    if(buylen>=1){
                        ImageLoader.getInstance().displayImage(""+allbuyuserinfo.get(0).getIconurl(), buyrecord_1);
                        buyrecord_1.setVisibility(View.VISIBLE);
                    }else{
                        buyrecord_1.setVisibility(View.INVISIBLE);
                    }

                    /**
                     *  saletype  	售卖方式
                     1 分享换购
                     2 参与活动
                     */
                    int saletype=jsonObject.getInt("saletype");

                    // Type 1 offers only share-buy, type 2 only joining, and any other value shows
                    // the join button, the buy area and the share-buy panel.
                    if(saletype==1){
                        //1 分享换购
                        layout_join.setVisibility(View.GONE);
                        // For share-buy the panel appears only while sum minus sellsum minus 1 is
                        // above 0, meaning at least two items left: sum 10 with sellsum 8 shows it
                        // and sellsum 9 hides it. The price text comes from "money".
                        action_join.setVisibility(View.GONE);
                        //显示分享换购
                        if((sum-sellsum-1)>0){
                            //显示分享换购
                            layout_sharebuy.setVisibility(View.VISIBLE);
                            double money=jsonObject.getDouble("money");
                            layout_sharebuy_tv.setText("¥"+money+"元");
                        }else{
                            //隐藏
                            layout_sharebuy.setVisibility(View.GONE);
                        }
                    }else if(saletype==2){
                        //2 参与活动
                        action_join.setVisibility(View.VISIBLE);
                        // Joining only: the buy area and the share-buy panel are removed and only
                        // the join button shows.
                        layout_buy.setVisibility(View.GONE);
                        layout_sharebuy.setVisibility(View.GONE);
                    }else {
                        // Any other saletype shows the join button and both sections; the
                        // share-buy panel follows the same two-left rule as type 1.
                        action_join.setVisibility(View.VISIBLE);
                        layout_buy.setVisibility(View.VISIBLE);
                        layout_join.setVisibility(View.VISIBLE);
                        //显示分享换购
                        if((sum-sellsum-1)>0){
                            //显示分享换购
                            layout_sharebuy.setVisibility(View.VISIBLE);
                            double money=jsonObject.getDouble("money");
                            layout_sharebuy_tv.setText("¥"+money+"元");
                        }else{
                            //隐藏
                            layout_sharebuy.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast("加载失败");
            }
        });
    }
    //最近购买的人
    List<ActivityBuyInfo> allbuyuserinfo=new ArrayList<>();


    /**
     * Millis of the last carousel advance, 0 until the first tick; only the timer runnable reads
     * and writes it.
     */
    long time=0;
    /** 图片轮播计时器，界面销毁时取消 */
    Timer timer;
    /**
     * Set true by the share-buy button and false by the toolbar share; onResult opens the purchase
     * screen only while it is true and then clears it.
     */
    boolean issharebuy=false;
    /**
     * Builds a web share from the current title text and a link carrying the bean's id, then opens
     * the share panel for two platforms; results come back through umShareListener.
     */
    private void openShare() {
        // 分享
        String titlefromnet = action_title.getText().toString().trim();
        // The title is read back from the view, so until loaddetail fills it the description is
        // whatever text the layout holds.
        String detailfromnet =titlefromnet;
        String imgUrl ="http://images.example/login_logo.png";
        // The share link is Constant.baseurl plus the show page, with the activity id as the "id"
        // query parameter.
        String url = Constant.baseurl +
                "toShowDbActivity.action?id=" + bean.getId();

        UMWeb web = new UMWeb(url);
        web.setTitle("《爱与伞》幸运商城正在进行打折优惠，超低价格同城商家，快来一起选购吧！");//标题
        web.setThumb(new UMImage(ActionDetailActivity.this, imgUrl));  //缩略图
        web.setDescription(detailfromnet);//描述

        new ShareAction(ActionDetailActivity.this)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE)
                .withMedia(web)
                .setCallback(umShareListener)
                .open();

    }
    /**
     * Share callbacks. onResult is the only one that acts: a WEIXIN_FAVORITE result shows a toast,
     * and any other platform opens BuyLuckActivity with bean when issharebuy is set. Error, cancel
     * and start only log.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Log.d("plat", "platform" + platform);
            Log.v(TAG, "onResult");
            android.util.Log.e(TAG, "分享OK  " + platform.name()+"  issharebuy  "+issharebuy);
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                ActionDetailActivity.this.showToast("收藏成功");
            } else {
                //调用选择数量的  分享换购
                if(issharebuy){
                    // The flag is cleared after starting the purchase screen, so a later result
                    // from a plain share does not open a second one.
                    Intent intent = new Intent();
                    intent.putExtra("bean", bean);
                    intent.setClass(ActionDetailActivity.this, BuyLuckActivity.class);
                    startActivity(intent);

                    issharebuy=false;
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.v(TAG, "onCancel");
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.v(TAG, "onStart");
        }
    };
    @Override
    protected void onDestroy() {
        // Cancelling stops the timer thread so it no longer posts page changes to a destroyed
        // activity; timer stays null if loaddetail never reached the scheduling step.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK, which needs them to finish third-party share flows
        // and call umShareListener.
        UMShareAPI.get(ActionDetailActivity.this).onActivityResult(requestCode, resultCode, data);
    }
}
