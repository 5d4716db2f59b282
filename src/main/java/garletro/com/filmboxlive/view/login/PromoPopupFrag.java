/*
 * Redeems a promo code for a user who is already signed in, taking the email from the User
 * singleton instead of a form field. A tap runs subscribe(), which hides the button behind the
 * loader and sends the email and code as a GET to the promo endpoint. On success getMovies()
 * reloads categories and reopens the main list; on failure a warning may be shown and
 * showLoginButton() restores the button. The requesting field blocks double taps and tells
 * onDestroy() which tagged request to cancel.
 */
package garletro.com.filmboxlive.view.login;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import common.com.filmboxlive.ApiReqManager;
import common.com.filmboxlive.CategoriesListener;
import common.com.filmboxlive.Localization;
import common.com.filmboxlive.Volleyer;
import common.com.filmboxlive.pojo.Category;
import common.com.filmboxlive.pojo.User;

import garletro.com.filmboxlive.FunboxApp;
import garletro.com.filmboxlive.R;
import garletro.com.filmboxlive.view.LandingAct;
import garletro.com.filmboxlive.view.MainListAct;
import garletro.com.filmboxlive.view.WarningAct;
import garletro.com.filmboxlive.view.ext.FunboxAnimation;

import java.util.ArrayList;

import org.json.JSONObject;

public class PromoPopupFrag extends Fragment {

    /**
     * Starts empty and is replaced with the signed-in user's email in onViewCreated; subscribe()
     * sends whatever it holds.
     */
    public String email = "";

    private FunboxAnimation loading;
    private Button subscribe;
    private EditText promo;

    /**
     * 0 when idle, 1 while the promo request is queued under "login_promo"; showLoginButton() is
     * the only place it returns to 0.
     */
    private int requesting = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_promo_popup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // statistics
        FunboxApp.track("promo page", getActivity());

        promo = (EditText) view.findViewById(R.id.et_promo);
        subscribe = (Button) view.findViewById(R.id.bt_subscribe);
        loading = (FunboxAnimation) view.findViewById(R.id.pb_loading);

        // set subscribe button texts
        subscribe.setText(FunboxApp.getInstance().getLocalization().redeemPromo);

        // set the text values
        ((TextView)view.findViewById(R.id.tv_page_title)).setText(Localization.getInstance().promo);
        ((TextView)view.findViewById(R.id.tv_email)).setText(User.getInstance().email);
        ((TextView)view.findViewById(R.id.tv_enter_promo)).setText(Localization.getInstance().enterPromo);
        ((TextView)view.findViewById(R.id.tv_redeem_for)).setText(Localization.getInstance().redeemFor);

        // The same value shown in tv_email above is the one sent with the promo code.
        email = User.getInstance().email;

        // The loader keeps running; its visibility is switched only by alpha in showLoginButton()
        // and hideLoginButton().
        loading.length = 100;
        loading.start();

        // set subscribe on click
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subscribe();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels the pending request by tag so its callbacks are not delivered after the fragment
        // is gone; at 0 nothing is cancelled.
        switch (requesting)
        {
            case 1:
                Volleyer.getInstance().cancelPendingRequests("login_promo");
                break;
            case 2:
                Volleyer.getInstance().cancelPendingRequests("login");
                break;
        }
        super.onDestroy();
    }

    private void subscribe()
    {
        // Repeated taps are ignored until a response restores the state.
        if (requesting != 0) return;

        // The code is sent as typed; unlike the registration form there is no length or format
        // check before the request.
        String promo = this.promo.getText().toString();

        String url = ApiReqManager.getLoginPromoUrl(email, promo, FunboxApp.getInstance().privateKey, FunboxApp.getInstance().publicKey, FunboxApp.getInstance().packageTariff);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject object) {
                try
                {
                    // A missing "response" or "status" throws and ends in the general-error branch
                    // below.
                    if (object.getJSONObject("response").getString("status").equals("success"))
                    {
                        // No separate login call follows: success goes straight to reloading
                        // categories, leaving requesting at 1 and the loader shown.
                        getMovies();
                    }
                    else
                    {
                        Intent intent = new Intent(getActivity(), WarningAct.class);
                        intent.putExtra("text", object.optJSONObject("response").optString("message"));
                        startActivity(intent);

                        showLoginButton();
                    }
                }
                catch (Exception ex)
                {
                    // Covers malformed replies and any exception while reading the server message.
                    Intent intent = new Intent(getActivity(), WarningAct.class);
                    intent.putExtra("text", Localization.getInstance().generalError);
                    startActivity(intent);

                    showLoginButton();
                }
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Transport and HTTP errors are logged with the raw body when one arrived; the
                // user only sees the button return.
                if (error.networkResponse != null) {
                    Log.i(FunboxApp.TAG, new String(error.networkResponse.data));
                }
                showLoginButton();
            }
        });

        // Set before queueing so the guard at the top blocks a second request.
        requesting = 1;
        hideLoginButton();
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag must match the one onDestroy() cancels for state 1.
        Volleyer.getInstance().addToRequestQueue(request, "login_promo");
    }

    private void showLoginButton()
    {
        requesting = 0;

        loading.animate().alpha(0).start();
        subscribe.animate().alpha(1).start();
    }

    private void hideLoginButton()
    {
        loading.animate().alpha(1).start();
        subscribe.animate().alpha(0).start();
    }

    private void getMovies()
    {
        // Loads categories with FunboxApp's country, key, publisher and package values, then
        // replaces this screen with either the main list or the landing screen.
        Category.fillCategoriesWithMovies(FunboxApp.getInstance().countryCode, FunboxApp.getInstance().key, FunboxApp.getInstance().publisherID, FunboxApp.getInstance().packageID, new CategoriesListener() {
            @Override
            public void categoriesReady(ArrayList<Category> categories)
            {
                // Skipped when the fragment is detached or its activity is already closing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Intent intent = new Intent(getActivity(), MainListAct.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    // Finishing the hosting activity keeps back navigation from returning to the
                    // promo popup.
                    getActivity().finish();
                }
            }

            @Override
            public void error() {
                // On failure the user goes to the landing screen; only a detached fragment is
                // checked here.
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), LandingAct.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    getActivity().finish();
                }
            }
        });
    }
}
