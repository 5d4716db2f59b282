package garletro.com.filmboxlive;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import common.com.filmboxlive.ApiReqManager;
import common.com.filmboxlive.Localization;
import common.com.filmboxlive.Volleyer;
import common.com.filmboxlive.pojo.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: holds the values the startup chain loads (address, country, publisher,
 * package, keys, texts) and the signed-in user, kept across launches when asked to.
 */
public class FunboxApp extends Application {

    public static final String TAG = "FunboxApp";
    /**
     * Set once the texts and categories are loaded, so a landing screen shown again skips the
     * country and localization requests.
     */
    public static boolean HAVE_LOCALIZATION = false;

    private static final String PREFS = "funbox";
    private static final String KEPT_USER = "user";

    /**
     * Set in onCreate, which runs before any activity is created. getInstance returns null before
     * that.
     */
    private static FunboxApp instance;

    public String IP = "";
    public String countryCode = "TR";
    /**
     * Last-update key that the CMS URLs carry.
     */
    public String key = "";
    public String publisherID = "";
    public String packageID = "";
    public String backgroundUrl = "";
    public String privateKey = "";
    public String publicKey = "";
    public String promoCode = "";
    public JSONObject packageTariff;

    public static FunboxApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Set up here so the request queue exists before any screen queues a request.
        Volleyer.init(this);
    }

    public static void track(String page, Context context) {
        Log.i(TAG, "page: " + page);
    }

    public Localization getLocalization() {
        return Localization.getInstance();
    }

    public void setLocalization(JSONObject json) {
        // The old instance is cleared first so that getInstance(json) builds from this json.
        Localization.setLocalization(null);
        Localization.getInstance(json);
    }

    /**
     * Makes the shared user from the server's user info. remember keeps it for the next launch;
     * otherwise a kept user is forgotten.
     */
    public void setUser(boolean remember, JSONObject userInfo) {
        User.setUser(null);
        User.getInstance(userInfo);
        SharedPreferences.Editor prefs = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
        // Kept as JSON text, which checkUser parses back. When remember is set, a null userInfo
        // throws here.
        if (remember) prefs.putString(KEPT_USER, userInfo.toString());
        else prefs.remove(KEPT_USER);
        prefs.apply();
    }

    /**
     * The shared user, restored from the kept one first when there is none; null when nobody is
     * signed in.
     */
    public User checkUser() {
        String kept = getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEPT_USER, null);
        // The kept user is read only when none is in memory, so a user in memory is never
        // replaced.
        if (User.getInstance() == null && kept != null) {
            try {
                User.getInstance(new JSONObject(kept));
            } catch (JSONException e) {
                // Unreadable kept text restores no user, and the call below then returns whatever
                // instance there is.
                e.printStackTrace();
            }
        }
        return User.getInstance();
    }

    public void logout() {
        User user = User.getInstance();
        if (user != null) {
            // Queued while the user still holds its session ID, which the URL needs. The reply and
            // any error are ignored.
            Volleyer.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET,
                    ApiReqManager.getLogoutUrl(user.sessionID), null, null, null), ApiReqManager.WS_TAG_LOGOUT);
            user.logout();
        }
        // Runs even with nobody signed in, so a kept user never survives a logout.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().remove(KEPT_USER).apply();
    }
}
