package garletro.com.filmboxlive.common;

/**
 * The owner of the background video player. Rows and tiles ask it to play a video and register
 * the leaf that is told when it starts.
 */
public interface MainVideoRoot {
    /**
     * Called by rows and tiles with the video url and its background image.
     */
    void startVideo(String url, String background);

    void setMainVideoLeaf(MainVideoLeaf leaf);
}
