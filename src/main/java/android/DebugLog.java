package android;

/**
 * Logger whose messages were stripped from the build.
 */
public final class DebugLog {

    private DebugLog() {
    }

    /**
     * Does nothing, so a call has no effect on behavior.
     */
    public static void log() {
    }
}
