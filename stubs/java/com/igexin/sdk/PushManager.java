/*
 * Stand-in for the Getui push SDK (not served). There is no push server here: the client id is
 * made once per install (a random UUID kept in SharedPreferences) and handed to the registered
 * intent service through onReceiveClientId. Messages arrive only through transmit, the push
 * server's side (a billing service's payment notice, for example).
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final String PREFS_NAME = "push_client";
    private static final String KEY_CLIENT_ID = "client_id";

    private static PushManager instance;
    private Class<? extends GTIntentService> intentServiceClass;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Registers this install: the first call makes its client id. The push service class is not
     * started, since no push connection exists.
     */
    public void initialize(Context context, Class<?> pushServiceClass) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_CLIENT_ID, null) == null) {
            prefs.edit().putString(KEY_CLIENT_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /**
     * Starts the intent service with the client id, which it receives in onReceiveClientId. Before
     * initialize there is no id and nothing is delivered.
     */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
        String clientId = getClientid(context);
        if (clientId == null) {
            return;
        }
        this.intentServiceClass = intentServiceClass;
        Intent intent = new Intent(context, intentServiceClass);
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId);
        context.startService(intent);
    }

    /**
     * Delivers a pass-through message: the registered intent service receives the payload in
     * onReceiveMessageData. Before registerPushIntentService nothing is delivered.
     */
    public void transmit(Context context, byte[] payload) {
        if (intentServiceClass == null) {
            return;
        }
        Intent intent = new Intent(context, intentServiceClass);
        intent.putExtra(GTIntentService.EXTRA_PAYLOAD, payload);
        context.startService(intent);
    }

    /** The client id of this install, or null before initialize. */
    public String getClientid(Context context) {
        return prefs(context).getString(KEY_CLIENT_ID, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
