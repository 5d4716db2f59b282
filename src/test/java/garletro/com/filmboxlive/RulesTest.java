/*
 * Tests rules of the shared code directly: URL building in ApiReqManager, the Signature encoding,
 * Category ordering and repeated filling. It also checks that Volleyer carries User, Localization
 * and Category through a saved Bundle. Most tests call static methods with no screen. The filling
 * test launches first so FunboxApp holds the country, key, publisher and package it passes on. The
 * last test writes the Bundle through a real Parcel and clears all three singletons before
 * restoring, so the checked values can only come from the parcel.
 */
package garletro.com.filmboxlive;

import static org.junit.Assert.*;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import common.com.filmboxlive.ApiReqManager;
import common.com.filmboxlive.CategoriesListener;
import common.com.filmboxlive.Localization;
import common.com.filmboxlive.Signature;
import common.com.filmboxlive.Volleyer;
import common.com.filmboxlive.pojo.Category;
import common.com.filmboxlive.pojo.Movie;
import common.com.filmboxlive.pojo.User;
import common.com.filmboxlive.pojo.Watchable;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The rules the jobs rest on: the request URLs, the signature, the movie order, the paging and
 * login row, and the state carried across recreation.
 */
public class RulesTest extends AppTest {

    @Test
    public void urlsCarryTheirParameters() throws Exception {
        // The arguments map, in order, to genre, records per page, page, publisher and package, as
        // the parameters checked below show.
        Uri movies = Uri.parse(ApiReqManager.getMoviesUrl("action", "50", "2", "7001", "3100"));
        assertEquals("/plugin/get_package_videos", movies.getPath());
        assertEquals("action", movies.getQueryParameter("custom_filter_by_genre"));
        assertEquals("50", movies.getQueryParameter("records_per_page"));
        assertEquals("2", movies.getQueryParameter("page"));
        assertEquals("7001", movies.getQueryParameter("publisher_id"));
        assertEquals("3100", movies.getQueryParameter("package_id"));

        Uri withVideo = Uri.parse(ApiReqManager.getUserInfoUrl("5001", "s1"));
        assertEquals("5001", withVideo.getQueryParameter("video_id"));
        assertEquals("s1", withVideo.getQueryParameter("session_id"));
        // An empty video id leaves the video_id parameter out entirely, while the session is still
        // sent.
        Uri withoutVideo = Uri.parse(ApiReqManager.getUserInfoUrl("", "s1"));
        assertNull(withoutVideo.getQueryParameter("video_id"));
        assertEquals("s1", withoutVideo.getQueryParameter("session_id"));

        // The last two arguments are month and year, so exp_year receives the last.
        Uri card = Uri.parse(ApiReqManager.getSaveCardUrl("s1", "Ann Lee", "4111111111111111", "123", "01", "30"));
        assertEquals("Ann Lee", card.getQueryParameter("name"));
        assertEquals("123", card.getQueryParameter("cvv2"));
        assertEquals("30", card.getQueryParameter("exp_year"));

        ApiReqManager.PLATFORM = "spi_TR_x_garletro";
        // PLATFORM is static, so the value set just above appears in the categories path between
        // the country and the key.
        assertTrue(ApiReqManager.getCategoriesUrl("TR", "k7").endsWith("/getAllCategories/TR/spi_TR_x_garletro/k7"));

        // data is a JSON string carried in the query. Its email, voucher code and item fields are
        // read back from it below.
        Uri voucher = Uri.parse(ApiReqManager.getLoginPromoUrl("a@b.cd", "CODE1", "secret", "public", new JSONObject().put("id", "4100")));
        JSONObject data = new JSONObject(voucher.getQueryParameter("data"));
        assertEquals("a@b.cd", data.getString("email"));
        assertEquals("CODE1", data.getString("voucher_code"));
        assertEquals("4100", data.getString("item_id"));
        assertEquals("package", data.getString("item_type"));
        assertEquals("public", voucher.getQueryParameter("key"));
        // sig is checked by recomputing Signature over that exact data string with the same secret
        // and public key.
        assertEquals(new Signature("secret", "public", voucher.getQueryParameter("data")).encode(), voucher.getQueryParameter("sig"));
    }

