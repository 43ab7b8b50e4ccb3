/*
 * Draws a pair of square buttons inside this widget's rectangle, with record on the left and play
 * on the right, and shows the score over the play button once the item is scored and not playing.
 * Taps and long presses on either button go to the layer's region-click listener. Geometry is held
 * in btnLeft, btnTop, width and height, and drawing grows these to a minimum set by the panel
 * width. setSpeakScoreAttr copies the geometry back into the shared SpeakScore before a listener
 * or caller receives it. Hit tests use the drawable bounds from the last visible draw, mapped
 * through the layer matrix, so buttons must be drawn before they can be clicked.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.SpeakScore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SpeakScoreWidget extends AbsWidget<SpeakExamLayer> {
  /**
   * Button side as a fraction of panel width; a 1000 px panel gives 63 px squares, so the widget
   * is at least 126 by 63.
   */
  private static final float BTN_REL_SCREEN_WIDTH = 0.0630f;

  /**
   * equals and hashCode use only this id, so two widgets with the same id are equal whatever their
   * position.
   */
  private String id;

  // 口语评分
  private int score;

  private int btnLeft;

  private int btnTop;

  /**
   * Drawing decides whether to show the score from speakScore.isScored, not from this field.
   */
  private boolean isScored;

  private String text;

  private int textColor;

  private int textSize;

  private int width;

  private int height;

  /**
   * resetOptionsState copies this value into every checked option.
   */
  private boolean isShow;

  private SpeakExamLayer speakExamLayer;

  /**
   * Model the widget was built from; setSpeakScoreAttr writes geometry and text style back into
   * it.
   */
  private SpeakScore speakScore;

  //播放和录音 Drawable
  private Drawable playDrawable;
  private Drawable recordDrawable;

  //口语题文本paint
  private TextPaint speakTextPaint;

  //口语得分paint
  private TextPaint scorePaint;

  /**
   * Changed by handleClick only after the listener accepts the change, or directly by setPlaying
   * or setRecording; it selects the play drawable's state.
   */
  private boolean isPlaying;

  private boolean isRecording;

  /**
   * SpeakScore Constructor
   */
  protected SpeakScoreWidget(SpeakScore speakScore,SpeakExamLayer drawPanel) {
    // Copies each model field through the private constructor, then keeps the model itself, which
    // is assigned only after that constructor returns.
    this(speakScore.id, speakScore.score, speakScore.btnLeft, speakScore.btnTop,
        speakScore.isScored, speakScore.text, speakScore.textColor, speakScore.textSize,
            speakScore.width, speakScore.height, speakScore.isEdit, drawPanel);
    this.speakScore = speakScore;
  }

  private SpeakScoreWidget(String id, int score, int btnLeft, int btnTop, boolean isScored,
                           String text, int textColor, int textSize, int width, int height, boolean isEdit,SpeakExamLayer drawPanel) {
    super(drawPanel);
    this.id = id;
    this.score = score;
    this.btnLeft = btnLeft;
    this.btnTop = btnTop;
    this.isScored = isScored;
    this.text = text;
    this.textColor = textColor;
    this.textSize = textSize;
    this.width = width;
    this.height = height;
    this.speakExamLayer = drawPanel;
    setEdit(isEdit);
    initGuesture();
  }

  /**
   * Rectangle in layer coordinates; with btnLeft 10, btnTop 20, width 126 and height 63 it spans
   * (10,20) to (136,83).
   */
  public RectF getRect() {
    return new RectF(btnLeft, btnTop, btnLeft + width, btnTop + height);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SpeakScoreWidget speakScoreWidget = (SpeakScoreWidget) o;
    return Objects.equals(id, speakScoreWidget.id);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id);
  }

  /**
   * Returns false when the widget lies outside the viewport and nothing was drawn.
   */
  @Override
  public boolean onDraw(Canvas canvas) {
    RectF rectF = drawRecordAndPlayBtns(canvas);
    return rectF != null;
  }

  /**
   * 绘制录音按钮和播放按钮
   */
  private RectF drawRecordAndPlayBtns(Canvas canvas) {
    // 获取按钮最小尺寸
    int canPlayWidth = (int) (getDrawPanel().getWidth() * BTN_REL_SCREEN_WIDTH);
    // Writes the minimum back into the fields, so the stored size stays enlarged after the first
    // draw.
    width = Math.max(width, canPlayWidth * 2);
    height = Math.max(height, canPlayWidth);
    RectF rect = getRect();
    int rx, ry;
    // 根据外接矩形的实际大小检查合适的区域尺寸
    canPlayWidth = (int) Math.min(rect.width() / 2, rect.height());
    rx = (int) rect.left;
    // Centres the squares vertically: top 20, height 100 and side 63 give ry = 20 + 18 = 38.
    ry = (int) (rect.top + (rect.bottom - canPlayWidth - rect.top) / 2);

    //判断控件是否在视口内
    RectF rectF = new RectF(left(), top(), right(), bottom());
    RectF rectF1 = new RectF();
    getDrawPanel().getLayerMatrix().mapRect(rectF1, rectF);
    if (!RectF.intersects(rectF1, new RectF(0, 0, getDrawPanel().getWidth(), getDrawPanel().getHeight()))) {
      return null;
    }

    //播放录音资源初始化
    if (recordDrawable == null) {
      // 添加录音图标
      recordDrawable = getDrawPanel().getContext().getResources()
          .getDrawable(R.drawable.src_start_record_and_end, null);
    }

    if (playDrawable == null) {
      // 添加播放图标
      playDrawable = getDrawPanel().getContext().getResources()
          .getDrawable(R.drawable.src_origin_speak_and_pause, null);
    }
    playDrawable.setState(new int[]{});
    playDrawable.setState(new int[]{});
    // The record square sits flush with the left edge.
    Rect beforeBounds = new Rect(rx, ry, rx + canPlayWidth, ry + canPlayWidth);
    recordDrawable.setBounds(beforeBounds);
    // The checked state marks the active button; otherwise the state is cleared.
    if (isPlaying) {
      playDrawable.setState(new int[]{android.R.attr.state_checked});
    } else {
      playDrawable.setState(new int[]{});
    }
    if (isRecording) {
      recordDrawable.setState(new int[]{android.R.attr.state_checked});
    } else {
      recordDrawable.setState(new int[]{});
    }
    //播放背景区域
    int playLeft = (int) (rect.right - canPlayWidth);
    Rect playBounds = new Rect(
            playLeft, ry,
            playLeft + canPlayWidth, ry + canPlayWidth
    );
    playDrawable.setBounds(playBounds);
    recordDrawable.draw(canvas);
    playDrawable.draw(canvas);
    playBounds = playDrawable.getBounds();
    //得分展示
    if (speakScore.isScored && !isPlaying) {
      drawScore(canvas, playBounds);
    }
    return rectF;
  }

  /**
   * 绘制口语得分
   */
  private void drawScore(Canvas canvas, Rect scoreRect) {
    // The text size is two fifths of the button width in integer steps: a 63 px button gives (63 /
    // 5) * 2 = 24.
    String text = speakScore.score + "";
    int width = scoreRect.width();
    Rect rect = new Rect(scoreRect);
    //字号为按钮宽度的2/5
    scorePaint.setTextSize((width / 5) * 2);
    scorePaint.setColor(Color.parseColor("#1296db"));
    // getTextBounds overwrites rect with the text's own bounds; only its width is used below.
    scorePaint.getTextBounds(text, 0, text.length(), rect);
    // The layout is 1.5 times the text width so the score stays on one line.
    StaticLayout layout = new StaticLayout(text, scorePaint, (int) (rect.width() * 1.5), Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, true);
    //绘制文字
    float textWidth = (scoreRect.width() - rect.width()) / 2;
    float x = scoreRect.left + textWidth;

    float textHeight = (scoreRect.height() - layout.getHeight()) / 2;
    float y = scoreRect.top + textHeight;

    // save and restore keep the translation from affecting later drawing on the canvas.
    canvas.save();
    canvas.translate(x, y);
    layout.draw(canvas);
    canvas.restore();
  }

  @Override
  protected void initPaint() {
    speakTextPaint = new TextPaint();
    speakTextPaint.setColor(Color.BLACK);
    speakTextPaint.setTextSize(50);
    // scorePaint starts as a copy of speakTextPaint; drawScore replaces its size and colour on
    // each use.
    this.scorePaint = new TextPaint(speakTextPaint);
    this.scorePaint.setTextSize(20);
  }

  @Override
  public void resetOptionsState() {
    // Iterates over a copy of options, so changes to the list made by setChecked cannot disturb
    // the loop.
    List<OperatorItemOption> temp = new ArrayList<>(options);
    for (int i = 0; i < temp.size(); i++) {
      OperatorItemOption item = temp.get(i);
      if (item instanceof CheckedOperatorItemOption) {
        CheckedOperatorItemOption checkedOperatorItemOption = (CheckedOperatorItemOption) item;
        checkedOperatorItemOption.setChecked(this.isShow);
      }
    }
  }

  @Override
  protected void handleClick(MotionEvent e) {
    // Touch coordinates are in screen space, so the layer-space button bounds are mapped through
    // the layer matrix before the contains test.
    Matrix layerMatrix = getDrawPanel().getLayerMatrix();
    RectF playBoundsRect = new RectF();
    RectF recordBoundsRect = new RectF();
    layerMatrix.mapRect(playBoundsRect, new RectF(playDrawable.getBounds()));
    layerMatrix.mapRect(recordBoundsRect, new RectF(recordDrawable.getBounds()));
    // Syncs the model first so the listener sees the current geometry.
    setSpeakScoreAttr();
    SpeakExamLayer.OnRegionClickListener onRegionClickListener = speakExamLayer.getOnRegionClickListener();
    // Play is tested first, so a point inside both squares counts as play.
    if (playBoundsRect.contains(e.getX(), e.getY())) {
      //播放按钮
      if (isRecording) {
        //正在录音则忽略
        return;
      }
      // The toggle takes effect only if the listener returns true; otherwise the button keeps its
      // current state.
      boolean target = !isPlaying;
      boolean b = onRegionClickListener.playStateChanged(this.speakScore, target);
      if (b) {
        isPlaying = target;
      }
    } else if (recordBoundsRect.contains(e.getX(), e.getY())) {
      //录音按钮
      if (isPlaying) {
        //正在播放则忽略
        return;
      }
      boolean target = !isRecording;
      boolean b = onRegionClickListener.recordStateChanged(this.speakScore, target);
      if (b) {
        isRecording = target;
      }
    }
  }

  /**
   * Reports 1 for play and 0 for record; it returns false only when the touch misses both buttons,
   * and returns true on a hit even with no listener set.
   */
  @Override
  protected boolean handleLongClick(MotionEvent e) {
    Matrix layerMatrix = getDrawPanel().getLayerMatrix();
    RectF playBoundsRect = new RectF();
    RectF recordBoundsRect = new RectF();
    layerMatrix.mapRect(playBoundsRect, new RectF(playDrawable.getBounds()));
    layerMatrix.mapRect(recordBoundsRect, new RectF(recordDrawable.getBounds()));

    SpeakExamLayer.OnRegionClickListener onRegionClickListener = speakExamLayer.getOnRegionClickListener();
    setSpeakScoreAttr();
    if (playBoundsRect.contains(e.getX(), e.getY())) {
      //播放按钮
      if (onRegionClickListener != null) {
        onRegionClickListener.regionLongClickListener(speakScore, 1);
      }
    } else if (recordBoundsRect.contains(e.getX(), e.getY())) {
      //录音按钮
      if (onRegionClickListener != null) {
        onRegionClickListener.regionLongClickListener(speakScore, 0);
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * 获取控件左上角的点的坐标
   * @return int
   */
  @Override
  public int left() {
    return btnLeft;
  }

  /**
   * 获取控件左上角的点的坐标
   * @return int
   */
  @Override
  public int top() {
    return btnTop;
  }

  /**
   * 获取控件右下角的点的坐标
   * @return int
   */
  @Override
  public int right() {
    // Uses the width as enlarged by the last draw.
    return btnLeft + width;
  }

  /**
   * 获取控件右下角的点的坐标
   * @return int
   */
  @Override
  public int bottom() {
    return btnTop + height;
  }

  @Override
  protected void setWidth(float width) {
    // Applies the same minimum as drawing: on a 1000 px panel, a request of 50 becomes 126.
    this.width = (int) Math.max(width, (int) (getDrawPanel().getWidth() * BTN_REL_SCREEN_WIDTH) * 2);
  }

  @Override
  protected void setHeight(float height) {
    this.height = (int) Math.max(height, (int) (getDrawPanel().getWidth() * BTN_REL_SCREEN_WIDTH));
  }

  @Override
  protected void setTop(int top) {
    btnTop = top;
  }

  @Override
  protected void setLeft(int left) {
    btnLeft = left;
  }

  protected String getId() {
    return id;
  }

  protected void setId(String id) {
    this.id = id;
  }

  protected int getScore() {
    return score;
  }

  protected void setScore(int score) {
    this.score = score;
  }

  protected void setBtnLeft(int btnLeft) {
    this.btnLeft = btnLeft;
  }

  protected void setBtnTop(int btnTop) {
    this.btnTop = btnTop;
  }

  protected boolean isScored() {
    return isScored;
  }

  protected void setScored(boolean scored) {
    isScored = scored;
  }

  protected boolean isShow() {
    return isShow;
  }

  protected void setShow(boolean show) {
    isShow = show;
  }

  protected String getText() {
    return text;
  }

  protected void setText(String text) {
    this.text = text;
  }

  protected int getTextColor() {
    return textColor;
  }

  protected void setTextColor(int textColor) {
    this.textColor = textColor;
  }

  protected int getTextSize() {
    return textSize;
  }

  protected void setTextSize(int textSize) {
    this.textSize = textSize;
  }

  protected int getWidth() {
    return width;
  }

  /**
   * An int argument selects this overload, which stores the value without a minimum; the next draw
   * raises it again.
   */
  protected void setWidth(int width) {
    this.width = width;
  }

  protected int getHeight() {
    return height;
  }

  protected void setHeight(int height) {
    this.height = height;
  }

  /**
   * Syncs geometry and text style into the model before returning it.
   */
  public SpeakScore getSpeakScore() {
    setSpeakScoreAttr();
    return this.speakScore;
  }

  private void setSpeakScoreAttr() {
    // Copies position, size and text style only; id, score, isScored and text are not written
    // back.
    speakScore.btnLeft = btnLeft;
    speakScore.width = width;
    speakScore.height = height;
    speakScore.btnTop = btnTop;
    speakScore.textSize = textSize;
    speakScore.textColor = textColor;
  }

  /**
   * Setting either state clears the other, and the change appears on the next draw.
   */
  void setPlaying(boolean playing) {
    isPlaying = playing;
    isRecording = false;
  }

  void setRecording(boolean recording) {
    isPlaying = false;
    isRecording = recording;
  }
}
