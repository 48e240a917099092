/*
 * Shows the detail screen for one lucky-mall activity. It loads the activity description by id,
 * then fills a banner pager with page dots, up to seven participant avatars, a winner panel,
 * counts and rules. The user can join with a chosen count or share a link. onCreate reads a bean
 * or an id from the intent, and initdata settles which id to use before loaddetail posts it. The
 * success callback writes number and usernumber back into bean, which popjoin reads to size its
 * choices, and popjoin's confirm button hands the chosen count to buy.
 */
package com.zenlara.aiyusan.activity.luckymall;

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
import com.zenlara.aiyusan.activity.action.JoinActionActivity;
import com.zenlara.aiyusan.activity.action.RechargeDiamondActivity;
import com.zenlara.aiyusan.adapter.CustomPagerAdapter;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.model.LuckMallBean;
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
 * Inherits initview, showLoading2, showToast and dismissProgressDialog from BaseActivity;
 * setOnClickListener(this) below compiles only because the activity is a View.OnClickListener.
 */
public class ActionDetailOverActivity extends BaseActivity {
    String TAG = "ActionDetailOver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher may pass a whole LuckMallBean under "bean" or only an id under "aid"; both
        // are read here and reconciled later in initdata.
        bean = (LuckMallBean) getIntent().getSerializableExtra("bean");
        // Stays 0 when the intent has no "aid" extra.
        aid = getIntent().getIntExtra("aid", 0);


        // The shown layout, also the anchor passed to showAtLocation, so the popup has the
        // window's token.
        rootview = LayoutInflater.from(this).inflate(R.layout.activity_action_detail, null);
        setContentView(rootview);

