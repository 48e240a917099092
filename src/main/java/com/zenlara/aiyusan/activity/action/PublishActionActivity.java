/*
 * Runs a form for publishing a product activity with up to nine pictures. Tapping a picture slot
 * stores its position in imgtype and opens a camera or gallery popup. The chosen file is uploaded
 * to an OSS bucket, and the resulting URL is written into the img field that imgtype names when
 * the upload completes. The second and third rows of slots appear once the row above is full.
 * Pressing submit validates the text fields and the first three pictures, joins the picture URLs
 * into one comma-separated string and POSTs everything to Constant.launchActivityUrl.
 */
package com.zenlara.aiyusan.activity.action;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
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
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishActionActivity extends BasePhotoActivity {
    String TAG = "PublishActionActivity";
    /**
     * Kept after inflation so openbuttom can anchor the picture-source popup to it.
     */
    View rootview;
    ImageView back;  //返回键
    TextView tv_submit;  //提交按钮

    EditText et_title;   //标题
    EditText et_jiazhi;  // 最低优惠价格
    NiceSpinner spinner_salescope;  //销售范围
    NiceSpinner spinner_saletype;  //销售方式
    EditText et_yongjin;  //返佣比例
    EditText et_rule;   //详细说明

    /**
     * First row, slots 1 to 3, fills img1 to img3. All three are required by submitinfo, and slot
     * 1 is the main picture.
     */
    ImageView img_layout1_1;  //主图
    ImageView img_layout1_2;
    ImageView img_layout1_3;
    ImageView img_layout1_1_delete;
    ImageView img_layout1_2_delete;
    ImageView img_layout1_3_delete;


    EditText et_goodscount;   //商品数量
    /**
     * Second row, slots 4 to 6 (img4 to img6). It is made visible by the upload callback only when
     * slots 1 to 3 all hold a URL, and hidden again when all of its own three slots are cleared.
     */
    LinearLayout img_layout2;
    ImageView img_layout2_1;
    ImageView img_layout2_2;
    ImageView img_layout2_3;
    ImageView img_layout2_1_delete;
    ImageView img_layout2_2_delete;
    ImageView img_layout2_3_delete;

    /**
     * Third row, slots 7 to 9 (img7 to img9). It is made visible only when slots 4 to 6 all hold a
     * URL.
     */
    LinearLayout img_layout3;
    ImageView img_layout3_1;
    ImageView img_layout3_2;
    ImageView img_layout3_3;
    ImageView img_layout3_1_delete;
    ImageView img_layout3_2_delete;
    ImageView img_layout3_3_delete;

    private TakePhoto takePhoto;  //模块化图库
    /**
     * Reassigned by openbuttom before each pick, and passed to TakePhoto as the capture target.
     */
    private Uri imageUri;
    /**
     * Set in initTakePhoto to a 1:1 aspect with the library's own crop switched off.
     */
    private CropOptions cropOptions;  //图片裁剪

    private CompressConfig compressConfig;

    /**
     * These four fields are refreshed from the edit texts at the start of every submitinfo call.
     */
    String name="";
    String money="";
    String rule="";
    String sum="";
    /**
     * Written by onClick just before the popup opens and read only when an upload succeeds. A
     * finished upload therefore lands in whichever slot was tapped most recently, not necessarily
     * the one it was picked for.
     */
    int imgtype=0;   //当前上传的图片位置 1-9
    /**
     * An empty string means the slot is empty. A non-empty value is the full picture URL built in
     * uploadimg, and delete taps reset it to "".
     */
    String img1="";
    String img2="";
    String img3="";
    String img4="";
    String img5="";
    String img6="";
    String img7="";
    String img8="";
    String img9="";
    /**
     * Rebuilt from scratch on each submit, e.g. img1=a, img2=b, img3=c, img5=e gives "a,b,c,e,".
     * Empty slots are skipped and the trailing comma is kept.
     */
    String imgurl="";
    /**
     * Holds the city from UserUtil for local sale, or the literal for nationwide. It is set to the
     * city in initdata before the user touches the spinner.
     */
    String salescope = "";
    /**
     * Equals the sale-type spinner position plus one, and is sent as the saletype parameter.
     */
    int saletype = 1;   //1分享购买 2幸运活动 3购买+幸运
    /**
     * Both keys go straight into the plaintext credential provider that uploadimg builds for every
     * upload.
     */
    String AccessKeyID = "YOUR_ACCESS_KEY_ID";
    String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootview= LayoutInflater.from(this).inflate(R.layout.activity_publish_action,null);
        setContentView(rootview);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_title = (EditText) findViewById(R.id.et_title);
        et_jiazhi = (EditText) findViewById(R.id.et_jiazhi);
        et_rule = (EditText) findViewById(R.id.et_rule);
        img_layout1_1 = (ImageView) findViewById(R.id.img_layout1_1);
        img_layout1_2 = (ImageView) findViewById(R.id.img_layout1_2);
        img_layout1_3 = (ImageView) findViewById(R.id.img_layout1_3);
        img_layout1_1_delete = (ImageView) findViewById(R.id.img_layout1_1_delete);
        img_layout1_2_delete = (ImageView) findViewById(R.id.img_layout1_2_delete);
        img_layout1_3_delete = (ImageView) findViewById(R.id.img_layout1_3_delete);
        et_goodscount = (EditText) findViewById(R.id.et_goodscount);
        img_layout2 = (LinearLayout) findViewById(R.id.img_layout2);
        img_layout2_1 = (ImageView) findViewById(R.id.img_layout2_1);
        img_layout2_2 = (ImageView) findViewById(R.id.img_layout2_2);
        img_layout2_3 = (ImageView) findViewById(R.id.img_layout2_3);
        img_layout2_1_delete = (ImageView) findViewById(R.id.img_layout2_1_delete);
        img_layout2_2_delete = (ImageView) findViewById(R.id.img_layout2_2_delete);
        img_layout2_3_delete = (ImageView) findViewById(R.id.img_layout2_3_delete);
        img_layout3 = (LinearLayout) findViewById(R.id.img_layout3);
        img_layout3_1 = (ImageView) findViewById(R.id.img_layout3_1);
        img_layout3_2 = (ImageView) findViewById(R.id.img_layout3_2);
        img_layout3_3 = (ImageView) findViewById(R.id.img_layout3_3);
        img_layout3_1_delete = (ImageView) findViewById(R.id.img_layout3_1_delete);
        img_layout3_2_delete = (ImageView) findViewById(R.id.img_layout3_2_delete);
        img_layout3_3_delete = (ImageView) findViewById(R.id.img_layout3_3_delete);

        spinner_salescope = (NiceSpinner) findViewById(R.id.spinner_salescope);
        spinner_saletype = (NiceSpinner) findViewById(R.id.spinner_saletype);
        et_yongjin = (EditText) findViewById(R.id.et_yongjin);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        img_layout1_1.setOnClickListener(this);
        img_layout1_2.setOnClickListener(this);
        img_layout1_3.setOnClickListener(this);
        img_layout1_1_delete.setOnClickListener(this);
        img_layout1_2_delete.setOnClickListener(this);
        img_layout1_3_delete.setOnClickListener(this);
        img_layout2_1.setOnClickListener(this);
        img_layout2_2.setOnClickListener(this);
        img_layout2_3.setOnClickListener(this);
        img_layout2_1_delete.setOnClickListener(this);
        img_layout2_2_delete.setOnClickListener(this);
        img_layout2_3_delete.setOnClickListener(this);
        img_layout3_1.setOnClickListener(this);
        img_layout3_2.setOnClickListener(this);
        img_layout3_3.setOnClickListener(this);
        img_layout3_1_delete.setOnClickListener(this);
        img_layout3_2_delete.setOnClickListener(this);
        img_layout3_3_delete.setOnClickListener(this);

    }

    @Override
    public void initdata() {
        initTakePhoto();
        //销售范围
        List<String> datasalescope = new ArrayList<>();
        datasalescope.add("本市销售");
        datasalescope.add("全国销售");
        spinner_salescope.attachDataSource(datasalescope);
        spinner_salescope.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Log.v(TAG,"类型选择   选择的  "+pos);
                // Position 0 re-reads the current location city from UserUtil, and position 1
                // switches to nationwide.
                if (pos==0){
                    String locationCity = UserUtil.getLocationCity(PublishActionActivity.this);
                    salescope=locationCity;
                }else if (pos==1){
                    salescope="全国";
                }
                Log.v(TAG,"类型选择   salescope  "+salescope);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //默认值
        salescope = UserUtil.getLocationCity(PublishActionActivity.this);

        //销售方式
        List<String> datasaletype = new ArrayList<>();
        datasaletype.add("分享购买");
        datasaletype.add("幸运活动");
        datasaletype.add("购买+幸运");
        spinner_saletype.attachDataSource(datasaletype);
        spinner_saletype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Spinner positions start at 0 while sale types start at 1, e.g. position 2 ("buy
                // + lucky") gives saletype 3.
                saletype = pos+1;
                Log.v(TAG,"销售方式   saletype  "+saletype);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    /**
     * Checks the form in a fixed order and returns at the first failure after showing a toast. It
     * then builds imgurl, checks the network and sends the POST, whose callback either closes the
     * activity or shows the server's message.
     */
    void submitinfo(){
        name = et_title.getText().toString().trim();
        money = et_jiazhi.getText().toString().trim();
        rule = et_rule.getText().toString().trim();
        sum = et_goodscount.getText().toString().trim();
        String yongjin = et_yongjin.getText().toString().trim();
        // A blank rebate field is sent as "0" rather than as an empty value.
        if (TextUtils.isEmpty(yongjin)){
            yongjin="0";
        }
        if (TextUtils.isEmpty(name)){
            showToast("请输入幸运商品名称");
            et_title.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(money)){
            showToast("最低优惠价格");
            et_jiazhi.requestFocus();
            return;
        }
        // 小数键盘只能输入数字和一个小数点，单独一个"."不是数
        if (".".equals(money) || Double.parseDouble(money)<=0){
            showToast("输入您的最低优惠价格，需大于0");
            return;
        }
        if (TextUtils.isEmpty(sum)){
            showToast("请输入商品数量");
            et_goodscount.requestFocus();
            return;
        }
        // Zero or negative counts are rejected here, e.g. "0". Digit strings too large for an int,
        // such as "99999999999", make parseInt throw and are caught below.
        try {
            if (Integer.parseInt(sum)<=0){
                showToast("商品数量至少1件");
                return;
            }
        } catch (NumberFormatException e) {
            // 超出整数范围的数量
            showToast("请输入正确的商品数量");
            return;
        }
        // Only slots 1 to 3 are required. Slots 4 to 9 are optional and join imgurl only when
        // filled.
        if (TextUtils.isEmpty(img1)){
            showToast("请上传主图");
            return;
        }
        if (TextUtils.isEmpty(img2)){
            showToast("请至少上传3张图");
            return;
        }
        if (TextUtils.isEmpty(img3)){
            showToast("请至少上传3张图");
            return;
        }
        // Cleared first so a second submit after a failed one does not append the URLs twice.
        imgurl="";
        if (!TextUtils.isEmpty(img1)){
            imgurl = imgurl+img1+",";
        }
        if (!TextUtils.isEmpty(img2)){
            imgurl = imgurl+img2+",";
        }
        if (!TextUtils.isEmpty(img3)){
            imgurl = imgurl+img3+",";
        }
        if (!TextUtils.isEmpty(img4)){
            imgurl = imgurl+img4+",";
        }
        if (!TextUtils.isEmpty(img5)){
            imgurl = imgurl+img5+",";
        }
        if (!TextUtils.isEmpty(img6)){
            imgurl = imgurl+img6+",";
        }
        if (!TextUtils.isEmpty(img7)){
            imgurl = imgurl+img7+",";
        }
        if (!TextUtils.isEmpty(img8)){
            imgurl = imgurl+img8+",";
        }
        if (!TextUtils.isEmpty(img9)){
            imgurl = imgurl+img9+",";
        }

        // The network check comes after validation, so input errors are reported even when
        // offline, and before the loading dialog so the dialog is never left open.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }

        // The loading dialog is dismissed in both onSuccess and onFailure of the request below.
        showLoading2("正在加载");
        String jiekouurl = Constant.launchActivityUrl;// 提交接口
        // Sent as the id parameter, together with the fixed activity type "2" and blank urltitle
        // and url values.
        long id = UserUtil.getid(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id",""+id);
        params.addBodyParameter("name",""+name);
        params.addBodyParameter("money",""+money);
        params.addBodyParameter("type", "2");  //活动类型
        params.addBodyParameter("rule",""+ rule);
        params.addBodyParameter("imgurl",""+imgurl);
        params.addBodyParameter("sum",""+sum);
        params.addBodyParameter("urltitle", "");
        params.addBodyParameter("url", "");
        params.addBodyParameter("salescope", ""+salescope);
        params.addBodyParameter("saletype", ""+saletype);
        params.addBodyParameter("rebate", ""+yongjin);
        Log.e(TAG, "  id   " + id);
        Log.e(TAG, "  name   " + name);
        Log.e(TAG, "  money   " + money);
        Log.e(TAG, "  type   "+2);
        Log.e(TAG, "  rule   " + rule);
        Log.e(TAG, "  imgurl   " + imgurl);
        Log.e(TAG, "  sum   " + sum);
        Log.e(TAG, "  urltitle   " );
        Log.e(TAG, "  url   "  );
        Log.e(TAG, "  salescope   "  +salescope);
        Log.e(TAG, "  saletype   "  +saletype);
        Log.e(TAG, "  jiekouurl   "  +jiekouurl);
        Xutils.loadData(HttpRequest.HttpMethod.POST, jiekouurl, params,  new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        dismissProgressDialog();
                        String result = response.result;
                        Log.v(TAG, "returnstr  " + result);
                        JSONObject jsonobj = null;
                        try {
                            // The response must be a JSON object with a boolean "result". If
                            // parsing fails or the key is missing, the JSONException is only
                            // printed: the dialog is already closed and no toast is shown.
                            jsonobj = new JSONObject(result);
                            boolean re = jsonobj.getBoolean("result");
                            // Success closes the form. On failure the form stays open with its
                            // input so the user can correct it, and either way the server's "msg"
                            // replaces the default text when present.
                            if (re) {
                                String msg = "发布成功";
                                if (jsonobj.has("msg")){
                                    msg = jsonobj.getString("msg");
                                }
                                showToast(msg);
                                finish();
                            } else {
                                String msgstr = "发布失败";
                                if (jsonobj.has("msg")){
                                    msgstr = jsonobj.getString("msg");
                                }
                                showToast(msgstr);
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
                }
        );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:   //返回按钮点击监听
                finish();
                break;
            case R.id.tv_submit:
                submitinfo();
                break;
            case R.id.img_layout1_1:
                imgtype = 1;
                openbuttom();
                break;
            case R.id.img_layout1_2:
                imgtype = 2;
                openbuttom();
                break;
            case R.id.img_layout1_3:
                imgtype = 3;
                openbuttom();
                break;
            case R.id.img_layout1_1_delete:
                // Clearing a first-row slot does not hide row 2, even though row 2 is revealed
                // only when row 1 is full.
                img1 = "";
                img_layout1_1.setImageResource(R.drawable.icon_addimg_fang);
                img_layout1_1_delete.setVisibility(View.GONE);
                break;
            case R.id.img_layout1_2_delete:
                img2 = "";
                img_layout1_2.setImageResource(R.drawable.icon_addimg_fang);
                img_layout1_2_delete.setVisibility(View.GONE);
                break;
            case R.id.img_layout1_3_delete:
                img3 = "";
                img_layout1_3.setImageResource(R.drawable.icon_addimg_fang);
                img_layout1_3_delete.setVisibility(View.GONE);
                break;

            case R.id.img_layout2_1:
                imgtype = 4;
                openbuttom();
                break;
            case R.id.img_layout2_2:
                imgtype = 5;
                openbuttom();
                break;
            case R.id.img_layout2_3:
                imgtype = 6;
                openbuttom();
                break;
            case R.id.img_layout2_1_delete:
                img4 = "";
                img_layout2_1.setImageResource(R.drawable.icon_addimg_fang);
                img_layout2_1_delete.setVisibility(View.GONE);
                // Row 2 is hidden only after all three of its slots are empty. This leaves row 3's
                // visibility unchanged.
                if (TextUtils.isEmpty(img4)&&TextUtils.isEmpty(img5)&&TextUtils.isEmpty(img6)){
                    img_layout2.setVisibility(View.GONE);
                }
                break;
            case R.id.img_layout2_2_delete:
                img5 = "";
                img_layout2_2.setImageResource(R.drawable.icon_addimg_fang);
                img_layout2_2_delete.setVisibility(View.GONE);
                if (TextUtils.isEmpty(img4)&&TextUtils.isEmpty(img5)&&TextUtils.isEmpty(img6)){
                    img_layout2.setVisibility(View.GONE);
                }
                break;
            case R.id.img_layout2_3_delete:
                img6 = "";
                img_layout2_3.setImageResource(R.drawable.icon_addimg_fang);
                img_layout2_3_delete.setVisibility(View.GONE);
                if (TextUtils.isEmpty(img4)&&TextUtils.isEmpty(img5)&&TextUtils.isEmpty(img6)){
                    img_layout2.setVisibility(View.GONE);
                }
                break;

            case R.id.img_layout3_1:
                imgtype = 7;
                openbuttom();
                break;
            case R.id.img_layout3_2:
                imgtype = 8;
                openbuttom();
                break;
            case R.id.img_layout3_3:
                imgtype = 9;
                openbuttom();
                break;
            case R.id.img_layout3_1_delete:
                img7 = "";
                img_layout3_1.setImageResource(R.drawable.icon_addimg_fang);
                img_layout3_1_delete.setVisibility(View.GONE);
                // Same rule for row 3: it is hidden only when img7, img8 and img9 are all empty.
                if (TextUtils.isEmpty(img7)&&TextUtils.isEmpty(img8)&&TextUtils.isEmpty(img9)){
                    img_layout3.setVisibility(View.GONE);
                }
                break;
            case R.id.img_layout3_2_delete:
                img8 = "";
                img_layout3_2.setImageResource(R.drawable.icon_addimg_fang);
                img_layout3_2_delete.setVisibility(View.GONE);
                if (TextUtils.isEmpty(img7)&&TextUtils.isEmpty(img8)&&TextUtils.isEmpty(img9)){
                    img_layout3.setVisibility(View.GONE);
                }
                break;
            case R.id.img_layout3_3_delete:
                img9 = "";
                img_layout3_3.setImageResource(R.drawable.icon_addimg_fang);
                img_layout3_3_delete.setVisibility(View.GONE);

                if (TextUtils.isEmpty(img7)&&TextUtils.isEmpty(img8)&&TextUtils.isEmpty(img9)){
                    img_layout3.setVisibility(View.GONE);
                }
                break;
        }
    }
    /**
     * Logs the picked file's size in bytes, then hands the path straight to the upload.
     */
    private void setPic(String path){
        Log.v(TAG,"大小 "+new File(path).length());
        uploadimg(path);
    }
    /**
     * Creates a new OSS client on every call with the stored key pair and Constant.ossEndpoint,
     * and uploads the file asynchronously into the "aiyusan" bucket. On success it builds the
     * public URL, and on the UI thread it fills the slot chosen by imgtype and reveals the next
     * row when appropriate.
     */
    private void uploadimg(String path) {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在上传图片");
        String endpoint = Constant.ossEndpoint;
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(AccessKeyID, AccessKeySecret);
        ClientConfiguration conf = new ClientConfiguration();
        // Connect and socket timeouts are both 15 000 ms. At most 5 requests run concurrently and
        // a failed request is retried up to twice.
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // Socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        OSS oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
        // The object name is the current time in milliseconds plus ".png". The same name is
        // appended to Constant.ossImageUrl on success.
        final String key = System.currentTimeMillis() + ".png";
        PutObjectRequest put = new PutObjectRequest("aiyusan", key, path);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                final String imgurl = Constant.ossImageUrl + key;
                // The completion callback is handed to the UI thread with runOnUiThread before any
                // view or dialog is touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The switch uses imgtype as it stands when the upload finishes. Values
                        // outside 1 to 9 match no case, so only the dialog is dismissed.
                        switch (imgtype){
                            case 1:
                                img1 = imgurl;
                                ImageLoader.getInstance().displayImage(img1,img_layout1_1);
                                img_layout1_1_delete.setVisibility(View.VISIBLE);
                                // Each of cases 1 to 3 repeats the full-row test because any of
                                // them can be the last slot in row 1 to be filled.
                                if (!TextUtils.isEmpty(img1)&&!TextUtils.isEmpty(img2)&&!TextUtils.isEmpty(img3)){
                                    img_layout2.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 2:
                                img2 = imgurl;
                                ImageLoader.getInstance().displayImage(img2,img_layout1_2);
                                img_layout1_2_delete.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(img1)&&!TextUtils.isEmpty(img2)&&!TextUtils.isEmpty(img3)){
                                    img_layout2.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 3:
                                img3 = imgurl;
                                ImageLoader.getInstance().displayImage(img3,img_layout1_3);
                                img_layout1_3_delete.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(img1)&&!TextUtils.isEmpty(img2)&&!TextUtils.isEmpty(img3)){
                                    img_layout2.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 4:
                                img4 = imgurl;
                                ImageLoader.getInstance().displayImage(img4,img_layout2_1);
                                img_layout2_1_delete.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(img4)&&!TextUtils.isEmpty(img5)&&!TextUtils.isEmpty(img6)){
                                    img_layout3.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 5:
                                img5 = imgurl;
                                ImageLoader.getInstance().displayImage(img5,img_layout2_2);
                                img_layout2_2_delete.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(img4)&&!TextUtils.isEmpty(img5)&&!TextUtils.isEmpty(img6)){
                                    img_layout3.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 6:
                                img6 = imgurl;
                                ImageLoader.getInstance().displayImage(img6,img_layout2_3);
                                img_layout2_3_delete.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(img4)&&!TextUtils.isEmpty(img5)&&!TextUtils.isEmpty(img6)){
                                    img_layout3.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 7:
                                // Third-row slots reveal nothing further, so these cases only
                                // store the URL and show the picture.
                                img7 = imgurl;
                                ImageLoader.getInstance().displayImage(img7,img_layout3_1);
                                img_layout3_1_delete.setVisibility(View.VISIBLE);
                                break;
                            case 8:
                                img8 = imgurl;
                                ImageLoader.getInstance().displayImage(img8,img_layout3_2);
                                img_layout3_2_delete.setVisibility(View.VISIBLE);
                                break;
                            case 9:
                                img9 = imgurl;
                                ImageLoader.getInstance().displayImage(img9,img_layout3_3);
                                img_layout3_3_delete.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                });
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcep, ServiceException serviceExcep) {
                // The dialog and toast go through the UI thread, while the exception details below
                // are logged on the callback's own thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showToast("图片上传失败，请重试");
                    }
                });
                if (clientExcep != null) {
                    // 本地异常如网络异常等
                    clientExcep.printStackTrace();
                }
                if (serviceExcep != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceExcep.getErrorCode());
                    Log.e("RequestId", serviceExcep.getRequestId());
                    Log.e("HostId", serviceExcep.getHostId());
                    Log.e("RawMessage", serviceExcep.getRawMessage());
                }
            }
        });
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        setPic(result.getImage().getOriginalPath());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        Toast.makeText(this, "Error:" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /**
     * Shows the picture-source popup over rootview and dismisses it before acting. Flag 1 takes a
     * photo into a new file from getImageCropUri, but only when external storage is mounted. Flag
     * 2 opens the gallery, and any other flag is ignored.
     */
    void openbuttom(){
        final SelectPicturePopup sp = new SelectPicturePopup(PublishActionActivity.this);
        sp.showView(rootview);
        sp.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
            @Override
            public void getFlag(int flag) {
                switch (flag){
                    case 1:
                        sp.dimiss();
                        // Without mounted external storage the capture file could not be written,
                        // so the method returns after the toast and no photo is taken.
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            Toast.makeText(PublishActionActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        imageUri = getImageCropUri();
                        takePhoto.onPickFromCapture(imageUri);
                        break;
                    case 2:
                        sp.dimiss();
                        imageUri = getImageCropUri();
                        takePhoto.onPickFromGallery();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * Must run before any pick, since openbuttom uses the takePhoto field. Compression is capped
     * at 50 * 1024 = 51 200 bytes and 800 pixels.
     */
    private void initTakePhoto() {
        takePhoto = getTakePhoto();
        //设置裁剪参数
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();
        //设置压缩参数
        compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        takePhoto.onEnableCompress(compressConfig, true);
    }

    /**
     * Builds a path of the form temp/<millis>.jpg under external storage and creates the temp
     * folder if it is missing. The file itself is not created here; only its URI is returned.
     */
    private Uri getImageCropUri() {
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists())file.getParentFile().mkdirs();
        return Uri.fromFile(file);
    }
}
