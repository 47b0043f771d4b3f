// Stand-in for the platform SDK's native bridge, which cannot be had here: it keeps what it is told.
package com.linecorp.trident.android;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class TridentNative {
	public static Activity activity;
	public static final List<String> calls = new ArrayList<String>();

	public static void setActivity(Activity a) {
		activity = a;
		calls.add("setActivity");
	}

	// There are no native modules here, so loading them always succeeds.
	public static boolean loadNativeModules() {
		calls.add("loadNativeModules");
		return true;
	}

	public static void onPause() {
		calls.add("onPause");
	}

	public static void onResume() {
		calls.add("onResume");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		calls.add("onActivityResult " + requestCode + " " + resultCode);
	}
}