        initview();
    }

    ImageView back, action_share;
    ViewPager fra1_top1;
    LinearLayout fra1_point_layout;
    TextView action_title;
    TextView action_id;
    ProgressBar action_progress;
    TextView action_allcount;
    TextView action_surpluscount;
    LinearLayout to_actionrecord;
    /**
     * Seven fixed avatar slots filled in order by loaddetail; a slot with no participant is made
     * INVISIBLE rather than GONE, so the row keeps its width.
     */
    CircleImageView receive_1, receive_2, receive_3, receive_4, receive_5, receive_6, receive_7;
    TextView action_rule;
    LinearLayout layout_prize;
    CircleImageView img_prize;
    TextView prize_nick, prize_renci, prize_time;
    TextView action_join;
    LinearLayout layout_sharebuy;
    TextView layout_sharebuy_tv;
    TextView layout_sharebuy_btn;
    View rootview;
    /** 图片轮播计时器，界面销毁时取消 */
    Timer timer;

    /**
     * Binds each view field to the inflated layout; until this runs the fields are null, and both
     * the listeners and loaddetail's callback write to them.
     */
    @Override
    public void findviewWithId() {

        back = (ImageView) findViewById(R.id.back);

        action_share = (ImageView) findViewById(R.id.action_share);
        fra1_top1 = (ViewPager) findViewById(R.id.fra1_top1);
        fra1_point_layout = (LinearLayout) findViewById(R.id.fra1_point_layout);
        action_title = (TextView) findViewById(R.id.action_title);
        action_id = (TextView) findViewById(R.id.action_id);
        action_progress = (ProgressBar) findViewById(R.id.action_progress);
        action_allcount = (TextView) findViewById(R.id.action_allcount);
        action_surpluscount = (TextView) findViewById(R.id.action_surpluscount);
        to_actionrecord = (LinearLayout) findViewById(R.id.to_actionrecord);
        receive_1 = (CircleImageView) findViewById(R.id.receive_1);
        receive_2 = (CircleImageView) findViewById(R.id.receive_2);
        receive_3 = (CircleImageView) findViewById(R.id.receive_3);
        receive_4 = (CircleImageView) findViewById(R.id.receive_4);
        receive_5 = (CircleImageView) findViewById(R.id.receive_5);
        receive_6 = (CircleImageView) findViewById(R.id.receive_6);
        receive_7 = (CircleImageView) findViewById(R.id.receive_7);

        action_rule = (TextView) findViewById(R.id.action_rule);
        layout_prize = (LinearLayout) findViewById(R.id.layout_prize);
        img_prize = (CircleImageView) findViewById(R.id.img_prize);
        prize_nick = (TextView) findViewById(R.id.prize_nick);
        prize_renci = (TextView) findViewById(R.id.prize_renci);
        prize_time = (TextView) findViewById(R.id.prize_time);
        action_join = (TextView) findViewById(R.id.action_join);

        layout_sharebuy = (LinearLayout) findViewById(R.id.layout_sharebuy);
        layout_sharebuy_tv = (TextView) findViewById(R.id.layout_sharebuy_tv);
        layout_sharebuy_btn = (TextView) findViewById(R.id.layout_sharebuy_btn);

    }

    /**
     * The activity itself is the listener for these five views, and onClick tells them apart by
     * view id.
     */
    @Override
    public void initListener() {
        back.setOnClickListener(this);
        action_share.setOnClickListener(this);
        action_join.setOnClickListener(this);
        to_actionrecord.setOnClickListener(this);
        layout_sharebuy_btn.setOnClickListener(this);


    }

    /**
     * Holds the activity id and, after a successful load, the number and usernumber values that
     * popjoin reads.
     */
    LuckMallBean bean = null;

    /**
     * Id sent with the description request; replaced by bean's id when a bean was passed in.
     */
    int aid = 0;

    /**
     * A passed bean wins, and its id replaces aid. With only an id, a new bean is built around it
     * so later code can call bean.getId() in both cases. For example, a launch with aid 42 and no
     * bean gives bean.getId() == 42.
     */
    @Override
    public void initdata() {
        if (bean != null) {
            aid = bean.getId();
        } else {
            bean = new LuckMallBean();
            bean.setId(aid);
        }

        loaddetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.action_share:
                issharebuy = false;
                openShare();
                break;
            case R.id.to_actionrecord:

                // Opens the participation record list for this activity, passing the same id under
                // "aid".
                Intent join = new Intent();
                join.putExtra("aid", bean.getId());
                join.setClass(this, JoinActionActivity.class);
                startActivity(join);
                break;

            case R.id.action_join:
                popjoin();
                break;
            case R.id.layout_sharebuy_btn:
                issharebuy = true;
                openShare();
                break;
        }
    }


    /**
     * At most one join popup is kept: popjoin dismisses any earlier one before replacing this
     * reference.
     */
    PopupWindow mPopupWindow;

    /**
     * Does nothing when no popup has been created yet.
     */
    private void dissmisspopwindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Builds and shows the join popup. The remaining count shengxia = number - usernumber selects
     * a tier. Below 5 the count is fixed at shengxia and the stepper and presets are disabled and
     * greyed. From 5 to 19 the stepper and the 5 preset work; 20 to 49 adds the 20 preset, and 50
     * or more adds 50. For example, number 100 and usernumber 88 give shengxia 12, so the value
     * starts at 5, add stops at 12, and 20 and 50 stay greyed.
     */
    private void popjoin() {
        final int usernumber = bean.getUsernumber();
        final int number = bean.getNumber();
        final int shengxia = number - usernumber;

        dissmisspopwindow();
        View pv = LayoutInflater.from(this).inflate(R.layout.pop_join,
                null);
        mPopupWindow = new PopupWindow(pv, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        ImageView close = (ImageView) pv.findViewById(R.id.pop_join_close);
        TextView reduce = (TextView) pv.findViewById(R.id.pop_join_reduce);
        final TextView pop_join_value = (TextView) pv.findViewById(R.id.pop_join_value);
        TextView add = (TextView) pv.findViewById(R.id.pop_join_add);
        TextView pop_join_5 = (TextView) pv.findViewById(R.id.pop_join_5);
        TextView pop_join_20 = (TextView) pv.findViewById(R.id.pop_join_20);
        TextView pop_join_50 = (TextView) pv.findViewById(R.id.pop_join_50);
        TextView pop_join_all = (TextView) pv.findViewById(R.id.pop_join_all);
        TextView pop_join_btn = (TextView) pv.findViewById(R.id.pop_join_btn);

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dissmisspopwindow();

            }
        });
        // With fewer than 5 left, the value is pinned to the whole remainder. Only "all" stays
        // active, and it sets the same number.
        if (shengxia < 5) {
            pop_join_value.setText(shengxia + "");
            reduce.setOnClickListener(null);
            add.setOnClickListener(null);
            pop_join_5.setOnClickListener(null);
            pop_join_20.setOnClickListener(null);
            pop_join_50.setOnClickListener(null);
            pop_join_5.setBackgroundResource(R.drawable.corners_action_btn_bg2);
            pop_join_20.setBackgroundResource(R.drawable.corners_action_btn_bg2);
            pop_join_50.setBackgroundResource(R.drawable.corners_action_btn_bg2);

        }
        // The four range checks cover every int, so each tier writes pop_join_value before any
        // handler can read it back.
        if (shengxia >= 5 && shengxia < 20) {
            pop_join_value.setText("5");
            reduce.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The displayed text is the only store for the chosen count, so each click
                    // parses it back, changes it and writes it again.
                    int value = Integer.parseInt(pop_join_value.getText().toString().trim());
                    // Floor of 1: at 1, reduce leaves the value unchanged.
                    if (value > 1) {
                        value--;
                    }

                    pop_join_value.setText(value + "");
                }
            });
            add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int value = Integer.parseInt(pop_join_value.getText().toString().trim());
                    // Ceiling of shengxia: with 12 left, pressing add at 12 keeps 12.
                    if (value < shengxia) {
                        value++;
                    }

                    pop_join_value.setText(value + "");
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
        // Same stepper rules as the tier above, with the 20 preset also enabled; only 50 is
        // greyed.
        if (shengxia >= 20 && shengxia < 50) {
            pop_join_value.setText("5");
            reduce.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int value = Integer.parseInt(pop_join_value.getText().toString().trim());
                    if (value > 1) {
                        value--;
                    }

                    pop_join_value.setText(value + "");
                }
            });
            add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int value = Integer.parseInt(pop_join_value.getText().toString().trim());
                    if (value < shengxia) {
                        value++;
                    }

                    pop_join_value.setText(value + "");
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
        // Every control is live; add still caps at shengxia, however large it is.
        if (shengxia >= 50) {
            pop_join_value.setText("5");
            reduce.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int value = Integer.parseInt(pop_join_value.getText().toString().trim());
                    if (value > 1) {
                        value--;
                    }

                    pop_join_value.setText(value + "");
                }
            });
            add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int value = Integer.parseInt(pop_join_value.getText().toString().trim());
                    if (value < shengxia) {
                        value++;
                    }

                    pop_join_value.setText(value + "");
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

        // Wired in every tier and sets the count to the whole remainder.
        pop_join_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop_join_value.setText("" + shengxia);
            }
        });

        // Sends the displayed count as text; the popup stays open until buy reports success.
        pop_join_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String diamond = pop_join_value.getText().toString().trim();
                buy(diamond);

            }
        });

        // Semi-transparent black (alpha 0x90) behind the popup content; because the popup fills
        // the window, this dims the whole screen.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    /**
     * Adds one banner page for url. Tapping any page opens the gallery with the whole hbimg list,
     * not only the tapped image.
     */
    private void addImageView(String url) {
        ImageView imageview = new ImageView(this);
        ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageview.setLayoutParams(layoutparams);
        imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(url, imageview);


        imageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActionDetailOverActivity.this, GalleryShowImageActivity.class);
                intent.putExtra("hbimg", (Serializable) hbimg);
                startActivity(intent);

            }
        });

        // Needs mViewPagerList to exist; loaddetail creates it just before the loop that calls
        // this method.
        mViewPagerList.add(imageview);
    }

    private ArrayList<View> mViewPagerList;

    /**
     * Adds one 18x18 indicator dot with 8-unit side margins, given as raw pixels rather than dp.
     * Only the dot at position 0 starts enabled, matching the first page the pager shows.
     */
    private void addPoint(int position) {
        ImageView imageview = new ImageView(this);

        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(18, 18);
        layoutparams.setMargins(8, 0, 8, 0);
        imageview.setLayoutParams(layoutparams);
        imageview.setBackgroundResource(R.drawable.point_style);
        if (position == 0) {
            imageview.setEnabled(true);
        } else {
            imageview.setEnabled(false);
        }

        fra1_point_layout.addView(imageview);

        imageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


            }
        });

    }


    /**
     * 根据当前页面的position 来设置点的状态
     *
     * @param position
     */
    private void setCurrentDot(int position) {
        // Disables every dot, then enables the one at position; pages and dots are added in the
        // same loop, so each page index has a dot.
        int count = fra1_point_layout.getChildCount();
        for (int i = 0; i < count; i++) {
            fra1_point_layout.getChildAt(i).setEnabled(false);
        }

        fra1_point_layout.getChildAt(position).setEnabled(true);
    }

    /**
     * Posts the user id, the activity id and the chosen count (under "diamond") to the join URL.
     * On success it closes the popup and finishes this screen. A false result shows the server
     * message, and if that message contains the fixed phrase checked below, the recharge screen
     * also opens. Transport failures only show a toast.
     */
    private void buy(final String diamond) {
        // The empty then-branch leaves only the offline case, which shows a toast and returns
        // before any loading dialog appears.
        if (BaseUtils.isNetWork(getApplicationContext())) {
        } else {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在加载");
        String url = Constant.joinActivityUrl;
        long uid = UserUtil.getid(this);
        RequestParams params = new RequestParams();
        android.util.Log.e(TAG, "uid  " + uid);
        android.util.Log.e(TAG, "aid  " + bean.getId());
        android.util.Log.e(TAG, "diamond  " + diamond);
        params.addBodyParameter("uid", uid + "");
        params.addBodyParameter("aid", bean.getId() + "");
        params.addBodyParameter("diamond", diamond);

        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is closed before parsing, so a malformed body that throws
                // JSONException still clears it.
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                android.util.Log.v(TAG, "joinActivityUrl  returnstr  " + returnstr);
                try {
                    JSONObject jo = new JSONObject(returnstr);
                    boolean result = jo.getBoolean("result");
                    if (result) {
                        dissmisspopwindow();
                        showToast("参与成功");
                        finish();
                    } else {
                        String msg = jo.getString("msg");
                        showToast(msg);
                        // The recharge screen opens on top, and this screen with its popup stays
                        // beneath it.
                        if (msg.contains("钻石不足")) {
                            Intent intent = new Intent();
                            intent.setClass(ActionDetailOverActivity.this, RechargeDiamondActivity.class);
                            startActivity(intent);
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

    /**
     * Banner image URLs in page order; passed to the gallery and used as the page count by the
     * carousel's wrap check.
     */
    List<String> hbimg = new ArrayList<String>();

    /**
     * Posts aid to the description URL and, on success, renders the "activity" object in one pass:
     * avatars, winner, banner and timer, title, counts, share-buy row, progress and rule. A
     * missing key throws JSONException, which is caught and printed. Views set before that point
     * keep their values, and every later step is skipped, including the timer and the write-back
     * to bean.
     */
    void loaddetail() {
        if (BaseUtils.isNetWork(getApplicationContext())) {
        } else {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在加载");
        // 活动描述
        String url = Constant.getActivityDescUrl;
        UserUtil.getid(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("aid", aid + "");
        android.util.Log.e(TAG, "aid  getActivityDescUrl ");
        android.util.Log.e(TAG, "aid  " + aid);

        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                android.util.Log.v(TAG, "getActivityDescUrl  returnstr  " + returnstr);
                try {
                    // 获取整个对象
                    JSONObject jo = new JSONObject(returnstr);
                    JSONObject activity = jo.getJSONObject("activity");
                    JSONArray user = activity.getJSONArray("user");
                    List<String> receive = new ArrayList<String>();
                    // Every participant's iconurl is collected, but only the first seven are
                    // shown.
                    for (int i = 0; i < user.length(); i++) {
                        receive.add(user.getJSONObject(i).getString("iconurl"));

                    }
                    int uservalue = receive.size();

                    // Slots fill from receive_1 upward. For example, 3 participants show receive_1
                    // to receive_3 and hide receive_4 to receive_7.
                    if (uservalue >= 7) {
                        ImageLoader.getInstance().displayImage(receive.get(6), receive_7);
                        receive_7.setVisibility(View.VISIBLE);
                    } else {
                        receive_7.setVisibility(View.INVISIBLE);
                    }
                    if (uservalue >= 6) {
                        ImageLoader.getInstance().displayImage(receive.get(5), receive_6);
                        receive_6.setVisibility(View.VISIBLE);
                    } else {
                        receive_6.setVisibility(View.INVISIBLE);
                    }
                    if (uservalue >= 5) {
                        ImageLoader.getInstance().displayImage(receive.get(4), receive_5);
                        receive_5.setVisibility(View.VISIBLE);
                    } else {
                        receive_5.setVisibility(View.INVISIBLE);
                    }
                    if (uservalue >= 4) {
                        ImageLoader.getInstance().displayImage(receive.get(3), receive_4);
                        receive_4.setVisibility(View.VISIBLE);
                    } else {
                        receive_4.setVisibility(View.INVISIBLE);
                    }
                    if (uservalue >= 3) {
                        ImageLoader.getInstance().displayImage(receive.get(2), receive_3);
                        receive_3.setVisibility(View.VISIBLE);
                    } else {
                        receive_3.setVisibility(View.INVISIBLE);
                    }
                    if (uservalue >= 2) {
                        ImageLoader.getInstance().displayImage(receive.get(1), receive_2);
                        receive_2.setVisibility(View.VISIBLE);
                    } else {
                        receive_2.setVisibility(View.INVISIBLE);

                    }
                    if (uservalue >= 1) {
                        ImageLoader.getInstance().displayImage(receive.get(0), receive_1);
                        receive_1.setVisibility(View.VISIBLE);
                    } else {
                        receive_1.setVisibility(View.INVISIBLE);
                    }

                    // A winid of 0 means no winner has been chosen yet; any other value requires a
                    // "winuser" object, or parsing stops here.
                    int winid = activity.getInt("winid");
                    if (winid != 0) {
                        JSONObject winuser = activity.getJSONObject("winuser");

                        String wheadimg = winuser.getString("iconurl"); // 获奖者头像
                        String wnickname = winuser.getString("username");// 获奖者的昵称
                        int wcjcs = winuser.getInt("joinsum");// 获奖者的参加次数

                        ImageLoader.getInstance().displayImage(wheadimg, img_prize);
                        prize_nick.setText(wnickname);
                        prize_renci.setText(wcjcs + "");

                        String wintime = activity.getString("wintime");// 中奖时间
                        prize_time.setText(wintime);

                    } else {
                        // 中奖人未选出
                        layout_prize.setVisibility(View.GONE);

                    }


                    // 广告图
                    JSONArray imglist = activity.getJSONArray("imglist");

                    // Pages and dots are rebuilt from scratch; removeAllViews clears any dots
                    // already present, so there stays one dot per page.
                    mViewPagerList = new ArrayList<View>();
                    fra1_point_layout.removeAllViews();
                    for (int i = 0; i < imglist.length(); i++) {
                        String url = imglist.getJSONObject(i).getString("url");
                        // hbimg and the page list receive the same URLs in the same order, so
                        // hbimg.size() equals the page count.
                        hbimg.add(url);
                        addImageView(imglist.getJSONObject(i).getString("url"));
                        addPoint(i);

                    }
                    CustomPagerAdapter mAdapter = new CustomPagerAdapter(mViewPagerList);
                    fra1_top1.setAdapter(mAdapter);

                    // Keeps mCurrentPagePosition equal to the shown page, including after a manual
                    // swipe, so the timer continues from there and the dots follow.
                    fra1_top1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int position) {

                            mCurrentPagePosition = position;
                            fra1_top1.setCurrentItem(mCurrentPagePosition, false);
                            setCurrentDot(mCurrentPagePosition);
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    fra1_top1.setCurrentItem(mCurrentPagePosition, false);

                    // Runs until onDestroy cancels it.
                    timer = new Timer();
                    TimerTask task = new TimerTask() {
                        public void run() {
                            // The timer thread cannot touch views, so each tick posts its work to
                            // the UI thread. There it shares mCurrentPagePosition with the page
                            // listener without extra locking.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Ticks come every 3 s, but a page change also needs more than
                                    // 2 s since the last one, tracked by time. The first tick
                                    // always passes because time starts at 0. With three images
                                    // the pages go 0, 1, 2; mCurrentPagePosition then reaches 3,
                                    // which is not below hbimg.size(), so it resets to 0.
                                    long currentTimeMillis = new Date().getTime();
                                    if (currentTimeMillis - time > 2 * 1000) {
                                        if (mCurrentPagePosition >= hbimg.size()) {
                                            mCurrentPagePosition = 0;
                                        }
                                        time = currentTimeMillis;
                                        fra1_top1.setCurrentItem(mCurrentPagePosition, true);
                                        mCurrentPagePosition++;
                                    }
                                }
                            });
                        }
                    };
                    // First tick at once, then every 3000 ms.
                    timer.schedule(task, 0, 3 * 1000);

                    action_title.setText(activity.getString("name"));

                    int sum = activity.getInt("sum");
                    int sellsum = activity.getInt("sellsum");

                    android.util.Log.e(TAG, "sum  " + sum);
                    android.util.Log.e(TAG, "sellsum  " + sellsum);
                    // The remaining item count shown here is sum - sellsum.
                    action_id.setText("活动编号:" + activity.getInt("id") + "    剩余数量：" + (sum - sellsum) + "件");
                    // The share-buy row needs at least two items left. With sum 10 and sellsum 8,
                    // 10 - 8 - 1 = 1 shows it; with sellsum 9 the result is 0 and the row is
                    // hidden, even though 1 remains.
                    if (sum - sellsum - 1 > 0) {
                        layout_sharebuy.setVisibility(View.VISIBLE);
                        // money is a decimal price, shown as read (9.9 shows "9.9元").
                        layout_sharebuy_tv.setText(activity.getDouble("money") + "元");
                    } else {
                        layout_sharebuy.setVisibility(View.GONE);
                    }

                    int usernumber = activity.getInt("usernumber");
                    int number = activity.getInt("number");
                    // Written back to bean so popjoin sizes its choices from the freshly loaded
                    // numbers, not from whatever the launching screen passed.
                    bean.setNumber(number);
                    bean.setUsernumber(usernumber);
                    // Max is the total person-times and progress is the joined count; number 100
                    // with usernumber 88 fills 88% and shows 12 remaining.
                    action_progress.setMax(number);
                    action_progress.setProgress(usernumber);
                    action_allcount.setText(number + "人次");
                    action_surpluscount.setText((number - usernumber) + "人次");

                    action_rule.setText(activity.getString("rule"));

                    JSONObject dbstore = activity.getJSONObject("dbstore");
                    dbstore.getString("storename");
                    dbstore.getString("addr");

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

    /**
     * Index of the next banner page the timer will show; written both by the page listener and by
     * the timer's UI-thread task.
     */
    private int mCurrentPagePosition = 0;

    boolean issharebuy = false;// false 正常购买，true 拼手气购买

    /**
     * Time in milliseconds of the last automatic page change; starting at 0 lets the first tick
     * move at once.
     */
    long time = 0;

    /**
     * Builds a web share whose link ends with this activity's id and whose description is the
     * title currently shown, then opens the share panel with four targets. Outcomes are reported
     * to umShareListener.
     */
    private void openShare() {
        String title = "" + action_title.getText().toString().trim();

        String url = Constant.baseurl + "toShowDbActivity.action?id=" + bean.getId();
        UMWeb web = new UMWeb(url);
        web.setTitle("《爱与伞》幸运商城正在进行打折优惠，超低价格同城商家，快来一起选购吧！");//标题
        web.setThumb(new UMImage(this, "http://assets.example/login_logo.png"));  //缩略图
        web.setDescription(title);//描述
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withMedia(web)
//下面设置开始分享
                .setCallback(umShareListener).open();

    }


    /**
     * Share outcomes are only logged, except that a result whose platform name is WEIXIN_FAVORITE
     * also shows a toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            com.umeng.socialize.utils.Log.d("plat", "platform" + platform);
            Log.v(TAG, "onResult");

            if (platform.name().equals("WEIXIN_FAVORITE")) {
                showToast("收藏成功");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            // The throwable is checked first, and its message is logged only when one is given.
            if(t!=null)
            {
                com.umeng.socialize.utils.Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.v(TAG, "onCancel");

        }

        @Override
        public void onStart(SHARE_MEDIA platform)
        {
            Log.v(TAG, "onStart");
        }
    };

    @Override
    protected void onDestroy() {
        // timer stays null when loading never reached the carousel step. Cancelling stops further
        // ticks from posting work to this destroyed screen's views.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes activity results on to the share library, which needs them to finish shares that
        // return through another app and to call umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
