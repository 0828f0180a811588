package radio.appcreatives.ireland;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: launches MainActivity under Robolectric, its host here, runs the main looper until
 * the station list has loaded and prints what the screen shows. Not a test; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (int s = 0; s < 60 && activity.Cnt == 0; s++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

        System.out.println("== " + activity.getTitle() + ": " + ((TextView) activity.findViewById(R.id.txtStation)).getText());
        for (int i = 0; i < 1100; i++) {
            View row = activity.findViewById(activity.getResources().getIdentifier("radio" + i, "id", activity.getPackageName()));
            if (row.getVisibility() == View.VISIBLE) {
                TextView name = activity.findViewById(activity.getResources().getIdentifier("radioText" + i, "id", activity.getPackageName()));
                TextView city = activity.findViewById(activity.getResources().getIdentifier("radioCity" + i, "id", activity.getPackageName()));
                System.out.println("  [play] " + name.getText() + "  " + city.getText() + "  [fav]");
            }
        }
    }
}
