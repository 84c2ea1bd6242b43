/*
 * Listens to notifications from every app, keeps the most recent one in the static mysbn, and
 * announces its package name through a local broadcast with action Msg. answercall uses the stored
 * notification to fire an answer action. InService names this service's component when it asks for
 * active media sessions, which works only while this listener is enabled.
 */
package app.typo.fullscreencallerid;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MyNotificationService extends NotificationListenerService {
    Context context;
    /**
     * Holds whichever notification was posted last, from any app, so it is a call notification
     * only if nothing else has arrived since. It is static so that the static answercall can reach
     * it.
     */
    static StatusBarNotification mysbn;
    /**
     * Sends the action titled "answer" (case-insensitive) from the last posted notification,
     * checking only its first two actions. Nothing happens below API 19, while mysbn is null or when
     * it has no actions.
     * Only a cancelled PendingIntent is caught.
     */
    public static void answercall()
    {
        try {

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)){

                if(mysbn != null && mysbn.getNotification().actions != null) {

                    if(mysbn.getNotification().actions[0].title.toString().equalsIgnoreCase("answer")){
                        mysbn.getNotification().actions[0].actionIntent.send();

                    }
                    else if (mysbn.getNotification().actions.length > 1 && mysbn.getNotification().actions[1].title.toString().equalsIgnoreCase("answer")){
                        mysbn.getNotification().actions[1].actionIntent.send();

                    }
                }

            }
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    @Override
    public StatusBarNotification[] getActiveNotifications() {
        return super.getActiveNotifications();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Captured here because onNotificationPosted needs a context for the local broadcast
        // manager.
        context=getApplicationContext();
        Log.i("Notificationaction", "Service Created******");

    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        mysbn = sbn;
        final String pack = sbn.getPackageName();
        // Both branches log and broadcast identically, so the behavior is the same on every API
        // level.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
            Log.i("Notification-Package", pack);
            Intent msgrcv = new Intent("Msg");
            msgrcv.putExtra("package", pack);
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgrcv);
        }else{
            Log.i("Notification-Package", pack);
            Intent msgrcv = new Intent("Msg");
            msgrcv.putExtra("package", pack);
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgrcv);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Removal is only logged; mysbn keeps the removed notification until another one is
        // posted.
        Log.i("Msg", "Notification Removed");
    }
}
