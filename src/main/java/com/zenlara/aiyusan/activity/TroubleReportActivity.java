/*
 * Runs a fault-report screen. The user taps one of six fault icons, types an 8-character device
 * name and an optional description, may attach a photo, and submits. Tapping the image slot checks
 * permissions and opens a popup for choosing camera or gallery. TakePhoto then returns a cropped,
 * compressed file through takeSuccess, which records its path. On submit the input is validated,
 * then the form is either posted directly or the photo is first uploaded to OSS and the form is
 * posted with the resulting image URL. The fields selecttrouble, selectpic and selectpiclocalpath
 * carry state from the click handlers and photo callback into the submit path.
 */
package com.zenlara.aiyusan.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides hooks from BasePhotoActivity: the view lookup, listener and data setup hooks, the
 * shared onClick handler, and the TakePhoto result callbacks takeSuccess, takeFail and takeCancel.
 */
public class TroubleReportActivity extends BasePhotoActivity {

    private static final String TAG ="TroubleReportActivity" ;
    ImageView back,trouble_1,trouble_2,trouble_3,trouble_4,trouble_5,trouble_6,uploadimg;
    Button trouble_submit;
    EditText troubleid_et,troubledesc_et;
     /**
      * Set to true only in setPic and never reset, so once any photo has been picked, every later
      * submit checks selectpiclocalpath to choose the upload path.
      */
     boolean selectpic= false;
    /**
     * Holds the fault label sent as the trouble parameter. It stays empty until an icon is tapped,
     * and while it is empty sumbitinfo refuses to submit.
     */
    String selecttrouble ="";
    View rootview;
    private Uri imageUri;
    private CropOptions cropOptions;
    private TakePhoto takePhoto;
    private CompressConfig compressConfig;
    /**
     * Local file path of the chosen photo, set together with selectpic in setPic and read by
     * sumbitinfo.
     */
    String selectpiclocalpath="";
    /**
     * Used with the secret below to build the OSS credential provider in uploadimg.
     */
    String AccessKeyID="YOUR_ACCESS_KEY_ID";
    String AccessKeySecret="YOUR_ACCESS_KEY_SECRET";


    /**
     * Asks for camera and storage permissions at startup, but only when camera permission is
     * missing. The outcome is not acted on at once; it is checked again when the image slot is
     * tapped.
     */
    public void requestPermiss() {
        String[] permissions = {
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        int camerapermission= ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
       if(camerapermission!=PackageManager.PERMISSION_GRANTED){
           ActivityCompat.requestPermissions(this, permissions, 1);
       }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating by hand keeps a reference to the root view, which ShowChoiceType later passes
        // to the popup's showView.
        rootview = LayoutInflater.from(this).inflate(R.layout.act_troublereport, null);
        // 弹窗以显示的布局为锚点
        setContentView(rootview);
        initview();
        requestPermiss();
    }

    @Override
    public void onClick(View view) {
        // Each fault-icon case stores its label and repaints all six icons, so exactly one shows
        // the selected drawable. Adding a seventh option means updating every case.
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.trouble_1:
                selecttrouble = "无法开锁";
                trouble_1.setImageResource(R.drawable.icon_trouble_select);
                trouble_2.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_3.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_4.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_5.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_6.setImageResource(R.drawable.icon_trouble_noselect);
                break;
            case R.id.trouble_2:
                selecttrouble = "二维码损坏";
                trouble_1.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_2.setImageResource(R.drawable.icon_trouble_select);
                trouble_3.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_4.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_5.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_6.setImageResource(R.drawable.icon_trouble_noselect);
                break;
            case R.id.trouble_3:
                selecttrouble = "无法上锁";
                trouble_1.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_2.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_3.setImageResource(R.drawable.icon_trouble_select);
                trouble_4.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_5.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_6.setImageResource(R.drawable.icon_trouble_noselect);
                break;
            case R.id.trouble_4:
                selecttrouble = "雨伞损坏";
                trouble_1.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_2.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_3.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_4.setImageResource(R.drawable.icon_trouble_select);
                trouble_5.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_6.setImageResource(R.drawable.icon_trouble_noselect);
                break;
            case R.id.trouble_5:
                selecttrouble = "伞已还计时未停止";
                trouble_1.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_2.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_3.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_4.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_5.setImageResource(R.drawable.icon_trouble_select);
                trouble_6.setImageResource(R.drawable.icon_trouble_noselect);
                break;
            case R.id.trouble_6:
                selecttrouble = "其他问题";
                trouble_1.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_2.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_3.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_4.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_5.setImageResource(R.drawable.icon_trouble_noselect);
                trouble_6.setImageResource(R.drawable.icon_trouble_select);
                break;
            case R.id.uploadimg:
                // On API 23 and up the picker opens only when camera, read storage and write
                // storage are all granted. Otherwise a toast sends the user to system settings,
                // because no permission request is made from this branch.
                if (Build.VERSION.SDK_INT >= 23) {
                    String[] permissions = {
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
                    };
                    int camerapermission= ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
                    int readsdpermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
                    int writesdpermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if(camerapermission== PackageManager.PERMISSION_GRANTED&& readsdpermission==PackageManager.PERMISSION_GRANTED&& writesdpermission==PackageManager.PERMISSION_GRANTED){

                        ShowChoiceType();
                    }else{
                        showToastCenter("请到“设置”里开启【爱与伞】允许使用“相机”与“存储空间”权限");
                    }
                }else{
                    // Below API 23, permissions are granted at install time, so the picker opens
                    // directly.
                    ShowChoiceType();
                }
                break;
            case R.id.trouble_submit:
                sumbitinfo();
                break;
        }
    }

