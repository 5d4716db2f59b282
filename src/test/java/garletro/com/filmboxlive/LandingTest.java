/*
 * Tests LandingAct's start-up: the localized buttons, the country lookup and the handling of a
 * kept user or kept guest. They also cover the login and payment extras, and how failed text or
 * category downloads recover. Tests set the fake backend's answers with backend.answer before
 * launching. They then check started intents, the FunboxApp, User and Category singletons, and the
 * views. cardFormStays is shared with the detail and payment tests.
 */
package garletro.com.filmboxlive;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import common.com.filmboxlive.Localization;
import common.com.filmboxlive.pojo.Category;
import common.com.filmboxlive.pojo.User;
import garletro.com.filmboxlive.view.LandingAct;
import garletro.com.filmboxlive.view.MainListAct;
import garletro.com.filmboxlive.view.WarningAct;
import garletro.com.filmboxlive.view.login.CreditCardFrag;
import garletro.com.filmboxlive.view.login.LandingFrag;
import garletro.com.filmboxlive.view.login.LoginChooserFrag;
import garletro.com.filmboxlive.view.login.PromoPopupFrag;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LandingTest extends AppTest {

    @Test
    public void launchShowsTheLocalizedButtons() {
        LandingAct landing = launch();
        Localization texts = Localization.getInstance();
        assertEquals(texts.startApp, ((Button) landing.findViewById(R.id.bt_start_app)).getText().toString());
        assertEquals(texts.login, ((Button) landing.findViewById(R.id.bt_login)).getText().toString());
        assertEquals(texts.registerWithPromo, ((Button) landing.findViewById(R.id.bt_promo)).getText().toString());
        assertEquals(texts.landingTitle, ((TextView) landing.findViewById(R.id.tv_landgin_title)).getText().toString());
        // Without this check the equality above would also pass if both the text and the button
        // were empty.
        assertFalse(texts.startApp.isEmpty());
        // The country check stores the address from the backend's answer in IP.
        assertEquals("127.0.0.1", FunboxApp.getInstance().IP);
    }

    @Test
    public void keptUserGoesStraightToTheCategories() throws Exception {
        // setUser with true stores the login as kept. Clearing the in-memory User means the launch
        // can only find the user through what was kept.
        FunboxApp.getInstance().setUser(true, login("viewer@test.example", "viewer123"));
        User.setUser(null);
        Robolectric.buildActivity(LandingAct.class).setup();
        started(MainListAct.class);
        assertEquals("viewer@test.example", User.getInstance().email);
        // Once the categories are filled, the login row is the last category.
        assertEquals(Category.Type.login, Category.categories().get(Category.categories().size() - 1).type);
    }

    @Test
    public void keptGuestIsLoggedOutAndSeesTheButtons() throws Exception {
        JSONObject guest = login("guest@test.example", "guest123");
        FunboxApp.getInstance().setUser(true, guest);
        User.setUser(null);
        launch();
        assertNull(User.getInstance());
        // checkUser returning null shows the kept guest itself was dropped, not only the in-memory
        // user.
        assertNull(FunboxApp.getInstance().checkUser());
        // Polled, since the server may end the session only after the launch has returned.
        waitFor("the guest's session to end", () -> !sessionLive(guest.optString("session_id")));
    }

    /** The card form stays LandingAct's screen past the time the landing chain takes, and nothing else starts. */
    static View cardFormStays(LandingAct payment) {
        View form = RegisterTest.shown(payment, CreditCardFrag.class);
        // 3000 ms is longer than the landing chain takes, so a redirect the card form should block
        // would show up as a started activity here.
        nothingStartsFor(3000);
        assertFalse(payment.isFinishing());
        // assertSame proves the very same form view is still on top, not a replacement.
        assertSame(form, RegisterTest.shown(payment, CreditCardFrag.class));
        return form;
    }

    @Test
    public void extrasOpenTheLoginChooserOrTheCardFormAndBackReturns() throws Exception {
        launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandingAct.class);
        // A copy of intent carries GO_LOGIN, so the flag does not leak into the payment launch
        // that reuses intent below.
        LandingAct chooser = Robolectric.buildActivity(LandingAct.class, new Intent(intent).putExtra(LandingAct.GO_LOGIN, true)).setup().get();
        RegisterTest.shown(chooser, LoginChooserFrag.class);
        chooser.onBackPressed();
        // Back on the login chooser returns to the landing buttons instead of finishing the
        // activity.
        assertTrue(RegisterTest.shown(chooser, LandingFrag.class).isShown());
        // The payment screen is opened for a signed-in member, stored without being kept.
        FunboxApp.getInstance().setUser(false, login("member@test.example", "member123"));
        LandingAct payment = Robolectric.buildActivity(LandingAct.class, intent.putExtra(LandingAct.GO_PAYMENT, true)).setup().get();
        cardFormStays(payment).findViewById(R.id.bt_promo).performClick();
        RegisterTest.shown(payment, PromoPopupFrag.class);
        // Back walks down one screen at a time: first the popup closes and the card form returns,
        // then Back on the card form finishes the activity.
        payment.onBackPressed();
        assertTrue(RegisterTest.shown(payment, CreditCardFrag.class).isShown());
        payment.onBackPressed();
        assertTrue(payment.isFinishing());
    }

    @Test
    public void aFailedCountryCheckStillShowsTheButtons() {
        // A 500 from the country service must not stop the landing. IP takes the fallback checked
        // below.
        backend.answer("/json", 500, "{}");
        launch();
        assertEquals("0.0.0.0", FunboxApp.getInstance().IP);
    }

    @Test
    public void unreadableTextsAreAskedForAgainOnResume() {
        // A success status with an empty result counts as unreadable texts, so HAVE_LOCALIZATION
        // stays false.
        backend.answer("/api/v0.1/getLocalization/", 200, "{\"status\":\"success\",\"result\":{}}");
        ActivityController<LandingAct> landing = Robolectric.buildActivity(LandingAct.class).setup();
        // The buttons still appear without texts, which is the point where the first request has
        // been handled.
        waitFor("the landing buttons", () -> landing.get().findViewById(R.id.rl_buttons).getVisibility() == View.VISIBLE);
        assertFalse(FunboxApp.HAVE_LOCALIZATION);
        landing.pause().resume();
        // After pause and resume the texts must be requested again. The count of getLocalization
        // requests reaching 2 proves a second request went out.
        waitFor("the texts asked for again", () -> backend.requests().stream().filter(uri -> uri.contains("getLocalization")).count() == 2);
    }

    @Test
    public void failedOrRefusedCategoriesReopenTheLandingAndLoadOnTheNextLaunch() {
        backend.answer("/api/v0.1/getAllCategories/", 500, "{}");
        Robolectric.buildActivity(LandingAct.class).setup();
        // Failed categories make the landing start itself again. That intent is kept to relaunch
        // from.
        Intent again = started(LandingAct.class);
        assertNull(Category.categories());
        // A 200 whose body has an error status is refused the same way as the 500.
        backend.answer("/api/v0.1/getAllCategories/", 200, "{\"status\":\"error\"}");
        Robolectric.buildActivity(LandingAct.class, again).setup();
        started(LandingAct.class);
        assertNull(Category.categories());
        // reset restores the normal answers, so the third launch from the same intent loads the
        // categories.
        backend.reset();
        launch(again);
        assertEquals("Action", Category.categories().get(0).name);
    }

    @Test
    public void inAppPurchaseUnpaidShowsTheGeneralError() {
        LandingAct landing = launch();
        landing.findViewById(R.id.in_app).performClick();
        // Without a purchase, the in-app button ends in WarningAct showing the general error text.
        assertEquals(Localization.getInstance().generalError, started(WarningAct.class).getStringExtra(WarningAct.WARNING_TEXT));
    }
}