    @Test
    public void signatureIsBase64HmacSha1OfTheData() throws Exception {
        // The expected text is compared whole, so any change to the hash or its encoding fails
        // this.
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=",
                new Signature("key", "unused", "The quick brown fox jumps over the lazy dog").encode());
    }

    @Test
    public void addMovieKeepsAscendingPriorityAndArrivalAmongTies() {
        Category category = new Category();
        String[] titles = {"b", "a", "c", "d"};
        // Priorities are b 5, a 1, c 5 and d 3. Ascending order gives a, d, then b before c,
        // because b arrived first among the ties at 5.
        int[] priorities = {5, 1, 5, 3};
        for (int i = 0; i < titles.length; i++) {
            Watchable movie = new Movie(titles[i], "", "", "", "", "", "");
            movie.orderPriority = priorities[i];
            category.addMovie(movie);
        }
        StringBuilder order = new StringBuilder();
        for (Watchable movie : category.watchables) order.append(movie.title);
        assertEquals("adbc", order.toString());
    }

    @Test
    public void fillingAgainPagesOnAndAddsTheLoginRowOnce() {
        launch();
        // An array, so the anonymous listener can change the count it reports into.
        final int[] reports = {0};
        CategoriesListener listener = new CategoriesListener() {
            @Override
            public void categoriesReady(ArrayList<Category> categories) {
                reports[0]++;
            }

            @Override
            public void error() {
                fail("filling failed");
            }
        };
        FunboxApp app = FunboxApp.getInstance();
        Category.fillCategoriesWithMovies(app.countryCode, app.key, app.publisherID, app.packageID, listener);
        // The first pass reports once. The second must report twice more, reaching 3.
        waitFor("the categories' movies", () -> reports[0] == 1);
        Category.fillCategoriesWithMovies(app.countryCode, app.key, app.publisherID, app.packageID, listener);
        waitFor("the second pass", () -> reports[0] == 3);

        int loginRows = 0;
        // Filling twice must not add a second login row.
        for (Category category : Category.categories()) if (category.type == Category.Type.login) loginRows++;
        assertEquals(1, loginRows);
        assertEquals("Action", Category.categories().get(0).name);
        // 57 movies in the first category after two passes shows the second pass added a further
        // page to the first.
        assertEquals(57, Category.categories().get(0).watchables.size());
    }

    @Test
    public void stateSurvivesAParcelAcrossRecreation() throws Exception {
        User user = User.getInstance(new JSONObject().put("id", 7).put("email", "a@b.cd").put("session_id", "s1").put("impaytient_registered", "yes"));
        // The androidText assertion below expects the &&& in the text to come back as a newline.
        Localization.getInstance(new JSONObject().put(Localization.LOGIN, "Log in").put(Localization.DUMMY_VIDEO_ID, "5055")
                .put(Localization.ANDROID_TEXT_1, "one&&&two").put(Localization.CREDIT_CARD_PRICE, "9.90 / month")
                .put(Localization.LOGIN_VIDEO, "http://v/login"));
        // Fields come from the top level and from the nested custom_attributes, including
        // order_priority and the master background.
        Movie movie = new Movie(new JSONObject().put("id", "5001").put("title", "Harbor Run").put("is_withdrawn", 1)
                .put("voucher_screen_enabled", 1).put("custom_attributes", new JSONObject().put("order_priority", 4).put("4k_master_bg", "http://v/1")));
        Category category = new Category(new JSONObject().put("id", 1).put("name", "Action").put("searchName", "action"));
        category.addMovie(movie);
        category.setFocusIndex(0);
        ArrayList<Category> categories = new ArrayList<>();
        categories.add(category);
        Category.setCategories(categories);

        Bundle saved = new Bundle();
        Volleyer.getInstance().onSaveInstances(saved);
        Parcel parcel = Parcel.obtain();
        // Writing to a real Parcel and reading back with this class's loader exposes any value
        // that cannot be parceled, which an in-memory Bundle would hide.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        // The singletons are cleared, so the restore below cannot pick up the old objects.
        User.setUser(null);
        Localization.setLocalization(null);
        Category.setCategories((ArrayList<Category>) null);

        Volleyer.getInstance().onRestoreInstance(restored);
        // assertNotSame shows User was rebuilt from the bundle rather than the old instance being
        // kept.
        assertNotSame(user, User.getInstance());
        assertEquals(7, User.getInstance().id);
        assertEquals("s1", User.getInstance().sessionID);
        assertEquals("yes", User.getInstance().impaytientRegistered);
        assertEquals("Log in", Localization.getInstance().login);
        assertEquals("5055", Localization.getInstance().dummyVideoId);
        assertEquals("one\ntwo", Localization.getInstance().androidText);
        assertEquals("9.90 / month", Localization.getInstance().creditCardPrice);
        assertEquals("http://v/login", Localization.getInstance().loginVideo);
        Category back = Category.categories().get(0);
        assertEquals("action", back.searchName);
        Movie backMovie = (Movie) back.watchables.get(0);
        assertEquals("Harbor Run", backMovie.title);
        assertEquals("http://v/1", backMovie.masterBg);
        assertEquals(4, backMovie.orderPriority);
        assertEquals(1, backMovie.isWithdrawn);
        assertEquals(1, backMovie.voucherScreenEnabled);
    }
}
