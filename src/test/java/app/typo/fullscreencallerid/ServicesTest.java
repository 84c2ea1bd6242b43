/*
 * Exercises MyNotificationService, whose static mysbn keeps the last posted notification so that
 * the static answercall can later fire one of its actions. It also checks that the start-only
 * service in resolves and refuses binding. post builds a fresh listener service for each
 * notification, feeds it directly and drains the main looper so the local Msg broadcast is
 * delivered. Actions carry PendingIntents whose intent action equals their title, so a fired
 * action is identified by the broadcast it sends.
 */
package app.typo.fullscreencallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The notification listener and the start-only service. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The system hands the listener a notification that the dialer posted. */
    private StatusBarNotification post(Notification notification) {
        // The arguments are the package, the op package, id 1, no tag, uid and pid 0, then the
        // notification, the current user, no group key and post time 0.
        StatusBarNotification sbn = new StatusBarNotification("com.example.dialer", "com.example.dialer", 1, null,
                0, 0, notification, Process.myUserHandle(), null, 0);
        Robolectric.buildService(MyNotificationService.class).create().get().onNotificationPosted(sbn);
        // Local broadcasts are delivered on the main looper, so this runs the Msg receivers.
        shadowOf(Looper.getMainLooper()).idle();
        return sbn;
    }

    private Notification.Action action(String title) {
        // An immutable broadcast PendingIntent; sending it broadcasts an intent whose action is
        // the title.
        PendingIntent intent = PendingIntent.getBroadcast(app, 0, new Intent(title), PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Action.Builder(null, title, intent).build();
    }

    @Test
    public void postedNotificationIsKeptAndAnnounced() throws Exception {
        // The manifest must guard the listener with the bind permission.
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, app.getPackageManager()
                .getServiceInfo(new ComponentName(app, MyNotificationService.class), 0).permission);
        List<String> packages = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                packages.add(intent.getStringExtra("package"));
            }
        }, new IntentFilter("Msg"));

        StatusBarNotification sbn = post(new Notification.Builder(app, "calls").build());
        // The static field holds the very object that was posted, not a copy.
        assertSame(sbn, MyNotificationService.mysbn);
        assertEquals(List.of("com.example.dialer"), packages);
    }

    @Test
    public void answercallSendsTheAnswerActionOnceOneIsPosted() {
        MyNotificationService.mysbn = null;
        // Nothing has been posted yet, so answercall must send nothing.
        MyNotificationService.answercall();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // Notifications without an answer action among fewer than two are passed over.
        post(new Notification.Builder(app, "calls").build());
        MyNotificationService.answercall();
        post(new Notification.Builder(app, "calls").addAction(action("Decline")).build());
        MyNotificationService.answercall();
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // With two actions, the second titled ANSWER, exactly one broadcast goes out, and it is
        // that one.
        post(new Notification.Builder(app, "calls").addAction(action("Decline")).addAction(action("ANSWER")).build());
        MyNotificationService.answercall();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("ANSWER", sent.get(0).getAction());
    }

    @Test
    public void startOnlyServiceStartsAndCannotBeBound() {
        Intent start = new Intent(app, in.class);
        assertNotNull(app.getPackageManager().resolveService(start, 0));
        // in resolves from the manifest and answers onBind with null.
        assertNull(Robolectric.buildService(in.class, start).create().startCommand(0, 1).get().onBind(start));
    }
}
