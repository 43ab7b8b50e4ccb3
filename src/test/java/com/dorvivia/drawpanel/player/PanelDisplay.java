package com.dorvivia.drawpanel.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;

/**
 * The display a TextureView draws on, which Robolectric does not have: show(view) hands the view
 * its surface as the framework does once the view is on screen; each lockCanvas then draws a frame
 * into a bitmap of the view's size, unlockCanvasAndPost shows it, and getBitmap copies the frame
 * shown. Under legacy graphics the frame's canvas keeps what was drawn on it (paths, bitmaps).
 */
@Implements(TextureView.class)
public class PanelDisplay extends ShadowView {
    @RealObject
    private TextureView view;
    private boolean available;
    private volatile Canvas shown;
    private volatile Bitmap shownBitmap;
    private volatile int frames;
    private volatile boolean drawingFrame;
    private Bitmap drawing;

    static void show(TextureView view) {
        PanelDisplay display = Shadow.extract(view);
        display.available = true;
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
    }

    /** How many frames the view has shown; -1 while it draws one. */
    static int frames(TextureView view) {
        PanelDisplay display = Shadow.extract(view);
        return display.drawingFrame ? -1 : display.frames;
    }

    /** The canvas of the last frame shown, or null. */
    static Canvas frame(TextureView view) {
        return ((PanelDisplay) Shadow.extract(view)).shown;
    }

    @Implementation
    protected Canvas lockCanvas(Rect dirty) {
        if (!available) {
            return null;
        }
        drawingFrame = true;
        drawing = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        return new Canvas(drawing);
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
        shownBitmap = drawing;
        shown = canvas;
        frames++;
        drawingFrame = false;
    }

    @Implementation
    protected Bitmap getBitmap() {
        Bitmap bitmap = shownBitmap;
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
