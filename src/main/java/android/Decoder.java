package android;

/**
 * The app's hidden strings pass through here. None is decoded: a string stays as it is written.
 */
public final class Decoder {

    private Decoder() {
    }

    public static String decode(String value) {
        // The argument comes back unchanged, null included.
        return value;
    }
}
