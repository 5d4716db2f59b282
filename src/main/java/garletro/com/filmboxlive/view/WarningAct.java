/*
 * Shows one warning message with a close button and closes itself after AUTO_CLOSE_TIME if left
 * open. The text comes from the WARNING_TEXT extra, and the button caption comes from
 * Localization.
 */
package garletro.com.filmboxlive.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import common.com.filmboxlive.Localization;

import garletro.com.filmboxlive.R;

import io.fabric.sdk.android.Fabric;

public class WarningAct extends Activity {

    /**
     * Auto-close delay in milliseconds, that is 30 seconds.
     */
    public static final int AUTO_CLOSE_TIME = 30000;
    public static final String WARNING_TEXT = "text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning);
        Fabric.with(this, new Crashlytics());

        String text = getIntent().getStringExtra(WARNING_TEXT);

        // A missing or empty extra falls back to the localized general error text.
        if(text == null || text.length() < 1) {
            text = Localization.getInstance().generalError;
        }

        ((TextView) findViewById(R.id.tv_warning)).setText(text);

        Button close = (Button) findViewById(R.id.bt_warning);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        close.setText(Localization.getInstance().close);

        // The delayed finish is not cancelled when the close button is used.
        Handler hand = new Handler();
        hand.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, AUTO_CLOSE_TIME);
    }
}
