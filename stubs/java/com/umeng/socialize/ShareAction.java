// Stand-in for Umeng's share board (a share service is not rebuilt here): open() shares to the first platform
// of the display list and reports the result to the callback on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
	private SHARE_MEDIA[] platforms = { SHARE_MEDIA.WEIXIN };
	private UMShareListener listener;

	public ShareAction(Activity activity) {
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		platforms = list;
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withSubject(String subject) {
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public void open() {
		if (listener == null)
			return;
		final SHARE_MEDIA platform = platforms[0];
		listener.onStart(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onResult(platform);
			}
		});
	}
}
