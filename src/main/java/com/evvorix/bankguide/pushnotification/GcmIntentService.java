/*
 * Turns an incoming push message into a single status-bar notification. The worker-thread handler
 * reads the message text and picks a target screen from the saved login state. It hands both to
 * sendNotification, which builds the notification with a tap action that opens that screen. The
 * wakeful start is then completed whether or not anything was shown.
 */
package com.evvorix.bankguide.pushnotification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.R;
import com.evvorix.bankguide.utils.Preferences;
import com.sytario.android.clbankexamprep.Login;
import com.sytario.android.clbankexamprep.MyNotifications;

public class GcmIntentService extends IntentService {
    /**
     * Every notification is posted under this one id, so a new message replaces the one still
     * showing instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    public static final String TAG = "mSIS";

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String msg = extras.getString("message");
        Preferences.getInstance().load(getApplicationContext());
        String alertType;
        // The preferences are loaded just above so that isLoggedIn reflects the stored session; a
        // logged-in user is sent to the notices screen, anyone else to login.
        if (Preferences.getInstance().isLoggedIn) {
            alertType = "notice";
        } else alertType = "login";

        if (!extras.isEmpty()) {
            sendNotification(msg, alertType);
        }
        // Placed after the send so it also runs when the bundle is empty and nothing is posted.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg, String alertType) {
        mNotificationManager = (NotificationManager)
                getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // Casting keeps only the low 32 bits of the clock, and the changing value gives each
        // PendingIntent its own request code; FLAG_UPDATE_CURRENT refreshes any matching one.
        int requestID = (int) System.currentTimeMillis();

        PendingIntent contentIntent;
        //depending on the type of notification, we take the user to the relevant page
        if (alertType.equals("notice"))
            contentIntent = PendingIntent.getActivity(this,
                    requestID, new Intent(getApplicationContext(), MyNotifications.class), PendingIntent.FLAG_UPDATE_CURRENT);
        else
            contentIntent = PendingIntent.getActivity(this, requestID,
                    new Intent(getApplicationContext(), Login.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // A bundle without a message posts nothing, though the wakeful start is still completed by
        // the caller.
        if (msg != null) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle("Bank App Notification")
                            .setContentText(msg);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(msg));


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.drawable.ic_launcher);
            } else {
                mBuilder.setSmallIcon(R.drawable.ic_launcher);
            }

            mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            // The pattern alternates off and on durations in milliseconds: wait 1 s, vibrate 1 s,
            // wait 1 s, vibrate 1 s, wait 1 s.
            mBuilder.setVibrate(new long[] {1000, 1000, 1000, 1000, 1000});


            mBuilder.setContentIntent(contentIntent);
            mBuilder.setAutoCancel(true);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }
}
