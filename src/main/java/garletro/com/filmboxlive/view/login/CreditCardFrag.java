/*
 * Collects card holder details and submits them to a save-card endpoint, then applies a promo
 * login and loads movie categories before opening the main list. onViewCreated binds the fields
 * and localized labels and wires the subscribe button to saveCard. saveCard validates the input,
 * shows the FunboxAnimation loader in place of the button and sends a Volley GET. On success the
 * chain continues through applyPromo and getMovies; the failure branches show a WarningAct
 * message, clear the saving flag and bring the button back.
 */
package garletro.com.filmboxlive.view.login;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import common.com.filmboxlive.pojo.User;

import garletro.com.filmboxlive.FunboxApp;
import garletro.com.filmboxlive.R;
import garletro.com.filmboxlive.view.LandingAct;
import garletro.com.filmboxlive.view.MainListAct;
import garletro.com.filmboxlive.view.WarningAct;
import garletro.com.filmboxlive.view.ext.FunboxAnimation;

import java.util.ArrayList;

import org.json.JSONObject;

public class CreditCardFrag extends Fragment {

    private Button   subscribe, promo;
    /**
     * Click handler for the promo button, supplied by the host.
     */
    public View.OnClickListener promoListener;
    private EditText name, card, mm, yy, cvv;
    /**
     * Set true once a save request is queued and cleared on the failure paths; the success path
     * leaves it set as the flow moves on to another activity.
     */
    private boolean saving = false;
    private FunboxAnimation loader;

