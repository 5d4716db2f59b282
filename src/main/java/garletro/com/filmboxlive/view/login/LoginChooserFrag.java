/*
 * Shows the sign-in chooser. newInstance stores the email listener and registerListener on a new
 * fragment. onViewCreated then fills the labels from the Localization singleton, attaches the
 * email listener if set, and starts the loading animation. showLoading and hideLoading swap, by
 * alpha alone, which of the animation and the two buttons is seen.
 */
package garletro.com.filmboxlive.view.login;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import common.com.filmboxlive.Localization;

import garletro.com.filmboxlive.R;
import garletro.com.filmboxlive.common.AnimationDone;
import garletro.com.filmboxlive.view.ext.FunboxAnimation;

/**
 * Screen that lets the user choose email or the other provider for signing in. Only the email
 * button's listener is stored, and it is handed to the email button.
 */
public class LoginChooserFrag extends Fragment {
    private Button email, google;
    private FunboxAnimation loading;
    private AnimationDone registerListener;
    public View.OnClickListener emailListener;

    /**
     * The fields are set on the instance itself, so they are lost if the system recreates the
     * fragment through its no-argument constructor.
     */
    public static LoginChooserFrag newInstance(View.OnClickListener emailListener, AnimationDone registerListener) {
        LoginChooserFrag frag = new LoginChooserFrag();
        frag.emailListener = emailListener;
        frag.registerListener = registerListener;
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_login_chooser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        email = (Button) view.findViewById(R.id.bt_email);
        google = (Button) view.findViewById(R.id.bt_google);
        loading = (FunboxAnimation) view.findViewById(R.id.pb_loading);
        // The animation runs from the start; only its alpha decides whether it is seen.
        loading.start();

        ((TextView) view.findViewById(R.id.tv_title)).setText(Localization.getInstance().login);
        ((TextView) view.findViewById(R.id.tv_use_email)).setText(Localization.getInstance().useEmail);
        ((TextView) view.findViewById(R.id.tv_use_google)).setText(Localization.getInstance().useAmazon);
        email.setText(Localization.getInstance().loginRegisterEmail);
        if (emailListener != null) email.setOnClickListener(emailListener);
        ((TextView) view.findViewById(R.id.tv_or)).setText(Localization.getInstance().or);
    }

    /**
     * Only alpha changes, so the buttons keep their layout space and visibility while hidden.
     */
    private void showLoading() {
        loading.setAlpha(1);
        email.setAlpha(0);
        google.setAlpha(0);
    }

    private void hideLoading() {
        loading.setAlpha(0);
        email.setAlpha(1);
        google.setAlpha(1);
    }
}
