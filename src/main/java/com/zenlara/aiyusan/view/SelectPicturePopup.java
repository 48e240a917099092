/*
 * Shows a bottom popup with camera, gallery and cancel buttons, and reports the chosen source to a
 * listener as an int.
 */
package com.zenlara.aiyusan.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenlara.aiyusan.R;

/**
 * 选择图片来源的底部弹框：1 拍照，2 从相册选择
 */
public class SelectPicturePopup implements View.OnClickListener {
	/** 弹框 */
	private PopupWindow popupWindow;
	/** 选择回调 */
	private OnClickFlagDialogListener listener;

	public interface OnClickFlagDialogListener {
		void getFlag(int flag);
	}

	public SelectPicturePopup(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.pop_selectpicture, null);
		view.findViewById(R.id.pop_selectpicture_camera).setOnClickListener(this);
		view.findViewById(R.id.pop_selectpicture_gallery).setOnClickListener(this);
		view.findViewById(R.id.pop_selectpicture_cancel).setOnClickListener(this);
		// The popup is focusable and gets a transparent background, which lets a touch outside it
		// dismiss it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	public void setOnClickFlagDialogListener(OnClickFlagDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Shown at the bottom of the window that holds anchor, at full width.
	 */
	public void showView(View anchor) {
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public void dimiss() {
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pop_selectpicture_cancel) {
			dimiss();
		} else {
			// Camera and gallery do not close the popup, so the listener must call dimiss()
			// itself. A listener must be set before either button is tapped, or this line throws.
			listener.getFlag(v.getId() == R.id.pop_selectpicture_camera ? 1 : 2);
		}
	}
}
