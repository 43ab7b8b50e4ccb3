/*
 * Stand-in for the Pump download library (not served): HTTP downloads over OkHttp on background
 * threads, written straight to the requested file path. Tasks are known by id; their records
 * (url, path, tag, status, progress) are kept as JSON in the app's files dir, so a later start
 * still lists them. Listener events are posted to the main thread.
 */
package com.huxq17.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorvivia.drawpanel.MainApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huxq17.download.message.DownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class Pump {

    private static final String TAG = "Pump";
    private static final String RECORD_FILE = "pump_downloads.json";

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    /** Downloads may stall for a while on slow links: a minute without data fails them. */
    private static final OkHttpClient client = new OkHttpClient.Builder().readTimeout(60, java.util.concurrent.TimeUnit.SECONDS).build();
    private static final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    /** Guarded by Pump.class; loaded from recordFile on first use. */
    private static Map<String, DownloadDetailsInfo> records;
    private static File recordFile;

    private Pump() {
    }

    public static DownloadRequest newRequest(String url, String filePath) {
        return new DownloadRequest(url, filePath);
    }

    /**
     * The record of the task with this id, or null when there is none.
     */
    public static synchronized DownloadDetailsInfo getDownloadInfoById(String id) {
        return records().get(id);
    }

    public static synchronized List<DownloadInfo> getAllDownloadList() {
        return new ArrayList<DownloadInfo>(records().values());
    }

    /**
     * Stops a waiting or running task and keeps what was written so far.
     */
    public static void pause(DownloadInfo downloadInfo) {
        synchronized (Pump.class) {
            DownloadDetailsInfo info = records().get(downloadInfo.getId());
            if (info == null || !info.isActive()) {
                return;
            }
            info.status = DownloadInfo.Status.PAUSED;
            save();
            stop(info);
            post(DownloadListener.EVENT_PAUSED, info);
        }
    }

    /**
     * Stops the task, forgets its record and deletes its file.
     */
    public static void deleteById(String id) {
        synchronized (Pump.class) {
            DownloadDetailsInfo info = records().remove(id);
            if (info == null) {
                return;
            }
            info.status = DownloadInfo.Status.PAUSED;
            save();
            stop(info);
            info.getDownloadFile().delete();
        }
    }

    public static void subscribe(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unSubscribe(DownloadListener listener) {
        listeners.remove(listener);
    }

    static void submit(DownloadRequest request) {
        final DownloadDetailsInfo info;
        synchronized (Pump.class) {
            DownloadDetailsInfo old = records().get(request.id);
            // A task with this id is already queued or running.
            if (old != null && old.isActive()) {
                return;
            }
            info = new DownloadDetailsInfo(request);
            info.reuseFile = !request.forceReDownload && old != null && old.isFinished()
                    && old.filePath.equals(info.filePath) && info.getDownloadFile().exists();
            records.put(info.id, info);
            save();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runTask(info);
            }
        });
    }

    private static void runTask(DownloadDetailsInfo info) {
        synchronized (Pump.class) {
            if (info.status != DownloadInfo.Status.WAIT || records().get(info.id) != info) {
                return;
            }
            info.status = DownloadInfo.Status.RUNNING;
        }
        try {
            if (!info.reuseFile && !download(info)) {
                return;
            }
        } catch (IOException e) {
            synchronized (Pump.class) {
                // A pause or delete cancels the call, which also ends up here.
                if (info.status != DownloadInfo.Status.RUNNING) {
                    return;
                }
                Log.w(TAG, "download failed: " + info.url, e);
                info.status = DownloadInfo.Status.FAILED;
                save();
            }
            post(DownloadListener.EVENT_FAILED, info);
            return;
        }
        synchronized (Pump.class) {
            if (info.status != DownloadInfo.Status.RUNNING || records().get(info.id) != info) {
                return;
            }
            info.progress = 100;
            info.status = DownloadInfo.Status.FINISHED;
            save();
        }
        post(DownloadListener.EVENT_SUCCESS, info);
        DownloadRequest.OnDownloadSuccessListener listener = info.request.onDownloadSuccessListener;
        if (listener != null) {
            listener.onDownloadSuccess(info.getDownloadFile(), info.request);
        }
    }

    /**
     * Returns false when the task was paused or deleted on the way.
     */
    private static boolean download(DownloadDetailsInfo info) throws IOException {
        Call call = client.newCall(new Request.Builder().url(info.url).build());
        info.call = call;
        if (info.status != DownloadInfo.Status.RUNNING) {
            return false;
        }
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            long total = body.contentLength();
            File file = info.getDownloadFile();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (info.status != DownloadInfo.Status.RUNNING) {
                return false;
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (info.status != DownloadInfo.Status.RUNNING) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Without a content length the progress stays 0 until the end.
                    if (total > 0) {
                        int progress = (int) (done * 100 / total);
                        if (progress != info.progress) {
                            info.progress = progress;
                            post(DownloadListener.EVENT_PROGRESS, info);
                        }
                    }
                }
            }
        } finally {
            info.call = null;
        }
        return true;
    }

    private static void stop(DownloadDetailsInfo info) {
        Call call = info.call;
        if (call != null) {
            call.cancel();
        }
    }

    private static void post(final int event, final DownloadInfo info) {
        final int progress = info.progress;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Events still queued when their task was deleted are dropped.
                if (getDownloadInfoById(info.getId()) != info) {
                    return;
                }
                for (DownloadListener listener : listeners) {
                    listener.deliver(event, info, progress);
                }
            }
        });
    }

    /**
     * Loads the records on first use. Tasks that were waiting or running when the app last
     * stopped come back paused.
     */
    private static Map<String, DownloadDetailsInfo> records() {
        File file = new File(MainApp.getInstance().getFilesDir(), RECORD_FILE);
        if (records != null && file.equals(recordFile)) {
            return records;
        }
        recordFile = file;
        records = new LinkedHashMap<>();
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                List<DownloadDetailsInfo> list = new Gson().fromJson(reader,
                        new TypeToken<List<DownloadDetailsInfo>>() {
                        }.getType());
                if (list != null) {
                    for (DownloadDetailsInfo info : list) {
                        if (info.isActive()) {
                            info.status = DownloadInfo.Status.PAUSED;
                        }
                        records.put(info.id, info);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "cannot read " + file, e);
            }
        }
        return records;
    }

    private static void save() {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(recordFile), StandardCharsets.UTF_8)) {
            new Gson().toJson(new ArrayList<>(records.values()), writer);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + recordFile, e);
        }
    }
}
