package garletro.com.filmboxlive.common;

/**
 * Callback for a finished step: an animation, a registration, a loaded screen.
 */
public interface AnimationDone {
    /**
     * Called once the step has finished. The receiver decides what comes next.
     */
    void done();
}
