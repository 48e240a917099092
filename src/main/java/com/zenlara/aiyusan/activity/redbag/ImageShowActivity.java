/*
 * Shows one network image full-screen from the imgnetpath extra and, on each create, also launches
 * GalleryShowImageActivity with that image.
 */
package com.zenlara.aiyusan.activity.redbag;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.BaseActivity;
import com.zenlara.aiyusan.show.GalleryShowImageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;

public class ImageShowActivity extends BaseActivity {
	ImageView img_show;
	String TAG="ImageShowActivity";
	String imgnetpath="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_show);
		imgnetpath=getIntent().getStringExtra("imgnetpath");
		initview();
		
		// Opens GalleryShowImageActivity with this image on every create, leaving this screen
		// beneath it.
		Intent intent = new Intent();
		intent.setClass(this, GalleryShowImageActivity.class);
		// The gallery takes a list under hbimg, so the single path is wrapped in a one-element
		// list; a missing extra puts one null entry in it.
		intent.putExtra("hbimg", new ArrayList<String>(Arrays.asList(imgnetpath)));
		startActivity(intent);
	}
	@Override
	public void findviewWithId() {
		img_show=(ImageView) findViewById(R.id.img_show);
	}
	@Override
	public void initListener() {
		img_show.setOnClickListener(this);
	}
	@Override
	public void initdata() {
		Log.e(TAG, "imgnetpath  " + imgnetpath);
		Log.e(TAG, "imgnetpath  " + imgnetpath);
		Log.e(TAG, "imgnetpath  " + imgnetpath);
		ImageLoader.getInstance().displayImage(imgnetpath, img_show);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the image closes this screen.
		case R.id.img_show:
			finish();
			break;

		default:
			break;
		}
	}
}
