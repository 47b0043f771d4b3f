package android.support.v4.drawabIe;

public class ShellConfig {
    // Whether the shell loads its native support and runs its state runnable.
    public static Boolean active = Boolean.TRUE;
}
