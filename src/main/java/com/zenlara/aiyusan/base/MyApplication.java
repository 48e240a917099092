/*
 * Keeps a static reference to the application, set in onCreate, and initializes the global
 * ImageLoader with default settings before any screen calls displayImage.
 */
package com.zenlara.aiyusan.base;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载，并为定位等工具保存全局 context
 */
public class MyApplication extends Application {
	/** 全局实例 */
	private static MyApplication instance;

	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
