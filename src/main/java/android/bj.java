package android;

/**
 * Logger whose messages were stripped from the build.
 */
public final class bj {

    private bj() {
    }

    public static void a() {
    }
}
