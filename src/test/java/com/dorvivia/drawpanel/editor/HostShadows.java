package com.dorvivia.drawpanel.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/** What a device has and the JVM host lacks, for the editor's tests. */
final class HostShadows {
    private HostShadows() {
    }

    /**
     * The drawing panel's surface: every frame is drawn on a canvas (Robolectric's legacy canvas
     * only records the calls), and getBitmap hands back a bitmap of the view's size, as a device's
     * surface hands back the frame.
     */
    @Implements(TextureView.class)
    public static class Surface extends ShadowView {
        private final AtomicInteger frames = new AtomicInteger();

        /** The frames drawn on this view's surface so far. */
        static int frames(View view) {
            return ((Surface) Shadow.extract(view)).frames.get();
        }

        @RealObject
        private TextureView view;

        @Implementation
        protected Canvas lockCanvas(Rect dirty) {
            return new Canvas();
        }

        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
            frames.incrementAndGet();
        }

        @Implementation
        protected Bitmap getBitmap() {
            return Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * The microphone: a recording leaves its file behind when it stops, and the media player knows
     * that file as audio of the recorded length (at least one second).
     */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private long started;

        @Implementation
        @Override
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[64]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            int length = (int) Math.max(1000, SystemClock.uptimeMillis() - started);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getOutputPath()),
                    new ShadowMediaPlayer.MediaInfo(length, 0));
        }
    }
}
