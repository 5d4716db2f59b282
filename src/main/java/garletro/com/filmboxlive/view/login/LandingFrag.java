/*
 * Drives the landing screen's startup by chaining requests. On each resume it runs the full chain:
 * country, then localization, then package details, then categories. When localization is already
 * stored, it starts from package details instead. The response callback of one step queues the
 * next, and the int field requesting records the last queued step so onDestroy can cancel its tag.
 * At the end the buttons fade in, or a stored user with a non-guest session goes straight to the
 * movie list. The host sets the public listeners and done before the view is created, and may call
 * hideTitles.
 */
package garletro.com.filmboxlive.view.login;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import common.com.filmboxlive.ApiReqManager;
import common.com.filmboxlive.CategoriesListener;
import common.com.filmboxlive.Volleyer;
import common.com.filmboxlive.pojo.Category;
import common.com.filmboxlive.pojo.User;

import garletro.com.filmboxlive.FunboxApp;
import garletro.com.filmboxlive.R;
import garletro.com.filmboxlive.common.AnimationDone;
import garletro.com.filmboxlive.inapp.InAppManager;
import garletro.com.filmboxlive.view.LandingAct;
import garletro.com.filmboxlive.view.MainListAct;
import garletro.com.filmboxlive.view.ext.FunboxAnimation;

import java.util.ArrayList;

import org.json.JSONObject;

public class LandingFrag extends Fragment {
    private RelativeLayout buttons;
    private LinearLayout texts;
    private Button start;
    private Button login;
    private Button promo;
    private TextView title;
    private TextView text;
    private FunboxAnimation loading;
    private ImageView logo;
    /** Runs the fade of the texts; its pending runs are dropped in onDestroy. */
    private final Handler fadeHandler = new Handler();
    /**
     * Set to true when FunboxApp.checkUser() returns non-null, in onViewCreated or onResume, and
     * never set back to false here; getCategories reads it to choose between showing the buttons
     * and trying the saved session.
     */
    private boolean directLogin = false;
    /**
     * Stage last queued: 1 country, 2 localization, 3 package details, 4 categories, 0 before any;
     * onDestroy cancels only the Volley tag matching this value.
     */
    private int requesting = 0;
    /**
     * Read only in onViewCreated, so the host must assign the login and promo listeners before the
     * view exists; assigning them later leaves the buttons without handlers.
     */
    public View.OnClickListener startListener;
    public View.OnClickListener loginListener;
    public View.OnClickListener promoListener;
    public AnimationDone done;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_landing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FunboxApp.track("landing page", getActivity());

        title = (TextView) view.findViewById(R.id.tv_landgin_title);
        text = (TextView) view.findViewById(R.id.tv_landgin_text);
        buttons = (RelativeLayout) view.findViewById(R.id.rl_buttons);
        loading = (FunboxAnimation) view.findViewById(R.id.pb_loading);
        logo = (ImageView) view.findViewById(R.id.iv_logo);
        texts = (LinearLayout) view.findViewById(R.id.ll_texts);
        start = (Button) view.findViewById(R.id.bt_start_app);
        login = (Button) view.findViewById(R.id.bt_login);
        promo = (Button) view.findViewById(R.id.bt_promo);

        // onResume repeats this check, so a user stored while the fragment was paused is also
        // picked up.
        if (FunboxApp.getInstance().checkUser() != null)
            directLogin = true;

        // Set before start() so the value is in place when the animation begins.
        loading.length = 150;
        loading.start();

