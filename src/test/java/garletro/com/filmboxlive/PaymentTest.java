/*
 * Tests the card payment form reached after registering, and the promo popup opened from it.
 * cardForm registers a new user through LandingAct and keeps that activity in a field, so later
 * screens can be looked up on it. pay fills all card fields and submits. Each test first sets
 * backend.acceptPayments or an answer, then checks the started activity, the warning text or that
 * the categories were filled. pay is also used by the detail test.
 */
package garletro.com.filmboxlive;

import static garletro.com.filmboxlive.RegisterTest.*;
import static org.junit.Assert.*;

import android.view.View;

import common.com.filmboxlive.pojo.Category;
import garletro.com.filmboxlive.view.LandingAct;
import garletro.com.filmboxlive.view.MainListAct;
import garletro.com.filmboxlive.view.WarningAct;
import garletro.com.filmboxlive.view.login.CreditCardFrag;
import garletro.com.filmboxlive.view.login.PromoPopupFrag;

import java.util.List;

import org.junit.Test;

/** The card payment form a new user reaches after registering, and its promo popup. */
public class PaymentTest extends AppTest {

    /**
     * Set by cardForm. Tests that call shown or onBackPressed on it later must call cardForm
     * first.
     */
    private LandingAct landing;

    /** Registers a new user and returns the card form shown next. */
    private View cardForm() {
        landing = launch();
        register(landing, "new@test.example", "secret1", "secret1");
        return shown(landing, CreditCardFrag.class);
    }

    static void pay(View form, String name, String number) {
        // Month, year and CVV are fixed, so only the name and the card number vary between tests.
        submit(form, R.id.et_name, name, R.id.et_card, number, R.id.et_month, "12", R.id.et_year, "2030", R.id.et_cvv, "123");
    }

    /** The fill pass has finished: movies in the first category, the login entry appended last. */
    private static void filled() {
        List<Category> all = Category.categories();
        // Non-null watchables on the first category shows its movies were loaded, not only the
        // category list.
        assertNotNull(all.get(0).watchables);
        assertEquals(Category.Type.login, all.get(all.size() - 1).type);
    }

    @Test
    public void cardPaymentRedeemsTheTrialAndOpensMainListWithMovies() {
        backend.acceptPayments(true);
        pay(cardForm(), "New Viewer", "4111111111111111");
        started(MainListAct.class);
        filled();
    }

    @Test
    public void refusedCardPaymentShowsTheServersMessage() {
        // Payments are not accepted in this test, so the backend refuses the card and its message
        // is passed to WarningAct.
        pay(cardForm(), "New Viewer", "4111111111111111");
        assertEquals("Payment refused", started(WarningAct.class).getStringExtra(WarningAct.WARNING_TEXT));
        // After the refusal the card form is still the screen on top.
        shown(landing, CreditCardFrag.class);
    }

    @Test
    public void savedCardWithARefusedTrialCodeShowsTheServersMessage() {
        backend.acceptPayments(true);
        View form = cardForm();
        // The promo code is changed after the form is shown, so the trial code sent with the saved
        // card is one the backend refuses.
        FunboxApp.getInstance().promoCode = "EXPIRED";
        pay(form, "New Viewer", "4111111111111111");
        assertEquals("Invalid voucher code", started(WarningAct.class).getStringExtra(WarningAct.WARNING_TEXT));
    }

    @Test
    public void cardFormRefusesMissingFieldsWithoutSending() {
        backend.acceptPayments(true);
        View form = cardForm();
        pay(form, "", "4111111111111111");
        // The empty name is caught before sending: exactly one toast, and nothing started.
        refusedLocally(0);
        pay(form, "New Viewer", "4111111");
        // The short card number is refused locally too, bringing the toast count to two.
        refusedLocally(1);
    }

    @Test
    public void promoPopupRedeemsACodeForTheSignedInUser() {
        backend.acceptPayments(true);
        cardForm().findViewById(R.id.bt_promo).performClick();
        submit(shown(landing, PromoPopupFrag.class), R.id.et_promo, "WELCOME2024");
        started(MainListAct.class);
        filled();
    }

    @Test
    public void promoPopupMoviesFailingAfterThePopupIsLeftShowNothing() {
        backend.acceptPayments(true);
        backend.answer("/plugin/get_package_videos", 500, "{}");
        cardForm().findViewById(R.id.bt_promo).performClick();
        submit(shown(landing, PromoPopupFrag.class), R.id.et_promo, "WELCOME2024");
        // The movies request has gone out before the popup is left, so its failure arrives after
        // Back.
        untilMoviesAsked();
        landing.onBackPressed();
        // The failed movies request, answered with 500, must neither start a screen nor show a
        // warning once the user has left.
        nothingStartsFor(1000);
    }

    @Test
    public void promoPopupRefusedVoucherShowsTheServersMessage() {
        backend.acceptPayments(true);
        cardForm().findViewById(R.id.bt_promo).performClick();
        submit(shown(landing, PromoPopupFrag.class), R.id.et_promo, "NOSUCHCODE");
        assertEquals("Invalid voucher code", started(WarningAct.class).getStringExtra(WarningAct.WARNING_TEXT));
        // After the refused voucher the popup stays on top so another code can be entered.
        shown(landing, PromoPopupFrag.class);
    }
}
