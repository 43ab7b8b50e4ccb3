/*
 * Stand-in for the Getui push SDK (not served): the push service base class. There is no push
 * connection, so it does nothing and allows no binding.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