        // The start button fades the buttons out behind the loading animation and loads movies for
        // the current country and package; see getMovies.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMovies();
            }
        });

        view.findViewById(R.id.in_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InAppManager.getInstance(getActivity()).buy();
            }
        });

        if (loginListener != null)
            login.setOnClickListener(loginListener);

        if (promoListener != null)
            promo.setOnClickListener(promoListener);

    }

    @Override
    public void onStart() {
        super.onStart();
        // On a restart the texts may already be stored, so the labels are refreshed here; on a
        // first launch this is null and getLocalization sets the labels once the texts arrive.
        if (FunboxApp.getInstance().getLocalization() != null) {
            login.setText(FunboxApp.getInstance().getLocalization().login);
            start.setText(FunboxApp.getInstance().getLocalization().startApp);
            promo.setText(FunboxApp.getInstance().getLocalization().registerWithPromo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (FunboxApp.getInstance().checkUser() != null)
            directLogin = true;

        // Without stored localization the whole chain runs from checkCountry; with it, the buttons
        // show at once and only package details and categories are fetched again.
        if (!FunboxApp.HAVE_LOCALIZATION)
            checkCountry();

        else {
            // The buttons are fully opaque here, but getCategories later resets them to alpha 0
            // and fades them in again when directLogin is false.
            loading.setAlpha(0);
            buttons.setAlpha(1);
            buttons.setVisibility(View.VISIBLE);
            // getLocalization() is non-null whenever HAVE_LOCALIZATION is true: getCategories sets
            // the flag only when the texts were stored.
            title.setText(FunboxApp.getInstance().getLocalization().landingTitle);
            text.setText(FunboxApp.getInstance().getLocalization().landingText);

            getPackageDetails();
        }

        // The fade runs 10000 ms after every onResume, unless the fragment is destroyed first.
        fadeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each fade takes 400 ms and leaves the views laid out at alpha 0 rather than
                // gone.
                texts.animate().alpha(0).setDuration(400).start();
                logo.animate().alpha(0).setDuration(400).start();
            }
        }, 10000);
    }

    @Override
    public void onDestroy() {
        switch (requesting) {
            case 1:
                Volleyer.getInstance().cancelPendingRequests("get_countries");
                break;
            case 2:
                Volleyer.getInstance().cancelPendingRequests("get_localization");
                break;
            case 3:
                Volleyer.getInstance().cancelPendingRequests("package_details");
                break;
            case 4:
                Volleyer.getInstance().cancelPendingRequests("get_categories");
                break;
        }
        fadeHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    private void checkCountry() {
        // Only ClientIP is read from this reply; countryCode is not changed on success, so
        // PLATFORM is built from whatever countryCode already holds.
        String url = getString(R.string.get_country_url);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            FunboxApp.getInstance().IP = response.optString("ClientIP");
                            // For example, with countryCode "TR" and a brand of "xyz" the platform
                            // becomes "spi_TR_xyz_garletro".
                            ApiReqManager.PLATFORM = "spi_" + FunboxApp.getInstance().countryCode + "_" + Build.BRAND + "_garletro";
                            // The 500 ms sleep delays getLocalization; an InterruptedException
                            // from it lands in the catch and applies the fallbacks.
                            Thread.sleep(500);
                        } catch (Exception e) {
                            // These fallbacks apply when something in the try throws, and when the
                            // request fails. The chain goes on to getLocalization either way.
                            FunboxApp.getInstance().countryCode = "TR";
                            FunboxApp.getInstance().IP = "0.0.0.0";
                        }
                        getLocalization();


                    }
                }, new Response.ErrorListener() {

            // On error the fallbacks below and the platform apply, and the chain goes on.
            @Override
            public void onErrorResponse(VolleyError error) {
                FunboxApp.getInstance().countryCode = "TR";
                FunboxApp.getInstance().IP = "0.0.0.0";
                ApiReqManager.PLATFORM = "spi_" + FunboxApp.getInstance().countryCode + "_" + Build.BRAND + "_garletro";
                getLocalization();
            }
        });

        // Set just before queueing, so an onDestroy while the reply is pending cancels the
        // get_countries tag.
        requesting = 1;
        Volleyer.getInstance().addToRequestQueue(req, "get_countries");

    }

    private void getCategories() {
        // With requesting at 4, onDestroy cancels the get_categories tag.
        requesting = 4;
        Category.getCategories(FunboxApp.getInstance().countryCode, FunboxApp.getInstance().key, new CategoriesListener() {
            @Override
            public void categoriesReady(ArrayList<Category> categories) {
                // This success callback is the only place that sets HAVE_LOCALIZATION, so later
                // resumes skip the country and localization requests once the texts are stored.
                FunboxApp.HAVE_LOCALIZATION = FunboxApp.getInstance().getLocalization() != null;
                // The buttons are made visible at alpha 0 first, so the fade starts from
                // transparent even after onResume set them to 1.
                if (!directLogin) {
                    loading.animate().alpha(0).start();
                    buttons.setVisibility(View.VISIBLE);
                    buttons.setAlpha(0);
                    buttons.animate().alpha(1).start();
                } else {
                    // The session is checked only when User holds a non-empty sessionID; otherwise
                    // the else branch shows the buttons.
                    if (User.getInstance() != null && !User.getInstance().sessionID.equals("")) {
                        String url = ApiReqManager.getUserInfoUrl("", User.getInstance().sessionID);

                        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // Only a "success" status acts; any other status changes
                                        // nothing on the screen here.
                                        if (response.optJSONObject("response").optString("status").equals("success")) {
                                            // optInt gives 0 when guest is missing, so such a
                                            // reply is treated like a non-guest account and goes
                                            // to the movie list; any other value logs out.
                                            if (response.optJSONObject("response").optJSONObject("result").optJSONObject("user_info").optInt("guest") == 0) {
                                                try {
                                                    Category.fillCategoriesWithMovies(FunboxApp.getInstance().countryCode, FunboxApp.getInstance().key, FunboxApp.getInstance().publisherID, FunboxApp.getInstance().packageID, new CategoriesListener() {
                                                        @Override
                                                        public void categoriesReady(ArrayList<Category> categories) {
                                                            // The fragment may already be detached when movies
                                                            // arrive or fail.
                                                            if (getActivity() != null && !getActivity().isFinishing()) {
                                                                Intent main = new Intent(getActivity(), MainListAct.class);
                                                                // finish() right after the start removes this
                                                                // landing activity, so leaving the movie list does
                                                                // not return here.
                                                                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                startActivity(main);
                                                                getActivity().finish();
                                                            }
                                                        }

                                                        @Override
                                                        public void error() {
                                                            if (getActivity() != null) {
                                                                Intent landing = new Intent(getActivity(), LandingAct.class);
                                                                landing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                startActivity(landing);
                                                                getActivity().finish();
                                                            }
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    // A throw while starting the movie load relaunches
                                                    // LandingAct, which begins the landing flow again.
                                                    Intent landing = new Intent(getActivity(), LandingAct.class);
                                                    landing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(landing);
                                                    getActivity().finish();
                                                }
                                            } else {
                                                // A guest session is dropped by logout, and the
                                                // screen falls back to the buttons as if no user
                                                // were stored.
                                                FunboxApp.getInstance().logout();
                                                loading.animate().alpha(0).start();
                                                buttons.setVisibility(View.VISIBLE);
                                                buttons.setAlpha(0);
                                                buttons.animate().alpha(1).start();
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On error the buttons are shown.
                                System.out.println("error");
                                loading.animate().alpha(0).start();
                                buttons.setVisibility(View.VISIBLE);
                                buttons.setAlpha(0);
                                buttons.animate().alpha(1).start();
                            }
                        });

                        Volleyer.getInstance().addToRequestQueue(req, "get_user_info");
                    } else {
                        loading.animate().alpha(0).start();
                        buttons.setVisibility(View.VISIBLE);
                        buttons.setAlpha(0);
                        buttons.animate().alpha(1).start();
                    }
                }

            }

            @Override
            public void error() {
                // A categories failure relaunches LandingAct and finishes this one, so the whole
                // startup chain runs again.
                Intent landing = new Intent(getActivity(), LandingAct.class);
                landing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(landing);
                getActivity().finish();
            }
        });
    }

    /**
     * Fetches the texts and ids for the current countryCode and key; the results feed
     * getPackageDetails, which needs packageID, and getMovies, which needs publisherID and
     * packageID.
     */
    private void getLocalization() {
        //get localization
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, ApiReqManager.getLocalizationUrl(FunboxApp.getInstance().countryCode, FunboxApp.getInstance().key), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Only a "success" status continues the chain; any other status, or the
                        // error listener, stops it here with requesting still 2.
                        if (response.optString("status").equals("success")) {
                            try {
                                FunboxApp.getInstance().publisherID = response.getJSONObject("result").getString("publisher_id");
                                FunboxApp.getInstance().packageID = response.getJSONObject("result").getString("package_id");
                                FunboxApp.getInstance().backgroundUrl = response.getJSONObject("result").getString("subscription_wellcome");
                                FunboxApp.getInstance().privateKey = response.getJSONObject("result").getString("private_key");
                                FunboxApp.getInstance().publicKey = response.getJSONObject("result").getString("public_key");
                                FunboxApp.getInstance().promoCode = response.getJSONObject("result").getString("free_trail2");
                                // This must come before the label updates below, since they read
                                // the stored localization back through getLocalization().
                                FunboxApp.getInstance().setLocalization(response.getJSONObject("result"));

                                login.setText(FunboxApp.getInstance().getLocalization().login);
                                start.setText(FunboxApp.getInstance().getLocalization().startApp);
                                promo.setText(FunboxApp.getInstance().getLocalization().registerWithPromo);
                                title.setText(FunboxApp.getInstance().getLocalization().landingTitle);
                                text.setText(FunboxApp.getInstance().getLocalization().landingText);
                                // done fires only when every field above parsed and the labels
                                // were set.
                                if (done != null)
                                    done.done();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // In finally, so package details are requested even when a field
                                // is missing and the labels stay unset; packageID then keeps its
                                // earlier value.
                                getPackageDetails();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the failed reply's body under FunboxApp.TAG when one is present; no later
                // step is queued.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null)
                    Log.i(FunboxApp.TAG, new String(error.networkResponse.data));
            }
        });
        requesting = 2;
        Volleyer.getInstance().addToRequestQueue(req, "get_localization");

    }

    private void getPackageDetails() {
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, ApiReqManager.getPackageDetails(FunboxApp.getInstance().packageID), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Keeps the first tariff of response.result.tariffs. A missing key
                            // gives null from optJSONObject, and the next call on it throws into
                            // the catch. An empty tariffs array stores null. Either way the
                            // finally block goes on to getCategories.
                            FunboxApp.getInstance().packageTariff = response.optJSONObject("response").optJSONObject("result").optJSONArray("tariffs").optJSONObject(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            getCategories();
                        }
                    }
                }, new Response.ErrorListener() {

            // On error the chain goes on without the tariff, as when the reply lacks it.
            @Override
            public void onErrorResponse(VolleyError error) {
                getCategories();
            }
        });
        // With requesting at 3, onDestroy cancels the package_details tag while this request is
        // pending.
        requesting = 3;
        Volleyer.getInstance().addToRequestQueue(req, "package_details");
    }

    private void getMovies() {
        // The fades run while fillCategoriesWithMovies loads, using the publisher and package ids
        // stored by getLocalization.
        loading.animate().alpha(1).start();
        buttons.animate().alpha(0).start();

        Category.fillCategoriesWithMovies(FunboxApp.getInstance().countryCode, FunboxApp.getInstance().key, FunboxApp.getInstance().publisherID, FunboxApp.getInstance().packageID, new CategoriesListener() {
            @Override
            public void categoriesReady(ArrayList<Category> categories) {
                // Both outcomes check getActivity() because the fragment may be detached by then:
                // success replaces this activity with MainListAct, and error relaunches
                // LandingAct.
                if (getActivity() != null) {
                    Intent main = new Intent(getActivity(), MainListAct.class);
                    main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(main);
                    getActivity().finish();
                }
            }

            @Override
            public void error() {
                if (getActivity() != null) {
                    Intent landing = new Intent(getActivity(), LandingAct.class);
                    landing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(landing);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Called by the host; fades title, text and logo at the default animation duration, leaving
     * them laid out at alpha 0.
     */
    public void hideTitles() {
        title.animate().alpha(0).start();
        text.animate().alpha(0).start();
        logo.animate().alpha(0).start();
    }
}
