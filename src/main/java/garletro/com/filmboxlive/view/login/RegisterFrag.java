/*
 * Creates an account from an email and a password typed twice, and reports success to the caller
 * through an AnimationDone listener. newInstance() attaches the listener, onViewCreated() binds
 * the views, and a tap runs register(), which validates the form, hides the button behind the
 * loader and posts the registration request. The saving flag blocks repeat taps while a request is
 * pending. On success the returned user is stored with remember set and the listener's done()
 * runs; a failure clears saving and brings the button back.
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import common.com.filmboxlive.ApiReqManager;
import common.com.filmboxlive.Localization;
import common.com.filmboxlive.Volleyer;

import garletro.com.filmboxlive.FunboxApp;
import garletro.com.filmboxlive.R;
import garletro.com.filmboxlive.common.AnimationDone;
import garletro.com.filmboxlive.view.WarningAct;
import garletro.com.filmboxlive.view.ext.FunboxAnimation;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONObject;

public class RegisterFrag extends Fragment {

    private EditText email;
    private EditText password;
    private EditText confirmation;
    private Button subscribe;
    private FunboxAnimation loader;
    /**
     * True from queueing the request until a failure response; on success it stays true, so the
     * form stays locked.
     */
    private boolean saving = false;

    /**
     * Optional callback; when null, a successful registration stores the user and does nothing
     * else here.
     */
    private AnimationDone registerListener;

    private SecureRandom random = new SecureRandom();

    /**
     * Sets the listener directly on the new instance rather than through fragment arguments.
     */
    public static RegisterFrag newInstance(AnimationDone registerListener)
    {
        RegisterFrag frag = new RegisterFrag();
        frag.setRegisterListener(registerListener);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // statistics
        FunboxApp.track("register page", getActivity());

        email = (EditText) view.findViewById(R.id.et_email);
        password = (EditText) view.findViewById(R.id.et_password);
        confirmation = (EditText) view.findViewById(R.id.et_password_again);
        subscribe = (Button) view.findViewById(R.id.bt_subscribe);
        loader = (FunboxAnimation) view.findViewById(R.id.fa_loading);

        ((TextView)view.findViewById(R.id.tv_page_title)).setText(FunboxApp.getInstance().getLocalization().register);
        ((TextView)view.findViewById(R.id.tv_promotion)).setText(FunboxApp.getInstance().getLocalization().androidText);
        ((TextView)view.findViewById(R.id.tv_email)).setText(FunboxApp.getInstance().getLocalization().email);
        ((TextView)view.findViewById(R.id.tv_password)).setText(FunboxApp.getInstance().getLocalization().password);
        ((TextView)view.findViewById(R.id.tv_password_confirmation)).setText(FunboxApp.getInstance().getLocalization().confirmPassword);
        subscribe.setText(FunboxApp.getInstance().getLocalization()._continue);

        // set subscribe on click
        subscribe.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                register();
            }
        });

        // The loader is started once and only faded in and out afterwards.
        loader.start();
    }

    /**
     * 130 random bits printed in base 32, five bits per digit, give at most 26 characters.
     */
    public String nextSessionId()
    {
        return new BigInteger(130, random).toString(32);
    }

    /**
     * Passes only when the email has at least 8 characters and contains "@" and ".", the password
     * is non-empty and not a single space, and the confirmation matches exactly. For example a
     * password " " is rejected, while "  " (two spaces) with a matching confirmation passes.
     */
    private boolean registerCheck()
    {
        String email = this.email.getText().toString();
        String pass = this.password.getText().toString();
        String passAgain = this.confirmation.getText().toString();

        return !((email.length() < 8 || pass.length() < 1) || !email.contains("@") || !email.contains(".") || pass.equals(" ") || !pass.equals(passAgain));
    }

    private void register()
    {
        // Ignores taps while a request is pending.
        if (saving) return;

        if (!registerCheck())
        {
            // A rejected form changes no state: saving stays false and the button stays visible.
            Toast.makeText(getActivity(), Localization.getInstance().missingFields, Toast.LENGTH_SHORT).show();
        }
        else
        {
            final String email = this.email.getText().toString();
            String pass = password.getText().toString();

            // Only the email, password and FunboxApp's publisher ID go into the URL; the
            // confirmation is checked locally and never sent.
            String url = ApiReqManager.getRegisterUrl(email, pass, FunboxApp.getInstance().publisherID);

            JsonObjectRequest request = Volleyer.formPost(url, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject object) {
                    // optString returns an empty string when "status" is absent, so such a reply
                    // takes the warning branch; these lookups are not wrapped in a try.
                    if (object.optJSONObject("response").optString("status").equals("success"))
                    {
                        JSONObject user = object.optJSONObject("response").optJSONObject("result").optJSONObject("user_info");

                        // Stored with remember set to true, whereas the promo screen follows its
                        // checkbox.
                        FunboxApp.getInstance().setUser(true, user);

                        // The button stays hidden and saving stays true here; what happens next is
                        // up to the listener.
                        if (registerListener != null)
                        {
                            registerListener.done();
                        }
                    }
                    else
                    {
                        // The screen may have been left while the request was pending.
                        if (getActivity() != null)
                        {
                            Intent intent = new Intent(getActivity(), WarningAct.class);
                            intent.putExtra("text", object.optJSONObject("response").optString("message"));
                            startActivity(intent);
                        }

                        // Unlike the warning above, this reset runs whether or not the fragment is
                        // still attached.
                        saving = false;
                        subscribe.animate().alpha(1).start();
                        loader.animate().alpha(0).start();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Network and HTTP errors only log the raw body when present; no warning is
                    // shown.
                    if (error.networkResponse != null) {
                        Log.i(FunboxApp.TAG, new String(error.networkResponse.data));
                    }
                    saving = false;
                    subscribe.animate().alpha(1).start();
                    loader.animate().alpha(0).start();
                }
            });

            // Set before queueing so a second tap during the request is ignored.
            saving = true;
            subscribe.animate().alpha(0).start();
            loader.animate().alpha(1).start();
            Volleyer.getInstance().addToRequestQueue(request, "register");
        }
    }

    /**
     * Called by newInstance(); calling it again replaces or clears the callback.
     */
    public void setRegisterListener(AnimationDone registerListener) {
        this.registerListener = registerListener;
    }
}
