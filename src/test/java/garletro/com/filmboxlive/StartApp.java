package garletro.com.filmboxlive;

import android.widget.TextView;

import garletro.com.filmboxlive.view.LandingAct;

import org.junit.Test;

/**
 * The README's start command (`mvn test -Dtest=StartApp`, left out of the default test run):
 * starts the stand-in server, launches the app and prints the landing screen once its buttons show.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        LandingAct landing = launch();
        for (int id : new int[] {R.id.tv_landgin_title, R.id.tv_landgin_text, R.id.bt_start_app, R.id.bt_login, R.id.bt_promo, R.id.in_app}) {
            // Buttons are TextViews too, so one cast prints the title, the text and the button
            // labels alike, each under its resource entry name.
            System.out.println(landing.getResources().getResourceEntryName(id) + ": " + ((TextView) landing.findViewById(id)).getText());
        }
    }
}
