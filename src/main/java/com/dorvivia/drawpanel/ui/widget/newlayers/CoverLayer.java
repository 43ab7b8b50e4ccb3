/*
 * Keeps the cover widgets built from AudioProfile records, holding each profile in a list and in a
 * map to its widget, and removes it from every collection at once. Widgets added one at a time
 * start in edit mode, while batch-added ones keep their constructed state; stopEdit turns editing
 * off for all. Clicks are routed through the listener stored here, which CoverWidget reads when
 * touched. Drawing applies the given matrix only for the duration of onDraw.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoverLayer extends WidgetLayer<CoverWidget> {
	private final Map<AudioProfile, CoverWidget> audioProfileCoverWidgetMap = new HashMap<AudioProfile, CoverWidget>();
	private final List<AudioProfile> audioProfiles = new ArrayList<AudioProfile>();
	private Paint boarderPaint = new Paint();

	public CoverLayer(DrawPanel drawPanel) {
		super(drawPanel);
		boarderPaint.setColor(Color.BLACK);
		boarderPaint.setStrokeWidth(2);
		boarderPaint.setStyle(Paint.Style.STROKE);
	}

	private CoverWidget.OnCoverWidgetClickedListener onCoverWidgetClickedListener;

	protected CoverWidget.OnCoverWidgetClickedListener getOnCoverWidgetClickedListener() {
		return onCoverWidgetClickedListener;
	}

	public void setOnCoverWidgetClickedListener(
			CoverWidget.OnCoverWidgetClickedListener onCoverWidgetClickedListener) {
		this.onCoverWidgetClickedListener = onCoverWidgetClickedListener;
	}

	public void addWidget(AudioProfile audioProfile) {
		audioProfiles.add(audioProfile);
		CoverWidget coverWidget = new CoverWidget(
				audioProfile,this);
		widgets.add(coverWidget);
		audioProfileCoverWidgetMap.put(audioProfile, coverWidget);
		coverWidget.setEdit(true);
		addOperationToWidgets(coverWidget);
	}

	/**
	 * Unlike addWidget, leaves each new widget's edit mode untouched.
	 */
	public void addAudioProfiles(List<AudioProfile> audioProfiles) {
		this.audioProfiles.addAll(audioProfiles);
		for (AudioProfile audioProfile : audioProfiles) {
			CoverWidget coverWidget = new CoverWidget(audioProfile,this);
			widgets.add(coverWidget);
			audioProfileCoverWidgetMap.put(audioProfile, coverWidget);
			addOperationToWidgets(coverWidget);
		}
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
	public void onTouchEnd() {
	}

	@Override
	public void onFling() {
	}

	@Override
	public void release() {
	}

	protected void remove(CoverWidget coverWidget) {
		widgets.remove(coverWidget);
		currentPageWidgets.remove(coverWidget);
		audioProfileCoverWidgetMap.remove(coverWidget.getAudioProfile());
		audioProfiles.remove(coverWidget.getAudioProfile());
		invalidate();
	}

	public List<AudioProfile> getAudioProfiles() {
		return audioProfiles;
	}

	private boolean drawBorder;

	public boolean isDrawBorder() {
		return drawBorder;
	}

	public void setDrawBorder(boolean drawBorder) {
		this.drawBorder = drawBorder;
	}

	public void stopEdit() {
		for (CoverWidget coverWidget : new ArrayList<CoverWidget>(widgets)) {
			coverWidget.setEdit(false);
		}
	}

	/**
	 * Returns widgets whose audio tag contains key as a substring; null or empty tags never match,
	 * and an empty key matches every non-empty tag.
	 */
	@Override
	public List<AbsWidget> widgetsModuleContainsKey(String key) {
		List<AbsWidget> list = new ArrayList<AbsWidget>();
		for (final CoverWidget coverWidget : new ArrayList<CoverWidget>(widgets)) {
			String audioTag = coverWidget.getAudioProfile().tag;
			if (!TextUtils.isEmpty(audioTag) && audioTag.contains(key)) {
				list.add(coverWidget);
			}
		}
		return list;
	}

	@Override
	public void draw(Canvas canvas, Matrix matrix) {
		canvas.save();
		// setMatrix replaces the canvas matrix rather than concatenating to it, and restore puts
		// the previous matrix back so later drawing is not transformed.
		canvas.setMatrix(matrix);
		onDraw(canvas);
		canvas.restore();
	}

	@Override
	public void setDimen(int screenWidth, int screenHeight) {
	}

}
