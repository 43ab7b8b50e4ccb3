package com.dorvivia.drawpanel.common;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.dorvivia.drawpanel.MainApp;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.User;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

public class Utils {

    /**
     * Request signing headers:
     * uid (the user's id; absent without a user), timestamp (server time in seconds, i.e. local
     * seconds minus MainApp.timeInterval), apiversion (the "apiversion" param when signed, else
     * Constant.API_VERSION) and sign = lowercase hex MD5 of
     * "uid=<uid>&timestamp=<timestamp>&key=<secret>", the secret being the user's stored password
     * hash; without a user it is the MD5 of "timestamp=<timestamp>".
     */
    public static HashMap<String, String> getSignHeaders(Map<String, ?> params, User user) {
        long timestamp = System.currentTimeMillis() / 1000 - MainApp.timeInterval;
        String apiVersion = Constant.API_VERSION;
        if (params != null && params.get("apiversion") != null) {
            apiVersion = String.valueOf(params.get("apiversion"));
        }
        HashMap<String, String> headers = new HashMap<>();
        String signed = "timestamp=" + timestamp;
        if (user != null) {
            headers.put("uid", String.valueOf(user.getUserId()));
            signed = "uid=" + user.getUserId() + "&" + signed + "&key=" + user.getPassword();
        }
        headers.put("timestamp", String.valueOf(timestamp));
        headers.put("apiversion", apiVersion);
        headers.put("sign", com.dorvivia.baseframe.common.Utils.encryptMD5(signed));
        return headers;
    }
    public static HashMap<String, String> getSignHeaders(Map<String, ?> params, Context context) {
        return getSignHeaders(params, UserManager.getInstance(context).getCurrentUser());
    }

    public static HashMap<String, String> getSignHeaders(Map<String, ?> params) {
        return getSignHeaders(params, UserManager.getInstance().getCurrentUser());
    }

    /**
     * The Qiniu zone uploads go to: Zone.zone1, or the upload host named by the system property
     * "drawpanel.qiniu_up" (e.g. http://localhost:8088/qiniu/up) when it is set.
     */
    public static Zone qiniuZone() {
        String upHost = System.getProperty("drawpanel.qiniu_up");
        return upHost == null ? Zone.zone1 : new FixedZone(new ServiceAddress(upHost), new ServiceAddress(upHost));
    }

    /**
     * Eye-protection overlay: an amber colour whose alpha grows with filter (0..100).
     * For example 30 gives alpha 54.
     */
    public static int caculateColor(int filter) {
        int level = Math.max(0, Math.min(100, filter));
        int alpha = level * 180 / 100;
        return Color.argb(alpha, 255, 160, 40);
    }

    /**
     * A QR code of content, w x h pixels, black on white; null for empty content.
     */
    public static Bitmap generateBitmap(String content, int w, int h) {
        if (TextUtils.isEmpty(content)) return null;
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, w, h, hints);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes file, or a folder with everything in it.
     */
    public static void deleteAllFiles(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAllFiles(child);
            }
        }
        file.delete();
    }

    public static void addSpBoolean(String spName, String key, boolean value) {
        MainApp.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getSpBoolean(String spName, String key) {
        return MainApp.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Copies source over target, creating target's folder. IO errors are only printed.
     */
    public static void nioTransferCopy(File source, File target) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileInputStream fis = new FileInputStream(source);
             FileOutputStream fos = new FileOutputStream(target);
             FileChannel in = fis.getChannel();
             FileChannel out = fos.getChannel()) {
            long size = in.size();
            long done = 0;
            while (done < size) {
                done += in.transferTo(done, size - done, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes bitmap as JPEG (quality 80) to path, replacing any file there. The bitmap is not
     * recycled.
     */
    public static void saveFile(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