    /**
     * Shows the source-choice popup anchored to rootview. Flag 1 means camera, 2 means gallery,
     * and any other value does nothing. Both paths dismiss the popup, create a fresh target Uri
     * and have TakePhoto crop with cropOptions. The result comes back through takeSuccess or
     * takeFail.
     */
    private void ShowChoiceType() {
        final SelectPicturePopup sp = new SelectPicturePopup(this);
        sp.showView(rootview);
        sp.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {

            @Override
            public void getFlag(int i) {
                switch (i) {
                    case 2:
                        sp.dimiss();
                        imageUri = getImageCropUri();
                        takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
                        break;

                    case 1:
                        sp.dimiss();
                        // Capture requires mounted external storage because the target file from
                        // getImageCropUri lives there. If storage is not mounted, a toast is shown
                        // and nothing is launched.
                        String sdStatus = Environment.getExternalStorageState();

                        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                            Toast.makeText(TroubleReportActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        imageUri = getImageCropUri();
                        takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
                        break;
                    default:
                        break;
                }
            }

        });
    }

    /**
     * TakePhoto delivers the processed image here. Its original path is displayed and remembered
     * for submission by setPic.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        setPic(result.getImage().getOriginalPath());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        // Shows the library's failure message as a short toast. The previous photo selection, if
        // any, is kept.
        Toast.makeText(this, "Error:" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    //上传数据
    private void sumbitinfo() {
         // Uppercases the device name before trimming, and it must be exactly 8 characters after
         // trimming. For example, " ab12cd34 " becomes "AB12CD34" and passes, while "AB12CD3" is
         // rejected and focus returns to the field.
         String devicename = troubleid_et.getText().toString().toUpperCase().trim();
         String trouble = selecttrouble;
         String troubledesc = troubledesc_et.getText().toString().trim();

        if (TextUtils.isEmpty(devicename)) {
            showToast("请输入8位伞架号");
            troubleid_et.requestFocus();
            return;
        }
        if (devicename.length() != 8) {
            showToast("请输入8位伞架号");
            troubleid_et.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(trouble)) {
            showToast("请选择故障类型");
            return;
        }
        // With a recorded photo path, the image is uploaded first and uploaddata runs from the
        // upload's success callback. Without one, the form is posted with an empty imgurl.
        if (selectpic) {
            if(TextUtils.isEmpty(selectpiclocalpath)){
                 uploaddata(devicename, trouble, "", troubledesc);
            }else{
                uploadimg(selectpiclocalpath, devicename, trouble, troubledesc);
            }
        } else {
             uploaddata(devicename, trouble, "", troubledesc);
        }
    }
    /**
     * Posts the report form to Constant.UploadTroubleURL along with the current user id; this is
     * the final step of both submit paths. The loading dialog is dismissed in both callbacks. A
     * JSON reply whose result equals "success", ignoring case, closes the screen. Any other result
     * shows a failure toast, and a reply that fails to parse only prints the stack trace.
     */
    private void uploaddata(String devicename, String trouble, String imgurl,String troubledesc) {
        // Concatenating with an empty string sends whatever UserUtil.getid returns in its text
        // form.
        String userid= ""+ UserUtil.getid(this);
        // Without a network, nothing is sent and no loading dialog is shown.
        if(!BaseUtils.isNetWork(getApplicationContext())){
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在提交");
        String url = Constant.UploadTroubleURL;
        RequestParams params = new RequestParams();
        params.addBodyParameter("devicename", devicename);
        params.addBodyParameter("trouble", trouble);
        params.addBodyParameter("imgurl", imgurl);
        params.addBodyParameter("troubledesc", troubledesc);
        params.addBodyParameter("userid", userid);

        Xutils.loadData(HttpRequest.HttpMethod.POST,url ,params , new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr = responseInfo.result;
                Log.v(TAG, "returnstr  "+returnstr);
                try {
                    JSONObject jobj = new JSONObject(returnstr);
                    String result=jobj.getString("result");
                    // Comparison ignores case, so "SUCCESS" and "Success" are also treated as
                    // accepted.
                    if(result.equalsIgnoreCase("success")){
                        showToast("提交成功，感谢您的反馈");
                        finish();
                    }else
                    {
                        showToast("提交失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast("提交失败");
                Log.v(TAG, "onFailure  "+s);
            }
        });

    }


    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        trouble_1 = (ImageView) findViewById(R.id.trouble_1);
        trouble_2 = (ImageView) findViewById(R.id.trouble_2);
        trouble_3 = (ImageView) findViewById(R.id.trouble_3);
        trouble_4 = (ImageView) findViewById(R.id.trouble_4);
        trouble_5 = (ImageView) findViewById(R.id.trouble_5);
        trouble_6 = (ImageView) findViewById(R.id.trouble_6);
        uploadimg = (ImageView) findViewById(R.id.uploadimg);
        trouble_submit = (Button) findViewById(R.id.trouble_submit);
        troubleid_et = (EditText) findViewById(R.id.troubleid_et);
        troubledesc_et = (EditText) findViewById(R.id.troubledesc_et);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        trouble_1.setOnClickListener(this);
        trouble_2.setOnClickListener(this);
        trouble_3.setOnClickListener(this);
        trouble_4.setOnClickListener(this);
        trouble_5.setOnClickListener(this);
        trouble_6.setOnClickListener(this);
        uploadimg.setOnClickListener(this);
        trouble_submit.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        initTakePhoto();
    }


    /**
     * Decodes the full file into a bitmap for the upload slot and records the path for sumbitinfo.
     * The file size is only logged.
     */
    private void setPic(String originalPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(originalPath);
        uploadimg.setImageBitmap(bitmap);
        selectpic = true;
        long size = new File(originalPath).length();
        Log.v(TAG, "大小 "+size);
        selectpiclocalpath = originalPath;
    }

   //上传图片到阿里云

    private void uploadimg(String picpath, final String devicename, final String trouble, final String troubledesc) {
        // Uploads the picked file to the aiyusan bucket under a key made of the current time in
        // milliseconds plus ".png". The public URL is then built by appending that key to
        // Constant.ossImageUrl; for example, key 12345.png gives Constant.ossImageUrl followed by
        // "12345.png".
        if(!BaseUtils.isNetWork(getApplicationContext())){
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在上传图片");
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(AccessKeyID,AccessKeySecret);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        // A new client with these settings is built on every call, so each submit creates its own
        // connection configuration.
        OSS oss = new OSSClient(getApplicationContext(), Constant.ossEndpoint, credentialProvider, conf);
          // Declared final so the completion callback can use it to build the image URL.
          final String objectKey = System.currentTimeMillis()+".png";
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("aiyusan", objectKey, picpath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        // UI work from both callbacks is posted with runOnUiThread. On success, that posted
        // runnable also starts uploaddata, so the form post begins on the UI thread after the
        // upload dialog closes.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                final String imgurl=Constant.ossImageUrl+objectKey;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        uploaddata(devicename, trouble, imgurl, troubledesc);
                    }
                });
            }
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // On failure the dialog is closed and the user is asked to retry. The form is not
                // posted, and the client or service exception details, whichever are present, go
                // to the log.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showToast("图片上传失败，请重试");
                    }
                });
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }


    /**
     * 初始化拍照组件
     */
    private void initTakePhoto() {
        // The crop is square (1:1) and uses the system cropper rather than TakePhoto's own.
        // Compression is limited to a size of 50 * 1024 = 51200 and 800 pixels, and these settings
        // apply to both gallery and camera picks.
        takePhoto = getTakePhoto();
        //裁剪
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();
        //压缩
        compressConfig = new CompressConfig.Builder()
                .setMaxSize(50 * 1024)
                .setMaxPixel(800)
                .create();
        takePhoto.onEnableCompress(compressConfig, true);
    }

    /**
     * Returns a file Uri for a new timestamped .jpg under a temp folder on external storage,
     * creating that folder if it is missing. The file itself is left for TakePhoto to write.
     */
    private Uri getImageCropUri() {
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return Uri.fromFile(file);
    }

}
