package android.support.v4.drawabIe;

/**
 * Run by dumpState while the shell is active: logs the holder.
 */
public class StateRunnable implements Runnable {
    private final ApplicationHolder holder;

    public StateRunnable(ApplicationHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        DebugLog.print(ApplicationHolder.getTag(), holder.toString());
    }
}
