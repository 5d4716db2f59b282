package garletro.com.filmboxlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.VideoView;

import common.com.filmboxlive.pojo.Category;
import common.com.filmboxlive.pojo.Watchable;
import garletro.com.filmboxlive.view.MainListAct;
import garletro.com.filmboxlive.view.ext.CategoryView;
import garletro.com.filmboxlive.view.ext.ContentView;


import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The app's screens as a viewer drives them: the category list, its rows and strip, and sign-in. */
@Config(qualifiers = "w960dp-h540dp-land")
public abstract class TvCase extends AppTest {

    /** Browses without an account: the landing start button, then the list it opens, first row focused. */
    static MainListAct openList() {
        launch().findViewById(R.id.bt_start_app).performClick();
        // Robolectric only records startActivity, so the list activity is built here from the
        // intent that the start button fired.
        MainListAct list = Robolectric.buildActivity(MainListAct.class, started(MainListAct.class)).setup().get();
        waitFor("the first row's focus", () -> row(list) != null);
        pass(500);
        return list;
    }

    static void key(Activity act, int code) {
        // Only ACTION_DOWN goes straight to the activity's onKeyDown; no key-up is sent and view
        // dispatch is skipped.
        act.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** A key, then time for its animation. */
    static void press(Activity act, int code) {
        key(act, code);
        pass(700);
    }

    /** Lets time pass in 10 ms steps: with the Choreographer paused, one animation frame a step. */
    static void frames(long millis) {
        for (long t = 0; t < millis; t += 10) pass(10);
    }

    static String text(Activity act, int id) {
        TextView view = (TextView) act.findViewById(id);
        // Null while the view is not in the layout, such as the detail title before the detail
        // opens; openDetail waits on this.
        return view == null ? null : view.getText().toString();
    }

    static String video(Activity act) {
        return shadowOf((VideoView) act.findViewById(R.id.vv_player)).getVideoURIString();
    }

    static Watchable movie(int category, int index) {
        // An index out of range throws instead of giving null.
        return Category.categories().get(category).watchables.get(index);
    }

    /** The row holding the focus (focused or selected), null before the first focus. */
    static CategoryView row(MainListAct list) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_category_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            CategoryView row = (CategoryView) rows.getChildAt(i);
            // Every child of the category list is taken to be a CategoryView.
            if (row.state != CategoryView.State.unfocused) return row;
        }
        return null;
    }

    /** The title of the focused tile of the selected row's strip (only it shows its counter). */
    static String stripTitle(MainListAct list) {
        // row(list) is null before the first focus, so call this only after openList.
        RecyclerView strip = (RecyclerView) row(list).findViewById(R.id.rv_movies);
        for (int i = 0; i < strip.getChildCount(); i++) {
            ContentView tile = (ContentView) strip.getChildAt(i);
            // An empty counter marks an unfocused tile.
            if (tile.counter.getText().length() > 0) return tile.name.getText().toString();
        }
        return null;
    }

    /** Enter selects the focused row, Enter again opens its focused movie. */
    static void openDetail(MainListAct list) {
        press(list, KeyEvent.KEYCODE_ENTER);
        // No press here: the wait below gives the detail its time.
        key(list, KeyEvent.KEYCODE_ENTER);
        waitFor("the detail", () -> text(list, R.id.tv_detail_title) != null);
    }

    /** Logs in at the backend and makes its user the app's; returns the session. */
    static String signIn(String email, String password) throws Exception {
        JSONObject info = login(email, password);
        FunboxApp.getInstance().setUser(false, info);
        return info.getString("session_id");
    }
}
