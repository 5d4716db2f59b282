package garletro.com.filmboxlive.view.ext;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The layout manager of a category's movie strip.
 */
public class SlowerLinearLayoutManager extends LinearLayoutManager {

    /**
     * With only a context, the layout is vertical and not reversed, as in LinearLayoutManager.
     */
    public SlowerLinearLayoutManager(Context context) {
        super(context);
    }
}
