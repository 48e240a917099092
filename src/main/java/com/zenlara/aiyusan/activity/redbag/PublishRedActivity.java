/*
 * Publishes a red packet: title, content, up to 9 images, total amount and count, sent with the
 * user's stored province, city and district. The image slots are three rows of three. Tapping a
 * slot records its index in imgtype and opens the picker. TakePhoto hands the file to takeSuccess,
 * which uploads it to OSS and writes the URL into imgurls at the slot saved when the upload began.
 * Filling a row reveals the next row, and emptying a lower row hides it again. submitinfo requires
 * slot 0 and at least three images, joins the URLs with commas, and posts everything to
 * Constant.giveHbUrl.
 */
package com.zenlara.aiyusan.activity.redbag;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 发红包：标题、内容、至少3张图片、总金额、个数，发在当前所在的县/区，从钱包余额支付
 */
public class PublishRedActivity extends BasePhotoActivity {
	String TAG = "PublishRedActivity";
	View rootview;
	/** 返回键 */
	ImageView back;
	/** 提交按钮 */
	TextView tv_submit;
	/** 标题 */
	EditText et_title;
	/** 内容 */
	EditText et_content;
	/** 红包总金额 */
	EditText et_money;
	/** 红包个数 */
	EditText et_count;
	/** 发布区域 */
	TextView tv_area;
	/** 第2、3行图片 */
	LinearLayout img_layout2, img_layout3;
	/** 9个图片位 */
	ImageView[] imgs = new ImageView[9];
	/** 9个删除按钮 */
	ImageView[] deletes = new ImageView[9];
	/** 已上传的图片地址 */
	String[] imgurls = { "", "", "", "", "", "", "", "", "" };
	/** 当前上传的图片位置 0-8 */
	int imgtype = 0;
	/**
	 * Index i is the slot number, row by row: 0 to 2 are row 1, 3 to 5 are row 2, 6 to 8 are row
	 * 3. deleteids must use the same order.
	 */
	int[] imgids = { R.id.img_layout1_1, R.id.img_layout1_2, R.id.img_layout1_3, R.id.img_layout2_1, R.id.img_layout2_2,
			R.id.img_layout2_3, R.id.img_layout3_1, R.id.img_layout3_2, R.id.img_layout3_3 };
	int[] deleteids = { R.id.img_layout1_1_delete, R.id.img_layout1_2_delete, R.id.img_layout1_3_delete,
			R.id.img_layout2_1_delete, R.id.img_layout2_2_delete, R.id.img_layout2_3_delete, R.id.img_layout3_1_delete,
			R.id.img_layout3_2_delete, R.id.img_layout3_3_delete };
	/** 模块化图库 */
	private TakePhoto takePhoto;
	private Uri imageUri;
	/**
	 * Read once in initdata from UserUtil's stored location, then shown in tv_area and posted with
	 * the packet.
	 */
	String provice, city, district;
	String AccessKeyID = "YOUR_ACCESS_KEY_ID";
	String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootview = LayoutInflater.from(this).inflate(R.layout.act_publishred, null);
		setContentView(rootview);
		initview();
	}

	@Override
	public void findviewWithId() {
		back = (ImageView) findViewById(R.id.back);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		et_money = (EditText) findViewById(R.id.et_money);
		et_count = (EditText) findViewById(R.id.et_count);
		tv_area = (TextView) findViewById(R.id.tv_area);
		img_layout2 = (LinearLayout) findViewById(R.id.img_layout2);
		img_layout3 = (LinearLayout) findViewById(R.id.img_layout3);
		for (int i = 0; i < 9; i++) {
			imgs[i] = (ImageView) findViewById(imgids[i]);
			deletes[i] = (ImageView) findViewById(deleteids[i]);
		}
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		for (int i = 0; i < 9; i++) {
			imgs[i].setOnClickListener(this);
			deletes[i].setOnClickListener(this);
		}
	}

	@Override
	public void initdata() {
		takePhoto = getTakePhoto();
		takePhoto.onEnableCompress(new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create(), true);
		provice = UserUtil.getLocationProvince(this);
		city = UserUtil.getLocationCity(this);
		district = UserUtil.getLocationDistrict(this);
		tv_area.setText("发布区域：" + provice + " " + city + " " + district);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			return;
		case R.id.tv_submit:
			submitinfo();
			return;
		}
		// Back and submit have already returned, so any other click is matched here against the 9
		// image and 9 delete ids.
		for (int i = 0; i < 9; i++) {
			if (view.getId() == imgids[i]) {
				imgtype = i;
				openbuttom();
			} else if (view.getId() == deleteids[i]) {
				imgurls[i] = "";
				imgs[i].setImageResource(R.drawable.icon_addimg_fang);
				deletes[i].setVisibility(View.GONE);
				// Gives the first slot of the row. For example, i = 4 gives row 3 (img_layout2)
				// and i = 7 gives row 6 (img_layout3). Row 0 is never hidden. A row is hidden only
				// when all three of its URLs are empty.
				int row = i / 3 * 3;
				if (row > 0 && TextUtils.isEmpty(imgurls[row] + imgurls[row + 1] + imgurls[row + 2])) {
					(row == 3 ? img_layout2 : img_layout3).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Checks title, amount, amount above 0, count, count of at least 1, main image, at least three
	 * images and network, in that order. The first failure shows a toast and returns. Content is
	 * not checked and may be empty.
	 */
	void submitinfo() {
		String title = et_title.getText().toString().trim();
		String content = et_content.getText().toString().trim();
		String money = et_money.getText().toString().trim();
		String sum = et_count.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			showToast("请输入红包标题");
			et_title.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(money)) {
			showToast("请输入红包总金额");
			et_money.requestFocus();
			return;
		}
		// 小数键盘只能输入数字和一个小数点，单独一个"."不是数
		if (".".equals(money) || Double.parseDouble(money) <= 0) {
			showToast("红包总金额需大于0");
			return;
		}
		if (TextUtils.isEmpty(sum)) {
			showToast("请输入红包个数");
			et_count.requestFocus();
			return;
		}
		if (Integer.parseInt(sum) <= 0) {
			showToast("红包个数至少1个");
			return;
		}
		// Joins the filled slots in slot order, each followed by a comma. For example, slots 0, 1
		// and 4 give "u0,u1,u4,". split(",") drops the trailing empty piece, so that string counts
		// as 3.
		String imgurl = "";
		for (int i = 0; i < 9; i++) {
			if (!TextUtils.isEmpty(imgurls[i])) {
				imgurl = imgurl + imgurls[i] + ",";
			}
		}
		if (TextUtils.isEmpty(imgurls[0])) {
			showToast("请上传主图");
			return;
		}
		if (imgurl.split(",").length < 3) {
			showToast("请至少上传3张图");
			return;
		}
		if (!BaseUtils.isNetWork(getApplicationContext())) {
			showToast("请检查您的网络");
			return;
		}
		showLoading2("正在加载");
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", "" + UserUtil.getid(this));
		params.addBodyParameter("title", title);
		params.addBodyParameter("content", content);
		params.addBodyParameter("imgurl", imgurl);
		params.addBodyParameter("money", money);
		params.addBodyParameter("sum", sum);
		// url and urlname are always posted empty from this screen.
		params.addBodyParameter("url", "");
		params.addBodyParameter("urlname", "");
		params.addBodyParameter("provice", provice);
		params.addBodyParameter("city", city);
		params.addBodyParameter("district", district);
		Xutils.loadData(HttpRequest.HttpMethod.POST, Constant.giveHbUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dismissProgressDialog();
				Log.v(TAG, "giveHbUrl returnstr  " + response.result);
				try {
					JSONObject jsonobj = new JSONObject(response.result);
					if (jsonobj.getBoolean("result")) {
						showToast(jsonobj.getString("msg"));
						finish();
					} else {
						showToast(jsonobj.getString("msg"));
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
	 * Like the store form upload: a new OSS client with 15000 ms timeouts and a millisecond
	 * timestamp key. On success the slot gets its URL and its delete button, and a full row
	 * reveals the next one.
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
		// The slot is captured now, so a tap on another slot while this upload is running does not
		// move where the result lands.
		final int slot = imgtype;
		oss.asyncPutObject(new PutObjectRequest("aiyusan", key, path), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						imgurls[slot] = Constant.ossImageUrl + key;
						ImageLoader.getInstance().displayImage(imgurls[slot], imgs[slot]);
						deletes[slot].setVisibility(View.VISIBLE);
						// For example, slot 2 gives row 0. Once slots 0, 1 and 2 all have URLs,
						// img_layout2 is shown. Row 6 is the last, so it reveals nothing.
						int row = slot / 3 * 3;
						if (row < 6 && !TextUtils.isEmpty(imgurls[row]) && !TextUtils.isEmpty(imgurls[row + 1]) && !TextUtils.isEmpty(imgurls[row + 2])) {
							(row == 0 ? img_layout2 : img_layout3).setVisibility(View.VISIBLE);
						}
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
		// Logs the size in bytes of the picked file before uploading it.
		Log.v(TAG, "大小 " + new File(result.getImage().getOriginalPath()).length());
		uploadimg(result.getImage().getOriginalPath());
	}

	@Override
	public void takeFail(TResult result, String msg) {
		super.takeFail(result, msg);
		Toast.makeText(this, "Error:" + msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Flag 1 captures a photo into a new temp file and flag 2 picks from the gallery. Both close
	 * the popup first. The result arrives in takeSuccess or takeFail.
	 */
	void openbuttom() {
		final SelectPicturePopup sp = new SelectPicturePopup(PublishRedActivity.this);
		sp.showView(rootview);
		sp.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
			@Override
			public void getFlag(int flag) {
				switch (flag) {
				case 1:
					sp.dimiss();
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Toast.makeText(PublishRedActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
						return;
					}
					imageUri = getImageCropUri();
					takePhoto.onPickFromCapture(imageUri);
					break;
				case 2:
					sp.dimiss();
					takePhoto.onPickFromGallery();
					break;
				}
			}
		});
	}

	/**
	 * Makes a timestamped .jpg path under /temp on external storage, creating the folder when it
	 * does not exist.
	 */
	private Uri getImageCropUri() {
		File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		return Uri.fromFile(file);
	}
}
