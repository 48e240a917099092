// Stand-in for Umeng's third-party sign-in (a sign-in service is not rebuilt here). It answers at once, on the
// main thread, with the profile of this device's account on the platform: an openid kept in the app's
// preferences per platform, so the same device signs in as the same user each time.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
	private final Context context;

	private UMShareAPI(Context context) {
		this.context = context.getApplicationContext();
	}

	public static UMShareAPI get(Context context) {
		return new UMShareAPI(context);
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		SharedPreferences sp = context.getSharedPreferences("umeng_stand_in", Context.MODE_PRIVATE);
		String openid = sp.getString(platform.name(), null);
		if (openid == null) {
			openid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(platform.name(), openid).commit();
		}
		final Map<String, String> data = new HashMap<String, String>();
		data.put("openid", openid);
		data.put("unionid", platform == SHARE_MEDIA.WEIXIN ? openid : null);
		data.put("accessToken", UUID.randomUUID().toString());
		data.put("name", platform.name().toLowerCase() + openid.substring(0, 6));
		data.put("iconurl", "");
		data.put("city", "");
		data.put("province", "");
		data.put("gender", "");
		listener.onStart(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(platform, 2, data);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
