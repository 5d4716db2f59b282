package garletro.com.filmboxlive;

import static org.junit.Assert.*;

import android.widget.Button;
import android.widget.TextView;

import common.com.filmboxlive.Localization;
import garletro.com.filmboxlive.view.LandingAct;
import garletro.com.filmboxlive.view.WarningAct;

import org.junit.Test;

public class LandingTest extends AppTest {

    @Test
    public void launchShowsTheLocalizedButtons() {
        LandingAct landing = launch();
        Localization texts = Localization.getInstance();
        assertEquals(texts.startApp, ((Button) landing.findViewById(R.id.bt_start_app)).getText().toString());
        assertEquals(texts.login, ((Button) landing.findViewById(R.id.bt_login)).getText().toString());
        assertEquals(texts.registerWithPromo, ((Button) landing.findViewById(R.id.bt_promo)).getText().toString());
        assertEquals(texts.landingTitle, ((TextView) landing.findViewById(R.id.tv_landgin_title)).getText().toString());
        assertFalse(texts.startApp.isEmpty());
        assertEquals("127.0.0.1", FunboxApp.getInstance().IP);
    }

    @Test
    public void inAppPurchaseUnpaidShowsTheGeneralError() {
        LandingAct landing = launch();
        landing.findViewById(R.id.in_app).performClick();
        assertEquals(Localization.getInstance().generalError, started(WarningAct.class).getStringExtra(WarningAct.WARNING_TEXT));
    }
}
