// Stand-in for the native game library, which cannot be had here: a Robolectric shadow, registered for
// every run in robolectric.properties, that implements the seven native methods of
// CCTSLProjectApplication by keeping each call with its arguments. As the class is an Application, the
// shadow extends Robolectric's ShadowApplication.
package tose.lib;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

@Implements(CCTSLProjectApplication.class)
public class NativeGameLibrary extends ShadowApplication {
	// Each call as {name, arguments...}; connectCallBack arrives from worker threads.
	public static final List<Object[]> calls = new ArrayList<Object[]>();

	private static void keep(Object... call) {
		synchronized (calls) {
			calls.add(call);
		}
	}

	public static List<String> names() {
		List<String> names = new ArrayList<String>();
		synchronized (calls) {
			for (Object[] call : calls) {
				names.add((String) call[0]);
			}
		}
		return names;
	}

	@Implementation
	protected static void onTapBackKey() {
		keep("onTapBackKey");
	}

	@Implementation
	protected static void alertClose() {
		keep("alertClose");
	}

	@Implementation
	protected static void applicationEnd() {
		keep("applicationEnd");
	}

	@Implementation
	protected static void alertEnd() {
		keep("alertEnd");
	}

	@Implementation
	protected static void resetConnectQue() {
		keep("resetConnectQue");
	}

	@Implementation
	protected static void gotoTitle() {
		keep("gotoTitle");
	}

	@Implementation
	protected static void connectCallBack(String request, String header, byte[] body, boolean zipContentType, int code) {
		keep("connectCallBack", request, header, body, zipContentType, code);
	}
}
