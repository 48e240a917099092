/*
 * Builds a small dialog in code, with a spinner and a text line beside it.
 */
package com.zenlara.aiyusan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载框
 */
public class LoadingProgress extends Dialog {
	/** 提示文字 */
	private TextView message;

	/**
	 * Private, so createDialog is the only way to get one. Padding values are raw pixels, and the
	 * default horizontal LinearLayout puts the text to the right of the spinner.
	 */
	private LoadingProgress(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(context));
		message = new TextView(context);
		message.setPadding(30, 0, 0, 0);
		layout.addView(message);
		setContentView(layout);
	}

	public static LoadingProgress createDialog(Context context) {
		return new LoadingProgress(context);
	}

	public LoadingProgress setMessage(String msg) {
		message.setText(msg);
		return this;
	}
}
