/*
 * Holds one SpeakScoreWidget per SpeakScore and keeps three collections in step: the score list,
 * the inherited widget list and a score-to-widget map. Adding and removing touch all three, and
 * clear() empties them. Two DrawableCache instances supply the play and record drawables. Each
 * draw notifies them before the widgets paint, and removing a score invalidates them. stopPlay and
 * stopRecord reset the flag on every widget, then redraw once. Search matches a score's tag or
 * text, and scrolling, scaling and touch-end hooks do nothing here.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeakExamLayer extends WidgetLayer<SpeakScoreWidget> {
    private final List<SpeakScore> speakScores = new ArrayList<>();
    /**
     * Lets edit mode and removal find a widget from its score. A score should be added at most
     * once, because the map keeps only the latest widget for it.
     */
    private final Map<SpeakScore, SpeakScoreWidget> speakScoreWidgetMap = new HashMap<>();
    private OnRegionClickListener onRegionClickListener;
    private List<SpeakScoreWidget> currentPageSpeakScoreWidgetList = new ArrayList<>();
    private DrawableCache playdrawableCache;
    private DrawableCache recordDrawableCache;

    public SpeakExamLayer(DrawPanel speakDrawPanel) {
        super(speakDrawPanel);
        // Each anonymous cache only supplies its drawable resource; the shared caching logic lives
        // in DrawableCache.
        playdrawableCache = new DrawableCache(speakDrawPanel) {
            @Override public Drawable getInitialedDrawable() {
                return drawPanel.getContext().getResources().getDrawable(R.drawable.src_origin_speak_and_pause, null);
            }
        };
        recordDrawableCache = new DrawableCache(speakDrawPanel) {
            @Override public Drawable getInitialedDrawable() {
                return drawPanel.getContext().getResources().getDrawable(R.drawable.src_start_record_and_end, null);
            }
        };
    }

    @Override public void setDimen(int width, int height) {

    }

    @Override public void scroll(float distanceX, float distanceY) {

    }

    @Override public void scale(ScaleGestureDetector detector) {

    }

    @Override public void clear() {
        speakScores.clear();
        speakScoreWidgetMap.clear();
        widgets.clear();
        currentPageSpeakScoreWidgetList.clear();
        invalidate();
    }

    public void addSpeakScore(SpeakScore speakScore) {
        // Score list, widget list, map and widget operations are all updated before the single
        // redraw.
        speakScores.add(speakScore);
        SpeakScoreWidget speakScoreWidget = new SpeakScoreWidget(speakScore, this);
        widgets.add(speakScoreWidget);
        speakScoreWidgetMap.put(speakScore, speakScoreWidget);
        addOperationToWidgets(speakScoreWidget);
        invalidate();
    }

    public void addSpeakScores(List<SpeakScore> speakScoreList) {
        for (SpeakScore speakScore : speakScoreList) {
            addSpeakScore(speakScore);
        }
    }

    @Override public void onTouchEnd() {
    }

    @Override public void release() {
    }

    @Override public void onFling() {
    }

    @Override public void draw(Canvas canvas, Matrix matrix) {
        // Both caches are notified before super.draw so the widgets paint with current cache
        // state.
        playdrawableCache.onScroll();
        recordDrawableCache.onScroll();
        super.draw(canvas, matrix);
    }

    public List<SpeakScore> getSpeakScores() {
        // Returns the live list, so callers' changes bypass the map and widget list.
        return speakScores;
    }

    public List<SpeakScoreWidget> getSpeakScoreWidgets() {
        return widgets;
    }

    public void setInEditMode(boolean inEditMode, SpeakScore speakScore) {
        // A score that was never added maps to null, which is what gets passed to setEditMode.
        super.setEditMode(speakScoreWidgetMap.get(speakScore), inEditMode);
    }

    public void setOnRegionClickListener(OnRegionClickListener onRegionClickListener) {
        this.onRegionClickListener = onRegionClickListener;
    }

    OnRegionClickListener getOnRegionClickListener() {
        return onRegionClickListener;
    }

    public void stopPlay() {
        // Only the flags change in the loop; the one invalidate afterwards repaints them all.
        for (SpeakScoreWidget speakScoreWidget : widgets) {
            speakScoreWidget.setPlaying(false);
        }
        invalidate();
    }

    public void stopRecord() {
        for (SpeakScoreWidget speakScoreWidget : widgets) {
            speakScoreWidget.setRecording(false);
        }
        invalidate();
    }

    public void removeSpeakScore(SpeakScore speakScore) {
        // Removes by equals from the list, then drops the mapped widget and the map entry. The
        // cached drawables are invalidated because the set of widgets using them has changed.
        speakScores.remove(speakScore);

        SpeakScoreWidget speakScoreWidget = speakScoreWidgetMap.get(speakScore);
        widgets.remove(speakScoreWidget);
        speakScoreWidgetMap.remove(speakScore);

        playdrawableCache.invalidateCache();
        recordDrawableCache.invalidateCache();

        invalidate();
    }

    DrawableCache getPlayDrawableCache() {
        return playdrawableCache;
    }

    DrawableCache getRecordDrawableCache() {
        return recordDrawableCache;
    }

    @Override
    public List<AbsWidget> widgetsModuleContainsKey(String key) {
        List<AbsWidget> list = new ArrayList<>();
        // Iterates over a copy, so changes to widgets during the loop do not disturb it.
        ArrayList<SpeakScoreWidget> speakScorWidgets = new ArrayList<>(widgets);
        for (int i = 0; i < speakScorWidgets.size(); i++) {
            SpeakScoreWidget widget = speakScorWidgets.get(i);
            SpeakScore speakScore = widget.getSpeakScore();
            String tag = speakScore.tag;
            // && binds tighter than ||, so either a tag hit or a text hit is enough. contains is
            // case-sensitive, and an empty key matches any score with a non-empty tag or text.
            if (!TextUtils.isEmpty(tag) && tag.contains(key) || !TextUtils.isEmpty(speakScore.text) && speakScore.text.contains(key)) {
                list.add(widget);
            }
        }
        return list;
    }

    /**
     * Callbacks for score interactions; the play and record callbacks receive the new state and
     * return a boolean.
     */
    public interface OnRegionClickListener {
        void regionLongClickListener(SpeakScore speakModule, int speakScoreState);

        boolean playStateChanged(SpeakScore speakScore, boolean playing);

        boolean recordStateChanged(SpeakScore speakScore, boolean recording);
    }
}