    public CreditCardFrag()
    {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        return inflater.inflate(R.layout.frag_credit_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        name  = (EditText)view.findViewById(R.id.et_name);
        card  = (EditText)view.findViewById(R.id.et_card);
        mm    = (EditText)view.findViewById(R.id.et_month);
        yy    = (EditText)view.findViewById(R.id.et_year);
        cvv   = (EditText)view.findViewById(R.id.et_cvv);
        subscribe = (Button)view.findViewById(R.id.bt_subscribe);
        promo = (Button)view.findViewById(R.id.bt_promo);
        loader = (FunboxAnimation) view.findViewById(R.id.fa_loading);

        ((TextView)view.findViewById(R.id.tv_page_title)).setText(FunboxApp.getInstance().getLocalization().creditCardTitle);
        ((TextView)view.findViewById(R.id.tv_name_on_card)).setText(FunboxApp.getInstance().getLocalization().nameOnCard);
        ((TextView)view.findViewById(R.id.tv_card_number)).setText(FunboxApp.getInstance().getLocalization().cardNumber);
        ((TextView)view.findViewById(R.id.tv_expiration)).setText(FunboxApp.getInstance().getLocalization().expirationDate);
        ((TextView)view.findViewById(R.id.tv_cvv)).setText(FunboxApp.getInstance().getLocalization().cvv);
        ((TextView)view.findViewById(R.id.tv_price)).setText(FunboxApp.getInstance().getLocalization().creditCardPrice);
        ((TextView)view.findViewById(R.id.tv_page_subtitle)).setText(FunboxApp.getInstance().getLocalization().creditCardSubtitle);
        ((TextView)view.findViewById(R.id.tv_info_1)).setText(FunboxApp.getInstance().getLocalization().creditCardInfo1);
        ((TextView)view.findViewById(R.id.tv_info_2)).setText(FunboxApp.getInstance().getLocalization().creditCardInfo2);
        subscribe.setText(FunboxApp.getInstance().getLocalization().creditCardButton);
        promo.setText(FunboxApp.getInstance().getLocalization().registerWithPromo);

        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCard();
            }
        });
        // Only a listener assigned before the view is created gets wired; with none, the promo
        // button has no click handler.
        if(promoListener != null)
            promo.setOnClickListener(promoListener);
    }

    private boolean creditCardCheck()
    {
        String n = name.getText().toString();
        String c = card.getText().toString();
        String m = mm.getText().toString();
        String y = yy.getText().toString();
        String cv = cvv.getText().toString();

        // Input is valid only if every field is non-empty, the card number has at least 8
        // characters and no field is exactly one space. For example "1234567" fails and "12345678"
        // passes, while a name of two spaces still passes.
        return !((n.length() < 1 || c.length() < 8 || m.length() < 1 || y.length() < 1 || cv.length() < 1) || n.equals(" ") || c.equals(" ") || m.equals(" ") || y.equals(" ") || cv.equals(" "));
    }

    private void saveCard()
    {
        // Ignores taps while a previous submission is still running.
        if(!saving) {
            if(!creditCardCheck()) {
                Toast.makeText(getActivity(), Localization.getInstance().missingFields, Toast.LENGTH_SHORT).show();
            } else {
                // Fades the loader in and the button out; the failure paths reverse this.
                loader.start();
                loader.animate().alpha(1.0f).start();
                subscribe.animate().alpha(0.0f).start();

                // The card details go into the URL of a GET request built by ApiReqManager.
                String url = ApiReqManager.getSaveCardUrl(User.getInstance().sessionID, name.getText().toString(), card.getText().toString(),
                        cvv.getText().toString(), mm.getText().toString(), yy.getText().toString());

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Only a response.status of "success" continues the chain, and saving
                        // stays true through applyPromo.
                        if(jsonObject.optJSONObject("response").optString("status").equals("success"))
                        {
                            applyPromo();
                        } else {
                            saving = false;
                            String text = jsonObject.optJSONObject("response").optString("message");
                            Intent intent = new Intent(getActivity(), WarningAct.class);
                            intent.putExtra("text", text);
                            startActivity(intent);
                            loader.animate().alpha(0.0f).start();
                            subscribe.animate().alpha(1.0f).start();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A message is shown only when the error carries a body that parses as
                        // JSON with a response object; otherwise nothing is shown beyond restoring
                        // the button.
                        if(volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            try {
                                String message = new JSONObject(new String(volleyError.networkResponse.data)).optJSONObject("response").optString("message");
                                Intent intent = new Intent(getActivity(), WarningAct.class);
                                intent.putExtra("text", message);
                                startActivity(intent);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs for every error, including parse failures caught above, so the form
                        // always becomes usable again.
                        saving = false;
                        loader.animate().alpha(0.0f).start();
                        subscribe.animate().alpha(1.0f).start();
                    }
                });

                // Set after the request is built but before it is queued; Volley delivers results
                // later on the main thread, so the flag is in place before any listener can clear
                // it.
                saving = true;
                // Queued under the tag "save_card".
                Volleyer.getInstance().addToRequestQueue(request, "save_card");
            }
        }
    }

    /**
     * Second step after a saved card: requests the promo login URL built from the user's email and
     * the app-level promo code, keys and tariff.
     */
    private void applyPromo()
    {
        String url = ApiReqManager.getLoginPromoUrl(User.getInstance().email,
                FunboxApp.getInstance().promoCode,
                FunboxApp.getInstance().privateKey,
                FunboxApp.getInstance().publicKey,
                FunboxApp.getInstance().packageTariff);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // getJSONObject and getString throw when keys are missing, which lands in the
                    // catch below with the generic error text; only an exact "success" status
                    // moves on to getMovies.
                    if(jsonObject.getJSONObject("response").getString("status").equals("success")) {
                        //start categories
                        getMovies();
                    } else {
                        Intent intent = new Intent(getActivity(), WarningAct.class);
                        String error = jsonObject.optJSONObject("response").optString("message");
                        intent.putExtra("text", error);
                        startActivity(intent);
                        saving = false;
                        subscribe.animate().alpha(1.0f).start();
                        loader.animate().alpha(0.0f).start();
                    }
                } catch(Exception e) {
                    Intent intent = new Intent(getActivity(), WarningAct.class);
                    intent.putExtra("text", FunboxApp.getInstance().getLocalization().generalError);
                    startActivity(intent);
                    saving = false;
                    subscribe.animate().alpha(1.0f).start();
                    loader.animate().alpha(0.0f).start();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Intent intent = new Intent(getActivity(), WarningAct.class);
                intent.putExtra("text", FunboxApp.getInstance().getLocalization().generalError);
                startActivity(intent);
                saving = false;
                subscribe.animate().alpha(1.0f).start();
                loader.animate().alpha(0.0f).start();
            }
        });
        // Initial timeout of 0 ms, one retry and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

        // Queued without a tag, unlike the save-card request.
        Volleyer.getInstance().addToRequestQueue(request);
    }

    /**
     * Final step: loads the categories through Category.fillCategoriesWithMovies, then opens the
     * main list or, on error, the landing screen.
     */
    private void getMovies()
    {
        // Repeats the loader-visible state that saveCard already set.
        loader.animate().alpha(1.0f).start();
        subscribe.animate().alpha(0.0f).start();
        Category.fillCategoriesWithMovies(FunboxApp.getInstance().countryCode,
                FunboxApp.getInstance().key,
                FunboxApp.getInstance().publisherID,
                FunboxApp.getInstance().packageID,
                new CategoriesListener() {
                    @Override
                    public void categoriesReady(ArrayList<Category> categories) {
                        // The callback may arrive after the fragment has detached; with no
                        // activity nothing is started and the form stays in its loading state.
                        if(getActivity()!=null) {
                            Intent intent = new Intent(getActivity(), MainListAct.class);
                            // NEW_TASK with CLEAR_TOP, followed by finish, keeps the host activity
                            // from staying behind the new screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void error() {
                        if(getActivity()!=null) {
                            // On a load error the user goes to LandingAct with the same flags, so
                            // the saved card is not submitted again from here.
                            Intent intent = new Intent(getActivity(), LandingAct.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                });
    }
}
