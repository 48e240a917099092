/*
 * Shows the signed-in user's profile page: avatar, nickname, gender icon and signature, plus rows
 * that open other screens. findviewWithId binds the views, initListener routes their clicks to
 * onClick, and initdata fills the header from UserUtil's cached values before loaduserinfo
 * refreshes the avatar and signature from the server; findviewWithId must run before the other
 * two, which dereference the bound fields. Worker rows first POST the user id to fetch an area id
 * and pass it to the chosen screen. The signature field is shared by loaduserinfo, the edit popup
 * and changesign, and a Logout broadcast closes the page.
 */
package com.zenlara.aiyusan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.activity.luckymall.MyOrderActivity;
import com.zenlara.aiyusan.activity.luckymall.SellerCenterActivity;
import com.zenlara.aiyusan.activity.redbag.MyRecordActivity;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity {

    private static final String TAG = "UserCenterActivity";
    ImageView back;
    CircleImageView act_user_avatar;
    LinearLayout act_user_wdqb, act_user_about, act_user_swhz, act_user_syzn, act_user_ysjl, 
    act_user_lxwm, act_user_set, act_user_installposition, act_user_trouble; 
    /**
     * worker_layout groups the worker-only rows; initdata makes it visible only when the cached
     * worker flag matches, otherwise it keeps the visibility set in the layout.
     */
    LinearLayout worker_layout, act_user_ddl, act_user_outline, act_user_adddevice, act_user_warncount, act_user_replacebattery;
    LinearLayout act_user_changeposition, act_user_lookdevice, act_user_changeuseumbrellastatus;
    LinearLayout act_user_wdjl, act_user_wdgz, act_user_wdfs;
    ImageView img_sex, change_sign; 
    TextView tv_nick, tv_top_sign;
    /**
     * Holds at most one signature popup, kept so dissmisspopwindow can close it from the popup's
     * buttons and from changesign's success callback.
     */
    PopupWindow mPopupWindow;
    /**
     * Anchor view for showAtLocation in popchangesign; it is set in onCreate, so the popup must
     * not be opened before that.
     */
    View rootview;
    /**
     * Last known signature, starting empty; loaduserinfo fills it from the server, popchangesign
     * prefills the edit box with it, and changesign replaces it only after the server accepts a
     * new value.
     */
    String signature = "";
    Logout logout = new Logout();
    /**
     * Receives the Constant.Logout broadcast registered in onCreate, so a logout anywhere in the
     * app also closes this page.
     */
    class Logout extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
	/**
	 * The null check covers calls made before popchangesign has created any popup; the reference
	 * is kept after dismissal, so later calls reach the same, already closed window.
	 */
	private void dissmisspopwindow(){
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated once and set as content, so the anchor popchangesign passes to
		// showAtLocation is attached to the window.
		rootview = LayoutInflater.from(this).inflate(R.layout.act_user, null);
		setContentView(rootview);
		initview();
		// Registration here is paired with unregisterReceiver in onDestroy; removing either side
		// leaks the receiver or makes the unregister call throw IllegalArgumentException.
		registerReceiver(logout, new IntentFilter(Constant.Logout));
	}
	protected void onDestroy() {
		// Unregisters before super.onDestroy so no logout broadcast reaches a destroyed activity.
		unregisterReceiver(logout);
		super.onDestroy();
	}
	@Override
	public void onClick(View view) {
		// Each case is keyed on a view id given this listener in initListener; an id with no case
		// does nothing.
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		// Rows of this kind open their screen directly with an explicit Intent and pass no extras.
		case R.id.act_user_wdqb:
			Intent wdqb = new Intent();
			wdqb.setClass(UserCenterActivity.this, MyWalletActivity.class);
			startActivity(wdqb);
			break;
		case R.id.act_user_about:
			Intent about = new Intent();
			about.setClass(UserCenterActivity.this, AboutActivity.class);
			startActivity(about);
			break;
		case R.id.act_user_swhz:
			Intent swhz = new Intent();
			swhz.setClass(UserCenterActivity.this, BusinessCooperationActivity.class);
			startActivity(swhz);
			break;
		case R.id.act_user_syzn:
			Intent user_guide = new Intent();
			user_guide.setClass(UserCenterActivity.this, UserGuideActivity.class);
			startActivity(user_guide);
			break;
		case R.id.act_user_ysjl:
			Intent ysjl = new Intent();
			ysjl.setClass(UserCenterActivity.this, UseRecordActivity.class);
			startActivity(ysjl);
			break;
		case R.id.act_user_lxwm:
			Intent lxwm = new Intent();
			lxwm.setClass(UserCenterActivity.this, ContactUsActivity.class);
			startActivity(lxwm);
			break;
		case R.id.act_user_set:
			Intent act_user_set = new Intent();
			act_user_set.setClass(UserCenterActivity.this, SettingActivity.class);
			startActivity(act_user_set);
			break;
		// Worker device rows do not start a screen here; they pass a code to getuserareaid, which
		// opens the screen once the area id returns: 1 pre-install, 2 low battery, 3 offline, 4
		// add device, 5 umbrella count, 6 replace battery, 7 change position, 8 look at device.
		case R.id.act_user_installposition:
			getuserareaid(1);
			break;
		case R.id.act_user_trouble:
			Intent act_user_trouble = new Intent();
			act_user_trouble.setClass(UserCenterActivity.this, WorkerTroubleActivity.class);
			startActivity(act_user_trouble);
			break;
		case R.id.act_user_ddl:
			getuserareaid(2);
			break;
		case R.id.act_user_outline:
			getuserareaid(3);
			break;
		case R.id.act_user_adddevice:
			getuserareaid(4);
			break;
		case R.id.act_user_warncount:
			getuserareaid(5);
			break;
		case R.id.act_user_replacebattery:
			getuserareaid(6);
			break;
		case R.id.act_user_changeposition:
			getuserareaid(7);
			break;
		case R.id.act_user_lookdevice:
			getuserareaid(8);
			break;
		// Unlike the coded device rows, this one opens its screen directly and sends no area id.
		case R.id.act_user_changeuseumbrellastatus:
			Intent changeuseumbrellastatus = new Intent();
			changeuseumbrellastatus.setClass(UserCenterActivity.this, ChangeuseumbrellastatusActivity.class);
			startActivity(changeuseumbrellastatus);
			break;
		// The pencil icon opens the signature popup rather than a new activity.
		case R.id.change_sign:
			popchangesign();
			break;
		case R.id.act_user_wdjl:
			Intent wdjl = new Intent();
			wdjl.setClass(UserCenterActivity.this, MyRecordActivity.class);
			startActivity(wdjl);
			break;
		case R.id.act_user_wdgz:
			Intent wdgz = new Intent();
			wdgz.setClass(UserCenterActivity.this, SellerCenterActivity.class);
			startActivity(wdgz);
			break;
		case R.id.act_user_wdfs:
			Intent wdfs = new Intent();
			wdfs.setClass(UserCenterActivity.this, MyOrderActivity.class);
			startActivity(wdfs);
			break;
		}
	}
	@Override
	public void findviewWithId() {
		// Each cast assumes the layout declares that view type under the id; a mismatch throws
		// ClassCastException, and an id missing from act_user leaves the field null.
		back = (ImageView) findViewById(R.id.back);
		act_user_avatar = (CircleImageView) findViewById(R.id.act_user_avatar);
		act_user_wdqb = (LinearLayout) findViewById(R.id.act_user_wdqb);
		act_user_about = (LinearLayout) findViewById(R.id.act_user_about);
		act_user_swhz = (LinearLayout) findViewById(R.id.act_user_swhz);
		act_user_syzn = (LinearLayout) findViewById(R.id.act_user_syzn);
		act_user_ysjl = (LinearLayout) findViewById(R.id.act_user_ysjl);
		act_user_lxwm = (LinearLayout) findViewById(R.id.act_user_lxwm);
		act_user_set = (LinearLayout) findViewById(R.id.act_user_set);
		act_user_installposition = (LinearLayout) findViewById(R.id.act_user_installposition);
		act_user_trouble = (LinearLayout) findViewById(R.id.act_user_trouble);
		worker_layout = (LinearLayout) findViewById(R.id.worker_layout);
		act_user_ddl = (LinearLayout) findViewById(R.id.act_user_ddl);
		act_user_outline = (LinearLayout) findViewById(R.id.act_user_outline);
		act_user_adddevice = (LinearLayout) findViewById(R.id.act_user_adddevice);
		act_user_warncount = (LinearLayout) findViewById(R.id.act_user_warncount);
		act_user_replacebattery = (LinearLayout) findViewById(R.id.act_user_replacebattery);

		act_user_changeposition = (LinearLayout) findViewById(R.id.act_user_changeposition);
		act_user_lookdevice = (LinearLayout) findViewById(R.id.act_user_lookdevice);
		act_user_changeuseumbrellastatus = (LinearLayout) findViewById(R.id.act_user_changeuseumbrellastatus);
		
		act_user_wdjl = (LinearLayout) findViewById(R.id.act_user_wdjl);
		act_user_wdgz = (LinearLayout) findViewById(R.id.act_user_wdgz);
		act_user_wdfs = (LinearLayout) findViewById(R.id.act_user_wdfs);
		
		img_sex = (ImageView) findViewById(R.id.img_sex);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_top_sign = (TextView) findViewById(R.id.tv_top_sign);
		change_sign = (ImageView) findViewById(R.id.change_sign);
	}
	@Override
	public void initListener() {
		// The avatar, gender icon and text views get no listener, so tapping them never reaches
		// onClick.
		back.setOnClickListener(this);
		act_user_wdqb.setOnClickListener(this);
		act_user_about.setOnClickListener(this);
		act_user_swhz.setOnClickListener(this);
		act_user_syzn.setOnClickListener(this);
		act_user_ysjl.setOnClickListener(this);
		act_user_lxwm.setOnClickListener(this);
		act_user_set.setOnClickListener(this);
		act_user_installposition.setOnClickListener(this);
		act_user_trouble.setOnClickListener(this);
		act_user_ddl.setOnClickListener(this);
		act_user_outline.setOnClickListener(this);
		act_user_adddevice.setOnClickListener(this);
		act_user_warncount.setOnClickListener(this);
		act_user_replacebattery.setOnClickListener(this);
		
		act_user_changeposition.setOnClickListener(this);
		act_user_lookdevice.setOnClickListener(this);
		act_user_changeuseumbrellastatus.setOnClickListener(this);
		act_user_wdjl.setOnClickListener(this);
		act_user_wdgz.setOnClickListener(this);
		act_user_wdfs.setOnClickListener(this);
		change_sign.setOnClickListener(this);
	}
	@Override
	public void initdata() {
		// The worker flag is compared with "是" ignoring case; any other stored value leaves the
		// worker rows as the layout set them.
		if(UserUtil.getisworker(UserCenterActivity.this).equalsIgnoreCase("是")){
			worker_layout.setVisibility(View.VISIBLE);
		}
		// The cached URL is shown first so the header is filled at once; loaduserinfo later
		// replaces it with the server's value.
		String avatar = UserUtil.geticonurl(UserCenterActivity.this);
		Log.e(TAG, "avatar  " + avatar);
		if (TextUtils.isEmpty(avatar)) {
			act_user_avatar.setImageResource(R.drawable.icon_defhead);
		} else {
			ImageLoader.getInstance().displayImage(avatar, act_user_avatar);
		}
		String userName = UserUtil.getname(UserCenterActivity.this);
		String gender = UserUtil.getgender(UserCenterActivity.this);
		tv_nick.setText(userName);
		// Only "男" or "male", in any case, picks icon_nan; every other value, including an empty
		// one, shows icon_nv.
		if(gender.equalsIgnoreCase("男") || gender.equalsIgnoreCase("male") ){
			img_sex.setImageResource(R.drawable.icon_nan);
		}else{
			img_sex.setImageResource(R.drawable.icon_nv);
		}
		// Refreshes the avatar and signature in the background; the cached values above stay on
		// screen if that request fails.
		loaduserinfo();
		
	}
    // Fetches the user's area id, then opens the worker screen selected by type (1-8).
    private void getuserareaid(final int type) {
        // With no network the user gets a toast and no request or loading dialog is started.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        // The loading dialog is dismissed in both onSuccess and onFailure, so every request path
        // closes it.
        showLoading2("加载中");
        String getUserAreaidForAPPURL = Constant.getUserAreaidForAPPURL;
        RequestParams params = new RequestParams();
        // This endpoint takes the user id under "userid", while the other two requests in this
        // class send it as "id".
        params.addBodyParameter("userid", "" + UserUtil.getid(UserCenterActivity.this));
        Xutils.loadData(HttpRequest.HttpMethod.POST, getUserAreaidForAPPURL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "returnstr  " + returnstr);
                try {
                    JSONObject jObject = new JSONObject(returnstr);
                    // The response must carry an integer "result"; it is forwarded unchanged as
                    // the "areaid" extra to whichever screen type selects.
                    int areaid = jObject.getInt("result");
                    // A type outside 1 to 8 closes the loading dialog and opens nothing.
                    if(type == 1){
                        Intent installposition = new Intent();
                        installposition.putExtra("areaid", areaid);
                        installposition.setClass(UserCenterActivity.this, PreInstallDeviceActivity.class);
                        startActivity(installposition);
                    }else if(type == 2){
                        Intent ddl = new Intent();
                        ddl.putExtra("areaid", areaid);
                        ddl.setClass(UserCenterActivity.this, LowBatteryDeviceActivity.class);
                        startActivity(ddl);
                    }else if(type == 3){
                        Intent outline = new Intent();
                        outline.putExtra("areaid", areaid);
                        outline.setClass(UserCenterActivity.this, OutLineDeviceActivity.class);
                        startActivity(outline);
                    }else if(type == 4){
                        Intent act_user_adddevice = new Intent();
                        act_user_adddevice.putExtra("areaid", areaid);
                        act_user_adddevice.setClass(UserCenterActivity.this, AddDeviceActivity.class);
                        startActivity(act_user_adddevice);
                    }else if(type == 5){
                        Intent act_user_warncount = new Intent();
                        act_user_warncount.putExtra("areaid", areaid);
                        act_user_warncount.setClass(UserCenterActivity.this, UmbrellaCountActivity.class);
                        startActivity(act_user_warncount);
                    }else if(type == 6){
                        Intent act_user_replacebattery = new Intent();
                        act_user_replacebattery.putExtra("areaid", areaid);
                        act_user_replacebattery.setClass(UserCenterActivity.this, ReplaceBatteryActivity.class);
                        startActivity(act_user_replacebattery);
                    }else if(type == 7){
                        Intent act_user_changeposition = new Intent();
                        act_user_changeposition.putExtra("areaid", areaid);
                        act_user_changeposition.setClass(UserCenterActivity.this, ChangeDevicePositionActivity.class);
                        startActivity(act_user_changeposition);
                    }else if(type == 8){
                        Intent act_user_lookdevice = new Intent();
                        act_user_lookdevice.putExtra("areaid", areaid);
                        act_user_lookdevice.setClass(UserCenterActivity.this, LookDeviceUmbrellaActivity.class);
                        startActivity(act_user_lookdevice);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("加载失败");
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            	// Network or HTTP errors only toast and log; the user stays on this page and can
            	// tap the row again.
            	dismissProgressDialog();
            	showToast("加载失败");
                Log.v(TAG, "onFailure  " + msg);
            }
        });

    }
    void popchangesign(){
		// Closing any earlier popup first keeps a single popup on screen and stops mPopupWindow
		// from losing its only reference to an open window.
		dissmisspopwindow();
		View popupView = LayoutInflater.from(UserCenterActivity.this).inflate(R.layout.pop_changesign, null);
        mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Focus is required so the EditText inside the popup can receive keyboard input.
        mPopupWindow.setFocusable(true);
        // Outside touches do not close the popup; it closes through its cancel button, a
        // successful save, or dissmisspopwindow.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
            }
        });
        final EditText et_sign = (EditText) popupView.findViewById(R.id.et_sign);
        // Prefills the current signature, which is still empty if loaduserinfo has not returned.
        et_sign.setText(signature);
        TextView pop_havenoreturn_return = (TextView) popupView.findViewById(R.id.pop_havenoreturn_return);
        TextView pop_havenoreturn_recharge = (TextView) popupView.findViewById(R.id.pop_havenoreturn_recharge);
        pop_havenoreturn_return.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		dissmisspopwindow();
        	}
        });
        pop_havenoreturn_recharge.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Whitespace is trimmed, and an empty result is still sent, which clears the
        		// signature on the server.
        		String newsign = et_sign.getText().toString().trim();
        		changesign(newsign);
        	}
        });
        // The ARGB value 0x90000000 is black at alpha 0x90 (144 of 255, about 56 percent), dimming
        // the page behind the full-screen popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        // Centered with no offset; because the popup is MATCH_PARENT in both directions it covers
        // the whole window.
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
	}
    void changesign(final String newsign){
        // On this early return the popup stays open with the typed text, so the user can retry.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在加载");
        String updateSignatureUrl = Constant.updateSignatureUrl;
        RequestParams params = new RequestParams();
        int id = UserUtil.getid(UserCenterActivity.this);
        // The new signature and the user id are written to the log before sending.
        Log.e(TAG, "signature  " + newsign);
        Log.e(TAG, "id  " + id);
        params.addBodyParameter("signature", newsign);
        params.addBodyParameter("id", "" + id);
        Xutils.loadData(HttpRequest.HttpMethod.POST, updateSignatureUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	dismissProgressDialog();
            	// The popup closes on any HTTP success, before the body is parsed, so it also
            	// closes when the server returns false or invalid JSON.
            	dissmisspopwindow();
                String returnstr = responseInfo.result;
                Log.v(TAG, "updateSignatureUrl   returnstr  " + returnstr);
                try {
                    JSONObject jObject = new JSONObject(returnstr);
                    boolean result = jObject.getBoolean("result");
                    // Only an explicit true updates the shared signature and the label; false
                    // leaves both unchanged with no message.
                    if(result){
                        showToast("修改成功");
                        signature = newsign;
                        // An empty signature shows the "暂无个性签名" placeholder instead of a blank
                        // label.
                        if (TextUtils.isEmpty(signature)) {
                            tv_top_sign.setText("暂无个性签名");
                        } else {
                            tv_top_sign.setText("" + signature);
                        }
                        
                    }
                } catch (JSONException e) {
                    // A malformed body here gives no toast; the popup is already closed and the
                    // old signature remains.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            	// On failure the popup stays open, so the typed signature is kept for another
            	// attempt.
            	dismissProgressDialog();
            	showToast("加载失败");
            }
        });
    }
	void loaduserinfo(){
        // This background refresh shows no loading dialog; only the missing-network case produces
        // a toast.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        String getUserHbMsgUrl = Constant.getUserHbMsgUrl;
        RequestParams params = new RequestParams();
        // The profile endpoint expects the user id under "id".
        params.addBodyParameter("id", "" + UserUtil.getid(UserCenterActivity.this));
        Xutils.loadData(HttpRequest.HttpMethod.POST, getUserHbMsgUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String returnstr = responseInfo.result;
                Log.v(TAG, "getUserHbMsgUrl   " + returnstr);
                try {
                    JSONObject jObject = new JSONObject(returnstr);
                    // Values are not used, but a missing field still aborts parsing.
                    jObject.getInt("collectionsum");
                    jObject.getInt("receivesum");
                    jObject.getInt("givesum");
                    jObject.getInt("followsum");
                    jObject.getInt("fans");
                    // Only the first object of the "user" array is read; an empty array throws
                    // JSONException, leaving the header unchanged.
                    JSONArray jArray = jObject.getJSONArray("user");
                    // A missing "signature" key keeps whatever value the field already held.
                    if(jArray.getJSONObject(0).has("signature")){
                        signature = jArray.getJSONObject(0).getString("signature");
                    }
                    // get().toString() turns a JSON null into the text "null", which the check
                    // below treats like an empty URL.
                    String avatar = jArray.getJSONObject(0).get("iconurl").toString();
                    // The server's URL is cached before it is checked, so initdata on a later
                    // visit starts from this value.
                    UserUtil.seticonurl(UserCenterActivity.this, avatar);
                    if (TextUtils.isEmpty(avatar) || avatar.equalsIgnoreCase("null")) {
                        act_user_avatar.setImageResource(R.drawable.icon_defhead);
                    } else {
                        ImageLoader.getInstance().displayImage(avatar, act_user_avatar);
                    }
                    // Uses the same placeholder rule as changesign, so the label reads the same
                    // after loading or after an edit.
                    if (TextUtils.isEmpty(signature)) {
                        tv_top_sign.setText("暂无个性签名");
                    } else {
                        tv_top_sign.setText("" + signature);
                    }
                } catch (JSONException e) {
                    // Any parse failure stops the remaining steps, so the avatar and signature may
                    // be left partly updated.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                
            }
        });
    }
}
