/*
 * Tests registering by e-mail and by promo code from LandingAct. It also holds helpers shared by
 * the landing, payment and detail tests. shown polls the fragment in fl_container, submit fills
 * fields and clicks bt_subscribe, and register and promo walk the button path to their forms.
 * Local refusals are checked through the toast count. Server refusals are checked through the
 * WarningAct text, and success through User, the kept user and the started MainListAct.
 */
package garletro.com.filmboxlive;

import static org.junit.Assert.*;

import android.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import common.com.filmboxlive.Localization;
import common.com.filmboxlive.pojo.User;
import garletro.com.filmboxlive.view.LandingAct;
import garletro.com.filmboxlive.view.MainListAct;
import garletro.com.filmboxlive.view.WarningAct;
import garletro.com.filmboxlive.view.login.CreditCardFrag;
import garletro.com.filmboxlive.view.login.LoginChooserFrag;
import garletro.com.filmboxlive.view.login.PromoFrag;
import garletro.com.filmboxlive.view.login.RegisterFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Registering by e-mail (login, chooser, register form) and registering with a promo code. */
public class RegisterTest extends AppTest {

    /** Waits until the screen on top of LandingAct's container is of the given type; returns its view. */
    static View shown(LandingAct landing, Class<? extends Fragment> type) {
        // Fragment changes can land after the click, so this polls. The type check keeps an older
        // fragment still in the container from passing.
        waitFor(type.getSimpleName(), () -> type.isInstance(landing.getFragmentManager().findFragmentById(R.id.fl_container)));
        return landing.getFragmentManager().findFragmentById(R.id.fl_container).getView();
    }

