/*
 * Buys the subscription for the package stored on FunboxApp. buy starts the store purchase with
 * this object as the listener. onPurchaseResponse then either shows the general error screen or
 * posts the receipt, the store user id, country, publisher and email to the server. Any successful
 * HTTP reply, whatever its body, loads every category with its movies and then replaces the task
 * with MainListAct. One shared instance serves all callers, and every screen it opens starts from
 * the activity passed to the latest getInstance call.
 */
package garletro.com.filmboxlive.inapp;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.appstore.iap.PurchasingService;

import common.com.filmboxlive.ApiReqManager;
import common.com.filmboxlive.CategoriesListener;
import common.com.filmboxlive.Localization;
import common.com.filmboxlive.Volleyer;
import common.com.filmboxlive.pojo.Category;
import common.com.filmboxlive.pojo.User;

import garletro.com.filmboxlive.FunboxApp;
import garletro.com.filmboxlive.view.MainListAct;
import garletro.com.filmboxlive.view.WarningAct;

import java.util.ArrayList;
import java.util.Map;

/**
 * Buys the package's subscription through the store's in-app purchase service and sends the
 * receipt to the server; a paid purchase opens the category list.
 */
public class InAppManager implements PurchasingService.Listener {

    /**
     * Created on first use and kept for the life of the process; nothing in this class clears it.
     */
    private static InAppManager instance;
    private Activity activity;

    public static InAppManager getInstance(Activity activity) {
        if (instance == null) instance = new InAppManager();
        // Replaced on each call, so a purchase answered after another screen asked for the manager
        // opens its screens from that later activity.
        instance.activity = activity;
        return instance;
    }

    public void buy() {
        PurchasingService.purchase(FunboxApp.getInstance().packageID, this);
    }

    @Override
    public void onPurchaseResponse(boolean successful, String receiptId, String userId) {
        if (!successful) {
            showError();
            return;
        }
        // The store user id is stored on User before the server is told, so it stays set even when
        // saving the receipt fails.
        User.amazonUserId = userId;
        // Without a signed-in user the receipt is saved with an empty email.
        String email = User.getInstance() != null ? User.getInstance().email : "";
        final Map<String, String> params = ApiReqManager.getSaveAmazonParamsMap(FunboxApp.getInstance().publisherID,
                FunboxApp.getInstance().countryCode, email, userId, receiptId);

        StringRequest request = new StringRequest(Request.Method.POST, ApiReqManager.SAVE_AMAZON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                openCategories();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError();
            }
        }) {
            // Volley sends this map as the form-encoded POST body; the map is built once, before
            // the request is queued.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        Volleyer.getInstance().addToRequestQueue(request, ApiReqManager.WS_TAG_SAVE_AMAZON);
    }

    private void openCategories() {
        Category.fillCategoriesWithMovies(FunboxApp.getInstance().countryCode, FunboxApp.getInstance().key,
                FunboxApp.getInstance().publisherID, FunboxApp.getInstance().packageID, new CategoriesListener() {
                    @Override
                    public void categoriesReady(ArrayList<Category> categories) {
                        Intent intent = new Intent(activity, MainListAct.class);
                        // NEW_TASK with CLEAR_TOP lets the list open from whichever activity is
                        // held, and the finish after it takes the purchasing screen off the Back
                        // path.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    }

                    @Override
                    public void error() {
                        showError();
                    }
                });
    }

    private void showError() {
        // The warning screen opens on top without finishing the activity, so the buying screen
        // stays underneath for Back.
        Intent intent = new Intent(activity, WarningAct.class);
        intent.putExtra(WarningAct.WARNING_TEXT, Localization.getInstance().generalError);
        activity.startActivity(intent);
    }
}
