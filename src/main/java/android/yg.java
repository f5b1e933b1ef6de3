/*
 * String joiners. The three-argument a appends the decoded string and then the value to the
 * caller's builder, and returns the builder's full text.
 */
package android;

/**
 * String building helpers.
 */
public final class yg {

    private yg() {
    }

    public static String a(String encoded, StringBuilder builder, String value) {
        return builder.append(Decoder.decode(encoded)).append(value).toString();
    }

    public static String a(String first, String second) {
        return first + second;
    }

    public static StringBuilder a(String value) {
        return new StringBuilder(value);
    }
}
