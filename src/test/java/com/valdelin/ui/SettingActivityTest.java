/*
 * Tests the settings screen reached from the account tab and the version check it runs. The first
 * test picks the second cinema, logs in and opens settings through the tab's settings icon. It
 * then checks the version and phone shown, the message switch stored across screens, the call
 * dialog, the up-to-date answer and cache clearing. The second test lowers the installed version
 * name through the shadow package manager to get an optional, then a forced update offer. It then
 * registers archive info for the download path so that the app sends the install intent.
 */
package com.valdelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;

import com.valdelin.AppTestCase;
import com.valdelin.R;
import com.valdelin.bean.Cinema;
import com.valdelin.bean.UserInfo;
import com.valdelin.common.ACache;
import com.valdelin.common.BaseDialog;
import com.valdelin.widget.RemindDialog;
import com.valdelin.widget.RemindDialogWebView;

import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTestCase {

	@Test
	public void settingsFromTheAccountTabClearTheCacheStoreTheSwitchCallTheCinemaAndCheckTheVersion() throws Exception {
		CinemaListActivity list = start(CinemaListActivity.class, null);
		ListView cinemas = (ListView) list.findViewById(R.id.lv_cinema);
		waitUntil(() -> cinemas.getAdapter() != null && cinemas.getAdapter().getCount() == 2);
		// Position 1 is the second of the two cinemas, whose code the cache holds after clearing.
		cinemas.performItemClick(null, 1, 1);
		Activity main = follow(list);
		login(PHONE, PWD);
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag("tab_4");
		// Gives the tab time to build its view before the icon is clicked.
		settle(300);
		main.findViewById(R.id.iv_set).performClick();
		SettingActivity a = (SettingActivity) follow(main);

		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("当前版本1.0") && shown.contains("0591-88880002"));

		CheckBox msg = (CheckBox) a.findViewById(R.id.cbmsg);
		assertTrue(msg.isChecked());
		msg.performClick();
		// A new settings screen reads the switch back unchecked, so the change was stored and not
		// only shown.
		assertFalse(((CheckBox) start(SettingActivity.class, null).findViewById(R.id.cbmsg)).isChecked());

		a.findViewById(R.id.ll_help).performClick();
		RemindDialog call = (RemindDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts(call.getWindow().getDecorView()).contains("呼叫  0591-88880002"));
		// bt2 confirms the call, and the dial intent carries the number as a tel URI.
		call.bt2.performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:0591-88880002", dial.getDataString());

		a.findViewById(R.id.ll_version).performClick();
		// The installed version equals the server's, so only a toast is shown.
		waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		ACache cache = ACache.get(a);
		assertTrue(cache.getAsObject("userinfo") instanceof UserInfo);
		// Clearing drops the saved user and answers at once with a toast, while the cinema list is
		// fetched again in the background, hence the wait.
		a.findViewById(R.id.ll_clear).performClick();
		assertEquals("缓存清除完成", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> cache.getAsObject("Cinemas") != null);
		assertEquals(null, cache.getAsObject("userinfo"));
		// The chosen cinema survives the clear.
		assertEquals("10002", ((Cinema) cache.getAsObject("Cinema")).getCinemaCode());
		assertEquals(2, ((List<?>) cache.getAsObject("Cinemas")).size());
	}

	@Test
	public void aNewerVersionOffersNextTimeUnlessForcedAndTheDownloadGoesToTheInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		PackageInfo own = shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName());
		// 0.9 is below the server's 1.0 but not below the oldest version it serves, so the offer
		// can be put off.
		own.versionName = "0.9";
		SettingActivity a = start(SettingActivity.class, null);
		a.findViewById(R.id.ll_version).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof RemindDialogWebView);
		RemindDialogWebView offer = (RemindDialogWebView) ShadowDialog.getLatestDialog();
		WebView web = (WebView) offer.findViewById(R.id.web);
		// The release notes load as HTML into the dialog's web view.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p><b>新版本 1.0</b></p>"));
		assertEquals("立即更新", offer.bt1.getText().toString());
		assertEquals("下次再说", offer.bt2.getText().toString());
		assertEquals(View.VISIBLE, offer.bt2.getVisibility());
		// Next time closes the offer.
		offer.bt2.performClick();
		assertFalse(offer.isShowing());

		// older than the oldest version the server still serves: the update is forced
		own.versionName = "0.1";
		a.findViewById(R.id.ll_version).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != offer);
		RemindDialogWebView forced = (RemindDialogWebView) ShadowDialog.getLatestDialog();
		// A forced offer hides next time and cannot be cancelled.
		assertEquals(View.GONE, forced.bt2.getVisibility());
		assertFalse(shadowOf(forced).isCancelable());

		// the package manager reads the download as this app, signed alike
		own.signatures = new Signature[] { new Signature("0a0b0c") };
		// The archive info is keyed by the exact path the app downloads to under external storage.
		File apk = new File(Environment.getExternalStorageDirectory(), "valdelinApk/valdelin.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = own.signatures;
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
		// Update now starts the download while a progress dialog shows.
		forced.bt1.performClick();
		BaseDialog progress = (BaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts(progress.getWindow().getDecorView()).contains("版本更新中"));
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + apk, install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Once the download is done the progress dialog is closed, but it still reads 100%.
		assertFalse(progress.isShowing());
		assertTrue(texts(progress.getWindow().getDecorView()).contains("100%"));
		// The downloaded file opens as a zip whose version asset holds 1.0, so the whole file
		// arrived.
		try (ZipFile zip = new ZipFile(apk)) {
			assertEquals("1.0", new String(zip.getInputStream(zip.getEntry("assets/version.txt")).readAllBytes(), "UTF-8"));
		}
	}
}
