/*
 * A single movie tile in a selected row's list. setWatchable fills its texts and loads the
 * thumbnail. Focusing widens the container to the selected width and restores the counter and
 * category texts; unfocusing shrinks it back, blanks those texts and drops the player listener.
 * setPlayerListener starts the watchable's background video at once and registers a leaf, so the
 * thumbnail fades when the video begins. The animated and immediate variants differ only in how
 * the focuser fades.
 */
package garletro.com.filmboxlive.view.ext;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import common.com.filmboxlive.pojo.Watchable;

import garletro.com.filmboxlive.R;
import garletro.com.filmboxlive.common.MainVideoLeaf;
import garletro.com.filmboxlive.common.MainVideoRoot;
import garletro.com.filmboxlive.view.MainListAct;

public class ContentView extends RelativeLayout {

    /**
     * Milliseconds used for the fades; the video poll interval and fade delay are a separate 200.
     */
    public static final int ANIMATION_TIME = 200;

    public ImageView image;
    public ImageView focuser;
    public RelativeLayout container;
    public TextView name;
    public TextView category;
    public TextView counter;

    private boolean animating = false;
    /**
     * Kept so that focusing can restore the texts that unfocusing blanks.
     */
    private String counterText = "";
    private String categoryText = "";
    /**
     * Read by the polling runnable and the leaf so that callbacks arriving after unfocus do
     * nothing.
     */
    private boolean focused = false;

    private MainVideoRoot playerListener;
    private Watchable watchable;

    public ContentView(Context context) {
        super(context);
        init();
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The container starts at the unfocused width until focus widens it.
     */
    private void init() {
        inflate(getContext(), R.layout.item_movie, this);
        image = (ImageView) findViewById(R.id.iv_preview);
        focuser = (ImageView) findViewById(R.id.iv_focuser);
        name = (TextView) findViewById(R.id.tv_movie_name);
        category = (TextView) findViewById(R.id.tv_category_name);
        counter = (TextView) findViewById(R.id.tv_counter);
        container = (RelativeLayout) findViewById(R.id.movie_container);
        RelativeLayout.LayoutParams params = (LayoutParams) container.getLayoutParams();
        params.width = getContext().getResources().getDimensionPixelOffset(R.dimen.selected_unfoused);
        container.setLayoutParams(params);
    }

    /**
     * Must run before startVideo, which reads this watchable's background fields.
     */
    public void setWatchable(Watchable w, String category, String counterText) {
        watchable = w;
        this.category.setText(category);
        this.counterText = counterText;
        this.categoryText = category;
        name.setText(w.title);
        counter.setText(counterText);
        Glide.with(getContext()).load(w.thumbnail).into(image);
    }

    public void focus() {
        focusing();
        focuser.animate().alpha(1).setDuration(ANIMATION_TIME).start();
    }

    public void focusImmediate() {
        focusing();
        focuser.setAlpha(1);
    }

    /**
     * Widens to the selected width and shows the texts. If a video is already playing, the
     * thumbnail is hidden at once; otherwise it polls.
     */
    private void focusing() {
        RelativeLayout.LayoutParams params = (LayoutParams) container.getLayoutParams();
        params.width = getContext().getResources().getDimensionPixelOffset(R.dimen.selected_wider);
        container.setLayoutParams(params);
        counter.setText(counterText);
        category.setText(categoryText);
        focused = true;

        if (MainListAct.isVideoPlaying()) {
            image.setAlpha(0);
        }
        else {
            // poll until the video starts, hiding the preview image then; stops once unfocused
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (focused && MainListAct.isVideoPlaying())
                        image.animate().alpha(0).setStartDelay(200).setDuration(ANIMATION_TIME).start();
                    else if (focused) handler.postDelayed(this, 200);
                }
            }, 200);
        }
    }

    public void unfocus() {
        unfocusing();
        focuser.animate().alpha(0).setDuration(ANIMATION_TIME).start();
        image.setAlpha(1f);
    }

    public void unfocusImmediate() {
        unfocusing();
        focuser.setAlpha(0);
        image.setAlpha(1f);
    }

    /**
     * Clearing playerListener makes startVideo and the leaf do nothing until a new listener is
     * set.
     */
    private void unfocusing() {
        RelativeLayout.LayoutParams params = (LayoutParams) container.getLayoutParams();
        params.width = getContext().getResources().getDimensionPixelOffset(R.dimen.selected_unfoused);
        container.setLayoutParams(params);
        counter.setText("");
        category.setText("");
        focused = false;
        playerListener = null;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Starts the video at once. Passing null just clears the listener and starts nothing.
     */
    public void setPlayerListener(MainVideoRoot playerListener) {
        this.playerListener = playerListener;
        startVideo();
    }

    public void startVideo() {
        if (playerListener != null) {
            playerListener.setMainVideoLeaf(leaf);
            playerListener.startVideo(watchable.masterBg, watchable.middleBackground);
        }
    }

    private MainVideoLeaf leaf = new MainVideoLeaf() {
        @Override
        public void videoStarted() {
            // Ignores a start that arrives after the tile lost focus or its listener.
            if (!focused || playerListener == null) return;

            image.animate().alpha(0f).start();
        }
    };
}
