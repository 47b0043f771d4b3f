// Stand-in for the cocos2d-x engine's activity, which cannot be had here: a plain Activity in place
// of the engine's GL view.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
