package com.daasuu.ahp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the animated horizontal progress bar library, which no registry serves: a plain
 * horizontal progress bar with the same setMax and setProgress.
 */
public class AnimateHorizontalProgressBar extends ProgressBar {

    /**
     * Progress changes jump here; the library animates them.
     */
    public AnimateHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
