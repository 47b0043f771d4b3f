// Stand-in for the analytics SDK's manager, which cannot be had here: events are queued, and a flush
// hands them on to `flushed`, each with the user it belongs to, instead of sending them.
package com.linecorp.common.android.growthy;

import java.util.ArrayList;
import java.util.List;

public class GrowthyManager {
	public static final List<String> flushed = new ArrayList<String>();

	private final String userId;
	private final int loginKeyType;
	private final List<String> queue = new ArrayList<String>();

	public GrowthyManager(String userId, int loginKeyType) {
		this.userId = userId;
		this.loginKeyType = loginKeyType;
	}

	public void trackSequentialEvent(String name, String key) {
		queue.add(name + "/" + key);
	}

	public void flushSequentialEvents() {
		for (String event : queue) {
			flushed.add(userId + ":" + loginKeyType + " " + event);
		}
		queue.clear();
	}
}
