package garletro.com.filmboxlive.common;

/**
 * Asked to open the detail screen from the focused tile's position and size.
 */
public interface OpenDetailListener {
    /**
     * The bounds of the focused tile that the detail screen opens from.
     */
    void open(int x, int y, int width, int height);
}
