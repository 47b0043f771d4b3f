package marv.noble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.linecorp.LGNOBLE.ArmorUtil;
import com.linecorp.trident.android.TridentNative;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tose.lib.CCTSLProjectApplication;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	static final String[] PERMISSIONS = {
		"android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE",
		"android.permission.ACCESS_NETWORK_STATE", "android.permission.GET_TASKS",
		"android.permission.READ_PHONE_STATE", "com.android.vending.BILLING",
		"android.permission.KILL_BACKGROUND_PROCESSES", "android.permission.GET_ACCOUNTS",
		"android.permission.WAKE_LOCK", "android.permission.VIBRATE" };

	@Before
	public void setUp() {
		TridentNative.calls.clear();
	}

	@Test
	public void startRegistersTheActivityAndAsksForMissingPermissions() {
		Activity activity = Robolectric.setupActivity(AppActivity.class);

		assertSame(CCTSLProjectApplication.class, RuntimeEnvironment.getApplication().getClass());
		assertSame(activity, CCTSLProjectApplication.getCurrentActivity());
		assertSame(activity, TridentNative.activity);
		assertEquals(Arrays.asList("setActivity", "loadNativeModules", "onResume"), TridentNative.calls);
		assertEquals("Active", ArmorUtil.state);
		assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	@Test
	public void grantedPermissionsAreNotAskedForAgain() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Arrays.copyOf(PERMISSIONS, 9));
		Activity activity = Robolectric.setupActivity(AppActivity.class);

		assertArrayEquals(new String[] { "android.permission.VIBRATE" },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		assertNull(shadowOf(Robolectric.setupActivity(AppActivity.class)).getLastRequestedPermission());
	}

	@Test
	public void aDeniedPermissionShowsTheToast() {
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		int granted = PackageManager.PERMISSION_GRANTED;

		activity.onRequestPermissionsResult(1, new String[] { "a", "b" }, new int[] { granted, granted });
		assertNull(ShadowToast.getLatestToast());
		activity.onRequestPermissionsResult(2, new String[] { "a" }, new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(ShadowToast.getLatestToast());

		activity.onRequestPermissionsResult(1, new String[] { "a", "b" }, new int[] { granted, PackageManager.PERMISSION_DENIED });
		assertEquals("Can't some permission, trident may not work!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lifeCycleIsReported() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		TridentNative.calls.clear();

		controller.pause();
		assertEquals("Inactive", ArmorUtil.state);
		controller.stop();
		assertEquals("Background", ArmorUtil.state);
		controller.start();
		assertEquals("Foreground", ArmorUtil.state);
		controller.resume();
		assertEquals("Active", ArmorUtil.state);
		shadowOf(controller.get()).callOnActivityResult(7, Activity.RESULT_OK, null);
		controller.newIntent(new Intent());

		assertEquals(Arrays.asList("onPause", "onResume", "onActivityResult 7 -1"), TridentNative.calls);
	}
}
