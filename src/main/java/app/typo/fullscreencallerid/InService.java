/*
 * Shows a full-screen caller overlay above the lock screen while a call is active and takes it
 * down when the call ends. onCreate builds the window layouts, inflates the call screen, adds it
 * to the WindowManager, and half a second later registers MyPhoneStateListener. onStartCommand
 * runs after onCreate and fills in the caller's name and formatted number from the start intent.
 * The accept button answers through the telecom media session or, on older releases, through a
 * simulated headset-hook key. When the listener sees the line go idle it restores audio settings
 * and stops the service, and onDestroy calls finish to remove any overlay still attached.
 */
package app.typo.fullscreencallerid;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class InService extends Service  implements View.OnClickListener, View.OnKeyListener {
    View View_message;
    View View_remind;
    RelativeLayout btn_keypad;
    RelativeLayout btn_speaker;
    RelativeLayout btn_mute;
    RelativeLayout btn_contact;
    RelativeLayout btn_addcall;
    RelativeLayout btn_messageme;
    RelativeLayout btn_remindme;
    RelativeLayout btn_facetime;
    TextView txt_outgoing_name;
    TextView txt_outgoing_number;
    RelativeLayout ic_btn_mute_border;
    RelativeLayout ic_btn_speaker_border;
    SharedPreferences preferences;
    ImageView btn_decline;
    ImageView btn_accept;
    ImageView btn_call_decline;
    ImageView btn_decline_swipe;
    ImageView btn_accept_swipe;
    ImageView img_call_screen_bg;
    ImageView img_mute;
    ImageView img_speaker;
    CircleImageView img_contact_big;
    RelativeLayout lout_call_btn, lout_call_btn1;
    RelativeLayout TapToBackLayout;
    RelativeLayout lout_call_buttom_normal;
    RelativeLayout lout_call_buttom_swipe;
    RelativeLayout lout_call_function;
    RelativeLayout lout_remind_btn;
    Button btn_message1, btn_message2, btn_message3, btn_message4, btn_message_cancel;
    Button btn_remind1, btn_remind2, btn_remind3, btn_remind4, btn_remind_cancel;
    int mAnimation;
    /**
     * isBack tells finish which call view is attached: root1 when set, root otherwise.
     */
    Boolean isBack = false;
    /**
     * ismessage and isremind decide whether finish also removes View_message and View_remind.
     */
    Boolean ismessage = false;
    Boolean isremind = false;
    /**
     * mBackPress gates whether the back key in onKey removes the overlays; it starts false, so
     * back does nothing until it is set.
     */
    Boolean mBackPress = false, mCallBack = true, mFullscreen = true, mNumberFormt;
    View root;
    View root1;
    String Outgoing_Number;
    Chronometer txt_sec;
    String ContactName;
    private static final String MANUFACTURER_SAMSUNG = "SAMSUNG";
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager.LayoutParams mLayoutParams_back;
    private WindowManager.LayoutParams mLayoutParams_message;
    /**
     * Created along with the service on the thread that constructs it, so the delayed registration
     * in onCreate runs there and can be cancelled from onDestroy.
     */
    private Handler mHandler = new Handler();
    /**
     * The same instance is passed to listen in onCreate and to the LISTEN_NONE call in onDestroy,
     * because unregistering needs the object that was registered.
     */
    private MyPhoneStateListener mPhoneStateListener = new MyPhoneStateListener();

    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.e("tester","stratrteujhgdfhlk");
        // The main window fills the screen as a system-error overlay, so it draws over other apps
        // and the lock screen. Its flags wake the screen, show it while locked, dismiss a
        // non-secure keyguard and hide the status bar.
        mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        |WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // A strip only as tall as the status bar, pinned to the top edge; it never takes key
        // focus, so keys reach the window beneath. It is built here but not added in onCreate.
        mLayoutParams_back = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, getStatusBarHeight(),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ,
                PixelFormat.TRANSLUCENT);
        mLayoutParams_back.gravity = Gravity.TOP;
        mLayoutParams_back.x = 0;
        mLayoutParams_back.y = 0;
        mLayoutParams_back.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // Same full-screen overlay as the main one, but laid out over the whole screen instead of
        // hiding the status bar.
        mLayoutParams_message = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        |WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        mLayoutParams_message.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;


        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Inflated with a null parent because the view is attached straight to the WindowManager,
        // which supplies its layout parameters.
        root = LayoutInflater.from(this).inflate(R.layout.call_activity, null);

        // onKey only receives keys while root holds focus, hence the focusable settings that
        // follow.
        root.setOnKeyListener(this);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        this.btn_accept = root.findViewById(R.id.recive);
        this.btn_accept.setOnClickListener(this);
        this.img_call_screen_bg = root.findViewById(R.id.img_call_screen_bg);
        // The background is read once, at creation, so a theme chosen later shows only the next
        // time the service starts.
        this.img_call_screen_bg.setImageResource(Themes_Activity.selected_screen);
        this.txt_outgoing_name = root.findViewById(R.id.txt_outgoing_name);
        this.txt_outgoing_number = root.findViewById(R.id.txt_outgoing_number);
        // Outgoing_Number is still null at this point, because onStartCommand only runs after
        // onCreate returns.
        Log.i("NameSet",""+Outgoing_Number);


                // Only root is attached at creation; the other two layouts are not used in
                // onCreate.
                mWindowManager.addView(root,mLayoutParams);
        // start watching the call state shortly after the overlay is shown
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TelephonyManager telephonyManager = ((TelephonyManager)
                        getSystemService(Context.TELEPHONY_SERVICE));
                telephonyManager.listen(
                        mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        },500);
    }

    /**
     * Handles each call-state change once registered; only the idle state, which marks the end of
     * the call, does any work.
     */
    public class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d("DEBUG", "IDLE" + incomingNumber);
                    // Speaker, mute and mode are reset before stopping, so a call that ends while
                    // they were changed does not leave the phone on speaker, muted or in call
                    // audio mode.
                    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setMicrophoneMute(false);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    // stopSelf leads to onDestroy, which removes the overlay and unregisters this
                    // listener.
                    stopSelf();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d("DEBUG", "OFFHOOK" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d("DEBUG", "RINGING" + incomingNumber);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Windows added through WindowManager are not removed when the service ends, so they are
        // taken down here, and the call state is no longer watched.
        finish();
        // Drops the pending listener registration if the service ends within its first 500 ms, so
        // a destroyed service never starts listening.
        mHandler.removeCallbacksAndMessages(null);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

    }

    /**
     * Any broadcast it receives, whatever the action, takes down the overlays without stopping the
     * service.
     */
    private class CallStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
                finish();
        }
    }
    /**
     * Ends the current call through the hidden telephony interface. getITelephony is fetched by
     * reflection from the TelephonyManager's runtime class and invoked to get the service object,
     * and that object's endCall is then found and invoked the same way. Each step only logs its
     * checked exceptions, and the next step uses whatever value it got.
     */
    private void endcallwithmessage(String message)
    {
        Class telephonyClass = null;Method method = null;Object telephonyService = null;Class serviceClass = null;
        TelephonyManager telephonyManager =
                (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            telephonyClass = Class.forName(telephonyManager.getClass().getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            method = telephonyClass.getDeclaredMethod("getITelephony");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // setAccessible lets invoke call the method even when it is not public.
        method.setAccessible(true);
        try {
            telephonyService = method.invoke(telephonyManager);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        try {
            serviceClass = Class.forName(telephonyService.getClass().getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            method = serviceClass.getDeclaredMethod("endCall");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        method.setAccessible(true);
        try {
            method.invoke(telephonyService);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        try {
            // Blocks the calling thread for 500 ms between ending the call and restoring audio; an
            // interrupt only shortens the wait.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMicrophoneMute(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);

        // finish removes the overlays at once. stopSelf then leads to onDestroy, whose second
        // finish call finds the references already null and does nothing.
        finish();
        InService.this.stopSelf();

    }

    /**
     * Queries PhoneLookup for the number and returns the display name of the first matching row.
     * It returns null when the query gives no cursor or no rows, so an unknown caller yields null.
     */
    public static String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        // Uri.encode escapes characters such as '+' and '#', so the whole number stays one path
        // segment.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{Phone.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return contactName;
    }


    @Override
    public void onClick(View view) {


        // Only the accept button is handled; clicks with any other id fall through the switch with
        // no effect.
        switch (view.getId()) {

            case R.id.recive:

                // From API 22 the call is answered through the telecom service's media session, by
                // sending it a headset-hook key release as a wired headset button would.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                    try {
                        MediaSessionManager mediaSessionManager = (MediaSessionManager) getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
                        // getActiveSessions requires MyNotificationService to be an enabled
                        // notification listener; otherwise it throws the SecurityException caught
                        // below, and nothing is answered.
                        List<android.media.session.MediaController> controllers = mediaSessionManager.getActiveSessions(
                                new ComponentName(getApplicationContext(), MyNotificationService.class));
                        for (android.media.session.MediaController controller : controllers) {
                            // Only the session owned by the telecom package gets the key, and the
                            // loop stops at the first match, so the key is sent once.
                            if ("com.android.server.telecom".equals(controller.getPackageName())) {
                                controller.dispatchMediaButtonEvent(
                                        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                break;
                            }
                        }
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Older releases work on a background thread because exec starts a shell
                    // process; the command injects a headset-hook key press.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.i("ANSWER -", "ROOT");
                                String keyCommand = "input keyevent " +
                                        Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
                                Runtime.getRuntime().exec(keyCommand);
                            } catch (IOException e) {
                                // If the shell command cannot start, ordered media-button
                                // broadcasts are sent as a press and then a release, delivered
                                // only to receivers that hold CALL_PRIVILEGED.
                                Log.i("ANSWER", "" + e);
                                Intent keyDownIntent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                                Intent keyUpIntent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                String receiverPermission = "android.permission.CALL_PRIVILEGED";
                                getApplicationContext().sendOrderedBroadcast(keyDownIntent,receiverPermission);
                                getApplicationContext().sendOrderedBroadcast(keyUpIntent,receiverPermission);
                            }
                        }
                    }).start();
                }
                break;



        }
    }


    /**
     * Opens the contact's full-size photo as a stream, which the caller must close. It returns
     * null when opening throws IOException, as it does when the contact has no display photo.
     */
    public InputStream openDisplayPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        try {
            AssetFileDescriptor fd =
                    getContentResolver().openAssetFileDescriptor(photoUri, "r");
            return fd.createInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Inserts separators counted from the end: '-' before the last four characters, ')' before the
     * last eight and '(' before the last twelve, each measured on the string already lengthened.
     * '5551234567' becomes '555123-4567', then '555)123-4567', then '(555)123-4567'; the
     * eleven-digit '15551234567' becomes '1(555)123-4567'.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        String s = "";
        try {
            phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 4) + "-" + phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length());
            phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 8) + ")" + phoneNumber.substring(phoneNumber.length() - 8, phoneNumber.length());
            s = phoneNumber.substring(0, phoneNumber.length() - 12) + "(" + phoneNumber.substring(phoneNumber.length() - 12, phoneNumber.length());
        } catch (StringIndexOutOfBoundsException sioobe) {
            s = phoneNumber;
            Log.i("Failed", "Number convert failed " + sioobe);

        }
        return s;
    }

    /**
     * Detaches the attached overlays and clears their references, so a later call, such as
     * onDestroy after endcallwithmessage or after a back press, does nothing. isBack picks root1
     * over root, but both references are dropped either way.
     */
    public void finish() {

        if (isBack) {
            if (root1 != null && mWindowManager != null) {
                mWindowManager.removeView(root1);
                root1 = null;
                root = null;
            }
        } else {
            if (root != null && mWindowManager != null) {
                mWindowManager.removeView(root);
                root = null;
                root1 = null;
            }
        }


        // The message and reminder views are removed only when their flag is set, even if the view
        // reference is non-null.
        if (ismessage == true) {
            if (View_message != null && mWindowManager != null) {
                mWindowManager.removeView(View_message);
                View_message = null;
            }
        }
        if (isremind == true) {
            if (View_remind != null && mWindowManager != null) {
                mWindowManager.removeView(View_remind);
                View_remind = null;
            }
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Looks up the status_bar_height dimension by name in this app's package and returns its size
     * in pixels. It returns 0 when no such resource exists, which gives the top strip zero height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "app.typo.fullscreencallerid");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }




    /**
     * Back removes the overlay only when mBackPress is set. Returning false lets the key event
     * carry on to other handlers.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBackPress) {

                finish();
            }

        }
        return false;
    }

    /**
     * Shows the caller that Call_Activity forwarded. If the process is killed, the system does not
     * recreate this service.
     */
    @Override
    public int onStartCommand(Intent intent,int flags,int startId)
    {
        // An intent without the incoming-number extra leaves the name and number views as
        // inflated.
        Outgoing_Number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (Outgoing_Number != null) {
            ContactName = getContactName(this, Outgoing_Number);
            txt_outgoing_name.setText(ContactName);
            txt_outgoing_number.setText(formatPhoneNumber(Outgoing_Number));
        }
        return START_NOT_STICKY;
    }
}
