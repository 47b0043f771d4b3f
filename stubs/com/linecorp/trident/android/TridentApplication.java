// Stand-in for the platform SDK's application class, which cannot be had here: a plain Application.
package com.linecorp.trident.android;

import android.app.Application;

public class TridentApplication extends Application {
}
