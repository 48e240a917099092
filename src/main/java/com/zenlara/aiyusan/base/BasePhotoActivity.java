/*
 * Gives activities a TakePhoto helper, created on first use, and forwards every activity result to
 * it. This routes capture or pick results to takeSuccess, takeFail and takeCancel, which do
 * nothing here and which subclasses can override.
 */
package com.zenlara.aiyusan.base;

import android.content.Intent;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.TResult;

/**
 * 需要拍照/选图的 activity 父类
 */
public abstract class BasePhotoActivity extends BaseActivity implements TakePhoto.TakeResultListener {
	/** 拍照/选图 */
	private TakePhoto takePhoto;

	public TakePhoto getTakePhoto() {
		if (takePhoto == null) {
			takePhoto = new TakePhotoImpl(this, this);
		}
		return takePhoto;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// getTakePhoto creates the helper when needed, so a result that arrives after the activity
		// was recreated still reaches it.
		getTakePhoto().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void takeSuccess(TResult result) {
	}

	@Override
	public void takeFail(TResult result, String msg) {
	}

	@Override
	public void takeCancel() {
	}
}
