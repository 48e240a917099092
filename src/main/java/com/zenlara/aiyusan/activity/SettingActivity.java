/*
 * A settings screen with four actions. Back closes it. Logout asks for confirmation, resets the
 * stored user fields and broadcasts Constant.Logout. The agreement row opens AgreementActivity.
 * The update row posts to the update URL and compares the returned vercode with the installed
 * version code; if the server's is newer, a full-screen popup lists the change notes. Choosing
 * update downloads the APK to external storage and checks its package name and signatures against
 * the installed app. It then starts the installer through a file URI below API 24, or a
 * FileProvider URI from API 24. On API 26 and up without install permission, the file waits in
 * pendingInstallFile while the user visits the unknown-sources settings, and onActivityResult
 * finishes the install.
 */
package com.zenlara.aiyusan.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.util.BaseUtils;
import com.zenlara.aiyusan.util.UserUtil;
import com.zenlara.aiyusan.util.Xutils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    //设置界面
    protected static final String TAG = "SettingActivity";
    View rootview;

    ImageView back;
    Button act_setting_logout;
    LinearLayout act_user_yhxy;
    LinearLayout act_setting_update;

    /**
     * Holds only the most recently created update popup; dissmisspopwindow closes it and does
     * nothing while it is still null.
     */
    PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated once and set as content, so the anchor view passed to
        // showAtLocation in popnewversion is attached to the window.
        rootview = LayoutInflater.from(this).inflate(R.layout.act_setting,null);
        setContentView(rootview);
        initview();
    }

    @Override
    public void findviewWithId() {
        back=findViewById(R.id.back);
        act_setting_logout=findViewById(R.id.act_setting_logout);
        act_user_yhxy=findViewById(R.id.act_user_yhxy);
        act_setting_update=findViewById(R.id.act_setting_update);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        act_setting_logout.setOnClickListener(this);
        act_user_yhxy.setOnClickListener(this);
        act_setting_update.setOnClickListener(this);
    }

    @Override
    public void initdata() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.act_setting_logout:
                // Logout goes through a confirmation dialog, so a stray tap on the button changes
                // no stored state.
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("您确定要退出吗？");
                builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each stored user field is reset to a logged-out value: false for the
                        // login flag, 0 for the numbers, and an empty string for the texts.
                        UserUtil.setlogin(SettingActivity.this,false);
                        UserUtil.setid(SettingActivity.this,0);
                        UserUtil.setphone(SettingActivity.this,"");
                        UserUtil.setbalance(SettingActivity.this,0);
                        UserUtil.setpledge(SettingActivity.this,0);
                        UserUtil.setpledgemoney(SettingActivity.this,0);
                        UserUtil.setisworker(SettingActivity.this,"");
                        UserUtil.seticonurl(SettingActivity.this,"");

                        // The broadcast with action Constant.Logout reaches any receiver
                        // registered for it; the reset above runs first, so receivers already see
                        // logged-out values, and finish then closes settings.
                        Intent intent=new Intent();
                        intent.setAction(Constant.Logout);
                        sendBroadcast(intent);
                        finish();
                    }
                });
                // Cancel passes a null listener, so it only closes the dialog and leaves the
                // stored fields as they were.
                builder.setNegativeButton("取消",null);
                builder.show();
                break;
            case R.id.act_setting_update:
                checkupdate();
                break;
            case R.id.act_user_yhxy:
                Intent intent=new Intent();
                intent.setClass(this,AgreementActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * With no network it shows a toast and sends nothing; otherwise it posts with empty params and
     * shows a loading dialog that both callbacks dismiss first.
     */
    private void checkupdate(){
        if (!BaseUtils.isNetWork(getApplicationContext())){
            showToast("请检查您的网络");
            return;
        }
        showLoading2("加载中");
        String url=Constant.androidcheckupadteURL;
        RequestParams params=new RequestParams();
        Xutils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String returnstr=responseInfo.result;
                Log.e(TAG, "returnstr  " + returnstr);
                Log.e(TAG, "returnstr  "+returnstr);
                Log.e(TAG, "returnstr  "+returnstr);
                Log.e(TAG, "returnstr  "+returnstr);
                try {
                    // Expects a body shaped like {"update":{"downloadurl":..., "content":...,
                    // "vercode":n}}; a missing key or non-integer vercode throws JSONException,
                    // which is only printed, so the user sees neither popup nor toast.
                    JSONObject jsonObject = new JSONObject(returnstr);
                    JSONObject object=jsonObject.getJSONObject("update");
                    String downloadurl=object.getString("downloadurl");
                    String content=object.getString("content");
                    int vercode=object.getInt("vercode");

                    try {
                        int versionCode = UserUtil.getVersionCode(SettingActivity.this);
                        // Only a strictly larger server code counts as new: installed 5 against
                        // vercode 6 opens the popup, while 6 against 6 shows the up-to-date toast.
                        if (versionCode<vercode){
                            popnewversion(downloadurl,content);
                        }
                        else {
                            showToast("已经是最新版本了");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast("加载失败");
                Log.e(TAG, "onFailure  "+s);
            }
        });
    }

    private void dissmisspopwindow(){
        if (mPopupWindow!=null){
            mPopupWindow.dismiss();
        }
    }

    private void popnewversion(final String downloadurl,String content){
        View view = LayoutInflater.from(this).inflate(R.layout.pop_newversion, null);
        // MATCH_PARENT in both directions makes the popup cover the whole window, and the
        // translucent background set before showing fills the area around the layout's own
        // content.
        mPopupWindow=new PopupWindow(view,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

        // Focusable lets the popup take input ahead of the screen beneath, and outside touches are
        // not treated as a way to close it, so the two buttons below are how it closes.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        TextView pop_newversion_content=view.findViewById(R.id.pop_newversion_content);
        boolean b = content.contains("_");
        String news="更新内容：\n";
        if (b){
            // 以"_"分隔的每一项单独成行
            String[] split = content.split("_");
            // The last piece gets no trailing newline: content "a_b" becomes the header, then
            // "a\n", then "b". String.split drops trailing empty strings, so "a_b_" gives the same
            // two lines.
            for (int i = 0; i < split.length; i++) {
                if (i!=split.length-1){
                    news+=split[i]+"\n";
                }
                else {
                    news+=split[i];
                }
            }
            pop_newversion_content.setText(news);
        }
        else {
            // Without an underscore the whole content string appears as one block under the same
            // header.
            pop_newversion_content.setText("更新内容：\n"+content);
        }

        TextView pop_newversion_content_next=view.findViewById(R.id.pop_newversion_content_next);
        TextView pop_newversion_content_update=view.findViewById(R.id.pop_newversion_content_update);
        pop_newversion_content_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Later" only closes the popup; nothing is stored, so the next check offers the
                // same version again.
                dissmisspopwindow();
            }
        });
        pop_newversion_content_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dissmisspopwindow();

                // The APK always goes to the same file name in the external storage root, so each
                // download targets the previous file's path.
                // The old file is removed first, so auto-resume does not go on from its length.
                String target=Environment.getExternalStorageDirectory()+ File.separator+"aiyusan.apk";
                new File(target).delete();
                // The two true flags are auto-resume and auto-rename. With renaming the saved name
                // can come from the response, which is why onSuccess takes the path from
                // responseInfo rather than from target.
                HttpUtils httpUtils=new HttpUtils();
                httpUtils.download(downloadurl, target, true, true, new RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                        showLoading2("正在下载，请稍后");
                        super.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        dismissProgressDialog();
                        File apk = new File(responseInfo.result.getPath());
                        // Installs only when the archive parses, reports this app's package name
                        // and carries the same signatures; otherwise the file is deleted and the
                        // same toast as a network failure is shown.
                        if (isSignedLikeThisApp(apk)) {
                            openFile(apk);
                        } else {
                            apk.delete();
                            showToast("下载失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        dismissProgressDialog();
                        showToast("下载失败");
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                    }
                });

            }
        });

        // The colour is ARGB black with alpha 0x90, roughly 56 percent opaque, and it must be set
        // before showAtLocation to apply to this showing.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER,0,0);
    }

    /**
     * Set only when install permission is missing, so that onActivityResult can still reach the
     * downloaded file after the user comes back from settings.
     */
    File pendingInstallFile=null;

    /**
     * Returns false for a null file, an unparsable archive, an archive without signatures, a
     * different package name, or a failed lookup of this app. Otherwise the installed and archived
     * signature arrays must match element by element, in the same order.
     */
    private boolean isSignedLikeThisApp(File file) {
        if (file == null) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Picks the install path by API level. Below 24 (N) it calls install1 with a file URI, and on
     * 24 and 25 it calls install2 directly. On 26 and up it calls install2 only if
     * canRequestPackageInstalls is true; otherwise it remembers the file and asks for the
     * permission.
     */
    private void openFile(File file) {
        Log.e(TAG, " Build.VERSION.SDK_INT  "+Build.VERSION.SDK_INT );
        Log.e(TAG, "Build.VERSION_CODES.N  "+Build.VERSION_CODES.N );
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            Log.e(TAG, "7.0以上  ");
            Log.e(TAG, "7.0以上  "+file );
            Log.e(TAG, "7.0以上  "+file.getAbsolutePath() );
            Log.e(TAG, "7.0以上  "+file.length() );

            if (Build.VERSION.SDK_INT>=26){
                boolean b = getPackageManager().canRequestPackageInstalls();

                if (b){
                    install2(file);
                }else {
                    pendingInstallFile=file;
                    startInstallPermissionSettingActivity();
                }
            }else {
                install2(file);
            }

        }else{
            install1(file);
        }
    }
    /**
     * 开启设置安装未知来源应用权限界面
     */
    @TargetApi(26)
    private void startInstallPermissionSettingActivity() {
        android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("安装应用需要打开未知来源权限，请去设置中开启权限");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The package URI opens the unknown-sources toggle for this app, and request code
                // 10086 is the value onActivityResult matches to resume the install.
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 10086);
            }
        });
        builder.setNegativeButton("取消",null);
        builder.show();
    }
    /**
     * Sends ACTION_VIEW with a plain file URI and the APK MIME type; NEW_TASK starts the installer
     * in its own task rather than on top of this one.
     */
    void install1(File file){
        Log.e(TAG, "7.0以下   ");
        Intent i=new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        String type ="application/vnd.android.package-archive";
        i.setDataAndType(Uri.fromFile(file), type);
        startActivity(i);
    }
    /**
     * Wraps the file in a content URI from the FileProvider with the given authority and grants
     * the receiver read access. From API 24, sharing a file URI through an intent throws
     * FileUriExposedException. getUriForFile throws IllegalArgumentException if the file lies
     * outside the paths configured for that authority.
     */
    void install2(File file){
        Log.e(TAG, "7.0以上   ");
        Intent i=new Intent();
        i.addCategory("android.intent.category.DEFAULT");
        i.setAction(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type ="application/vnd.android.package-archive";
        Uri uri = FileProvider.getUriForFile(SettingActivity.this, "com.zenlara.aiyusan.fileprovider", file);
        //设置Intent的Data和Type：达到的效果就是打开指定文件
        i.setDataAndType(uri, type);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK for request 10086. If permission is now granted, the pending file
        // is checked again before installing, and a null pending file fails that check and shows
        // the failure toast. If permission is still missing, the permission dialog is shown again.
        if (resultCode==RESULT_OK){
            if (requestCode==10086){

                if (Build.VERSION.SDK_INT>=26){
                    boolean b = getPackageManager().canRequestPackageInstalls();
                    if (b){
                        if (isSignedLikeThisApp(pendingInstallFile)) {
                            install2(pendingInstallFile);
                        } else {
                            showToast("下载失败");
                        }
                    }
                    else {
                        if (Build.VERSION.SDK_INT>=26){
                            startInstallPermissionSettingActivity();
                        }
                    }

                }

            }
        }

        // super runs for every request and result, including 10086, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
