/*
 * Registers a new subscriber from an email address and a promo code, then signs them in and opens
 * the movie list. A tap runs subscribe(), which validates the fields, hides the button behind the
 * loader and sends a GET to the promo endpoint. On success login() posts the same email with the
 * promo code as password, stores the returned user, and getMovies() loads categories before
 * switching activity. The requesting field is shared by every step and by onDestroy(): 0 is idle,
 * 1 means the promo request is pending and 2 means the login request is pending. Failures restore
 * the button through showLoginButton(), which resets requesting to 0; most of them also open
 * WarningAct.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

import garletro.com.filmboxlive.FunboxApp;
import garletro.com.filmboxlive.R;
import garletro.com.filmboxlive.view.LandingAct;
import garletro.com.filmboxlive.view.MainListAct;
import garletro.com.filmboxlive.view.WarningAct;
import garletro.com.filmboxlive.view.ext.FunboxAnimation;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONObject;

public class PromoFrag extends Fragment {

    private EditText email;
    private EditText promo;
    private CheckBox remember;
    private Button subscribe;
    private FunboxAnimation loading;

    /**
     * Only showLoginButton() returns this to 0; after a successful login it stays at 2 while
     * categories load, so further taps are ignored.
     */
    private int requesting = 0;

    /**
     * Source of random bits for nextSessionId().
     */
    private SecureRandom random = new SecureRandom();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_promo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // statistics
        FunboxApp.track("promo page", getActivity());

        email = (EditText) view.findViewById(R.id.et_email);
        promo = (EditText) view.findViewById(R.id.et_promo);
        remember = (CheckBox) view.findViewById(R.id.cb_remember);
        subscribe = (Button) view.findViewById(R.id.bt_subscribe);
        loading = (FunboxAnimation) view.findViewById(R.id.pb_loading);

        // set remember me text
        remember.setText(FunboxApp.getInstance().getLocalization().rememberMe);
        // set subscribe button texts
        subscribe.setText(FunboxApp.getInstance().getLocalization().subscribe);

        // set the text values
        ((TextView)view.findViewById(R.id.tv_page_title)).setText(FunboxApp.getInstance().getLocalization().registerWithPromo);
        ((TextView)view.findViewById(R.id.tv_page_subtitle)).setText(FunboxApp.getInstance().getLocalization().promoInfo);
        ((TextView)view.findViewById(R.id.tv_email)).setText(FunboxApp.getInstance().getLocalization().email);
        ((TextView)view.findViewById(R.id.tv_promo)).setText(FunboxApp.getInstance().getLocalization().promo);

        // The loader is started once and left running; showLoginButton() and hideLoginButton()
        // only fade it in and out through alpha.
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

    /**
     * Prints a random 130-bit number in base 32, five bits per digit, so the result has at most 26
     * characters (130 / 5); leading zero bits make it shorter.
     */
    public String nextSessionId()
    {
        return new BigInteger(130, random).toString(32);
    }

    private boolean subscribeCheck()
    {
        String email = this.email.getText().toString();
        String promo = this.promo.getText().toString();

        return  !((email.length() < 8 || promo.length() < 1) || !email.contains("@") || !email.contains("."));
    }

    /**
     * Cancels only the request still pending, chosen by the requesting state, so its callbacks are
     * not delivered to a destroyed fragment; at 0 nothing is cancelled.
     */
    @Override
    public void onDestroy() {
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
        // Ignores taps while either request is pending.
        if (requesting != 0) return;

        String email = this.email.getText().toString();
        String promo = this.promo.getText().toString();

        // Validation runs before any state change, so a rejected form leaves the button visible
        // and requesting at 0.
        if (!subscribeCheck())
        {
            Toast.makeText(getActivity(), Localization.getInstance().missingFields, Toast.LENGTH_SHORT).show();
            return;
        }

        // The URL carries the typed email and promo code plus FunboxApp's key pair and tariff; how
        // they are encoded is up to ApiReqManager.
        String url = ApiReqManager.getLoginPromoUrl(email, promo, FunboxApp.getInstance().privateKey, FunboxApp.getInstance().publicKey, FunboxApp.getInstance().packageTariff);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject object) {
                System.out.println(object.toString());
                try
                {
                    // getJSONObject and getString throw when "response" or "status" is missing,
                    // which sends the reply to the catch block and the general error instead of a
                    // server message.
                    if (object.getJSONObject("response").getString("status").equals("success"))
                    {
                        // Promo accepted: requesting is still 1 here, and login() overwrites it
                        // with 2 before queueing the login request.
                        login();
                    }
                    else
                    {
                        // Shows the server's own message; optString yields an empty string if the
                        // reply has none.
                        Intent intent = new Intent(getActivity(), WarningAct.class);
                        intent.putExtra("text", object.optJSONObject("response").optString("message"));
                        startActivity(intent);

                        showLoginButton();
                    }
                }
                catch (Exception ex)
                {
                    // Reached on malformed JSON or on any exception thrown while building the
                    // warning above, including a null response object.
                    Intent intent = new Intent(getActivity(), WarningAct.class);
                    intent.putExtra("text", Localization.getInstance().generalError);
                    startActivity(intent);

                    showLoginButton();
                }
            }
        },  new Response.ErrorListener() {
            // Network and HTTP errors are only logged, with the raw body when a response arrived;
            // no warning is shown, the button just comes back.
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (error.networkResponse != null) {
                    Log.i(FunboxApp.TAG, new String(error.networkResponse.data));
                }
                showLoginButton();
            }
        });

        // State is set and the button hidden before queueing, so a second tap during the request
        // is stopped by the guard at the top.
        requesting = 1;
        hideLoginButton();
        request.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag must match the one onDestroy() cancels for state 1.
        Volleyer.getInstance().addToRequestQueue(request, "login_promo");
    }

    /**
     * Signs in with the email and, as password, the promo code just accepted by the server; both
     * are read again from the fields rather than passed in.
     */
    private void login()
    {
        // Blocks a second login while one is pending; state 1 from the promo step is allowed
        // through.
        if (requesting != 2) {
            final String email = this.email.getText().toString();
            final String pass = promo.getText().toString();

            String url = ApiReqManager.getLoginUrl(email, pass);

            JsonObjectRequest request = Volleyer.formPost(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    try {
                        if (object.getJSONObject("response").getString("status").equals("success")) {
                            // Stores user_info under the remember checkbox choice; a missing
                            // user_info is passed as null, while a missing response or result
                            // throws and lands in the catch.
                            FunboxApp.getInstance().setUser(remember.isChecked(), object.optJSONObject("response").optJSONObject("result").optJSONObject("user_info"));

                            // requesting stays at 2 and the loader stays shown while categories
                            // load.
                            getMovies();
                        } else {
                            Intent intent = new Intent(getActivity(), WarningAct.class);
                            intent.putExtra("text", object.optJSONObject("response").optString("message"));
                            startActivity(intent);

                            showLoginButton();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Intent intent = new Intent(getActivity(), WarningAct.class);
                        intent.putExtra("text", Localization.getInstance().generalError);
                        startActivity(intent);

                        showLoginButton();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike the promo request, a failed login always shows the general error
                    // before restoring the button.
                    Intent intent = new Intent(getActivity(), WarningAct.class);
                    intent.putExtra("text", Localization.getInstance().generalError);
                    startActivity(intent);

                    showLoginButton();
                }
            });

            requesting = 2;
            hideLoginButton();
            Volleyer.getInstance().addToRequestQueue(request, "login");
        }
    }

    /**
     * Shared exit for the failure paths: frees the state for the next tap and swaps the loader
     * back for the button.
     */
    private void showLoginButton()
    {
        requesting = 0;

        loading.animate().alpha(0).start();
        subscribe.animate().alpha(1).start();
    }

    /**
     * Only fades the views; callers set requesting themselves before calling it.
     */
    private void hideLoginButton()
    {
        loading.animate().alpha(1).start();
        subscribe.animate().alpha(0).start();
    }

    private void getMovies()
    {
        Category.fillCategoriesWithMovies(FunboxApp.getInstance().countryCode, FunboxApp.getInstance().key, FunboxApp.getInstance().publisherID, FunboxApp.getInstance().packageID, new CategoriesListener() {
            @Override
            public void categoriesReady(ArrayList<Category> categories)
            {
                // The fragment may be detached or its activity closing by the time categories
                // arrive; then nothing is opened.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Intent intent = new Intent(getActivity(), MainListAct.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Finishing the hosting activity keeps back navigation from returning to this
                    // form.
                    getActivity().finish();
                }
            }

            @Override
            public void error() {
                // On a category failure the user is already stored but is sent to the landing
                // screen; only a detached fragment is checked here, not a finishing activity.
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
