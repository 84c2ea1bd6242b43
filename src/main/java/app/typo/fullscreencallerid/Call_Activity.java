package app.typo.fullscreencallerid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by IncomingCall. Hands the call, with its extras, on to InService, which draws the call
 * screen, and closes.
 */
public class Call_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent service = new Intent(this, InService.class);
        service.putExtras(getIntent());
        startService(service);
        finish();
    }
}
