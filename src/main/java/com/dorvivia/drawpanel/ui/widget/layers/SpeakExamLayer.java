/*
 * Holds the spoken-answer score regions of a page as SpeakScoreWidget children and keeps three
 * collections in step: the SpeakScore list, the widget list and a map from each score to its
 * widget. addSpeakScore fills all three, and clear or removeSpeakScore empties them. Two drawable
 * caches are built from resources and exposed to the package through getters. Each draw calls
 * onScroll on both caches before the widgets are drawn. A listener set from outside is exposed to
 * the package through getOnRegionClickListener. stopPlay and stopRecord reset the playing or
 * recording state on every widget at once.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeakExamLayer extends WidgetLayer<SpeakScoreWidget> {
    private final List<SpeakScore> speakScores = new ArrayList<>();
    /**
     * Lookups by score use SpeakScore's equals and hashCode.
     */
    private final Map<SpeakScore, SpeakScoreWidget> speakScoreWidgetMap = new HashMap<>();
    private OnRegionClickListener onRegionClickListener;
    private List<SpeakScoreWidget> currentPageSpeakScoreWidgetList = new ArrayList<>();
    private DrawableCache playdrawableCache;
    private DrawableCache recordDrawableCache;

    public interface OnRegionClickListener {
        boolean playStateChanged(SpeakScore speakScore, boolean isPlaying);

        boolean recordStateChanged(SpeakScore speakScore, boolean isRecording);

        void regionLongClickListener(SpeakScore speakScore, int regionType);

    }

    @Override
    public void scroll(float distanceX, float distanceY) {
    }

    @Override
    public void scale(ScaleGestureDetector detector) {
    }

    @Override
    public void release() {
        // Runs the base release first, then empties the page list and both drawable caches.
        // clear(), by contrast, leaves the caches alone.
        super.release();
        currentPageSpeakScoreWidgetList.clear();
        playdrawableCache.clear();
        recordDrawableCache.clear();
    }

    @Override
    public void onFling() {

    }

    @Override
    public void onTouchEnd() {

    }

    public SpeakExamLayer(final DrawPanelView drawPanelView) {
        super(drawPanelView);
        // Each cache supplies its drawable from resources through getInitialedDrawable.
        playdrawableCache = new DrawableCache(drawPanelView) {
            @Override
            public Drawable getInitialedDrawable() {
                return drawPanelView
                        .getResources()
                        .getDrawable(R.drawable.src_origin_speak_and_pause);
            }
        };
        recordDrawableCache = new DrawableCache(drawPanelView) {
            @Override
            public Drawable getInitialedDrawable() {
                return drawPanelView
                        .getResources()
                        .getDrawable(R.drawable.src_start_record_and_end);
            }
        };
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        // onScroll runs on both caches on every draw, before super.draw renders the widgets.
        playdrawableCache.onScroll();
        recordDrawableCache.onScroll();
        super.draw(canvas, matrix);
    }

    /**
     * Returns the live list; changing it directly bypasses the widget list and the map.
     */
    public List<SpeakScore> getSpeakScores() {
        return speakScores;
    }

    public List<SpeakScoreWidget> getSpeakScoreWidgets() {
        return widgets;
    }

    /**
     * Empties all three collections and the page list together, then redraws; the drawable caches
     * are kept.
     */
    @Override
    public void clear() {
        speakScores.clear();
        speakScoreWidgetMap.clear();
        widgets.clear();
        currentPageSpeakScoreWidgetList.clear();
        drawPanelView.invalidateNew();
    }

    /**
     * Adds the score, its new widget and the map entry, then clones the layer's options onto the
     * widget and redraws. Adding the same score twice creates a second widget, and the map keeps
     * only the later one.
     */
    public void addSpeakScore(SpeakScore speakScore) {
        speakScores.add(speakScore);
        SpeakScoreWidget speakScoreWidget = new SpeakScoreWidget(speakScore, this);
        widgets.add(speakScoreWidget);
        speakScoreWidgetMap.put(speakScore, speakScoreWidget);
        addOperationToWidgets(speakScoreWidget);
        drawPanelView.invalidateNew();
    }

    /**
     * Scores are added one at a time, so the panel is invalidated once per score.
     */
    public void addSpeakScores(List<SpeakScore> speakScores) {
        for (SpeakScore speakScore : speakScores) {
            addSpeakScore(speakScore);
        }
    }

    public void setInEditMode(boolean isEdit, SpeakScore speakScore) {
        // Finds the widget through the map, so a score reaches a widget here only if it was added
        // through addSpeakScore.
        super.setEditMode(speakScoreWidgetMap.get(speakScore), isEdit);
    }

    public void setOnRegionClickListener(OnRegionClickListener onRegionClickListener) {
        this.onRegionClickListener = onRegionClickListener;
    }

    OnRegionClickListener getOnRegionClickListener() {
        return onRegionClickListener;
    }

    /**
     * Clears the playing state of every widget, then requests a single redraw.
     */
    public void stopPlay() {
        Collection<SpeakScoreWidget> widgets2 = widgets;
        for (SpeakScoreWidget audioRegionWidget : widgets2) {
            audioRegionWidget.setPlaying(false);
        }
        drawPanelView.invalidateNew();
    }


    public void stopRecord() {
        Collection<SpeakScoreWidget> widgets2 = widgets;
        for (SpeakScoreWidget audioRegionWidget : widgets2) {
            audioRegionWidget.setRecording(false);
        }
        drawPanelView.invalidateNew();
    }

    /**
     * Removes the score from all three collections and invalidates both drawable caches before the
     * redraw.
     */
    public void removeSpeakScore(SpeakScore speakScore) {
        speakScores.remove(speakScore);
        SpeakScoreWidget speakScoreWidget = speakScoreWidgetMap.get(speakScore);
        widgets.remove(speakScoreWidget);
        speakScoreWidgetMap.remove(speakScore);
        playdrawableCache.invalidateCache();
        recordDrawableCache.invalidateCache();
        getDrawPanelView().invalidateNew();
    }

    DrawableCache getPlayDrawableCache() {
        return playdrawableCache;
    }

    DrawableCache getRecordDrawableCache() {
        return recordDrawableCache;
    }

    /**
     * Matches a widget when its tag or its text contains the key as a case-sensitive substring;
     * blank fields never match. It iterates over a copy of the widget list.
     */
    @Override
    public List<AbsWidget> widgetsModuleContainsKey(String key) {
        List<AbsWidget> resultWidgets = new ArrayList<>();
        List<SpeakScoreWidget> widgets = new ArrayList<>(this.widgets);
        for (SpeakScoreWidget widget : widgets) {
            SpeakScore speakScore = widget.getSpeakScore();
            String tag = speakScore.tag;
            if ((!TextUtils.isEmpty(tag) && tag.contains(key)) ||
                    (!TextUtils.isEmpty(speakScore.text) && speakScore.text.contains(key))) {
                resultWidgets.add(widget);
            }
        }
        return resultWidgets;
    }
}
