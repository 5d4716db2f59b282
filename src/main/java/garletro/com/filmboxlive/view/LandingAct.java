/*
 * Builds the sign-in flow as a stack of fragments in one container. LandingFrag sits at the bottom
 * with its callbacks wired here, and every later screen is added over the shown one, which is
 * hidden, with a back-stack entry. Back pops one entry at a time and leaves the activity only when
 * nothing is left to pop. RegisterFrag and LoginChooserFrag share registerListener, whose done
 * opens the card payment screen. The landing's done callback loads FunboxApp's backgroundUrl into
 * the background view.
 */
package garletro.com.filmboxlive.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;

import garletro.com.filmboxlive.FunboxApp;
import garletro.com.filmboxlive.R;
import garletro.com.filmboxlive.common.AnimationDone;
import garletro.com.filmboxlive.view.login.CreditCardFrag;
import garletro.com.filmboxlive.view.login.LandingFrag;
import garletro.com.filmboxlive.view.login.LoginChooserFrag;
import garletro.com.filmboxlive.view.login.PromoFrag;
import garletro.com.filmboxlive.view.login.PromoPopupFrag;
import garletro.com.filmboxlive.view.login.RegisterFrag;

import io.fabric.sdk.android.Fabric;

/**
 * The launcher: shows LandingFrag and opens the login screens over it, each one step back on
 * Back. "go_login" opens the login chooser at once; "go_payment" shows the card payment screen
 * on its own, without LandingFrag and its startup chain, and Back from it closes the activity.
 */
public class LandingAct extends Activity {

    public static final String GO_LOGIN = "go_login";
    public static final String GO_PAYMENT = "go_payment";

    private LandingFrag landing;
    private ImageView background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        Fabric.with(this, new Crashlytics());
        background = (ImageView) findViewById(R.id.iv_background);

        // Payment alone applies only without go_login. With both extras, the landing shows and the
        // chooser opens from onPostCreate.
        if (getIntent().getBooleanExtra(GO_PAYMENT, false) && !getIntent().getBooleanExtra(GO_LOGIN, false)) {
            // Put in with replace and no back-stack entry, so Back finds nothing to pop and closes
            // the activity; landing stays null in this mode.
            getFragmentManager().beginTransaction().replace(R.id.fl_container, creditCard()).commit();
            return;
        }
        landing = new LandingFrag();
        landing.loginListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginChooser();
            }
        };
        landing.promoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new PromoFrag());
            }
        };
        landing.done = new AnimationDone() {
            @Override
            public void done() {
                // Loaded through Glide bound to this activity, so the load follows the activity's
                // lifecycle.
                Glide.with(LandingAct.this).load(FunboxApp.getInstance().backgroundUrl).into(background);
            }
        };
        // The landing is the base screen and gets no back-stack entry.
        getFragmentManager().beginTransaction().replace(R.id.fl_container, landing).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has placed LandingFrag, since open hides whatever fragment the
        // container currently shows.
        if (getIntent().getBooleanExtra(GO_LOGIN, false)) openLoginChooser();
    }

    /**
     * One listener for both registration and login. When either finishes, the card payment screen
     * is added over it, so Back returns to the screen that finished.
     */
    private final AnimationDone registerListener = new AnimationDone() {
        @Override
        public void done() {
            open(creditCard());
        }
    };

    private void openLoginChooser() {
        // The click opens registration over the chooser. registerListener is also handed to the
        // chooser for its own finish.
        open(LoginChooserFrag.newInstance(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(RegisterFrag.newInstance(registerListener));
            }
        }, registerListener));
    }

    private CreditCardFrag creditCard() {
        CreditCardFrag card = new CreditCardFrag();
        // The promo link opens PromoPopupFrag over the card screen.
        card.promoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new PromoPopupFrag());
            }
        };
        return card;
    }

    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns false when the stack is empty. On the bare landing or the
        // lone payment screen, that lets the activity close.
        if (!getFragmentManager().popBackStackImmediate()) super.onBackPressed();
    }

    /**
     * Covers the current screen with the given one; Back returns to the previous screen.
     */
    private void open(Fragment screen) {
        // In payment-only mode landing is null and no titles are hidden.
        if (landing != null) landing.hideTitles();
        // The current fragment is hidden rather than removed, so it keeps its state and shows
        // again when Back pops this transaction.
        getFragmentManager().beginTransaction()
                .hide(getFragmentManager().findFragmentById(R.id.fl_container))
                .add(R.id.fl_container, screen)
                .addToBackStack(null)
                .commit();
    }
}
