package com.dorvivia.drawpanel.ui.widget.gesturedetectors;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Drag detector that follows the focal point, the average position of the pointers down. With
 * single move (the default) one finger is enough to drag; without it a drag needs two fingers, so
 * one finger stays free for writing. When a pointer goes down or up the focal point jumps, so the
 * reference point is moved there instead of reporting the jump as movement.
 */
public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        /**
         * Called for each move with getFocusDelta set. Returning true consumes the delta; false
         * lets it add up until a later call returns true.
         */
        boolean onMove(MoveGestureDetector detector);

        /**
         * Returning false ignores the drag for now; it is offered again with the next event.
         */
        boolean onMoveBegin(MoveGestureDetector detector);

        /**
         * Called when the pointers are lifted, or too few remain. getFocusDelta still holds the
         * last delta.
         */
        void onMoveEnd(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final OnMoveGestureListener listener;
    private boolean singleMove = true;
    private boolean inProgress;
    private final PointF prevFocus = new PointF();
    private final PointF focusDelta = new PointF();

    public MoveGestureDetector(OnMoveGestureListener listener) {
        this.listener = listener;
    }

    /**
     * true: one pointer drags; false: at least two pointers are needed.
     */
    public void setSingleMove(boolean singleMove) {
        this.singleMove = singleMove;
    }

    /**
     * Movement of the focal point since the last consumed onMove, in screen pixels.
     */
    public PointF getFocusDelta() {
        return focusDelta;
    }

    /**
     * Forgets the current drag without calling onMoveEnd. The next event with enough pointers
     * starts a new drag from where the pointers are then.
     */
    public void resetState() {
        inProgress = false;
        focusDelta.set(0, 0);
    }

    /**
     * Returns true when the event belongs to a drag.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean wasInProgress = inProgress;
            if (wasInProgress) {
                listener.onMoveEnd(this);
            }
            resetState();
            return wasInProgress;
        }
        // A lifting pointer still appears in its own POINTER_UP event; leave it out.
        int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int pointers = event.getPointerCount() - (skipIndex >= 0 ? 1 : 0);
        int minPointers = singleMove ? 1 : 2;

        if (!inProgress) {
            if (pointers < minPointers) {
                return false;
            }
            setFocus(event, skipIndex, prevFocus);
            focusDelta.set(0, 0);
            inProgress = listener.onMoveBegin(this);
            return inProgress;
        }

        if (pointers < minPointers) {
            listener.onMoveEnd(this);
            resetState();
            return true;
        }

        if (action == MotionEvent.ACTION_MOVE) {
            PointF focus = new PointF();
            setFocus(event, -1, focus);
            focusDelta.set(focus.x - prevFocus.x, focus.y - prevFocus.y);
            if (listener.onMove(this)) {
                prevFocus.set(focus);
            }
        } else {
            // POINTER_DOWN or POINTER_UP: restart from the new focal point.
            setFocus(event, skipIndex, prevFocus);
            focusDelta.set(0, 0);
        }
        return true;
    }

    private static void setFocus(MotionEvent event, int skipIndex, PointF out) {
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        out.set(sumX / count, sumY / count);
    }
}
