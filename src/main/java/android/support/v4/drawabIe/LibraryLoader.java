package android.support.v4.drawabIe;

public class LibraryLoader {
    /**
     * Loads the named native library; a failure is logged, not thrown.
     */
    public static void load(String name, int flags) {
        try {
            System.loadLibrary(name);
        } catch (Throwable e) {
            DebugLog.printException(ApplicationHolder.getTag(), e);
        }
    }
}
