/*
 * Lets a user sign in with WeChat or Alipay once the agreement box is checked, then logs in or
 * registers with the app server and caches the returned account in UserUtil. A click records the
 * platform in logintype and asks UMShareAPI for that platform's profile. umAuthListener.onComplete
 * hands the profile to registeruser, which POSTs it to Constant.LoginURL with the registration ID
 * from UserUtil. When the reply parses, every user field is stored, a non-worker with no pledge is
 * sent to AccountPledgeActivity, and this screen finishes. The LoginSuccess receiver is registered
 * in onCreate and unregistered in onDestroy, and it also closes the screen on a
 * Constant.PayPledgeSuccess broadcast.
 */
package com.zenlara.aiyusan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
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
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认登录页面
 */
public class LoginActivity extends BaseActivity{

	protected static final String	TAG	= "LoginActivity";
	ImageView act_login_wx;		/** 微信登录 */
	ImageView act_login_alipay;	/** 支付宝登录 */
	ImageView icon_agreement;	/** 是否同意协议图标 */
	TextView  tv_agreement;		/** 服务协议 */
	/**
	 * Set to "wx" or "alipay" just before the platform request; registeruser reads it later, so it
	 * must be set before umAuthListener fires.
	 */
	String logintype="";		/** 登录方式 */
	/**
	 * Starts true, so the box begins checked; both platform buttons refuse to start while it is
	 * false.
	 */
	boolean agree=true;			/** 是否同意协议 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loginSuccess is a field initializer, so it already exists here even though it is
		// declared at the bottom; onDestroy must unregister this same instance.
		registerReceiver(loginSuccess, new IntentFilter(Constant.PayPledgeSuccess));
		setContentView(R.layout.act_login);
		initview();
	}

	@Override
	public void findviewWithId() {
		act_login_wx=(ImageView) findViewById(R.id.act_login_wx);
		act_login_alipay=(ImageView) findViewById(R.id.act_login_alipay);
		icon_agreement=(ImageView) findViewById(R.id.icon_agreement);
		tv_agreement=(TextView) findViewById(R.id.tv_agreement);
	}

	@Override
	public void initListener() {
		// The activity itself is the listener; onClick dispatches on the view ID.
		act_login_wx.setOnClickListener(this);
		act_login_alipay.setOnClickListener(this);
		icon_agreement.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
	}

	@Override
	public void initdata() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_login_wx:		// 微信登录
			if (agree) {
				logintype="wx";
				// This only starts the request; the profile arrives later in umAuthListener, after
				// onActivityResult forwards the platform's result to UMShareAPI.
				UMShareAPI.get(LoginActivity.this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
			} else {
				showToast("请阅读并勾选下方的《用户协议》");
			}
			break;
		case R.id.act_login_alipay:	// 支付宝登录
			if (agree) {
				logintype="alipay";
				UMShareAPI.get(LoginActivity.this).getPlatformInfo(this, SHARE_MEDIA.ALIPAY, umAuthListener);
			} else {
				showToast("请阅读并勾选下方的《用户协议》");
			}
			break;
		case R.id.icon_agreement:	// 协议
			// Flips the flag and swaps the icon together, so the image always shows the current
			// state.
			if (agree) {
				agree = false;
				icon_agreement.setImageResource(R.drawable.icon_trouble_noselect);
			} else {
				agree = true;
				icon_agreement.setImageResource(R.drawable.icon_trouble_select);
			}
			break;
		case R.id.tv_agreement:		// 查看协议
			Intent intent=new Intent();
			intent.setClass(LoginActivity.this, AgreementActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(loginSuccess);
		super.onDestroy();
	}
	/**
	 * 用户信息回调函数
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Log.v(TAG,"Authorize succeed");
			// The SDK map uses "accessToken" and "name", while the server expects "accesstoken"
			// and "username"; a missing key yields null, and that null is passed on.
			String accesstoken=data.get("accessToken");
			String iconurl=data.get("iconurl");
			String city=data.get("city");
			String username=data.get("name");
			String province=data.get("province");
			String gender=data.get("gender");
			String openid=data.get("openid");
			Log.v(TAG,"Authorize iconurl"+"	"+iconurl);
			Log.v(TAG,"Authorize name"+"	"+username);
			Log.v(TAG,"Authorize province"+"	"+province);
			Log.v(TAG,"Authorize city"+"	"+city);
			Log.v(TAG,"Authorize gender"+"	"+gender);
			Log.v(TAG,"Authorize openid"+"	"+openid);
			// Runs only on success; onError and onCancel do nothing, so a failed or cancelled
			// authorization leaves the user on this screen.
			registeruser(accesstoken, iconurl, city, username, province, gender, openid);
		}
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {

		}
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			
		}
		@Override
		public void onStart(SHARE_MEDIA platform) {
			
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	     // Without this forwarding, the SDK's authorization flow cannot report back to
	     // umAuthListener.
	     UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 第三方登录、注册账号接口
	 */
	private void registeruser(String accesstoken, String iconurl,String city,String username,String province,String gender,String openid){
		// The check returns before the loading dialog is shown, so there is nothing to dismiss on
		// this path.
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			return;
		}
		showLoading2("加载中");
		String loginUrl = Constant.LoginURL;
		RequestParams params = new RequestParams();
		params.addBodyParameter("accesstoken", accesstoken);
		params.addBodyParameter("iconurl", iconurl);
		params.addBodyParameter("city", city);
		params.addBodyParameter("username", username);
		params.addBodyParameter("province", province);
		params.addBodyParameter("gender", gender);
		params.addBodyParameter("openid", openid);
		// This is the field set in onClick, not a value from the platform profile.
		params.addBodyParameter("logintype", logintype);
		params.addBodyParameter("registrationid", UserUtil.getRegistrationID(LoginActivity.this));
		Xutils.loadData(HttpRequest.HttpMethod.POST, loginUrl, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is dismissed before parsing, so it closes even when the JSON is
				// malformed.
				dismissProgressDialog();
				String returnstr = responseInfo.result;
				try {
					JSONObject jb = new JSONObject(returnstr);
					JSONObject mainObject = jb.getJSONObject("user");
					// Any missing or mistyped key makes getInt or getString throw JSONException,
					// so nothing is saved and the screen stays open.
					int id = mainObject.getInt("id");
					String phone = mainObject.getString("phone");
					// A JSON null phone would read as the text "null": it means no phone yet.
					if (mainObject.isNull("phone")) phone = "";
					String accesstoken = mainObject.getString("accesstoken");
					String iconurl = mainObject.getString("iconurl");
					String city = mainObject.getString("city");
					String username = mainObject.getString("username");
					String province = mainObject.getString("province");
					String gender = mainObject.getString("gender");
					String openid = mainObject.getString("openid");
					// This local shadows the field, so the value stored is the one the server
					// returns.
					String logintype = mainObject.getString("logintype");
					int pledge = mainObject.getInt("pledge");
					double balance = mainObject.getDouble("balance");
					String lastlogintime = mainObject.getString("lastlogintime");
					String isworker=mainObject.getString("isworker");
					int pledgemoney=mainObject.getInt("pledgemoney");
					UserUtil.setpledgemoney(LoginActivity.this, pledgemoney);
					UserUtil.setid(LoginActivity.this, id);
					// The double goes through its string form into a float. For example, 12.5
					// becomes "12.5" and then 12.5f, but digits beyond float precision are lost.
					UserUtil.setbalance(LoginActivity.this, Float.parseFloat("" + balance));
					UserUtil.setcity(LoginActivity.this, city);
					// The login flag is written alongside the other fields, before any navigation.
					UserUtil.setlogin(LoginActivity.this, true);
					UserUtil.setname(LoginActivity.this, username);
					UserUtil.setProvince(LoginActivity.this, province);
					UserUtil.setphone(LoginActivity.this, phone);
					UserUtil.setaccesstoken(LoginActivity.this, accesstoken);
					UserUtil.seticonurl(LoginActivity.this, iconurl);
					UserUtil.setgender(LoginActivity.this, gender);
					UserUtil.setopenid(LoginActivity.this, openid);
					UserUtil.setlogintype(LoginActivity.this, logintype);
					UserUtil.setpledge(LoginActivity.this, pledge);
					UserUtil.setlastlogintime(LoginActivity.this, lastlogintime);
					UserUtil.setisworker(LoginActivity.this, isworker);
					// 非工作人员且未交押金时进入押金页面
					if (!isworker.equalsIgnoreCase("是") && pledge==0) {
						Intent intent=new Intent();
						intent.setClass(LoginActivity.this, AccountPledgeActivity.class);
						startActivity(intent);
					}
					// Runs for every parsed reply, so the pledge page, when started, replaces this
					// screen.
					finish();
				} catch (JSONException e) {
					// The parse failure is only logged; no toast is shown and the user stays on
					// this screen.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				showToast("加载失败");
				Log.v(TAG, "onFailure  " + msg);
			}
		});
	}
	/**
	 * Any broadcast matching Constant.PayPledgeSuccess finishes the activity it belongs to.
	 */
	class LoginSuccess extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			
		}

	}
	LoginSuccess loginSuccess = new LoginSuccess();
}
