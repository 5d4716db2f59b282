/*
 * Drives the browsing screen against the test backend. It covers opening the category list, moving
 * focus with D-pad keys, moving within a selected row's strip, the exit dialog and the login row.
 * It also covers the start button pressed twice and movie pages that fail. Each test begins from
 * the state AppTest clears, so categories and the user come only from the steps in that test.
 */
package garletro.com.filmboxlive;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import common.com.filmboxlive.Localization;
import common.com.filmboxlive.pojo.Category;
import common.com.filmboxlive.pojo.User;
import garletro.com.filmboxlive.view.LandingAct;
import garletro.com.filmboxlive.view.MainListAct;
import garletro.com.filmboxlive.view.ext.CategoryView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class BrowseTest extends TvCase {

    /**
     * Category names in list order, including the login row's localized name.
     */
    static List<String> names() {
        List<String> names = new ArrayList<>();
        for (Category category : Category.categories()) names.add(category.name);
        return names;
    }

    @Test
    public void startFillsEveryCategoryPageByPageAndOpensTheRows() {
        MainListAct list = openList();
        // The three server categories come first, and the login row is appended last under the
        // localized login/register text.
        assertEquals(Arrays.asList("Action", "Comedy", "Drama", Localization.getInstance().loginRegister), names());
        assertEquals(Category.Type.login, Category.categories().get(3).type);
        assertEquals("http://video.example/login/loop.mp4", Category.categories().get(3).loginCoverUrl);
        List<Integer> sizes = new ArrayList<>();
        for (Category category : Category.categories().subList(0, 3)) sizes.add(category.watchables.size());
        // Each category must hold all its movies, Action all 57. The loop after this checks
        // strictly rising orderPriority across every neighbouring pair, so a movie read twice or
        // out of order fails.
        assertEquals(Arrays.asList(57, 9, 7), sizes);
        for (int i = 1; i < 57; i++) assertTrue(movie(0, i - 1).orderPriority < movie(0, i).orderPriority);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_category_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) shown.add(((CategoryView) rows.getChildAt(i)).category.name);
        // Only created child views are read, so all four rows must be on screen at once.
        assertTrue(shown.toString(), shown.containsAll(names()));
    }

    @Test
    public void keysMoveTheFocusSelectTheStripAndAskToExit() {
        MainListAct list = openList();
        // The background video follows the focused tile, here the first movie of the first row.
        assertEquals(movie(0, 0).masterBg, video(list));
        press(list, KEYCODE_DPAD_DOWN);
        assertEquals("Comedy", row(list).category.name);
        assertEquals(movie(1, 0).masterBg, video(list));
        press(list, KEYCODE_DPAD_UP);
        assertEquals("Action", row(list).category.name);
        assertEquals(movie(0, 0).masterBg, video(list));
        // Enter selects the focused row, after which left and right move within its strip instead
        // of between rows.
        press(list, KEYCODE_ENTER);
        assertEquals(CategoryView.State.selected, row(list).state);
        press(list, KEYCODE_DPAD_RIGHT);
        press(list, KEYCODE_DPAD_RIGHT);
        // Two rights from movie 0 reach movie 2, and one left returns to movie 1, whose title the
        // strip then shows.
        assertEquals(movie(0, 2).masterBg, video(list));
        press(list, KEYCODE_DPAD_LEFT);
        assertEquals(movie(0, 1).masterBg, video(list));
        assertEquals(movie(0, 1).title, stripTitle(list));
        // The first Back only drops the row from selected to focused, with no dialog yet.
        press(list, KEYCODE_BACK);
        assertEquals(CategoryView.State.focused, row(list).state);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The second Back asks to exit, with localized message and button texts.
        press(list, KEYCODE_BACK);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        Localization texts = Localization.getInstance();
        assertEquals(texts.exitWarning, shadowOf(exit).getMessage().toString());
        assertEquals(texts.yes, exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(texts.no, exit.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Choosing no closes the dialog and keeps the activity; pass lets the dismissal run on the
        // main looper.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        pass(100);
        assertFalse(exit.isShowing());
        assertFalse(list.isFinishing());
    }

    @Test
    public void aCategoryWithoutMoviesShowsItsRowAndTakesEnter() {
        launch().findViewById(R.id.bt_start_app).performClick();
        Intent rows = started(MainListAct.class);
        Category.categories().get(2).watchables.clear(); // e.g. restored from a saved state without movies
        // Built by the test from the intent the app started, so the list reads the categories
        // after Drama was emptied.
        MainListAct list = Robolectric.buildActivity(MainListAct.class, rows).setup().get();
        waitFor("the first row's focus", () -> row(list) != null);
        RecyclerView shown = (RecyclerView) list.findViewById(R.id.rv_category_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < shown.getChildCount(); i++) {
            names.add(((TextView) shown.getChildAt(i).findViewById(R.id.tv_category_name)).getText().toString());
        }
        // The empty Drama row is still shown by name.
        assertTrue(names.toString(), names.contains("Drama"));
        // Two downs reach Drama, and two Enters on it must neither throw nor take focus off it.
        press(list, KEYCODE_DPAD_DOWN);
        press(list, KEYCODE_DPAD_DOWN);
        press(list, KEYCODE_ENTER);
        press(list, KEYCODE_ENTER);
        assertEquals("Drama", row(list).category.name);
    }

    @Test
    public void aListClosedBeforeItsVideoPlaysLeavesTheNextListItsCheck() {
        MainListAct first = openList();
        // The first list closes before any video has started; pass lets the main looper run what
        // it left queued.
        first.finish();
        pass(300);
        MainListAct list = Robolectric.buildActivity(MainListAct.class, first.getIntent()).setup().get();
        waitFor("the first row's focus", () -> row(list) != null);
        ((VideoView) list.findViewById(R.id.vv_player)).seekTo(100); // its first video gets going
        // Once the new list's video gets going, the preview image must be hidden, so the closed
        // list must not have kept the check.
        pass(1500);
        assertEquals(View.GONE, list.findViewById(R.id.iv_player).getVisibility());
    }

    @Test
    public void aVideoStartedBehindTheLoginRowLetsTheNextHideTheBackground() {
        MainListAct list = openList();
        // Three downs reach the login row.
        for (int i = 0; i < 3; i++) press(list, KEYCODE_DPAD_DOWN);
        ((VideoView) list.findViewById(R.id.vv_player)).seekTo(100); // the last row's video gets going
        pass(300);
        // Focus moves on after the login row's video got going, and the next video must still hide
        // the preview image.
        press(list, KEYCODE_DPAD_DOWN);
        pass(1500);
        assertEquals(View.GONE, list.findViewById(R.id.iv_player).getVisibility());
    }

    @Test
    public void enterOnTheLoginRowLogsOut() throws Exception {
        MainListAct list = openList();
        // The session is kept so the server can be asked afterwards whether logout ended it.
        String session = signIn("viewer@test.example", "viewer123");
        for (int i = 0; i < 3; i++) press(list, KEYCODE_DPAD_DOWN);
        assertTrue(row(list).isLogin());
        // Enter on the login row with a user signed in logs out and reopens the landing with
        // go_login set.
        key(list, KEYCODE_ENTER);
        Intent landing = started(LandingAct.class);
        assertTrue(landing.getBooleanExtra(LandingAct.GO_LOGIN, false));
        assertNull(User.getInstance());
        // The logout request is queued without a reply listener, so the test polls the server
        // until the session is no longer live.
        waitFor("the backend session to end", () -> !sessionLive(session));
    }

    @Test
    public void startPressedTwiceFillsEachCategoryOnce() {
        View start = launch().findViewById(R.id.bt_start_app);
        // Both clicks happen before the looper runs. Each category must still get its movies once,
        // and only one MainListAct may start.
        start.performClick();
        start.performClick();
        started(MainListAct.class);
        List<Integer> sizes = new ArrayList<>();
        for (Category category : Category.categories().subList(0, 3)) sizes.add(category.watchables.size());
        assertEquals(Arrays.asList(57, 9, 7), sizes);
        // A second start would show here as another started activity.
        nothingStartsFor(1000);
    }

    @Test
    public void aFailedOrUnreadableMoviePageReopensTheLanding() {
        View start = launch().findViewById(R.id.bt_start_app);
        // A server error on the movie pages sends the app back to the landing screen.
        backend.answer("/plugin/get_package_videos", 500, "{}");
        start.performClick();
        started(LandingAct.class);
        // A success status with nothing else in the response also reopens the landing.
        backend.answer("/plugin/get_package_videos", 200, "{\"response\":{\"status\":\"success\"}}");
        start.performClick();
        started(LandingAct.class);
        // Only Comedy and Drama remain, with neither Action nor the login row among the
        // categories.
        assertEquals(Arrays.asList("Comedy", "Drama"), names());
    }

    @Test
    public void moviesFailingAfterTheLandingIsGoneShowNothing() {
        // Built directly rather than through launch, which would also wait for HAVE_LOCALIZATION.
        ActivityController<LandingAct> landing = Robolectric.buildActivity(LandingAct.class).setup();
        waitFor("the landing buttons", () -> landing.get().findViewById(R.id.rl_buttons).getVisibility() == View.VISIBLE);
        backend.answer("/plugin/get_package_videos", 500, "{}");
        landing.get().findViewById(R.id.bt_start_app).performClick();
        // The landing is destroyed while the failing page request is in flight, and that failure
        // must then start no activity.
        landing.pause().stop().destroy();
        nothingStartsFor(1000);
    }
}
