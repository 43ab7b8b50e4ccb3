package com.alvovan.android.recotest;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alvovan.android.WritePadManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bound service that runs handwriting recognition off the main thread. The client sets mHandler;
 * after each ink change, dataNotify recognises the ink and sends the best word to mHandler in a
 * Message whose Bundle holds it under "result" (null when nothing was recognised). The full
 * readings stay readable through WritePadManager.recoResult*.
 */
public class RecognizerService extends Service {

    public Handler mHandler;

    private final IBinder binder = new RecognizerBinder();
    private ExecutorService worker;

    public class RecognizerBinder extends Binder {
        public RecognizerService getService() {
            return RecognizerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One thread, so results come back in the order of the notifications.
        worker = Executors.newSingleThreadExecutor();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        worker.shutdownNow();
        super.onDestroy();
    }

    /**
     * @param strokeCount the stroke count after the change; a request whose count no longer
     *                    matches the ink is skipped, since a newer one follows it
     */
    public void dataNotify(final int strokeCount) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (strokeCount != WritePadManager.recoStrokeCount()) {
                    return;
                }
                String word = WritePadManager.recoRecognize();
                Handler handler = mHandler;
                if (handler == null) {
                    return;
                }
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("result", word);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }
}
