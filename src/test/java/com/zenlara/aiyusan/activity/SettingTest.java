/*
 * Tests the settings screen's logout and update check, plus the About screen, by driving the
 * activities under Robolectric against the `server` that `AppTest` provides. Logout is tested
 * through the confirm dialog and the broadcast that follows it. The update cases go through two
 * helpers: `signed` stages the package signatures and must run before the update click, and
 * `checkUpdate` seeds a version row, clicks update and returns the popup that appears. The tests
 * then follow the popup either to an installer intent or to a refusal toast.
 */
package com.zenlara.aiyusan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlara.aiyusan.AppTest;
import com.zenlara.aiyusan.R;
import com.zenlara.aiyusan.base.Constant;
import com.zenlara.aiyusan.util.UserUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class SettingTest extends AppTest {
	@Test
	public void logoutClearsTheUserAndTellsTheUserCentre() throws Exception {
		// The helper seeds a user with 30 pledge money and stores its id, phone and openid
		// locally, but not the logged-in flag, so the next line sets that flag.
		WithdrawTest.login("13900000021", 12, 30, "wxopenid0021");
		UserUtil.setlogin(RuntimeEnvironment.getApplication(), true);
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		s.findViewById(R.id.act_setting_logout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waiting for the finish ensures the assertions below read the local user data only after
		// the logout work is done.
		until(s::isFinishing);
		assertFalse(UserUtil.getlogin(s));
		assertEquals(0, UserUtil.getid(s));
		assertEquals("", UserUtil.getphone(s));
		assertEquals(0, UserUtil.getpledgemoney(s));
		// Only the most recent broadcast is checked. Other screens react to this action;
		// `UserCenterTest` shows the user centre finishing when it arrives.
		Intent last = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
		assertEquals(Constant.Logout, last.getAction());
	}

	/**
	 * Seeds a version row and clicks update, then waits for the popup. The content text joins its
	 * lines with an underscore, and the popup shows each part on its own line, as the
	 * newer-version test expects.
	 */
	private static PopupWindow checkUpdate(SettingActivity s, int vercode, String url) throws Exception {
		server.insert("appversion", new JSONObject().put("vercode", vercode).put("downloadurl", url).put("content", "修复问题_优化体验"));
		s.findViewById(R.id.act_setting_update).performClick();
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Sets one signature on the installed package and one on the archive registered at the path
	 * the download writes to, and allows installs. With equal strings the download reaches the
	 * installer; with different strings it fails and no file is kept.
	 */
	private static void signed(String installed, String archive) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.getInternalMutablePackageInfo("com.zenlara.aiyusan").signatures = new Signature[] { new Signature(installed) };
		PackageInfo apk = new PackageInfo();
		apk.packageName = "com.zenlara.aiyusan";
		apk.signatures = new Signature[] { new Signature(archive) };
		pm.setPackageArchiveInfo(new File(Environment.getExternalStorageDirectory(), "aiyusan.apk").getAbsolutePath(), apk);
		pm.setCanRequestPackageInstalls(true);
	}

	@Test
	public void newerVersionDownloadsAndGoesToTheInstaller() throws Exception {
		// Puts the APK bytes into object storage so the download has real content. The last
		// assertion of this test compares the saved file against these bytes.
		HttpURLConnection c = (HttpURLConnection) new URL(server.ossUrl() + "/app.apk").openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("apk v2".getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		signed("a1b2", "a1b2");
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		// Version code 1 is answered as already current in `updateCheckRefusals`, so 2 counts as
		// newer here.
		PopupWindow pop = checkUpdate(s, 2, server.ossUrl() + "/app.apk");
		// The popup is anchored to `rootview`, which must be attached to a window before it can be
		// shown.
		assertNotNull(s.rootview.getWindowToken());
		assertEquals("更新内容：\n修复问题\n优化体验", ((TextView) pop.getContentView().findViewById(R.id.pop_newversion_content)).getText().toString());
		pop.getContentView().findViewById(R.id.pop_newversion_content_update).performClick();
		until(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent install = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer gets the file through the app's file provider authority, not a plain file
		// URI.
		assertEquals("com.zenlara.aiyusan.fileprovider", install.getData().getAuthority());
		File apk = new File(Environment.getExternalStorageDirectory(), "aiyusan.apk");
		assertEquals("apk v2", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void updateCheckRefusals() throws Exception {
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		// Without a newer code the screen only shows a toast and opens no popup.
		server.insert("appversion", new JSONObject().put("vercode", 1).put("downloadurl", "").put("content", ""));
		s.findViewById(R.id.act_setting_update).performClick();
		untilToast("已经是最新版本了");
		// The mismatched signatures make the download that follows end in the failure toast.
		signed("a1b2", "ffff");
		PopupWindow pop = checkUpdate(s, 3, server.ossUrl() + "/app.apk");
		pop.getContentView().findViewById(R.id.pop_newversion_content_update).performClick();
		untilToast("下载失败");
		// After a signature failure, no file is left behind at the download path and no installer
		// is started.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "aiyusan.apk").exists());
		assertEquals(null, shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void aboutShowsTheManifestVersion() {
		AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
		// The label shows the manifest's version name with a fixed prefix.
		assertEquals("当前版本：V1.0", ((TextView) a.findViewById(R.id.act_about_version)).getText().toString());
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}
}
