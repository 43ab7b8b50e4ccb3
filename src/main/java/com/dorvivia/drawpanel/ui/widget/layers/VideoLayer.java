/*
 * Keeps the panel's video markers: a list of VideoProfile entries, a map from each profile to its
 * VideoWidget, and the widget list inherited from the layer. The map stops a profile from getting
 * a second widget. addVedio creates editable widgets and showVideos creates read-only ones. Every
 * widget draws the single icon drawable held here, and clicks go to a listener set on the layer.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.drawable.Drawable;

import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.VideoProfile;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoLayer extends WidgetLayer<VideoWidget> {
    private final List<VideoProfile> videoProfiles = new ArrayList<>();
    /**
     * Its keys decide whether a profile already has a widget; removeVideoProfile uses it to find
     * the widget to drop.
     */
    private final Map<VideoProfile, VideoWidget> videoProfileWidgetMap = new HashMap<>();
    private Drawable videoDrawable;
    private OnVideoWidgetClickListener onVideoWidgetClickListener;

    public VideoLayer(DrawPanelView drawPanelView) {
        super(drawPanelView);
        // Loaded once and shared by every VideoWidget.
        videoDrawable=drawPanelView.getContext().getDrawable(R.drawable.ic_teacher);
    }


    @Override
    void clear() {
        videoProfiles.clear();
        videoProfileWidgetMap.clear();
        widgets.clear();
    }

    public void addVedio(VideoProfile videoProfile) {
        // The profile is listed even when it is null or already present; only the creation of its
        // widget is guarded.
        videoProfiles.add(videoProfile);
        if (videoProfile != null && !videoProfileWidgetMap.containsKey(videoProfile)) {
            VideoWidget videoWidget = new VideoWidget(this, videoProfile);
            widgets.add(videoWidget);
            videoWidget.setEdit(true);
            videoProfileWidgetMap.put(videoProfile, videoWidget);
            addOperationToWidgets(videoWidget);
        }
    }

    public void removeVideoProfile(VideoProfile videoProfile) {
        videoProfiles.remove(videoProfile);
        VideoWidget videoWidget=videoProfileWidgetMap.remove(videoProfile);
        // If the profile had no widget, the map returns null and nothing is removed from widgets.
        widgets.remove(videoWidget);
        getDrawPanelView().invalidateNew();
    }

    @Override
    public void onFling() {

    }

    @Override
    public void onTouchEnd() {

    }

    @Override
    public void release() {

    }

    @Override
    void scale(ScaleGestureDetector scaleGestureDetector) {

    }

    @Override
    void scroll(float distanceX, float distanceY) {

    }

    public void showVideos(List<VideoProfile> videoProfiles) {
        //非编辑状态
        for (VideoProfile videoProfile:new ArrayList<>(videoProfiles)){
            if (videoProfile != null && !videoProfileWidgetMap.containsKey(videoProfile)) {
                // Unlike addVedio, this lists a profile only when it gets a new widget.
                this.videoProfiles.add(videoProfile);
                VideoWidget videoWidget = new VideoWidget(this, videoProfile);
                widgets.add(videoWidget);
                videoWidget.setEdit(false);
                videoProfileWidgetMap.put(videoProfile, videoWidget);
                addOperationToWidgets(videoWidget);
            }
        }
        // Requests one redraw after the whole batch.
        drawPanelView.invalidateNew();
    }

    public interface OnVideoWidgetClickListener {
        void onVideoWidgetClick(DrawPanelView drawPanelView, VideoWidget videoWidget);

        void onVideoWidgetLongClick(DrawPanelView drawPanelView, VideoWidget videoWidget);
    }

    public Drawable getVideoDrawable() {
        return videoDrawable;
    }

    public OnVideoWidgetClickListener getOnVideoWidgetClickListener() {
        return onVideoWidgetClickListener;
    }

    public void setOnVideoWidgetClickListener(OnVideoWidgetClickListener onVideoWidgetClickListener) {
        this.onVideoWidgetClickListener = onVideoWidgetClickListener;
    }
}
