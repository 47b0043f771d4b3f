package android.support.v4.drawabIe;

import android.content.Context;

public class ContextHolder {
    private static Context context;

    // The context is kept only while the shell is active.
    public static void init(boolean active, Context ctx) {
        context = active ? ctx : null;
    }

    public static Context get() {
        return context;
    }
}
