/*
 * Offers WeChat or Alipay sign-in behind an agreement checkbox, and also links to phone login and
 * phone registration. A platform click stores logintype and asks UMShareAPI for the profile.
 * umAuthListener.onComplete passes that profile, including unionid, to registeruser, which POSTs
 * it to Constant.LoginURL and caches the returned user through UserUtil. A non-worker with no
 * pledge is sent to VerifyPhoneActivity when no phone is on file, or to AccountPledgeActivity
 * otherwise. A registration result with code 100 forwards the new phone and password to
 * LoginPhoneActivity. LoginSuccess, registered in onCreate and removed in onDestroy, closes the
 * screen on Constant.PayPledgeSuccess.
 */
package com.zenlara.aiyusan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity2 extends BaseActivity {
	protected static final String	TAG	= "LoginActivity2";
	ImageView act_login_wx;			/** 微信登录 */
	ImageView act_login_alipay;		/** 支付宝登录 */
	TextView  act_login2_login;		/** 手机号登录 */
	TextView act_login2_register;  	/** 手机号注册 */
	ImageView loginbg;				/** 背景图 */
	ImageView icon_agreement;       /** 是否同意协议图标 */
	TextView  tv_agreement;         /** 服务协议 */
	/**
	 * Set to "wx" or "alipay" in onClick before the platform request; registeruser sends it as the
	 * login type.
	 */
	String logintype="";			/** 登录方式 */
	/**
	 * Starts true; while it is false, both platform buttons only show a toast.
	 */
	boolean agree=true;				/** 是否同意协议 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver field is initialized during construction, so it is non-null here; onDestroy
		// unregisters the same object.
		registerReceiver(loginSuccess, new IntentFilter(Constant.PayPledgeSuccess));
		setContentView(R.layout.act_login2);
		initview();
	}

	@Override
	public void findviewWithId() {
		act_login_wx=(ImageView) findViewById(R.id.act_login_wx);
		act_login_alipay=(ImageView) findViewById(R.id.act_login_alipay);
		icon_agreement=(ImageView) findViewById(R.id.icon_agreement);
		tv_agreement=(TextView) findViewById(R.id.tv_agreement);
		act_login2_login=(TextView) findViewById(R.id.act_login2_login);
		act_login2_register=(TextView) findViewById(R.id.act_login2_register);
		loginbg=(ImageView) findViewById(R.id.loginbg);
	}

	@Override
	public void initListener() {
		act_login_wx.setOnClickListener(this);
		act_login_alipay.setOnClickListener(this);
		icon_agreement.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
		act_login2_login.setOnClickListener(this);
		act_login2_register.setOnClickListener(this);
	}

	@Override
	public void initdata() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.white_bg)
		.showImageForEmptyUri(R.drawable.white_bg).showImageOnFail(R.drawable.white_bg)
		.cacheInMemory(true).cacheOnDisk(true)
		.build();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_login_wx:		// 微信登录
			if (agree) {
				logintype="wx";
				// Starts an asynchronous profile request whose answer arrives in umAuthListener
				// once onActivityResult has forwarded the platform result.
				UMShareAPI.get(LoginActivity2.this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
			} else {
				showToast("请阅读并勾选下方的《用户协议》");
			}
			break;
		case R.id.act_login_alipay:	// 支付宝登录
			if (agree) {
				logintype="alipay";
				UMShareAPI.get(LoginActivity2.this).getPlatformInfo(this, SHARE_MEDIA.ALIPAY, umAuthListener);
			} else {
				showToast("请阅读并勾选下方的《用户协议》");
			}
			break;
		case R.id.icon_agreement:	// 协议
			// The flag and icon change together, so the image always matches whether sign-in is
			// allowed.
			if (agree) {
				agree = false;
				icon_agreement.setImageResource(R.drawable.icon_trouble_noselect);
			} else {
				agree = true;
				icon_agreement.setImageResource(R.drawable.icon_trouble_select);
			}
			break;
		case R.id.tv_agreement:		// 协议文本
			Intent intent=new Intent();
			intent.setClass(LoginActivity2.this, AgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.act_login2_login:	// 手机号登录
			Intent intent2=new Intent();
			intent2.setClass(LoginActivity2.this, LoginPhoneActivity.class);
			// Phone login is a plain start; this screen stays underneath.
			startActivity(intent2);
			break;
		case R.id.act_login2_register:	// 手机号注册
			Intent intent3=new Intent();
			intent3.setClass(LoginActivity2.this, RegisterActivity.class);
			// Request code 100 is the code onActivityResult matches to pick up the new account.
			startActivityForResult(intent3, 100);
			break;

		default:
			break;
		}
	}
	class LoginSuccess extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishing here removes the login screen once the pledge-success broadcast arrives.
			finish();
			
		}
		
	}
	LoginSuccess loginSuccess = new LoginSuccess();
	/**
	 * 用户信息回调函数
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Log.v(TAG,"Authorize succeed");
			// Keys follow the SDK's profile map. "name" is sent as username, and a missing key
			// passes on null.
			String accesstoken=data.get("accessToken");
			String iconurl=data.get("iconurl");
			String city=data.get("city");
			String username=data.get("name");
			String province=data.get("province");
			String gender=data.get("gender");
			String openid=data.get("openid");
			// Only this screen reads and sends unionid alongside openid.
			String unionid=data.get("unionid");
			Log.v(TAG,"Authorize unionid"+"	"+unionid);
			Log.v(TAG,"Authorize iconurl"+"	"+iconurl);
			Log.v(TAG,"Authorize name"+"	"+username);
			Log.v(TAG,"Authorize province"+"	"+province);
			Log.v(TAG,"Authorize city"+"	"+city);
			Log.v(TAG,"Authorize gender"+"	"+gender);
			Log.v(TAG,"Authorize openid"+"	"+openid);
			// onError, onCancel and onStart are empty, so a failed or cancelled authorization
			// leaves the screen unchanged.
			registeruser(accesstoken, iconurl, city, username, province, gender, openid,unionid);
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
	protected void onDestroy() {
		unregisterReceiver(loginSuccess);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	     // Forwarded first so the SDK sees every result, including the registration result handled
	     // below.
	     UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	     /**
	      * 手机号注册成功后回传
	      */
	     if (requestCode==100 && resultCode==100) {
			// Both the request code and the result code must be 100. RegisterActivity's phone and
			// password are handed to LoginPhoneActivity so that it can sign in.
			String phone=data.getStringExtra("phone");
			String phonepwd=data.getStringExtra("phonepwd");
			Intent intent3=new Intent();
			intent3.putExtra("phone", phone);
			intent3.putExtra("phonepwd", phonepwd);
			intent3.setClass(LoginActivity2.this, LoginPhoneActivity.class);
			startActivity(intent3);
			// Finishing keeps this screen out of the back stack behind the phone login.
			finish();
		}
	}

	/**
	 * 第三方登录、注册账号接口
	 */
	private void registeruser(String accesstoken, String iconurl,String city,String username,String province,String gender,String openid,String unionid){
		// Returns before the loading dialog appears, so no dismissal is needed on this path.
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
		params.addBodyParameter("logintype", logintype);
		// The field is sent even when the profile map had no unionid.
		params.addBodyParameter("unionid", unionid);
		params.addBodyParameter("registrationid", UserUtil.getRegistrationID(LoginActivity2.this));
		Xutils.loadData(HttpRequest.HttpMethod.POST, loginUrl, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is dismissed before parsing, so a JSONException still leaves no
				// spinner.
				dismissProgressDialog();
				String returnstr = responseInfo.result;
				try {
					JSONObject jb = new JSONObject(returnstr);
					JSONObject mainObject = jb.getJSONObject("user");
					// A missing key or a wrong type throws JSONException; no fields are stored and
					// the screen stays open.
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
					// This local hides the field, so UserUtil stores the server's login type
					// rather than the one clicked.
					String logintype = mainObject.getString("logintype");
					int pledge = mainObject.getInt("pledge");
					double balance = mainObject.getDouble("balance");
					String lastlogintime = mainObject.getString("lastlogintime");
					String isworker=mainObject.getString("isworker");
					int pledgemoney=mainObject.getInt("pledgemoney");
					UserUtil.setpledgemoney(LoginActivity2.this, pledgemoney);
					UserUtil.setid(LoginActivity2.this, id);
					// The double passes through its string into a float; 12.5 becomes "12.5" and
					// then 12.5f, and extra precision is dropped.
					UserUtil.setbalance(LoginActivity2.this, Float.parseFloat("" + balance));
					UserUtil.setcity(LoginActivity2.this, city);
					UserUtil.setlogin(LoginActivity2.this, true);
					UserUtil.setname(LoginActivity2.this, username);
					UserUtil.setProvince(LoginActivity2.this, province);
					UserUtil.setphone(LoginActivity2.this, phone);
					UserUtil.setaccesstoken(LoginActivity2.this, accesstoken);
					UserUtil.seticonurl(LoginActivity2.this, iconurl);
					UserUtil.setgender(LoginActivity2.this, gender);
					UserUtil.setopenid(LoginActivity2.this, openid);
					UserUtil.setlogintype(LoginActivity2.this, logintype);
					UserUtil.setpledge(LoginActivity2.this, pledge);
					UserUtil.setlastlogintime(LoginActivity2.this, lastlogintime);
					UserUtil.setisworker(LoginActivity2.this, isworker);
					// 非工作人员且未交押金时：无手机号先验证手机号，否则进入押金页面
					if (!isworker.equalsIgnoreCase("是") && pledge==0) {
						// A JSON null phone was turned into "" above, so it reaches this branch.
						// For example, {"phone":null} opens VerifyPhoneActivity, while "138…"
						// opens the pledge page.
						if (TextUtils.isEmpty(phone)) {
							Intent intent=new Intent();
							intent.setClass(LoginActivity2.this, VerifyPhoneActivity.class);
							startActivity(intent);
						} else {
							Intent intent=new Intent();
							intent.setClass(LoginActivity2.this, AccountPledgeActivity.class);
							startActivity(intent);
						}
					}
					// Runs after either navigation, or alone for workers and pledged users, so
					// this screen always closes once the reply parses.
					finish();
				} catch (JSONException e) {
					// Only a stack trace is printed; the user sees no message and stays on this
					// screen.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// Closes the dialog started by showLoading2 before telling the user the request
				// failed.
				dismissProgressDialog();
				showToast("加载失败");
				Log.v(TAG, "onFailure  " + msg);
			}
		});
	}
}
