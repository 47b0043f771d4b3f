package marv.noble;

import static org.robolectric.Shadows.shadowOf;

import com.linecorp.LGNOBLE.ArmorUtil;
import com.linecorp.trident.android.TridentNative;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: does the host's part (the manifest's application, then AppActivity created,
 * started and resumed) and prints what happened. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() {
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		System.out.println("activity: " + activity.getClass().getName() + ", resumed");
		System.out.println("permissions asked for: " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
				+ ", request code " + shadowOf(activity).getLastRequestedPermission().requestCode);
		System.out.println("TridentNative was told: " + TridentNative.calls);
		System.out.println("ArmorUtil state: " + ArmorUtil.state);
	}
}
