/*
 * Builds WarningAct with or without a warning text under a localization holding only the
 * general-error and close texts, then checks the shown text and that the activity finishes on its
 * button or by itself after AUTO_CLOSE_TIME.
 */
package garletro.com.filmboxlive;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import common.com.filmboxlive.Localization;
import garletro.com.filmboxlive.view.WarningAct;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WarningTest extends AppTest {

    private static WarningAct show(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarningAct.class);
        // A null text leaves the extra out of the intent, while an empty string is still put in.
        if (text != null) intent.putExtra(WarningAct.WARNING_TEXT, text);
        return Robolectric.buildActivity(WarningAct.class, intent).setup().get();
    }

    @Test
    public void showsTheGivenTextOrTheGeneralErrorAndCloses() throws Exception {
        Localization.getInstance(new JSONObject().put(Localization.GENERAL_ERROR, "Something went wrong").put(Localization.CLOSE, "Close"));

        WarningAct given = show("Card refused");
        assertEquals("Card refused", ((TextView) given.findViewById(R.id.tv_warning)).getText().toString());
        assertEquals("Close", ((Button) given.findViewById(R.id.bt_warning)).getText().toString());
        given.findViewById(R.id.bt_warning).performClick();
        assertTrue(given.isFinishing());

        // An empty text is expected to fall back to the general error.
        WarningAct general = show("");
        assertEquals("Something went wrong", ((TextView) general.findViewById(R.id.tv_warning)).getText().toString());
        // Checked one second before and one second after AUTO_CLOSE_TIME, so the auto-close must
        // land inside that two-second window.
        pass(WarningAct.AUTO_CLOSE_TIME - 1000);
        assertFalse(general.isFinishing());
        pass(2000);
        assertTrue(general.isFinishing());
    }
}
