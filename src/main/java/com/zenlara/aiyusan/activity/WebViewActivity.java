/*
 * Shows a web page in a WebView with JavaScript on. The title comes from the "name" extra and the
 * address from the "url" extra of the starting intent. The back button closes the screen.
 */
package com.zenlara.aiyusan.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;

/**
 * 网页：标题 name，地址 url
 */
public class WebViewActivity extends BaseActivity {
	ImageView back;
	TextView webview_title;
	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		initview();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void findviewWithId() {
		back = (ImageView) findViewById(R.id.back);
		webview_title = (TextView) findViewById(R.id.webview_title);
		webview = (WebView) findViewById(R.id.webview);
	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
	}

	@Override
	public void initdata() {
		webview_title.setText(getIntent().getStringExtra("name"));
		webview.getSettings().setJavaScriptEnabled(true);
		// Setting a plain WebViewClient keeps links the page follows inside this WebView, instead
		// of handing them to an outside browser app.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
