/*
 * Tests PlayAct, the player opened by the detail's Enter. It covers the ticket stream URL, the
 * play/pause and seek keys, the time labels, and the warnings for a failed ticket request and for
 * player errors. player and play build the screen up to a set stream. media then gives it a
 * started Robolectric MediaPlayer by calling the VideoView's info listener with rendering-start.
 * presses records the label after each key so level sequences can be compared.
 * timeLabelsCountHoursInAHalfHourZone changes the default time zone and restores it in finally.
 */
package garletro.com.filmboxlive;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;
import common.com.filmboxlive.ApiReqManager;
import common.com.filmboxlive.Localization;
import common.com.filmboxlive.pojo.User;
import garletro.com.filmboxlive.view.MainListAct;
import garletro.com.filmboxlive.view.PlayAct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class PlayTest extends TvCase {

    /** The player of the first Action movie, opened by a viewer with access from the detail's Enter. */
    static PlayAct player() throws Exception {
        MainListAct list = openList();
        signIn("viewer@test.example", "viewer123");
        openDetail(list);
        key(list, KEYCODE_ENTER);
        // PlayAct is built from the intent the detail started, so it gets the same movie extra.
        return Robolectric.buildActivity(PlayAct.class, started(PlayAct.class)).setup().get();
    }

    /** The player, its stream set. */
    static PlayAct play() throws Exception {
        PlayAct play = player();
        // The stream is set only after the ticket answer arrives, so it is polled.
        waitFor("the stream", () -> video(play) != null);
        return play;
    }

    /** Hands the player a started MediaPlayer of the stream through the VideoView's info listener. */
    static MediaPlayer media(PlayAct play) throws Exception {
        // Registers the stream URL with the shadow player as 3600000 ms, one hour, so prepare can
        // succeed and report that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video(play)), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(video(play));
        media.prepare();
        media.start();
        VideoView view = (VideoView) play.findViewById(R.id.vv_player);
        // VideoView keeps the listener in a private field, read here by name. Rendering-start is
        // what tells the player the video is showing.
        ReflectionHelpers.<MediaPlayer.OnInfoListener>getField(view, "mOnInfoListener")
                .onInfo(media, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        return media;
    }

    static List<String> presses(PlayAct play, int code, int label, int times) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            key(play, code);
            shown.add(text(play, label));
        }
        return shown;
    }

    @Test
    public void playsTheTicketStreamAndTogglesPlayPause() throws Exception {
        PlayAct play = play();
        // Pattern.quote keeps the dots and the question mark literal. Only the ticket value
        // matches as a run of word characters.
        String ticket = Pattern.quote("http://stream.example/" + movie(0, 0).id + "/index.m3u8?ticket=") + "\\w+";
        // The extra parameters must follow the ticket in this exact order: device, domain,
        // platform, then user id.
        String extras = Pattern.quote("&device=" + ApiReqManager.DEVICE + "&domain=" + ApiReqManager.DOMAIN
                + "&platform=" + ApiReqManager.PLATFORM + "&user_id=" + User.getInstance().id);
        // The actual URL is the failure message, so a mismatch shows what was built.
        assertTrue(video(play), video(play).matches(ticket + extras));
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) play.findViewById(R.id.vv_player)).getCurrentVideoState());
        MediaPlayer media = media(play);
        // Each play/pause key flips the state: the first pauses, the second resumes.
        key(play, KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(media.isPlaying());
        key(play, KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(media.isPlaying());
        key(play, KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals("2x", text(play, R.id.tv_forward));
        // Fast forward pauses playback while showing the 2x level.
        assertFalse(media.isPlaying());
    }

    @Test
    public void seekLevelsRiseTo5xAndStopThere() throws Exception {
        PlayAct play = play();
        media(play);
        // Each press raises the level by one from 2x. The fifth press stays at 5x, so that is the
        // cap.
        assertEquals(Arrays.asList("2x", "3x", "4x", "5x", "5x"), presses(play, KEYCODE_MEDIA_FAST_FORWARD, R.id.tv_forward, 5));
        assertEquals(Arrays.asList("2x", "3x", "4x", "5x", "5x"), presses(play, KEYCODE_MEDIA_REWIND, R.id.tv_backward, 5));
        // Once rewinding has started, the forward label is hidden.
        assertEquals(View.GONE, play.findViewById(R.id.tv_forward).getVisibility());
    }

    @Test
    public void leavingDuringASeekEndsItsSteps() throws Exception {
        PlayAct play = play();
        MediaPlayer media = media(play);
        key(play, KEYCODE_MEDIA_FAST_FORWARD);
        play.finish();
        // Destroying the screen while the fast-forward is running must stop its repeated steps.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(play);
        // EMULATE makes calls on the released player behave as on a device. A step still running
        // during pass would then hit the released player.
        shadowOf(media).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        media.release(); // the player goes with the screen; a step would now use it and fail
        pass(2000);
    }

    @Test
    public void timeLabelsCountHoursInAHalfHourZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // In a zone offset by half an hour, one hour formatted as a clock time would read
        // 06:30:00. The label must read 01:00:00, so hours are counted from the duration itself.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            PlayAct play = play();
            media(play); // an hour long
            assertEquals("01:00:00", text(play, R.id.tv_full_time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aFailedTicketRequestShowsTheWarning() throws Exception {
        // The ticket service answers 500, so no stream is set and the connection-lost text is
        // shown instead.
        backend.answer("/android/android_service_V2/services.aspx", 500, "{}");
        PlayAct play = player();
        waitFor("the warning", () -> Localization.getInstance().connectionLostError.equals(text(play, R.id.tv_warning)));
    }

    @Test
    public void playerErrorsShowTheLocalizedWarnings() throws Exception {
        PlayAct play = play();
        MediaPlayer media = media(play);
        MediaPlayer.OnErrorListener errors = shadowOf((VideoView) play.findViewById(R.id.vv_player)).getOnErrorListener();
        Localization texts = Localization.getInstance();
        // With MEDIA_ERROR_UNKNOWN as the main code, each extra maps to one text. Unsupported
        // gives the unsupported text, timed out gives connection lost, and IO gives the unknown
        // error.
        int[] extras = {MediaPlayer.MEDIA_ERROR_UNSUPPORTED, MediaPlayer.MEDIA_ERROR_TIMED_OUT, MediaPlayer.MEDIA_ERROR_IO};
        List<String> shown = new ArrayList<>();
        for (int extra : extras) {
            // onError must return true each time, which marks the error as handled by the player.
            assertTrue(errors.onError(media, MediaPlayer.MEDIA_ERROR_UNKNOWN, extra));
            shown.add(text(play, R.id.tv_warning));
        }
        assertEquals(Arrays.asList(texts.unsupportedError, texts.connectionLostError, texts.unknownError), shown);
    }
}
