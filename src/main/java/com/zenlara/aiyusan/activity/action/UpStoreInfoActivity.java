/*
 * Collects a store's image, contact name, store name, phone and address, and submits them for
 * review. Tapping the image opens a camera or gallery popup. TakePhoto returns the picked file to
 * takeSuccess, which uploads it to the OSS bucket "aiyusan" and stores the resulting URL in img.
 * submitinfo checks the fields, posts them with submitid() to submiturl, and closes on result
 * true. A subclass can change submiturl and submitid to reuse the flow for another endpoint and
 * id.
 */
package com.zenlara.aiyusan.activity.action;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BasePhotoActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.CheckUtil;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.zenlara.aiyusan.view.SelectPicturePopup;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家提交店铺资料审核
 */
public class UpStoreInfoActivity extends BasePhotoActivity {
	String TAG = "UpStoreInfoActivity";
	/**
	 * The inflated root view is kept so the picture popup can be shown against it.
	 */
	View rootview;
	/** 返回键 */
	ImageView back;
	/** 店铺图片 */
	ImageView img_store;
	/** 联系人 */
	EditText et_name;
	/** 店铺名称 */
	EditText et_storename;
	/** 联系电话 */
	EditText et_tel;
	/** 店铺地址 */
	EditText et_addr;
	/** 提交按钮 */
	TextView tv_submit;
	/** 已上传的店铺图片地址 */
	String img = "";
	/** 提交接口 */
	String submiturl = Constant.addStoreUrl;
	/** 模块化图库 */
	private TakePhoto takePhoto;
	String AccessKeyID = "YOUR_ACCESS_KEY_ID";
	String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootview = LayoutInflater.from(this).inflate(R.layout.act_upstoreinfo, null);
		setContentView(rootview);
		initview();
	}

	@Override
	public void findviewWithId() {
		back = (ImageView) findViewById(R.id.back);
		img_store = (ImageView) findViewById(R.id.img_store);
		et_name = (EditText) findViewById(R.id.et_name);
		et_storename = (EditText) findViewById(R.id.et_storename);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_addr = (EditText) findViewById(R.id.et_addr);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		img_store.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}

	@Override
	public void initdata() {
		takePhoto = getTakePhoto();
		// Compression is capped at 50 * 1024 = 51200 bytes and 800 pixels.
		takePhoto.onEnableCompress(new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create(), true);
	}

	/** 提交的 id：用户 id */
	int submitid() {
		return UserUtil.getid(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.img_store:
			openbuttom();
			break;
		case R.id.tv_submit:
			submitinfo();
			break;
		}
	}

	/**
	 * Fields are trimmed, then checked in order: image, contact name, store name, phone format,
	 * address, network. The first failure shows its toast and returns, so nothing is sent. For
	 * example, with an image and a name but an empty store name, only "请输入店铺名称" is shown.
	 */
	void submitinfo() {
		String name = et_name.getText().toString().trim();
		String storename = et_storename.getText().toString().trim();
		String tel = et_tel.getText().toString().trim();
		String addr = et_addr.getText().toString().trim();
		if (TextUtils.isEmpty(img)) {
			showToast("请上传店铺图片");
			return;
		}
		if (TextUtils.isEmpty(name)) {
			showToast("请输入联系人姓名");
			return;
		}
		if (TextUtils.isEmpty(storename)) {
			showToast("请输入店铺名称");
			return;
		}
		if (!CheckUtil.isMobileNO(tel)) {
			showToast("请输入正确的手机号码");
			return;
		}
		if (TextUtils.isEmpty(addr)) {
			showToast("请输入店铺地址");
			return;
		}
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			return;
		}
		showLoading2("正在加载");
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", "" + submitid());
		params.addBodyParameter("img", img);
		params.addBodyParameter("name", name);
		params.addBodyParameter("storename", storename);
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("addr", addr);
		Xutils.loadData(HttpRequest.HttpMethod.POST, submiturl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dismissProgressDialog();
				Log.v(TAG, "returnstr  " + response.result);
				try {
					JSONObject jsonobj = new JSONObject(response.result);
					// The server's msg is shown whether or not the call succeeded. Only result
					// true closes the form. A reply that fails JSON parsing shows nothing, and the
					// dialog is already closed.
					showToast(jsonobj.getString("msg"));
					if (jsonobj.getBoolean("result")) {
						finish();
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
	 * Each upload builds its own OSS client with 15 * 1000 = 15000 ms connect and socket timeouts.
	 * The object key is the current time in milliseconds plus ".png". On success the public URL is
	 * Constant.ossImageUrl plus that key.
	 */
	private void uploadimg(String path) {
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			return;
		}
		showLoading2("正在上传图片");
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000);
		conf.setSocketTimeout(15 * 1000);
		OSS oss = new OSSClient(getApplicationContext(), Constant.ossEndpoint,
				new OSSPlainTextAKSKCredentialProvider(AccessKeyID, AccessKeySecret), conf);
		final String key = System.currentTimeMillis() + ".png";
		oss.asyncPutObject(new PutObjectRequest("aiyusan", key, path), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				// The OSS callbacks are passed to the UI thread because they touch views and the
				// progress dialog.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						img = Constant.ossImageUrl + key;
						ImageLoader.getInstance().displayImage(img, img_store);
					}
				});
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcep, ServiceException serviceExcep) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						showToast("图片上传失败，请重试");
					}
				});
			}
		});
	}

	@Override
	public void takeSuccess(TResult result) {
		super.takeSuccess(result);
		uploadimg(result.getImage().getOriginalPath());
	}

	@Override
	public void takeFail(TResult result, String msg) {
		super.takeFail(result, msg);
		Toast.makeText(this, "Error:" + msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Flag 1 from the popup means camera and flag 2 means gallery. Both close the popup first.
	 */
	void openbuttom() {
		final SelectPicturePopup sp = new SelectPicturePopup(this);
		sp.showView(rootview);
		sp.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
			@Override
			public void getFlag(int flag) {
				switch (flag) {
				case 1:
					sp.dimiss();
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Toast.makeText(UpStoreInfoActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
						return;
					}
					// The capture goes to a timestamped .jpg under /temp on external storage.
					// mkdirs creates that folder if needed before the camera writes to it.
					File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
					file.getParentFile().mkdirs();
					takePhoto.onPickFromCapture(Uri.fromFile(file));
					break;
				case 2:
					sp.dimiss();
					takePhoto.onPickFromGallery();
					break;
				}
			}
		});
	}
}
