/*
 * Posts a single low-importance notification titled with the app name whose tap reopens
 * MainActivity. On Android 8 and later it first registers the radio channel, which has to exist
 * before anything can post into it.
 */
package radio.appcreatives.ireland;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationGenerator {

    private static final String CHANNEL = "radio";
    /**
     * Every call posts under this same id, so a later call replaces the earlier notification
     * instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Posts a notification whose tap opens the app again
     */
    public static void openActivityNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String name = context.getString(R.string.app_name);

        // Android 8 and later posts only into a channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, name, NotificationManager.IMPORTANCE_LOW));
        }

        Intent open = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, and apps
        // targeting Android 12 or later must set a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent tap = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.mipmap.ic_play)
                .setContentTitle(name)
                .setContentIntent(tap)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
