/*
 * Keeps one app-wide Volley request queue, routes requests into it, and saves and restores the
 * shared user, category and localization objects through a Bundle. init must run with a context
 * before any request is queued; getRequestQueue builds the queue from that context and throws an
 * Error if none was given. Requests are tagged so that cancelPendingRequests can drop them by tag.
 */
package common.com.filmboxlive;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import common.com.filmboxlive.pojo.Category;
import common.com.filmboxlive.pojo.User;

import org.json.JSONObject;

public class Volleyer {
    public static String TAG = Volleyer.class.getName();
    private static Context appContext;
    private RequestQueue mRequestQueue;
    private static Volleyer mInstance;

    /**
     * Stores the context and replaces the shared instance, so calling init again drops the earlier
     * queue.
     */
    public static void init(Context appContext) {
        Volleyer.appContext = appContext;
        mInstance = new Volleyer();

    }
    public static Volleyer getInstance(){

        // An instance made before init has no queue; getRequestQueue builds one later once a
        // context exists.
        if(mInstance==null){
            mInstance = new Volleyer();
        }
        return mInstance;
    }


    private Volleyer() {
        if (appContext != null)
            mRequestQueue = Volley.newRequestQueue(appContext);
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            if (appContext == null)
                throw new Error("Volleyer.init(Context appContext) should be called in application onCreate");
            mRequestQueue = Volley.newRequestQueue(appContext);
        }

        return mRequestQueue;
    }

    private static final String STATE_USER = "USER";
    private static final String STATE_CATEGORIES = "CATEGORIES";
    private static final String STATE_LOCALIZATION = "LOCALIZATION";

    /**
     * Saves the three shared objects under fixed keys that onRestoreInstance reads back, so the
     * keys on both sides must stay the same.
     */
    public void onSaveInstances(Bundle outState) {
        outState.putParcelable(STATE_USER, User.getInstance());
        outState.putParcelableArrayList(STATE_CATEGORIES, Category.categories());
        outState.putParcelable(STATE_LOCALIZATION, Localization.getInstance());

    }


    public void onRestoreInstance(Bundle savedInstanceState) {
        System.out.println("restorin instance");
        User.setUser(savedInstanceState.getParcelable(STATE_USER));
        Category.setCategories(savedInstanceState.getParcelableArrayList(STATE_CATEGORIES));
        Localization.setLocalization(savedInstanceState.getParcelable(STATE_LOCALIZATION));
    }


    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Uses the default TAG, so cancelPendingRequests(TAG) also cancels these requests.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * A POST of the url's query as a form body to the url without it, so that what the query
     * holds, a password among it, stays out of the URL.
     */
    public static JsonObjectRequest formPost(final String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The url must contain '?'. Without one, indexOf gives -1 and substring(0, -1) throws.
        // Example: "/api/login?user=a&pass=b" posts to "/api/login" with the body "user=a&pass=b".
        final int query = url.indexOf('?');
        return new JsonObjectRequest(Request.Method.POST, url.substring(0, query), null, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                // The query is sent unchanged, in default-charset bytes, so it must already be
                // form-encoded.
                return url.substring(query + 1).getBytes();
            }
        };
    }

    /**
     * Does nothing if no queue was ever created.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

}
