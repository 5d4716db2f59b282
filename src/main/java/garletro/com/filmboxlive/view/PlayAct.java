/*
 * Plays one watchable full-screen: onCreate binds the views and calls startPlayer, which asks the
 * API over Volley for a stream address, appends device, domain, platform and user parameters, and
 * hands it to the VideoView. The player's info callback stores the MediaPlayer, sets the duration
 * and starts two timer chains: onTick, which refreshes the progress bar and clock every TICK_TIME,
 * and hideControls, which fades the controller after VANISHING_TIME. Fast-forward and rewind do
 * not play faster; they pause playback and move a virtual position, currentJumpTime, by a
 * level-dependent step per tick, and seek only when the jump is stopped or reaches an end. Key
 * presses and button clicks share the hide, jumping, jumpLevel and forwarding flags, and the play,
 * forward and rewind actions do nothing until the MediaPlayer has been captured.
 */
package garletro.com.filmboxlive.view;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.daasuu.ahp.AnimateHorizontalProgressBar;

import common.com.filmboxlive.ApiReqManager;
import common.com.filmboxlive.Localization;
import common.com.filmboxlive.Volleyer;
import common.com.filmboxlive.pojo.User;
import common.com.filmboxlive.pojo.Watchable;

import garletro.com.filmboxlive.FunboxApp;
import garletro.com.filmboxlive.R;
import garletro.com.filmboxlive.view.ext.FunboxAnimation;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayAct extends Activity {

    /**
     * Delay in milliseconds before the controller fades out after it was last shown or a key was
     * pressed.
     */
    public static final int VANISHING_TIME = 5000;
    /**
     * Period in milliseconds of both the progress refresh and each seek step.
     */
    private static final int TICK_TIME = 500;

    private RelativeLayout controllerContainer;

    private VideoView videoView;
    private TextView currentTime;
    private TextView duration;
    private AnimateHorizontalProgressBar progressBar;

    private ImageButton play;
    private ImageButton backward;
    private ImageButton forward;
    private TextView warning;
    private TextView name;

    private TextView backwardSpeed;
    private TextView forwardSpeed;

    private FunboxAnimation animation;

    private Watchable watchable;

    private MediaPlayer mediaPlayer;
    private SimpleDateFormat timeFormat;

    /**
     * True while the controller is faded out; play, forward and rewind clicks are ignored then, so
     * a key press first has to reveal the controls.
     */
    private boolean hide = false;

    /**
     * While true, playback is paused and currentJumpTime, not the player position, drives the
     * progress bar and clock.
     */
    private boolean jumping = false;
    /**
     * Selects the step in getJumpMilliseconds; it is 1 to 4 while seeking, and 0 gives a step of
     * zero.
     */
    private int jumpLevel = 3;
    private int currentJumpTime = 0;

    /**
     * hider carries only hideControls; faster carries jump and jumpBack, which lets onDestroy drop
     * the seek chain on its own.
     */
    private Handler hider = new Handler();
    private Handler faster = new Handler();

    /**
     * Position seen on the previous tick, compared with the current one to detect a stalled
     * stream.
     */
    private int oldTime = 0;
    /**
     * Starts true because startPlayer starts the loading animation before any frame plays.
     */
    private boolean showingAnimation = true;

    /**
     * Direction of the current seek, true for jump and false for jumpBack; it decides whether a
     * repeated press speeds up or reverses.
     */
    private boolean forwarding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        Fabric.with(this, new Crashlytics());

        videoView = (VideoView) findViewById(R.id.vv_player);
        controllerContainer = (RelativeLayout) findViewById(R.id.rl_control_container);
        progressBar = (AnimateHorizontalProgressBar) findViewById(R.id.pb_progress);
        play = (ImageButton) findViewById(R.id.ib_play_pause);
        forward = (ImageButton) findViewById(R.id.ib_forward);
        backward = (ImageButton) findViewById(R.id.ib_backward);
        currentTime = (TextView) findViewById(R.id.tv_current_time);
        duration = (TextView) findViewById(R.id.tv_full_time);
        warning = (TextView) findViewById(R.id.tv_warning);
        name = (TextView) findViewById(R.id.tv_name);
        backwardSpeed = (TextView) findViewById(R.id.tv_backward);
        forwardSpeed = (TextView) findViewById(R.id.tv_forward);
        animation = (FunboxAnimation) findViewById(R.id.fa_loading);

        // UTC is set so that a Date built from a millisecond offset formats as elapsed time, for
        // example 3725000 becomes 01:02:05, with no local-offset shift.
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        System.out.println("start player");
        startPlayer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Passes the bundle to Volleyer so its state is stored along with the activity's saved
        // state.
        Volleyer.getInstance().onSaveInstances(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Hands the restored bundle back to Volleyer, mirroring onSaveInstanceState.
        Volleyer.getInstance().onRestoreInstance(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void startPlayer() {

        // The max of 100 holds only until onInfo sets it to the duration in milliseconds, the unit
        // in which the ticks report progress.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        currentTime.setText("00:00");

        // An empty IP sends the user back to LandingAct, which also finishes this activity.
        if (FunboxApp.getInstance().IP.equals("")) {
            goToLanding();
        }

        Intent intent = getIntent();

        if (intent != null) {

            // The Watchable arrives as a Parcelable extra under the key parcaleble.
            watchable = intent.getParcelableExtra("parcaleble");

            FunboxApp.track("play page - " + watchable.title, this);

            name.setText(watchable.title);

            if (Localization.getInstance() == null) {
                goToLanding();
            }

            // Without a logged-in user there is no session ID for the stream request, so the user
            // is sent to log in and setup stops here.
            if (User.getInstance() == null) {
                goToLogin();
                return;
            }

            // This request returns JSON whose data field holds the stream address; the session ID
            // is turned into a string by concatenation.
            String firstUrl = ApiReqManager.getStreamingUrl(watchable, FunboxApp.getInstance().publisherID, User.getInstance().sessionID + "");

            StringRequest request = new StringRequest(Request.Method.GET, firstUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    JSONObject json = null;

                    // A body that is not JSON leaves json null, so the player is never given a URI
                    // and only the unknown-error warning shows.
                    try {
                        json = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        animation.animate().alpha(0f).start();
                        warning.setText(FunboxApp.getInstance().getLocalization().unknownError);
                        warning.animate().alpha(1f).start();
                    }

                    if (json != null) {

                        // The extra parameters are joined with & rather than ?, so the data value
                        // must already carry a query string.
                        Uri stream = Uri.parse(json.optString("data") + "&device=" + ApiReqManager.DEVICE + "&domain=" + ApiReqManager.DOMAIN + "&platform=" + ApiReqManager.PLATFORM + "&user_id=" + User.getInstance().id);

                        videoView.setVideoURI(stream);
                        videoView.start();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network failure hides the loading animation and shows the connection-lost
                    // text; the request is not retried.
                    volleyError.printStackTrace();
                    animation.animate().alpha(0f).start();
                    warning.setText(FunboxApp.getInstance().getLocalization().connectionLostError);
                    warning.animate().alpha(1f).start();
                }
            });

            Volleyer.getInstance().addToRequestQueue(request, "get_stream2");

            // The loading animation runs until onInfo or onTick fades it out.
            animation.start();

            // The buttons are wired only after a Watchable was read, and their listeners still
            // wait for the MediaPlayer.
            play.setOnClickListener(onPause);
            forward.setOnClickListener(fastForward);
            backward.setOnClickListener(rewind);

        }

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                // The extra code is checked before the what code, so an unsupported or timed-out
                // extra takes precedence over a server-died what.
                if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                    warning.setText(FunboxApp.getInstance().getLocalization().unsupportedError);
                } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                    warning.setText(FunboxApp.getInstance().getLocalization().connectionLostError);

                } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    warning.setText(FunboxApp.getInstance().getLocalization().connectionLostError);
                } else {
                    warning.setText(FunboxApp.getInstance().getLocalization().unknownError);
                }

                warning.animate().alpha(1f).start();

                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

                // The MediaPlayer passed to this callback is the one the controls later act on;
                // its duration in milliseconds becomes the progress range.
                progressBar.setMax(mediaPlayer.getDuration());

                // Formatted through the UTC formatter, so for example 5400000 ms shows 01:30:00.
                duration.setText(timeFormat.format(new Date(mediaPlayer.getDuration())));

                new Handler().postDelayed(onTick, TICK_TIME);

                hider.postDelayed(hideControls, VANISHING_TIME);

                // Capturing the player here enables the buttons, onResume and onPause, which all
                // check it for null.
                PlayAct.this.mediaPlayer = mediaPlayer;

                animation.animate().alpha(0f).start();
                controllerContainer.animate().alpha(1f).start();
                hide = false;
                hider.postDelayed(hideControls, VANISHING_TIME);

                return false;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });
    }

    private Runnable jump = new Runnable() {
        @Override
        public void run() {

            // Each tick moves the virtual position forward by the step for jumpLevel; at level 2
            // that is 15000 ms per 500 ms tick, so each second of seeking covers 30 seconds of
            // video.
            if (jumping) {

                currentJumpTime += getJumpMilliseconds();

                progressBar.setProgress(currentJumpTime);

                currentTime.setText(timeFormat.format(new Date(currentJumpTime)));

                // A duration of -1 means none is available, so the jump continues without an end
                // check; otherwise reaching the end seeks there and closes the player.
                if (mediaPlayer.getDuration() == -1 || currentJumpTime < mediaPlayer.getDuration()) {
                    faster.postDelayed(jump, TICK_TIME);
                } else {

                    // Seeking to the end stops the jump, and finish closes the activity just as
                    // onCompletion would.
                    seekTo(mediaPlayer.getDuration());

                    jumping = false;
                    jumpLevel = 0;

                    finish();
                }
            }
        }
    };

    private Runnable jumpBack = new Runnable() {
        @Override
        public void run() {
            if (jumping) {

                // Rewind mirrors jump; for example at level 1 from 2000 ms one tick gives -1000
                // ms, which ends the rewind with a seek to 0.
                currentJumpTime -= getJumpMilliseconds();
                progressBar.setProgress(currentJumpTime);

                currentTime.setText(timeFormat.format(new Date(currentJumpTime)));

                if (currentJumpTime >= 0) {
                    faster.postDelayed(jumpBack, TICK_TIME);
                } else {
                    seekTo(0);
                    jumping = false;
                    jumpLevel = 0;
                }
            }
        }
    };

    // Step size per tick for the current seek speed level
    private int getJumpMilliseconds() {

        int milliseconds = 0;

        // Levels map to 3 s, 15 s, 60 s and 5 min per tick; any other level, such as the 0 set
        // when a jump reaches an end, yields 0 and leaves the virtual position unchanged.
        switch (jumpLevel) {
            case 1:
                milliseconds = 3000;
                break;
            case 2:
                milliseconds = 15000;
                break;
            case 3:
                milliseconds = 60000;
                break;
            case 4:
                milliseconds = 300000;
                break;
        }

        return milliseconds;
    }

    private Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            // The controls stay visible for the whole seek: this check repeats every tick until
            // jumping turns false, and only then do they fade.
            if (jumping) {
                hider.postDelayed(hideControls, TICK_TIME);
            } else {
                controllerContainer.animate().alpha(0f).start();
                hide = true;
            }
        }
    };

    // Updates progress; shows the loading animation while the position does not advance
    private Runnable onTick = new Runnable() {
        @Override
        public void run() {
            // The tick is posted from a plain Handler, so its body is moved onto the UI thread
            // before it touches views and the player.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!isFinishing()) {

                        if (mediaPlayer != null) {

                            try {

                                if (!jumping) {
                                    // While seeking, jump or jumpBack owns the progress bar, so
                                    // the tick leaves it alone and the real and virtual positions
                                    // do not overwrite each other.
                                    progressBar.setProgress(videoView.getCurrentPosition());
                                }

                                currentTime.setText(timeFormat.format(new Date(mediaPlayer.getCurrentPosition())));

                                // An unchanged position between ticks is treated as buffering and
                                // brings the loading animation back; any movement hides it again,
                                // and showingAnimation keeps each fade from restarting every tick.
                                if (oldTime == mediaPlayer.getCurrentPosition()) {

                                    if (!showingAnimation) {
                                        animation.animate().alpha(1f).start();
                                        showingAnimation = true;
                                    }

                                } else {

                                    oldTime = mediaPlayer.getCurrentPosition();

                                    if (showingAnimation) {
                                        animation.animate().alpha(0f).start();
                                        showingAnimation = false;
                                    }
                                }

                                // The chain ends once playback pauses or ends; the play button and
                                // onInfo start a new one.
                                if (videoView.isPlaying()) {
                                    new Handler().postDelayed(onTick, TICK_TIME);
                                }

                            } catch (Exception e) {
                                // A player in an invalid state throws here, and the tick then
                                // stops without rescheduling.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    };

    private View.OnClickListener onPause = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Clicks come from the button or from onKeyDown with a null view; both are
                    // ignored while the controls are hidden.
                    if (mediaPlayer != null) {
                        if (!hide) {

                            forwardSpeed.setVisibility(View.GONE);
                            backwardSpeed.setVisibility(View.GONE);

                            // Ending a seek commits the virtual position plus 3000 ms, then falls
                            // through to the toggle, which resumes the player paused when the seek
                            // began.
                            if (jumping) {
                                jumping = false;
                                seekTo(currentJumpTime + 3000);
                            }

                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                play.setImageDrawable(getDrawable(android.R.drawable.ic_media_play));
                            } else {
                                mediaPlayer.start();
                                play.setImageDrawable(getDrawable(android.R.drawable.ic_media_pause));
                            }

                            // Restarts the tick chain, which stopped when playback paused.
                            new Handler().postDelayed(onTick, TICK_TIME);
                        }
                    }
                }
            });
        }
    };

    private View.OnClickListener fastForward = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!hide) {

                if (mediaPlayer != null && videoView != null) {

                    // Playback stays paused for the whole seek; only the play action resumes it.
                    mediaPlayer.pause();

                    // A repeated forward press raises the level up to 4; a forward press during a
                    // rewind keeps jumping true but swaps the runnables and restarts at level 1; a
                    // first press records the start position and begins the chain.
                    if (jumping) {

                        if (forwarding) {
                            jumpLevel++;
                            jumpLevel = jumpLevel <= 4 ? jumpLevel : 4;
                        } else {
                            jumpLevel = 1;
                            faster.removeCallbacks(jumpBack);
                            faster.postDelayed(jump, TICK_TIME);
                        }
                    } else {

                        jumpLevel = 1;
                        play.setImageDrawable(getDrawable(android.R.drawable.ic_media_play));
                        currentJumpTime = mediaPlayer.getCurrentPosition();

                        faster.postDelayed(jump, TICK_TIME);

                        jumping = true;
                    }

                    forwarding = true;

                    forwardSpeed.setVisibility(View.VISIBLE);

                    backwardSpeed.setVisibility(View.GONE);

                    // The label shows jumpLevel plus one, so levels 1 to 4 read 2x to 5x.
                    forwardSpeed.setText((jumpLevel + 1) + "x");
                }
            }

        }
    };

    private View.OnClickListener rewind = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (!hide) {

                if (mediaPlayer != null && videoView != null) {

                    mediaPlayer.pause();

                    // Mirror of fastForward with the direction test inverted.
                    if (jumping) {
                        if (!forwarding) {
                            jumpLevel++;

                            jumpLevel = jumpLevel <= 4 ? jumpLevel : 4;
                        } else {
                            jumpLevel = 1;
                            faster.removeCallbacks(jump);
                            faster.postDelayed(jumpBack, TICK_TIME);
                        }
                    } else {

                        jumpLevel = 1;
                        play.setImageDrawable(getDrawable(android.R.drawable.ic_media_play));
                        currentJumpTime = mediaPlayer.getCurrentPosition();

                        faster.postDelayed(jumpBack, TICK_TIME);

                        jumping = true;
                    }

                    forwarding = false;

                    forwardSpeed.setVisibility(View.GONE);

                    backwardSpeed.setVisibility(View.VISIBLE);

                    backwardSpeed.setText((jumpLevel + 1) + "x");
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Handled keys report consumed; only the default branch with visible controls defers to
        // the framework.
        boolean eventConsumed = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                // Media keys make the controls visible first, because the click handlers ignore
                // input while hide is true.
                controllerContainer.animate().alpha(1f).start();
                hide = false;
                hider.postDelayed(hideControls, VANISHING_TIME);
                onPause.onClick(null);
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_REWIND: {
                controllerContainer.animate().alpha(1f).start();
                hide = false;
                hider.postDelayed(hideControls, VANISHING_TIME);
                rewind.onClick(null);
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                controllerContainer.animate().alpha(1f).start();
                hide = false;
                hider.postDelayed(hideControls, VANISHING_TIME);
                fastForward.onClick(null);
                break;
            }
            default: {
                // When hidden, any other key only reveals the controls and is swallowed; otherwise
                // it restarts the fade timer and is passed on, so keys such as back still work.
                if (hide) {
                    controllerContainer.animate().alpha(1f).start();
                    hide = false;
                    hider.postDelayed(hideControls, VANISHING_TIME);
                } else {
                    hider.removeCallbacks(hideControls);
                    hider.postDelayed(hideControls, VANISHING_TIME);
                    eventConsumed = super.onKeyDown(keyCode, event);
                }
            }
        }

        return eventConsumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Resumes playback on return; if the player cannot start, the activity closes instead.
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing here stops the stream from playing while the activity is not in the foreground.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending jump or jumpBack step.
        faster.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LandingAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same as goToLanding except for the go_login extra set to true.
        intent.putExtra("go_login", true);
        startActivity(intent);
        finish();
    }

    private void goToLanding() {
        Intent intent = new Intent(this, LandingAct.class);
        // CLEAR_TOP removes any activities above an existing LandingAct in the task before it is
        // shown.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void seekTo(int milliSeconds) {
        // Seeks the captured MediaPlayer and the VideoView to the same millisecond offset; the
        // guard checks only videoView, so callers must already hold a non-null mediaPlayer.
        if (videoView != null) {
            mediaPlayer.seekTo(milliSeconds);
            videoView.seekTo(milliSeconds);
        }
    }
}
