/*
 * Declares a service with no binding interface: onBind always returns null.
 */
package app.typo.fullscreencallerid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class in extends Service {

    public in() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent){
        return null;
    }
}
