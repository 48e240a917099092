/*
 * Base class for the app's activities. Each instance is added to CloseActivityClass.activityList
 * on create and removed on destroy. The class owns one reusable loading dialog. Subclasses call
 * initview after setContentView, and it runs the view lookup, then listener setup, then data
 * loading. Subclasses receive view clicks through the View.OnClickListener it implements.
 */
package com.zenlara.aiyusan.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.zenlara.aiyusan.util.CloseActivityClass;
import com.zenlara.aiyusan.view.LoadingProgress;

/**
 * 本 activity 是所有 activity父类
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
	// 加载框
	protected LoadingProgress mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseActivityClass.activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog before the window goes away, so it is not left attached to a finished
		// activity.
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
			// Dropping the reference makes the next showLoading2 call build a fresh dialog.
			mDialog = null;
		}
	}

	/**
	 * 根据 id 找到 控件
	 */
	public abstract void findviewWithId();

	/**
	 * 初始化事件
	 */
	public abstract void initListener();

	/**
	 * 初始化数据
	 */
	public abstract void initdata();

	/**
	 * 初始化界面
	 */
	public void initview() {
		// The order matters: listeners and data loading use views that findviewWithId must assign
		// first.
		findviewWithId();
		initListener();
		initdata();
	}

	/**
	 * 展示 加载框
	 */
	public void showLoading2(String msg) {
		// The dialog is reused when it already exists, so repeated calls during loading only
		// change the message and never stack dialogs.
		if (mDialog == null) {
			mDialog = LoadingProgress.createDialog(this);
			mDialog.setOwnerActivity(this);
			// The user cannot dismiss it with back or a touch, so callers must call
			// dismissProgressDialog on every outcome.
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
		}
		mDialog.setMessage(msg);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	/**
	 * 快速显示 框
	 */
	public void showToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 长时间显示 框
	 */
	public void showToastLong(String s) {
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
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
