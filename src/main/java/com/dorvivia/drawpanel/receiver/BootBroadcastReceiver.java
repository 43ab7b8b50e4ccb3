/*
 * Receives any broadcast delivered to it and does nothing with it, since onReceive has an empty
 * body.
 */
package com.dorvivia.drawpanel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
