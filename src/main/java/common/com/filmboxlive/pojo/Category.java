/*
 * Holds one browsing row of titles and, in static state, the process-wide list of rows that the
 * app loads from the API. getCategories fetches the row list and caches it.
 * fillCategoriesWithMovies then walks that list through filling, which pages through each row's
 * videos 50 at a time, chains each next request from the previous response, and ends by appending
 * a login-type row. Two atomic flags stop a second fetch of either kind from starting while one is
 * in flight. Listeners hear the outcome through categoriesReady or error from inside Volley's
 * response callbacks.
 */
package common.com.filmboxlive.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import common.com.filmboxlive.ApiReqManager;
import common.com.filmboxlive.CategoriesListener;
import common.com.filmboxlive.Localization;
import common.com.filmboxlive.Volleyer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category implements  Parcelable
{
    /**
     * Marks whether a row holds fetched titles or is the login/register entry that filling appends
     * at the end of the list.
     */
    public enum Type
    {
        category,
        login
    }

    /**
     * Page size sent with every movie request. filling also uses it to decide whether another page
     * remains, by testing total_records > page × 50.
     */
    public static final int PAGINATION = 50;

    /**
     * Guards for getCategories and fillCategoriesWithMovies. Each is set while its request chain
     * is in flight and cleared on each path that ends the chain.
     */
    private static AtomicBoolean gettingCategories = new AtomicBoolean(false);
    private static AtomicBoolean gettingMovies = new AtomicBoolean(false);
    /**
     * Position in categories of the row that filling is currently paging. It is reset to 0 at the
     * start of each pass and advanced once a row's last page arrives.
     */
    private static AtomicInteger movieIndex = new AtomicInteger(0);
    /**
     * Remembered from the latest fillCategoriesWithMovies call, so the recursive filling requests
     * can reuse them without passing them along.
     */
    private static String publisherID = "";
    private static String packageID = "";

    public static int selectedIndex = 0;

    public String name = "";
    public String searchName = "";
    public String country = "";
    public String orderNumber = "";
    public String lastUpdate = "";
    public String loginCoverUrl = "";
    public String promoImage = "";

    /**
     * focusIndex and scrollOffset are carried through the parcel but are not read or written by
     * the loading code in this class.
     */
    private int focusIndex = 0;
    public int dataDrift = 0;
    public int scrollOffset = 0;
    public int id = 0;
    /**
     * Last page number requested for this row. filling increments it before each request, so a
     * fresh row first asks for page 1.
     */
    private int page = 0;
    public Type type = Type.category;

    /**
     * Null until the first movie arrives. addMovie creates the list and keeps it ordered by
     * orderPriority.
     */
    public ArrayList<Watchable> watchables;

    public Category(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other shifts every later value.
     */
    protected Category(Parcel in) {
        name = in.readString();
        searchName = in.readString();
        country = in.readString();
        orderNumber = in.readString();
        lastUpdate = in.readString();
        focusIndex = in.readInt();
        scrollOffset = in.readInt();
        id = in.readInt();
        page = in.readInt();
        // A fresh list is needed because readList appends into the list it is given rather than
        // creating one.
        watchables  = new ArrayList();
        in.readList(watchables, Watchable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(searchName);
        dest.writeString(country);
        dest.writeString(orderNumber);
        dest.writeString(lastUpdate);
        dest.writeInt(focusIndex);
        dest.writeInt(scrollOffset);
        dest.writeInt(id);
        dest.writeInt(page);
        dest.writeList(watchables);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * Missing keys fall back to optInt's 0 and optString's empty string, so a partial object still
     * yields a row.
     */
    public Category(JSONObject json)
    {
        id = json.optInt("id");
        name = json.optString("name");
        searchName = json.optString("searchName");
        country = json.optString("country");
        orderNumber = json.optString("orderNumber");
        lastUpdate = json.optString("lastUpdate");
    }

    /**
     * Inserts before the first entry with a strictly greater orderPriority, so equal priorities
     * keep arrival order. Example: priorities [1, 3, 3, 5] plus a new 3 gives index 3, producing
     * [1, 3, 3, 3, 5]. A null list is created on the first call.
     */
    public void addMovie(Watchable movie)
    {
        if(watchables != null)
        {
            boolean added = false;
            for (int i = 0; i < watchables.size(); i++)
            {
                if (watchables.get(i).orderPriority > movie.orderPriority)
                {
                    added = true;
                    watchables.add(i, movie);
                    break;
                }
            }
            if(!added)
            {
                watchables.add(movie);
            }
        } else
        {
            watchables = new ArrayList<>();
            watchables.add(movie);
        }
    }

    /**
     * Shared list of rows. Null means not loaded, or the last load failed. An empty list means a
     * request is pending or the server returned no rows.
     */
    private static ArrayList<Category> categories;

    public static ArrayList<Category> categories()
    {
        return categories;
    }

    /**
     * Replaces the shared list with rows built from each array element. An element that is not an
     * object throws inside the try and is skipped, so the list can be shorter than the array.
     */
    public static void setCategories(JSONArray categoriesJson)
    {
        categories = new ArrayList<>();
        for (int i = 0; i < categoriesJson.length(); i++)
        {
            JSONObject categoryJSON = null;
            try
            {
                categoryJSON = categoriesJson.getJSONObject(i);
                Category category = new Category(categoryJSON);
                categories.add(category);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Installs a list built elsewhere. Passing null makes the next getCategories call fetch again.
     */
    public static void setCategories(ArrayList<Category> categories)
    {
        Category.categories = categories;
    }

    /**
     * Hands over the cached rows at once if present; otherwise issues one GET and reports through
     * the listener from its callback. A call made while a fetch is pending returns without ever
     * calling its listener.
     */
    public static void getCategories(String countryCode, String key, final CategoriesListener listener)
    {
        // compareAndSet(true, x) succeeds only when the flag is already true, and then writes back
        // the value just read. This makes it a pure test for a fetch in progress.
        if (gettingCategories.compareAndSet(true, gettingCategories.get()))
        {
            return;
        }

        if(categories != null)
        {
            listener.categoriesReady(categories);
            return;
        }

        gettingCategories.set(true);
        // Set to an empty list before the request, so later callers see it as loaded even while
        // the response is pending. A failed request sets it back to null.
        categories = new ArrayList<>();
        String url = ApiReqManager.getCategoriesUrl(countryCode, key);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response
                .Listener<JSONObject>()
        {

            @Override
            public void onResponse(JSONObject response)
            {
                // The flag is cleared here and in the error listener, so later calls can fetch again.
                gettingCategories.set(false);
                // This is the status field inside the body, so a reply that arrived normally but
                // lacks "success" still takes the else branch.
                String status = response.optString("status");
                if (status.equals("success"))
                {
                    JSONArray categoriesJSON = response.optJSONArray("result");

                    // A missing or empty result leaves the empty placeholder list in place, so the
                    // listener receives an empty list, not null.
                    if (categoriesJSON != null && categoriesJSON.length() > 0)
                    {
                        setCategories(categoriesJSON);
                    }

                    listener.categoriesReady(categories);
                }
                else
                {
                    // A refusal is a failure too: nothing is kept, and the listener hears of it.
                    categories = null;
                    listener.error();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // networkResponse is null when no server reply arrived, such as on a timeout, so
                // the body is logged only when the server answered.
                if (error.networkResponse != null)
                {
                    Log.i(Volleyer.TAG, new String(error.networkResponse.data));
                }
                gettingCategories.set(false);
                categories = null;
                listener.error();
            }
        });

        Volleyer.getInstance().addToRequestQueue(jsonObjReq, "get_categories");
    }

    /**
     * Starts a pass that pages movies into every row in order. When rows are not loaded, only the
     * error call happens. A call made during an active pass returns silently after updating
     * publisherID and packageID, which the running chain then uses for its later requests.
     */
    public static void fillCategoriesWithMovies(String countryCode, String key, String publisherID, String packageID, final CategoriesListener listener)
    {
        if(categories == null || categories.size() == 0)
        {
            listener.error();
            return;
        }

        Category.packageID = packageID;
        Category.publisherID = publisherID;

        if (gettingMovies.compareAndSet(true, gettingMovies.get()))
        {
           return;
        }
        // Cleared when the pass ends, whether it finishes or fails.
        gettingMovies.set(true);

        // When an earlier pass has already filled the first row, the listener is told at once so
        // it can show existing data. It is told again when this pass ends.
        if(categories.get(0).watchables != null)
        {
            listener.categoriesReady(null);
        }

        // Each pass restarts from the first row.
        movieIndex.set(0);
        if(categories.size() == 0)
        {
            getCategories(countryCode, key, new CategoriesListener()
            {
                @Override
                public void categoriesReady(ArrayList<Category> categories)
                {
                    filling(listener);
                }

                @Override
                public void error()
                {

                }
            });
        } else
        {
            filling(listener);
        }
    }

    /**
     * One step of the request chain. It asks for the next page of the row at movieIndex, and from
     * the response either requests another page of the same row, moves on to the next row, or
     * finishes the pass. Callers must hold gettingMovies and keep movieIndex inside categories.
     */
    private static void filling(final CategoriesListener listener)
    {
        final Category c = categories.get(movieIndex.get());
        c.page++;

        String url = ApiReqManager.getMoviesUrl(c.searchName + "", PAGINATION + "", c.page + "", publisherID, packageID);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response
                .Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // getJSONObject and getString throw when a key is missing, so a malformed body
                    // lands in the catch below. A well-formed reply whose status is not success
                    // skips to the next row.
                    if (response.getJSONObject("response").getString("status").equalsIgnoreCase("success"))
                    {
                        JSONObject moviesJSON = response.getJSONObject("response").getJSONObject("result");
                        JSONArray moviesArray = moviesJSON.getJSONArray("videos");
                        for (int j = 0; j < moviesArray.length(); j++)
                        {
                            Movie movie = new Movie(moviesArray.getJSONObject(j));
                            c.addMovie(movie);
                        }

                        // Example: with total_records 120, page 1 (50) and page 2 (100) each
                        // trigger another request, while page 3 (150 ≥ 120) finishes the row.
                        // optInt gives 0 when the key is absent, which ends the row after one
                        // page.
                        int total = moviesJSON.optInt("total_records");

                        if(total > c.page * PAGINATION)
                        {
                            filling(listener);
                            return;
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    // A failed parse drops the current category and ends the pass with an error.
                    if(movieIndex.get() < categories.size())
                    {
                        // movieIndex is not advanced, so it now points at the row that followed
                        // the removed one.
                        categories.remove(movieIndex.get());
                    }
                    gettingMovies.set(false);
                    listener.error();
                    return;
                }

                // Reached once the current row has no more pages or its status was not success.
                movieIndex.set(movieIndex.get() + 1);
                if (movieIndex.get() < categories.size())
                {
                    filling(listener);
                } else
                {
                    // Checking the last row's type keeps repeated passes from appending a second
                    // login row.
                    if(categories.get(categories.size() - 1).type != Type.login)
                    {
                        Category loginRegisterCategory = new Category();
                        loginRegisterCategory.type = Type.login;
                        // The label depends on whether a signed-in User is held at the moment the
                        // pass ends.
                        if(User.getInstance() != null)
                        {
                            loginRegisterCategory.name = Localization.getInstance().logout;
                        } else
                        {
                            loginRegisterCategory.name = Localization.getInstance().loginRegister;
                        }
                        loginRegisterCategory.loginCoverUrl = Localization.getInstance().loginVideo;
                        loginRegisterCategory.promoImage = Localization.getInstance().loginPicture;

                        categories.add(loginRegisterCategory);
                    }
                    gettingMovies.set(false);
                    // The listener gets null; the filled rows are read through categories().
                    listener.categoriesReady(null);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // A transport error ends the pass without removing the row or advancing
                // movieIndex. Rows already filled keep their movies.
                gettingMovies.set(false);
                listener.error();
            }
        })
        {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
            {
                return super.parseNetworkResponse(response);
            }
        };

        Volleyer.getInstance().addToRequestQueue(jsonObjReq, "get_movies");
    }

    public int getFocusIndex()
    {
        return focusIndex;
    }

    public void setFocusIndex(int focusIndex)
    {
        this.focusIndex = focusIndex;
    }
}
