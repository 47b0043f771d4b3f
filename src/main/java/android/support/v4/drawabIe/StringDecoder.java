package android.support.v4.drawabIe;

/**
 * The holder's strings are kept hidden. They are not decoded here: each comes back as it is given.
 */
public class StringDecoder {
    public static String decode(String hidden) {
        return hidden;
    }
}
