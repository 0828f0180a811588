/*
 * Defines a broadcast receiver whose handler takes any delivered intent and returns without acting
 * on it.
 */
package radio.appcreatives.ireland;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent i) {
    }
}
