package garletro.com.filmboxlive.common;

/**
 * A view that shows a preview while the background video of MainListAct loads; told once the
 * video has started.
 */
public interface MainVideoLeaf {
    void videoStarted();
}
