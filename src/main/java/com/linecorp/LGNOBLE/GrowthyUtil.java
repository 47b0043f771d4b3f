package com.linecorp.LGNOBLE;

import com.linecorp.common.android.growthy.GrowthyManager;

public class GrowthyUtil {
	/**
	 * The analytics manager set up for this user and login key type.
	 */
	public static GrowthyManager getGrowthyManager(String userId, int loginKeyType) {
		return new GrowthyManager(userId, loginKeyType);
	}
}
