/*
 * Shows a cover widget for each AudioProfile on the panel. Profiles are kept in a list and mapped
 * to their widgets, and removal drops a widget from both widget lists, the map and the profile
 * list. Widgets draw in canvas coordinates under the panel transform, and clicks go to a listener
 * the host registers. A keyword search matches against each profile's tag.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这个Layer负责将所有自定义的封面显示到画板上
 */
public class CoverLayer extends WidgetLayer<CoverWidget> {
    private final Map<AudioProfile, CoverWidget> audioProfileCoverWidgetMap = new HashMap<>();
    private final List<AudioProfile> audioProfiles = new ArrayList<>();
    private boolean drawBorder;

    public CoverLayer(DrawPanelView drawPanelView) {
        super(drawPanelView);
        // boarderPaint is declared further down, but field initialisers run before the constructor
        // body, so the paint already exists here.
        boarderPaint.setColor(Color.BLACK);
        boarderPaint.setStrokeWidth(2f);
        boarderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    void clear() {

    }

    @Override
    void scroll(float distanceX, float distanceY) {
    }

    @Override
    void scale(ScaleGestureDetector detector) {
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

    private Paint boarderPaint = new Paint();

    @Override
    public void draw(Canvas canvas, Matrix transform) {
        // save and restore keep the transform set here from carrying over to later drawing.
        canvas.save();
        canvas.setMatrix(transform);
        onDraw(canvas);
        canvas.restore();
    }

    private CoverWidget.OnCoverWidgetClickedListener onCoverWidgetClickedListener;

    protected CoverWidget.OnCoverWidgetClickedListener getOnCoverWidgetClickedListener() {
        return onCoverWidgetClickedListener;
    }

    public void setOnCoverWidgetClickedListener(CoverWidget.OnCoverWidgetClickedListener onCoverWidgetClickedListener) {
        this.onCoverWidgetClickedListener = onCoverWidgetClickedListener;
    }


    public void addWidget(AudioProfile audioProfile) {
        // A profile added singly starts editable, and no redraw is requested here.
        audioProfiles.add(audioProfile);
        CoverWidget drawableCoverWidget = new CoverWidget(audioProfile, this);
        widgets.add(drawableCoverWidget);
        audioProfileCoverWidgetMap.put(audioProfile, drawableCoverWidget);
        drawableCoverWidget.setEdit(true);
        addOperationToWidgets(drawableCoverWidget);
    }


    /**
     * Bulk-loaded profiles keep the widget's default edit state, and no redraw is requested here.
     */
    public void addAudioProfiles(List<AudioProfile> audioProfiles) {
        this.audioProfiles.addAll(audioProfiles);
        for (AudioProfile audioProfile : audioProfiles) {
            CoverWidget drawableCoverWidget = new CoverWidget(audioProfile, this);
            widgets.add(drawableCoverWidget);
            // If a profile is added twice, the map keeps only its latest widget while both widgets
            // stay in the list.
            audioProfileCoverWidgetMap.put(audioProfile, drawableCoverWidget);
            addOperationToWidgets(drawableCoverWidget);
        }
    }

    protected void remove(CoverWidget drawableCoverWidget) {
        widgets.remove(drawableCoverWidget);
        // The widget is dropped from the page list as well as the full list.
        currentPageWidgets.remove(drawableCoverWidget);
        audioProfileCoverWidgetMap.remove(drawableCoverWidget.getAudioProfile());
        audioProfiles.remove(drawableCoverWidget.getAudioProfile());
        drawPanelView.invalidateNew();
    }

    public List<AudioProfile> getAudioProfiles() {
        return audioProfiles;
    }

    public boolean isDrawBorder() {
        return drawBorder;
    }

    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    public void stopEdit() {
        List<CoverWidget> widgetCopies = new ArrayList<>(widgets);
        for (CoverWidget widgetCopy : widgetCopies) {
            // Edit mode is switched off on every widget, and no redraw is requested.
            widgetCopy.setEdit(false);

        }
    }


    @Override
    public List<AbsWidget> widgetsModuleContainsKey(String keyword) {
        List<AbsWidget> containsKey = new ArrayList<>();
        List<CoverWidget> widgetCopies = new ArrayList<>(widgets);
        for (CoverWidget widgetCopy : widgetCopies) {
            String tag = widgetCopy.getAudioProfile().tag;
            if (!TextUtils.isEmpty(tag) && tag.contains(keyword)) {
                containsKey.add(widgetCopy);
            }
        }
        return containsKey;
    }
}
