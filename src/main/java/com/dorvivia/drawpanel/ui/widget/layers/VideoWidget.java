/*
 * Shows one video as the layer's shared icon, with its bounds stored in a VideoProfile. Layout
 * keeps the box square with a minimum side of 50dp, and clicks and long presses go to the layer's
 * listener.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.modules.VideoProfile;

public class VideoWidget extends AbsWidget<VideoLayer> {

    private VideoProfile videoProfile;

    protected VideoWidget(VideoLayer widgetLayer, VideoProfile videoProfile) {
        super(widgetLayer);
        this.videoProfile = videoProfile;
    }

    @Override
    protected void layout(float left, float top, float right, float bottom) {
        // Top and left are stored first because the width below is measured from the stored left.
        videoProfile.setTop((int) top);
        videoProfile.setLeft((int) left);
        int width= (int) (right - videoProfile.getLeft());
        int min=Utils.dip2px(getDrawPanelView().getContext(),50);
        videoProfile.setWidth(Math.max(width,min));
        // Height copies width, so the bottom argument is ignored and the box stays square. With
        // left 100, right 130 and a 150px minimum (50dp at 3x density), both sides become 150.
        videoProfile.setHeight(Math.max(width,min));
    }

    @Override
    protected void initPaint() {

    }

    @Override
    public int left() {
        return videoProfile.getLeft();
    }

    @Override
    public int top() {
        return videoProfile.getTop();
    }

    @Override
    public int right() {
        return videoProfile.getLeft() + videoProfile.getWidth();
    }

    @Override
    public int bottom() {
        return videoProfile.getTop() + videoProfile.getHeight();
    }

    /**
     * Moves do nothing here; the position changes only through layout.
     */
    @Override
    protected void setTop(int top) {

    }

    @Override
    protected void setLeft(int left) {

    }

    @Override
    public boolean onDraw(Canvas canvas) {
        Drawable drawable = getLayer().getVideoDrawable();
        // Bounds are set before every draw because all video widgets share the same drawable.
        drawable.setBounds(left(), top(), right(), bottom());
        drawable.draw(canvas);
        return true;
    }

    @Override
    protected void handleClick(MotionEvent ev) {
        VideoLayer.OnVideoWidgetClickListener onVideoWidgetClickListener = getLayer().getOnVideoWidgetClickListener();
        if (onVideoWidgetClickListener != null) {
            onVideoWidgetClickListener.onVideoWidgetClick(getDrawPanelView(), this);
        }
    }

    @Override
    protected boolean handleLongClick(MotionEvent ev) {
        VideoLayer.OnVideoWidgetClickListener onVideoWidgetClickListener = getLayer().getOnVideoWidgetClickListener();
        if (onVideoWidgetClickListener != null) {
            onVideoWidgetClickListener.onVideoWidgetLongClick(getDrawPanelView(), this);
        }
        // The press counts as handled only when a listener exists.
        return onVideoWidgetClickListener != null;
    }

    public VideoProfile getVideo() {
        return videoProfile;
    }

    /**
     * Removes through the layer, so the profile list, map and widget list change together and the
     * panel redraws.
     */
    public void remove(){
        getLayer().removeVideoProfile(videoProfile);
    }
}
