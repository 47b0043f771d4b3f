// Stand-in for the anti-cheat engine's wrapper, which cannot be had here: it records the state it is told.
package com.linecorp.LGNOBLE;

public class ArmorUtil {
	public static String state;

	public static void Initialize() {
		state = "Initialize";
	}

	public static void Foreground() {
		state = "Foreground";
	}

	public static void Inactive() {
		state = "Inactive";
	}

	public static void Active() {
		state = "Active";
	}

	public static void Background() {
		state = "Background";
	}
}
