package com.fyber.fairbid.common.concurrency;

/**
 * A pause signal its owner drives (pause when the app goes to the background, resume when it
 * comes back) and others can listen to.
 */
public final class ObservablePauseSignal extends PauseSignal {

    /**
     * These make the package-private controls of PauseSignal public. Listeners are told on the
     * thread that calls pause or resume.
     */
    public void addListener(PauseListener listener) {
        addPauseListener(listener);
    }

    public void pause() {
        setPaused(true);
    }

    public void resume() {
        setPaused(false);
    }
}
