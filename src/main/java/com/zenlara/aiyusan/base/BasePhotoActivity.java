package com.zenlara.aiyusan.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhotoActivity;
import com.zenlara.aiyusan.util.CloseActivityClass;
import com.zenlara.aiyusan.view.LoadingProgress;

/**
 * 需要拍照/选图的 activity 父类（与 BaseActivity 相同的辅助方法）
 */
public abstract class BasePhotoActivity extends TakePhotoActivity implements View.OnClickListener {
	// 加载框
	protected LoadingProgress mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseActivityClass.activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}

	/**
	 * 销毁加载框
	 */
	public void dismissProgressDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	public abstract void findviewWithId();

	public abstract void initListener();

	public abstract void initdata();

	/**
	 * 初始化界面
	 */
	public void initview() {
		findviewWithId();
		initListener();
		initdata();
	}

	/**
	 * 展示 加载框
	 */
	public void showLoading2(String msg) {
		if (mDialog == null) {
			mDialog = LoadingProgress.createDialog(this);
			mDialog.setOwnerActivity(this);
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
		}
		mDialog.setMessage(msg);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void showToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 居中显示 框
	 */
	public void showToastCenter(String s) {
		Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
