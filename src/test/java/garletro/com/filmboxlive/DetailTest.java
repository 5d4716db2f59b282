/*
 * Tests the movie detail screen shown over the category list. They cover sliding between movies
 * with the left and right keys, keys pressed while the detail is still opening, and where Enter
 * leads for no user, a user with access and a user without it. Each test opens the list, opens the
 * detail and drives it with key events and simulated time. slide bundles the timing checks for one
 * move. The Enter tests finish by reading the intent that was started and its extras.
 */
package garletro.com.filmboxlive;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import common.com.filmboxlive.pojo.Watchable;
import garletro.com.filmboxlive.view.LandingAct;
import garletro.com.filmboxlive.view.MainListAct;
import garletro.com.filmboxlive.view.PlayAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

public class DetailTest extends TvCase {

    /** The key slides the detail from one movie to the other; the video follows 450 ms after the key. */
    private static void slide(MainListAct list, int key, Watchable from, Watchable to) {
        key(list, key);
        // 440 frames is still short of the 450 ms delay, so the background video must still be the
        // movie being slid away from.
        frames(440);
        assertEquals(from.masterBg, video(list));
        // Twenty more frames bring the total to 460, past the 450 ms mark, so the new movie's
        // background must now play.
        frames(20);
        assertEquals(to.masterBg, video(list));
        // The long wait lets the slide settle before the title is read, so the title checked is
        // the final one.
        frames(1000);
        assertEquals(to.title, text(list, R.id.tv_detail_title));
    }

    @Test
    public void detailSlidesThroughTheRowAndBackShowsTheLastSeen() {
        MainListAct list = openList();
        // These are the two movies the detail moves between: right goes from first to second, and
        // left comes back.
        Watchable first = movie(0, 0), second = movie(0, 1);
        openDetail(list);
        assertEquals(first.title, text(list, R.id.tv_detail_title));
        ShadowChoreographer.setPaused(true); // from here one frame per step of the clock
        slide(list, KEYCODE_DPAD_RIGHT, first, second);
        slide(list, KEYCODE_DPAD_LEFT, second, first);
        key(list, KEYCODE_DPAD_RIGHT);
        // 100 frames is well inside the slide, so the Back below lands while it is still running.
        frames(100);
        key(list, KEYCODE_BACK); // during the slide: closes the detail, the slide ends unseen
        frames(1000);
        // A null title means the detail view is gone, not just hidden behind the strip.
        assertNull(text(list, R.id.tv_detail_title));
        // The strip keeps the movie the unfinished slide was heading to.
        assertEquals(second.title, stripTitle(list));
    }

    @Test
    public void keysDuringTheOpeningWaitForTheDetail() {
        MainListAct list = openList();
        press(list, KEYCODE_ENTER);
        // The opening is run twice, so a detail closed by Back must reopen with the same
        // behaviour.
        for (int opening = 0; opening < 2; opening++) {
            key(list, KEYCODE_ENTER); // the frame grows for 300 ms, then the detail is added
            // Right, Enter and Back all arrive while the frame is still growing. The checks below
            // show none of them moved the detail, changed the video or closed it.
            for (int code : new int[] {KEYCODE_DPAD_RIGHT, KEYCODE_ENTER, KEYCODE_BACK}) key(list, code);
            pass(1000);
            assertEquals(movie(0, 0).title, text(list, R.id.tv_detail_title));
            assertEquals(movie(0, 0).masterBg, video(list));
            press(list, KEYCODE_BACK);
        }
        // Neither round may have started any activity, so the Enter pressed during the opening was
        // not acted on.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void enterPlaysTheMovieForAUserWithAccess() throws Exception {
        MainListAct list = openList();
        signIn("viewer@test.example", "viewer123");
        openDetail(list);
        key(list, KEYCODE_ENTER);
        // The movie comes back parceled under the extra key exactly as spelled. It is compared by
        // id and lgUrl rather than as the same object.
        Watchable movie = started(PlayAct.class).getParcelableExtra("parcaleble");
        assertEquals(movie(0, 0).id, movie.id);
        assertEquals(movie(0, 0).lgUrl, movie.lgUrl);
    }

    @Test
    public void enterWithoutAUserOpensTheLogin() {
        MainListAct list = openList();
        openDetail(list);
        key(list, KEYCODE_ENTER);
        assertTrue(started(LandingAct.class).getBooleanExtra(LandingAct.GO_LOGIN, false));
    }

    @Test
    public void enterForAUserWithoutAccessOpensThePaymentThatPays() throws Exception {
        MainListAct list = openList();
        signIn("member@test.example", "member123");
        openDetail(list);
        key(list, KEYCODE_ENTER);
        Intent landing = started(LandingAct.class);
        assertTrue(landing.getBooleanExtra(LandingAct.GO_PAYMENT, false));
        // A signed-in user without access must be sent to payment, not to login.
        assertFalse(landing.getBooleanExtra(LandingAct.GO_LOGIN, false));
        // LandingAct is built from the very intent that was started, so its extras decide which
        // screen it opens.
        LandingAct payment = Robolectric.buildActivity(LandingAct.class, landing).setup().get();
        backend.acceptPayments(true);
        // The card form must stay in place before the payment is sent. The backend was told to
        // accept payments just before.
        PaymentTest.pay(LandingTest.cardFormStays(payment), "Member Viewer", "4111111111111111");
        // A paid card ends with the category list being started.
        started(MainListAct.class);
    }
}
