/*
 * Reacts to phone-state broadcasts by swapping in a fresh call-state listener that opens
 * Call_Activity. onReceive saves the broadcast's context and intent in fields, unregisters the
 * listener kept in the static phoneListener, and registers a new one. When that listener sees
 * ringing or off-hook, it waits 50 ms, checks a stored switch, and starts Call_Activity with the
 * broadcast's extras. The static field lets a later receiver instance find and unregister the
 * earlier listener.
 */
package app.typo.fullscreencallerid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Receiver for phone-state broadcasts. Every broadcast replaces the previous call-state listener
 * with a new one, which opens Call_Activity on ringing or off-hook.
 */
public class IncomingCall extends BroadcastReceiver {
    Context phoneContext;
    /**
     * Static, so the listener outlives this receiver instance and the next broadcast can
     * unregister it before registering a replacement.
     */
    static MyPhoneStateListener phoneListener;

    @Override
    public void onReceive(Context context, Intent intent) {
this.receivedContext = context;
        this.receivedIntent = intent;
        Log.e("***********************", "on recive ******************");
        // Any exception from the listener swap is logged and swallowed, so onReceive always
        // returns normally.
        try{
            Log.e("***********************", "try******************");
            TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (phoneListener != null) tmgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = new MyPhoneStateListener(context);
            tmgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            String state = intent.getStringExtra("state");
            Log.e("BroadcastReceiver:", "onReceive: " + state);
        }catch (Exception e)
        {
            Log.e("Phone Receive Error"," " + e);
        }
    }
    protected class MyPhoneStateListener extends PhoneStateListener
    {
        public MyPhoneStateListener(Context context) {
            phoneContext = context;
        }
        public void onCallStateChanged(int state, String incomingNumber)
        {
            switch (state)
            {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.e("Now 2 Log Created","ok******************");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Handler"," is run ");
                            // The launch is skipped only when NameOfThingToSave in the
                            // com.example.xyz preferences is false; a missing key counts as true.
                            SharedPreferences prefs = receivedContext.getSharedPreferences("com.example.xyz", Context.MODE_PRIVATE);

                            Boolean showCallScreen = prefs.getBoolean("NameOfThingToSave", true);

                            if (showCallScreen) {
                                Intent i = new Intent(receivedContext, Call_Activity.class);
                                // putExtras copies every extra of the original broadcast, so
                                // Call_Activity receives its state and number extras.
                                i.putExtras(receivedIntent);
                                // NEW_TASK is required to start an activity from a receiver's
                                // context. Together with CLEAR_TASK it clears the existing task,
                                // so a second ringing or off-hook event restarts the screen
                                // instead of stacking it.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                            | Intent.FLAG_ACTIVITY_NO_ANIMATION| Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                receivedContext.startActivity(i);

                            }
                        }
                    },50);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.e("Now 3 Log Created","ok******************");
                    Log.e("Ringing","Phone is ringing");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Handler"," is run ");
                            SharedPreferences prefs = receivedContext.getSharedPreferences("com.example.xyz", Context.MODE_PRIVATE);

                            Boolean showCallScreen = prefs.getBoolean("NameOfThingToSave", true);

                            if (showCallScreen) {
                                Intent i = new Intent(receivedContext, Call_Activity.class);
                                i.putExtras(receivedIntent);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                        | Intent.FLAG_ACTIVITY_NO_ANIMATION| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                receivedContext.startActivity(i);

                            }

                        }
                    },50);
                    break;
                // Idle is only logged; nothing is closed from here.
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.e("Now 1 Log Created","ok******************");
                    break;
            }
        }
    }

    /**
     * The listener reads these through its enclosing receiver, so it sees the context and intent
     * of the instance that registered it.
     */
    Context receivedContext;
    Intent receivedIntent;

}
