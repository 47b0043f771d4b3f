package android.support.v4.drawabIe;

/**
 * The callback the holder creates on API 18 and later; it only keeps its holder.
 */
public class Api18Callback {
    final ApplicationHolder holder;

    public Api18Callback(ApplicationHolder holder) {
        this.holder = holder;
    }
}
