package android.support.v4.drawabIe;

public class BootModeReader {
    public static final int NORMAL = 0;

    // No other boot mode is known to this shell.
    public int read() {
        return NORMAL;
    }
}
