package com.dorvivia.drawpanel.ui.widget.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Pinch detector with the API of android.view.ScaleGestureDetector. It delegates to the framework
 * detector and hands this object to the listener, so layers can take it as their scale argument.
 * Only two-finger pinches scale: the framework's double-tap-and-drag quick scale is turned off,
 * because one-finger drags belong to MoveGestureDetector and to writing.
 */
public class ScaleGestureDetector {

    public interface OnScaleGestureListener {
        /**
         * Called for each step of a pinch. Returning true consumes the step, so the next factor is
         * measured from here; false lets the factor keep growing from the last consumed step.
         */
        boolean onScale(ScaleGestureDetector detector);

        /**
         * Returning false ignores the pinch.
         */
        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }

    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    private final android.view.ScaleGestureDetector detector;

    public ScaleGestureDetector(Context context, final OnScaleGestureListener listener) {
        detector = new android.view.ScaleGestureDetector(context,
                new android.view.ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScale(android.view.ScaleGestureDetector d) {
                        return listener.onScale(ScaleGestureDetector.this);
                    }

                    @Override
                    public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
                        return listener.onScaleBegin(ScaleGestureDetector.this);
                    }

                    @Override
                    public void onScaleEnd(android.view.ScaleGestureDetector d) {
                        listener.onScaleEnd(ScaleGestureDetector.this);
                    }
                });
        detector.setQuickScaleEnabled(false);
    }

    /**
     * Feeds an event to the detector. Returns true, as the framework detector does.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /**
     * The span change since the last consumed step, for example 1.1 when the fingers moved 10%
     * apart.
     */
    public float getScaleFactor() {
        return detector.getScaleFactor();
    }

    public float getFocusX() {
        return detector.getFocusX();
    }

    public float getFocusY() {
        return detector.getFocusY();
    }
}
