package android.support.v4.drawabIe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApplicationHolderTest {
	private static int missingReports() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("a")) {
			if (item.type == Log.WARN && item.throwable == null) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void holderWhoseApplicationCannotBeFoundReportsEachCall() {
		Context context = RuntimeEnvironment.getApplication();
		ApplicationHolder holder = new ApplicationHolder();
		holder.init(context);
		assertEquals(context, ContextHolder.get());
		assertEquals("S:49.XJ,e+;!2+6=", ApplicationHolder.getTag());

		assertNull(holder.create(context, 0));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("a");
		assertTrue(logs.get(logs.size() - 1).throwable instanceof ClassNotFoundException);
		assertNull(holder.create(context, 1));
		assertNull(holder.application);

		holder.onCreate();
		holder.onLowMemory();
		holder.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		holder.onConfigurationChanged(new Configuration());
		holder.onTerminate();
		assertEquals(5, missingReports());

		((ComponentCallbacks2) holder.createApi14Callback()).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
		assertEquals(6, missingReports());

		holder.dumpState();
		assertEquals(1, ShadowLog.getLogsForTag(".b6=.b6ueH;h").size());
		assertEquals(1, ShadowLog.getLogsForTag(ApplicationHolder.getTag()).size());
	}
}
