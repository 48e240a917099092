/*
 * Base for the app's fragments: subclasses supply view lookup, listener setup and data loading,
 * which initview runs in that order, and they inherit a shared loading dialog, a short toast
 * helper and page-view reporting on resume and pause.
 */
package com.zenlara.aiyusan.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.zenlara.aiyusan.view.LoadingProgress;
import com.umeng.analytics.MobclickAgent;

/**
 * 本 fragment 是所有 fragment父类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	// 加载框
	protected LoadingProgress mDialog;

	/**
	 * 销毁加载框
	 */
	public void dismissProgressDialog() {
		// A dialog that exists but is hidden is kept rather than cleared, so the next showLoading2
		// call reuses it.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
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
		findviewWithId();
		initListener();
		initdata();
	}

	/**
	 * 展示 加载框
	 */
	public void showLoading2(String msg) {
		if (mDialog == null) {
			mDialog = LoadingProgress.createDialog(getActivity());
			mDialog.setOwnerActivity(getActivity());
			// The dialog cannot be cancelled by back or by an outside touch, so only
			// dismissProgressDialog closes it.
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
		}
		mDialog.setMessage(msg);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every subclass reports the same page name, and an override must call super to keep the
		// start and end calls paired.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * 快速显示 框
	 */
	public void showToast(String s) {
		Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
	}
}
