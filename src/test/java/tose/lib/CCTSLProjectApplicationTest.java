package tose.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.linecorp.common.android.growthy.GrowthyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;

import marv.noble.AppActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class CCTSLProjectApplicationTest {
	private AppActivity activity;

	@Before
	public void start() {
		activity = Robolectric.setupActivity(AppActivity.class);
		NativeGameLibrary.calls.clear();
	}

	// Robolectric's ActivityManager has no process memory: this one answers as a device does.
	@Implements(ActivityManager.class)
	public static class ProcessMemory extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			info.dalvikPrivateDirty = 2048;
			info.nativePrivateDirty = 1024;
			return new Debug.MemoryInfo[] { info };
		}
	}

	@Test
	@Config(qualifiers = "ja-rJP", shadows = ProcessMemory.class)
	public void deviceAndAppInfo() throws Exception {
		assertEquals("1.0", CCTSLProjectApplication.getAppVer());
		assertEquals(1, CCTSLProjectApplication.getAppVerCode());
		assertEquals("ja", CCTSLProjectApplication.getLanguageCode());
		assertEquals("JP", CCTSLProjectApplication.getCountryCode());

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 4096L * 1024 * 1024;
		memory.availMem = 1024L * 1024 * 1024;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals("memory total(KB):4194304\nmemory avail(KB):1048576\nmemory use TotalPrivate(KB):3072",
				CCTSLProjectApplication.getMemoryInfo());

		// 4096-byte blocks past what an int product holds: 3 GiB free.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 786432, 786432);
		assertEquals(3072.0f, CCTSLProjectApplication.getStorageFreeSize(), 0f);

		String ip = CCTSLProjectApplication.getIPAddress();
		if (ip != null) {
			InetAddress address = InetAddress.getByName(ip);
			assertFalse(address.isLoopbackAddress());
			assertTrue(ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
			assertTrue(NetworkInterface.getByInetAddress(address) != null);
		}

		String uuid = CCTSLProjectApplication.getUUID();
		assertTrue(uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertNotEquals(uuid, CCTSLProjectApplication.getUUID());
	}

	@Test
	public void openURLAndLaunchBrowserStartAViewIntent() {
		CCTSLProjectApplication.openURL("http://example.test/a");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("http://example.test/a"), started.getData());

		CCTSLProjectApplication.launchBrowser("http://example.test/b");
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("http://example.test/b"), started.getData());
	}

	@Test
	public void keepScreenOnAndOffOnTheUiThread() {
		int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		CCTSLProjectApplication.setKeepScreenOn();
		assertEquals(0, activity.getWindow().getAttributes().flags & flag);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(flag, activity.getWindow().getAttributes().flags & flag);

		CCTSLProjectApplication.setKeepScreenOff();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & flag);
	}

	@Test
	public void strcutFileListAndClipboard() throws Exception {
		JSONObject pieces = new JSONObject(CCTSLProjectApplication.strcut("abcdefghij", 4));
		assertEquals(3, pieces.length());
		assertEquals("abcd", pieces.getString("index_0"));
		assertEquals("efgh", pieces.getString("index_1"));
		assertEquals("ij", pieces.getString("index_2"));

		JSONObject files = new JSONObject(CCTSLProjectApplication.getFileList("data"));
		assertEquals(2, files.length());
		assertEquals("a.txt", files.getString("index_0"));
		assertEquals("b.txt", files.getString("index_1"));

		CCTSLProjectApplication.copyTextClipboard("code 1234");
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void localNotificationIsSetReplacedCancelledAndPosted() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		CCTSLProjectApplication.setLocalNotification(7, "old", "old message", 60);
		CCTSLProjectApplication.setLocalNotification(7, "Stamina", "Full again", 3600);
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(SystemClock.elapsedRealtime() + 3600 * 1000, alarm.getTriggerAtMs());

		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(nm).getNotification(7);
		assertEquals("Stamina", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Full again", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(AppActivity.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		CCTSLProjectApplication.cancelLocalNotification(7);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	private static AlertDialog nextAlert() throws InterruptedException {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog != before) {
				return dialog;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no alert shown");
	}

	private static void click(AlertDialog dialog, int which, String text) {
		assertEquals(text, dialog.getButton(which).getText().toString());
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alertsCallTheirNativeCallbacks() throws Exception {
		CCTSLProjectApplication.setAlert("Notice", "Maintenance", "", "", "", false);
		AlertDialog dialog = nextAlert();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(dialog, DialogInterface.BUTTON_POSITIVE, "確認");
		assertEquals(Arrays.asList("alertClose"), NativeGameLibrary.names());

		NativeGameLibrary.calls.clear();
		CCTSLProjectApplication.setAlert("Error", "Session ended", "", "Title", "Stay", true);
		click(nextAlert(), DialogInterface.BUTTON_NEGATIVE, "Title");
		assertEquals(Arrays.asList("alertEnd", "resetConnectQue"), NativeGameLibrary.names());

		NativeGameLibrary.calls.clear();
		CCTSLProjectApplication.setAlert("Update", "New version", "http://example.test/store", "", "", false);
		click(nextAlert(), DialogInterface.BUTTON_POSITIVE, "今すぐ確認");
		assertEquals(Uri.parse("http://example.test/store"), shadowOf(activity).getNextStartedActivity().getData());
		assertEquals(Arrays.asList("alertClose"), NativeGameLibrary.names());

		NativeGameLibrary.calls.clear();
		CCTSLProjectApplication.setAlertWithApplicationEnd("Error", "Closing", "End", "");
		dialog = nextAlert();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(dialog, DialogInterface.BUTTON_POSITIVE, "End");
		assertEquals(Arrays.asList("alertEnd", "applicationEnd"), NativeGameLibrary.names());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void inflowEventIsFlushedForTheUser() {
		GrowthyManager.flushed.clear();
		CCTSLProjectApplication.sendUserInflowIndexGrowthy("user-9", 2, "campaign-x");
		assertEquals(Arrays.asList("user-9:2 INFLOW_SEQUENTIAL/campaign-x"), GrowthyManager.flushed);
	}
}
