/*
 * Shows a swipeable pager of images whose addresses come from the hbimg extra; tapping any image
 * closes the screen.
 */
package com.zenlara.aiyusan.show;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.adapter.CustomPagerAdapter;
import com.zenlara.aiyusan.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览：extra hbimg 为图片地址列表，点击图片关闭
 */
public class GalleryShowImageActivity extends BaseActivity {
	ViewPager gallery_pager;
	/** 图片地址 */
	List<String> hbimg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gallery_show);
		initview();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void findviewWithId() {
		gallery_pager = (ViewPager) findViewById(R.id.gallery_pager);
	}

	@Override
	public void initListener() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initdata() {
		// The extra must be a serializable List of String. If it is missing, the loop below throws
		// on null; an empty list gives an empty pager.
		hbimg = (List<String>) getIntent().getSerializableExtra("hbimg");
		ArrayList<View> views = new ArrayList<View>();
		for (String url : hbimg) {
			ImageView img = new ImageView(this);
			// Each ImageView uses the activity as its listener, so onClick's finish() runs on a
			// tap anywhere on an image.
			img.setOnClickListener(this);
			ImageLoader.getInstance().displayImage(url, img);
			views.add(img);
		}
		gallery_pager.setAdapter(new CustomPagerAdapter(views));
	}
}
