package com.dorvivia.drawpanel;

import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyMatrix;

/**
 * A matrix as the device has it: the panel's render thread copies its layer matrix while a page
 * change or a gesture on another thread moves it, and on a device that copy never fails. The
 * legacy matrix keeps its operations in collections that a copy iterates, so here each copy and
 * each change the panel makes runs whole under the matrix's lock. For legacy graphics, as the
 * player's tests draw.
 */
@Implements(Matrix.class)
public class WholeMatrix extends ShadowLegacyMatrix {

    @Implementation
    @Override
    protected void set(Matrix src) {
        if (src == null) {
            super.set(null);
            return;
        }
        synchronized (Shadow.extract(src)) {
            super.set(src);
        }
    }

    @Implementation
    @Override
    protected synchronized void reset() {
        super.reset();
    }

    @Implementation
    @Override
    protected synchronized void setScale(float sx, float sy) {
        super.setScale(sx, sy);
    }

    @Implementation
    @Override
    protected synchronized void setTranslate(float dx, float dy) {
        super.setTranslate(dx, dy);
    }

    @Implementation
    @Override
    protected synchronized boolean postScale(float sx, float sy) {
        return super.postScale(sx, sy);
    }

    @Implementation
    @Override
    protected synchronized boolean postScale(float sx, float sy, float px, float py) {
        return super.postScale(sx, sy, px, py);
    }

    @Implementation
    @Override
    protected synchronized boolean postTranslate(float dx, float dy) {
        return super.postTranslate(dx, dy);
    }
}
