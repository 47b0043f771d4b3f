package android.support.v4.drawabIe;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Hands the system's memory and configuration callbacks on to the holder.
 */
public class Api14Callback implements ComponentCallbacks2 {
    private final ApplicationHolder holder;

    public Api14Callback(ApplicationHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onTrimMemory(int level) {
        holder.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        holder.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        holder.onConfigurationChanged(newConfig);
    }
}
