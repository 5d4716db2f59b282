package garletro.com.filmboxlive;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.Backend;
import com.appstore.iap.PurchasingService;
import common.com.filmboxlive.ApiReqManager;
import common.com.filmboxlive.Localization;
import common.com.filmboxlive.Volleyer;
import common.com.filmboxlive.pojo.Category;
import common.com.filmboxlive.pojo.User;
import garletro.com.filmboxlive.view.LandingAct;
import garletro.com.filmboxlive.view.MainListAct;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: the stand-in server on the proxy port, the shared state of the app
 * cleared before each test, and waits that run the main looper while replies come in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static Backend backend;

    @BeforeClass
    public static void startBackend() {
        // Integer.getInteger reads the http.proxyPort system property and gives null when the
        // property is unset.
        backend = Backend.start(Integer.getInteger("http.proxyPort"));
    }

    @Before
    public void clearState() throws Exception {
        backend.reset();
        PurchasingService.answerPaid(null, null);
        FunboxApp.HAVE_LOCALIZATION = false;
        ApiReqManager.PLATFORM = "";
        // These live in static fields that outlive each test's activities, so every test starts
        // them empty.
        User.setUser(null);
        Localization.setLocalization(null);
        Category.setCategories((ArrayList<Category>) null);
        Category.selectedIndex = 0;
        // Private static AtomicBoolean flags that only reflection can reach. A test that ended
        // mid-load would otherwise leave them set.
        for (String name : new String[] {"gettingCategories", "gettingMovies"}) {
            Field field = Category.class.getDeclaredField(name);
            field.setAccessible(true);
            ((AtomicBoolean) field.get(null)).set(false);
        }
        Field checking = MainListAct.class.getDeclaredField("CHECKING"); // an earlier test's check ended with its looper
        checking.setAccessible(true);
        checking.set(null, false);
    }

    /** Cancels the requests still in flight, so that their replies reach no later test. */
    @After
    public void cancelRequests() {
        Volleyer.getInstance().getRequestQueue().cancelAll(request -> true);
    }

    /** The "response" of a server reply to a request as the app makes it. */
    protected static JSONObject get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                // Returns only the "response" object. A failed connection, a non-JSON body or a
                // missing key becomes an AssertionError naming the URL.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("response");
            }
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }

    /** Logs in at the server as the app does and returns the reply's user info. */
    protected static JSONObject login(String email, String password) throws Exception {
        return get(ApiReqManager.getLoginUrl(email, password)).getJSONObject("result").getJSONObject("user_info");
    }

    protected static boolean sessionLive(String session) {
        // Any movie ID does, since only the status is read to tell whether the session is live.
        return get(ApiReqManager.getUserInfoUrl("", session)).optString("status").equals("success");
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 20 s limit in real time.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            // Advances the looper clock by the same 20 ms the sleep takes, so delayed tasks keep
            // pace with replies from other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper one task at a time until a movie page has been asked for, so that the
     * test acts before the reply to it is handled.
     */
    protected static void untilMoviesAsked() {
        long deadline = System.currentTimeMillis() + 20000;
        while (backend.requests().stream().noneMatch(uri -> uri.contains("/plugin/get_package_videos"))) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for a movie page request");
            // Sleeps only when idle. Otherwise exactly one queued task runs per round, so the loop
            // stops right after the request is sent.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** Lets the given real time pass with the main looper running; the app starts no activity meanwhile. */
    protected static void nothingStartsFor(long millis) {
        long until = System.currentTimeMillis() + millis;
        // Activities already taken off the queue by started() before this call are not counted.
        waitFor(millis + " ms", () -> System.currentTimeMillis() > until);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Lets the given time pass on the main looper. */
    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the landing screen and waits for its buttons. */
    protected static LandingAct launch(Intent intent) {
        final LandingAct landing = Robolectric.buildActivity(LandingAct.class, intent).setup().get();
        // Both conditions must hold: the loaded texts and visible buttons.
        waitFor("the landing buttons", () -> FunboxApp.HAVE_LOCALIZATION
                && landing.findViewById(R.id.rl_buttons).getVisibility() == View.VISIBLE);
        return landing;
    }

    protected static LandingAct launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), LandingAct.class));
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected static Intent started(Class<? extends Activity> type) {
        final Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            // Each poll takes the next started activity off the queue, so a wrong one fails below
            // rather than being skipped.
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null;
        });
        if (!next[0].getComponent().getClassName().equals(type.getName())) {
            fail("started " + next[0].getComponent().getClassName() + " instead of " + type.getName());
        }
        return next[0];
    }
}