    /** Types the texts into the form's fields (id, text, id, text...) and clicks its bt_subscribe. */
    static void submit(View form, Object... fields) {
        // Arguments must alternate an Integer id and a String text. An odd count fails on fields[i
        // + 1]. Fields not listed keep their earlier text, which the chained refusal submits rely
        // on.
        for (int i = 0; i < fields.length; i += 2) ((EditText) form.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        form.findViewById(R.id.bt_subscribe).performClick();
    }

    /** Landing login, e-mail button, then the register form sent with these values. */
    static View register(LandingAct landing, String email, String password, String confirmation) {
        landing.findViewById(R.id.bt_login).performClick();
        shown(landing, LoginChooserFrag.class).findViewById(R.id.bt_email).performClick();
        View form = shown(landing, RegisterFrag.class);
        submit(form, R.id.et_email, email, R.id.et_password, password, R.id.et_password_again, confirmation);
        return form;
    }

    /** The missing-fields toast was shown and, a second later, the app has started nothing. */
    static void refusedLocally(int toastsBefore) {
        // toastsBefore is the count before this submit, so exactly one new toast must have
        // appeared.
        assertEquals(toastsBefore + 1, ShadowToast.shownToastCount());
        assertEquals(Localization.getInstance().missingFields, ShadowToast.getTextOfLatestToast());
        nothingStartsFor(1000);
    }

    @Test
    public void registerStoresTheUserAndOpensTheCardForm() throws Exception {
        LandingAct landing = launch();
        // The password contains # and &, so it must reach the server intact; the login with the
        // same password at the end proves it did.
        register(landing, "new@test.example", "se#cret&1", "se#cret&1");
        shown(landing, CreditCardFrag.class);
        assertEquals("new@test.example", User.getInstance().email);
        assertFalse(User.getInstance().sessionID.isEmpty());
        // No recorded request URI may contain the text password.
        for (String uri : backend.requests()) assertFalse(uri, uri.contains("password"));
        assertEquals("new@test.example", login("new@test.example", "se#cret&1").getString("email"));
    }

    @Test
    public void aRefusalAfterTheFormIsLeftShowsNothing() {
        LandingAct landing = launch();
        // The e-mail is already taken, so the server refuses it. The form is left right after
        // sending.
        register(landing, "viewer@test.example", "other1", "other1");
        landing.onBackPressed();
        // The refusal must show no warning and start nothing once the form is gone, and no user is
        // stored.
        nothingStartsFor(1000);
        assertNull(User.getInstance());
    }

    @Test
    public void registerFormRefusesWrongOrMissingFieldsLocally() {
        LandingAct landing = launch();
        View form = register(landing, "", "", "");
        refusedLocally(0);
        // An address with no dot after the @ is refused.
        submit(form, R.id.et_email, "new@test", R.id.et_password, "secret1", R.id.et_password_again, "secret1");
        refusedLocally(1);
        // Only the e-mail changes here; the passwords stay from the previous submit. An address
        // without @ is refused.
        submit(form, R.id.et_email, "new.test.example");
        refusedLocally(2);
        // The e-mail is now valid, but the confirmation differs from the password.
        submit(form, R.id.et_email, "new@test.example", R.id.et_password_again, "secret2");
        refusedLocally(3);
        // A valid e-mail with both passwords empty is still refused.
        submit(form, R.id.et_password, "", R.id.et_password_again, "");
        refusedLocally(4);
        assertNull(User.getInstance());
    }

    @Test
    public void registerWithATakenEmailShowsTheServersMessage() {
        LandingAct landing = launch();
        register(landing, "viewer@test.example", "other1", "other1");
        // The server's own message is passed to WarningAct unchanged, and no user is stored.
        assertEquals("This e-mail is already registered", started(WarningAct.class).getStringExtra(WarningAct.WARNING_TEXT));
        assertNull(User.getInstance());
    }

    /** Landing promo button, then the promo form sent with these values and remember me set or not. */
    private static View promo(String email, String code, boolean remember) {
        LandingAct landing = launch();
        landing.findViewById(R.id.bt_promo).performClick();
        View form = shown(landing, PromoFrag.class);
        ((CheckBox) form.findViewById(R.id.cb_remember)).setChecked(remember);
        submit(form, R.id.et_email, email, R.id.et_promo, code);
        return form;
    }

    @Test
    public void promoRegistrationLogsInAndKeepsTheRememberedUser() {
        backend.acceptPayments(true);
        promo("fresh@test.example", "WELCOME2024", true);
        started(MainListAct.class);
        assertEquals("fresh@test.example", User.getInstance().email);
        // Clearing the in-memory user shows whether checkUser can restore it from what remember me
        // kept.
        User.setUser(null);
        assertEquals("fresh@test.example", FunboxApp.getInstance().checkUser().email);
    }

    @Test
    public void promoRegistrationWithoutRememberMeKeepsNobody() {
        backend.acceptPayments(true);
        promo("fresh@test.example", "FRIENDS50", false);
        started(MainListAct.class);
        assertEquals("fresh@test.example", User.getInstance().email);
        User.setUser(null);
        // Without remember me nothing was kept, so checkUser finds nobody once the in-memory user
        // is cleared.
        assertNull(FunboxApp.getInstance().checkUser());
    }

    @Test
    public void promoFormRefusesWrongOrMissingFieldsLocally() {
        backend.acceptPayments(true);
        View form = promo("", "", true);
        refusedLocally(0);
        // An address missing the dot after @ is refused, even with a valid code.
        submit(form, R.id.et_email, "fresh@test", R.id.et_promo, "WELCOME2024");
        refusedLocally(1);
        submit(form, R.id.et_email, "fresh.test.example");
        refusedLocally(2);
        // With a valid e-mail, an empty promo code is still refused locally, the fourth toast.
        submit(form, R.id.et_email, "fresh@test.example", R.id.et_promo, "");
        refusedLocally(3);
        assertNull(User.getInstance());
    }

    @Test
    public void promoMoviesFailingAfterTheFormIsLeftShowNothing() {
        backend.acceptPayments(true);
        backend.answer("/plugin/get_package_videos", 500, "{}");
        View form = promo("fresh@test.example", "WELCOME2024", true);
        // Back comes only after the movies request was sent, so its 500 arrives after the form is
        // left.
        untilMoviesAsked();
        ((LandingAct) form.getContext()).onBackPressed();
        nothingStartsFor(1000);
    }
}
