/*
 * Drives the caller-ID flow end to end under Robolectric. A phone-state broadcast makes the app
 * start Call_Activity, which finishes at once and hands the call to InService. The overlay view
 * that InService adds is then read back from the shadow window manager. phoneState and
 * showCallScreen are the two entry helpers, and showCallScreen also stores the built service in a
 * field so later steps can reach its audio, its stop flag and mBackPress. Shadow telephony state
 * is set before each broadcast, and the main looper is advanced by hand with idle so that delayed
 * work runs.
 */
package app.typo.fullscreencallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** From a PHONE_STATE broadcast to the call screen, answering, and the call's end. */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    /**
     * Ten digits, so the formatter gives the full (555)123-4567 form checked below.
     */
    private static final String NUMBER = "5551234567";
    /**
     * The masked compare in assertCallScreenStarted requires all four flags and still lets the
     * intent carry others.
     */
    private static final int CALL_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
    private ServiceController<InService> service;

    /**
     * Advances the main looper's clock by millis, running every task posted to run within that
     * window.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The phone enters the call state, the system broadcasts it, and 50 ms pass. */
    private Intent phoneState(int callState, String state) {
        // Set before the broadcast so that any listener reading the call state sees this one.
        telephony.setCallState(callState, NUMBER);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER));
        idle(50);
        // Takes and removes the earliest recorded activity start; gives null when the receiver
        // started none.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertCallScreenStarted(Intent started) {
        assertEquals(Call_Activity.class.getName(), started.getComponent().getClassName());
        assertEquals(NUMBER, started.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        assertEquals(CALL_FLAGS, started.getFlags() & CALL_FLAGS);
    }

    @Test
    public void ringingAndOffHookOpenTheCallScreen() {
        assertCallScreenStarted(phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING));
        assertCallScreenStarted(phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK));

        // The second broadcast replaced the first one's listener: the next state change opens one screen.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // No broadcast this time, so only a listener still registered from earlier can react;
        // exactly one start shows that a single listener is left.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        idle(50);
        assertCallScreenStarted(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void idleOrSwitchedOffOpensNothing() {
        // The idle state starts nothing, even with the feature on by default.
        assertNull(phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE));
        // Writing false under this key turns the feature off; commit writes it before the next
        // broadcast, which then opens nothing while ringing.
        app.getSharedPreferences("com.example.xyz", Context.MODE_PRIVATE).edit()
                .putBoolean("NameOfThingToSave", false).commit();
        assertNull(phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING));
    }

    private List<View> windows() {
        // The shadow records each view added to the window manager, which is where the service
        // puts its overlay.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** Call_Activity as IncomingCall starts it; the host then starts the service that it asks for. */
    private View showCallScreen(String number) {
        // Routes contact queries to the test provider so that names come from its rows.
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        Intent call = new Intent(app, Call_Activity.class)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        // The activity is already finishing right after setup, because it only hands the call on
        // to a service.
        assertTrue(Robolectric.buildActivity(Call_Activity.class, call).setup().get().isFinishing());
        Intent handedOn = shadowOf(app).getNextStartedService();
        assertEquals(InService.class.getName(), handedOn.getComponent().getClassName());
        // Counting windows before and after the start command identifies the one overlay the
        // service adds; it is taken as the view at the old count.
        int before = windows().size();
        service = Robolectric.buildService(InService.class, handedOn).create().startCommand(0, 1);
        assertEquals(before + 1, windows().size());
        return windows().get(before);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void callScreenShowsThePickedThemeAndTheCaller() {
        // Reset, because pos is static and another test may have moved it.
        Themes_Activity.pos = 0;
        GridView themes = Robolectric.buildActivity(Themes_Activity.class).setup().get().findViewById(R.id.themes_list);
        // Picking cell 5 in the theme grid is what selects the music background checked below.
        themes.performItemClick(themes.getChildAt(5), 5, 5);

        View screen = showCallScreen(NUMBER);
        ImageView background = screen.findViewById(R.id.img_call_screen_bg);
        // getCreatedFromResId names the drawable resource the image was built from.
        assertEquals(R.drawable.music, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertEquals("Ada Lovelace", text(screen, R.id.txt_outgoing_name));
        assertEquals("(555)123-4567", text(screen, R.id.txt_outgoing_number));
    }

    @Test
    public void unknownCallerShowsOnlyTheNumber() {
        View screen = showCallScreen("5550000000");
        // With no contact row the name is empty, not null, and only the formatted number shows.
        assertEquals("", text(screen, R.id.txt_outgoing_name));
        assertEquals("(555)000-0000", text(screen, R.id.txt_outgoing_number));
    }

    @Test
    public void answerSendsHeadsetHookToTelecom() {
        List<KeyEvent> sent = new ArrayList<>();
        // Stands in for the telecom service's media session.
        ISessionController session = (ISessionController) Proxy.newProxyInstance(
                ISessionController.class.getClassLoader(), new Class<?>[]{ISessionController.class},
                (proxy, method, args) -> {
                    // Only sendMediaButton matters, and its second argument is the key event
                    // collected here. Identity hashCode and equals let the proxy sit in
                    // collections, and every other call, asBinder included, gets a fresh Binder.
                    switch (method.getName()) {
                        case "sendMediaButton":
                            return sent.add((KeyEvent) args[1]);
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            return new Binder();
                    }
                });
        MediaController telecom = new MediaController(app, new MediaSession.Token(Process.myUid(), session));
        // The controller carries the telecom server's package name and is registered as active, so
        // it is the session the answer button should reach.
        shadowOf(telecom).setPackageName("com.android.server.telecom");
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(telecom);

        showCallScreen(NUMBER).findViewById(R.id.recive).performClick();
        // Exactly one event is sent, and it is the key release of the headset hook.
        assertEquals(1, sent.size());
        assertEquals(KeyEvent.ACTION_UP, sent.get(0).getAction());
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, sent.get(0).getKeyCode());
    }

    @Test
    public void callEndResetsAudioStopsAndTakesTheScreenDown() {
        // Off-hook before the screen is built, so the service starts while a call is in progress.
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, NUMBER);
        View screen = showCallScreen(NUMBER);
        AudioManager audio = service.get().getSystemService(AudioManager.class);
        audio.setSpeakerphoneOn(true);
        audio.setMicrophoneMute(true);
        audio.setMode(AudioManager.MODE_IN_CALL);
        // Half a second passes with the call still off-hook, and the service must not stop on its
        // own.
        idle(500);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // Going idle must, within 10 ms, turn the speaker off, unmute, restore normal mode and
        // stop the service.
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        idle(10);
        assertFalse(audio.isSpeakerphoneOn());
        assertFalse(audio.isMicrophoneMute());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Destroying the service is what removes the overlay from the window manager.
        service.destroy();
        assertFalse(windows().contains(screen));
    }

    @Test
    public void backTakesTheScreenDownOnlyWhenSet() {
        View screen = showCallScreen(NUMBER);
        screen.requestFocus();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // While mBackPress is false, back is ignored and the overlay stays.
        screen.dispatchKeyEvent(back);
        assertTrue(windows().contains(screen));

        service.get().mBackPress = true;
        screen.dispatchKeyEvent(back);
        assertFalse(windows().contains(screen));
    }
}
