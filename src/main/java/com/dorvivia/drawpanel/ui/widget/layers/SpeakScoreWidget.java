/*
 * Draws a record button and a play button side by side inside one rectangle on the drawing panel,
 * and turns taps and long presses on them into listener calls on the owning SpeakExamLayer.
 * Geometry lives in btnLeft, btnTop, width and height. Layout, the float setters and drawing all
 * clamp the size to a minimum taken from the panel's measured width. setSpeakScoreAttr copies that
 * geometry back into the SpeakScore model before a listener sees it. Drawing stores each button's
 * bounds in its drawable, and the click handlers map those bounds through the layer matrix, so hit
 * testing relies on a prior draw. The play and record flags are kept exclusive: a tap on one is
 * ignored while the other is active.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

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
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;

import java.util.Objects;

public class SpeakScoreWidget extends AbsWidget<SpeakExamLayer> {

  /**
   * 开始录制和完成录制按钮的相对屏幕的宽度
   */
  private final static float BTN_REL_SCREEN_WIDTH = 0.063F;
  /**
   * Sole basis of equals and hashCode, so two widgets with the same id compare equal whatever
   * their geometry.
   */
  private String id;
  private int score;
  /**
   * Position and size are in layer coordinates; the layer matrix maps them to the screen for the
   * visibility check and for hit tests.
   */
  private int btnLeft;
  private int btnTop;
  private boolean isScored;
  private boolean isShow;
  private String text;
  private int textColor;
  private int textSize;
  private int width;
  private int height;
  private SpeakExamLayer speakExamLayer;
  /**
   * Model handed to listeners. setSpeakScoreAttr refreshes its geometry from this widget, and
   * drawing reads its isScored and score rather than the copies kept here.
   */
  private SpeakScore speakScore;
  /** 是否处于收听跟读中 */
  private boolean isPlaying;
  /** 是否处于录制跟读中 */
  private boolean isRecording;
  /**
   * Loaded on the first visible draw; its bounds are also the record hit area.
   */
  private Drawable recordDrawable;

  /**
   * Loaded like recordDrawable; its bounds are the play hit area and the box the score is centered
   * in.
   */
  private Drawable playDrawable;
  private TextPaint speakTextPaint;
  private TextPaint scorePaint;

  /**
   * Copies the model's fields through the private constructor, then keeps the model itself for
   * syncing and listener calls.
   */
  protected SpeakScoreWidget(SpeakScore speakScore, SpeakExamLayer speakExamLayer) {
    this(speakScore.id, speakScore.score, speakScore.btnLeft, speakScore.btnTop, speakScore.isScored,
        speakScore.text, speakScore.textColor, speakScore.textSize, speakScore.width,
        speakScore.height, speakScore.isEdit,
        speakExamLayer);
    this.speakScore = speakScore;
  }

  private SpeakScoreWidget(String id, int score, int btnLeft, int btnTop, boolean isScored,
                           String text, int textColor, int textSize, int width, int height, boolean isEdit,
                           SpeakExamLayer speakExamLayer) {
    super(speakExamLayer);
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
    this.speakExamLayer = speakExamLayer;
    setEdit(isEdit);
    initGuesture();
  }

  /**
   * Built fresh from the stored fields on each call, so it reflects any clamping done by the last
   * draw or layout.
   */
  public RectF getRect() {
    return new RectF(btnLeft, btnTop, btnLeft + width, btnTop + height);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SpeakScoreWidget that = (SpeakScoreWidget) o;
    return Objects.equals(id, that.id);
  }

  @Override
  public boolean onDraw(Canvas canvas) {
    // Without an attached panel there is no measured width to size the buttons from, so nothing is
    // drawn.
    if (getDrawPanelView() == null) {
      return false;
    }
    // Reports false when the widget lies fully off screen, because the helper returns null in that
    // case.
    return drawRecordAndPlayBtns(canvas) != null;
  }

  /**
   * 收听跟读和开始录制
   */
  private RectF drawRecordAndPlayBtns(Canvas canvas) {
    // 按钮的最小边长
    int minWidth = (int) (getDrawPanelView().getMeasuredWidth() * BTN_REL_SCREEN_WIDTH);
    // Enforces the minimum size in place, so drawing itself can grow the stored width and height.
    // With a measured width of 1000, minWidth is 63, so the box becomes at least 126 by 63, room
    // for two squares side by side.
    width = Math.max(width, 2 * minWidth);
    height = Math.max(height, minWidth);
    RectF rect = getRect();
    // Button side is the smaller of half the width and the full height, so both squares fit. A 300
    // by 100 box gives 100; a 300 by 200 box gives 150.
    int oneScreenWidth = (int) Math.min(rect.width() / 2, rect.height());
    int btnLeft = (int) rect.left;
    // Centers the buttons vertically: with height 200 and side 150, the buttons start 25 below the
    // top.
    int btnTop = (int) ((rect.bottom - oneScreenWidth - rect.top) / 2 + rect.top);

    RectF widgetRecT = new RectF(left(), top(), right(), bottom());
    RectF screenRect = new RectF();
    // Maps the widget box to screen coordinates and skips all drawing when it does not meet the
    // panel's visible area.
    getDrawPanelView().getLayerMatrix().mapRect(screenRect, widgetRecT);
    RectF reference = new RectF(0, 0, getDrawPanelView().getMeasuredWidth(),
        getDrawPanelView().getMeasuredHeight());
    if (!RectF.intersects(screenRect, reference)) {
      //说明在显示的屏幕外
      return null;
    }
    if (recordDrawable == null) {
      recordDrawable = getDrawPanelView().getResources()
          .getDrawable(R.drawable.src_start_record_and_end);
    }
    if (playDrawable == null) {
      playDrawable = getDrawPanelView().getResources()
          .getDrawable(R.drawable.src_origin_speak_and_pause);
    }
    playDrawable.setState(new int[] {});
    playDrawable.setState(new int[] {});
    Rect recordBtnBounds = new Rect(btnLeft, (int) btnTop, btnLeft + oneScreenWidth,
        (int) (btnTop + oneScreenWidth));
    recordDrawable.setBounds(recordBtnBounds);

    // state_checked is applied while the matching flag is on and cleared otherwise, on every
    // visible draw, so each button's look follows the flags.
    if (isPlaying) {
      playDrawable.setState(new int[] {android.R.attr.state_checked });
    } else {
      playDrawable.setState(new int[] {});
    }
    if (isRecording) {
      recordDrawable.setState(new int[] {android.R.attr.state_checked });
    } else {
      recordDrawable.setState(new int[] {});
    }

    // The play button sits on the right edge and the record button on the left, so any extra width
    // becomes a gap between them.
    int playBtnLeft = (int) (rect.right - oneScreenWidth);
    playDrawable.setBounds(playBtnLeft, btnTop, playBtnLeft + oneScreenWidth,
        (int) (btnTop + oneScreenWidth));
    recordDrawable.draw(canvas);
    playDrawable.draw(canvas);

    Rect playRect = playDrawable.getBounds();

    // The score is painted over the play button only while not playing.
    if (speakScore.isScored && !isPlaying) {
      drawScore(canvas, playRect);
    }
    return widgetRecT;
  }

  /**
   * Centers the model's score inside the play button's bounds.
   */
  private void drawScore(Canvas canvas, Rect playRect) {
    String scoreStr = speakScore.score + "";
    Rect bounds = new Rect(playRect);
    // Integer division makes the size two fifths of the button width, rounded down in steps of
    // five: a 100-wide button gives 40, a 12-wide one gives 4.
    scorePaint.setTextSize(playRect.width() / 5 * 2);
    scorePaint.setColor(Color.parseColor("#1296db"));
    // getTextBounds overwrites the copy of the button bounds with the tight text box, whose width
    // then sets both the layout width and the horizontal centering.
    scorePaint.getTextBounds(scoreStr, 0, scoreStr.length(), bounds);
    StaticLayout layout =
        new StaticLayout(scoreStr, scorePaint, (int) (1.5 * bounds.width()), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,
            true);//获得一个用于绘制文字的StaticLayout对象
    float left = playRect.left + (playRect.width() - bounds.width()) / 2;
    // Vertical centering uses the layout's full line height rather than the tight text box.
    float top = (playRect.top + (playRect.height() - layout.getHeight()) / 2);
    canvas.save();//保存当前画布
    canvas.translate(left, top);//把绘制文字的起始点移动到(left,_top)这个位置
    layout.draw(canvas);//把文字绘制到画布
    canvas.restore();//绘制完毕,恢复画布,不然之后的操作都是基于移动后画布
  }

  @Override
  protected void initPaint() {
    speakTextPaint = new TextPaint();
    speakTextPaint.setColor(Color.BLACK);
    speakTextPaint.setTextSize(50);
    // The score paint starts as a copy of the speak text paint; drawScore replaces its size and
    // color on each draw anyway.
    scorePaint = new TextPaint(speakTextPaint);
    scorePaint.setTextSize(20);
  }

  @Override
  protected void handleClick(MotionEvent event) {
    // Both hit areas are the drawables' layer-space bounds mapped through the layer matrix, so
    // they compare directly with the event's view coordinates.
    Matrix matrix = getDrawPanelView().getLayerMatrix();
    RectF pointF1 = new RectF();
    RectF pointF2 = new RectF();
    matrix.mapRect(pointF1, new RectF(playDrawable.getBounds()));
    matrix.mapRect(pointF2, new RectF(recordDrawable.getBounds()));
    // The model is synced before the listener check, so geometry reaches the model even when no
    // listener is set.
    setSpeakScoreAttr();
    SpeakExamLayer.OnRegionClickListener onRegionClickListener =
        speakExamLayer.getOnRegionClickListener();
    if (onRegionClickListener == null) {
      return;
    }
    // The play area is tested first, so a point inside both areas counts as play.
    if (pointF1.contains(event.getX(), event.getY())) {
      if (isRecording) {
        //正在录制，这个时候不能收听跟读；
        return;
      }
      boolean isPlaying = this.isPlaying;
      // The listener receives the toggled state, and the flag flips only when it returns true,
      // which lets the listener refuse the change.
      boolean result = onRegionClickListener.playStateChanged(speakScore, !isPlaying);
      this.isPlaying = result ? !isPlaying : isPlaying;
      return;
    }
    //开始录制和录制完毕
    if (pointF2.contains(event.getX(), event.getY())) {
      // Recording is refused while playing, mirroring the play branch.
      if (isPlaying) {
        return;
      }
      boolean isRecording = this.isRecording;
      boolean result = onRegionClickListener.recordStateChanged(speakScore, !isRecording);
      this.isRecording = result ? !isRecording : isRecording;
    }
  }

  @Override
  protected boolean handleLongClick(MotionEvent event) {
    // A long press reports the region as a code, 1 for play and 0 for record, and returns false
    // when the point is in neither.
    Matrix matrix = getDrawPanelView().getLayerMatrix();
    RectF pointF1 = new RectF();
    RectF pointF2 = new RectF();
    matrix.mapRect(pointF1, new RectF(playDrawable.getBounds()));
    matrix.mapRect(pointF2, new RectF(recordDrawable.getBounds()));
    SpeakExamLayer.OnRegionClickListener onRegionClickListener =
        speakExamLayer.getOnRegionClickListener();
    setSpeakScoreAttr();
    if (pointF1.contains(event.getX(), event.getY())) {
      if (onRegionClickListener != null) {
        onRegionClickListener.regionLongClickListener(speakScore, 1);
      }
    }
    //开始录制和录制完毕
    else if (pointF2.contains(event.getX(), event.getY())) {
      if (onRegionClickListener != null) {
        onRegionClickListener.regionLongClickListener(speakScore, 0);
      }
    } else {
      return false;
    }
    return true;
  }

  @Override
  protected void layout(float left, float top, float right, float bottom) {
    // Truncates the float box to ints and applies the same minimums as drawing: with minWidth 63,
    // a 50 by 40 box becomes 126 by 63.
    this.btnTop = (int) top;
    this.btnLeft = (int) left;
    int minWidth = (int) (getDrawPanelView().getMeasuredWidth() * BTN_REL_SCREEN_WIDTH);
    this.width = Math.max((int) (right - this.btnLeft), 2 * minWidth);
    this.height = Math.max((int) (bottom - this.btnTop), minWidth);
  }

  @Override
  protected void setWidth(float width) {
    // Unlike the int overloads further down, the float setters clamp to the drawing minimums.
    this.width = (int) Math.max(width, 2 * (int) (getDrawPanelView().getMeasuredWidth() * BTN_REL_SCREEN_WIDTH));
  }

  @Override
  protected void setHeight(float height) {
    this.height =
        (int) Math.max(height, (int) (getDrawPanelView().getMeasuredWidth() * BTN_REL_SCREEN_WIDTH));
  }

  @Override
  protected void setTop(int top) {
    this.btnTop = top;
  }

  @Override
  protected void setLeft(int left) {
    this.btnLeft = left;
  }

  @Override
  public void resetOptionsState() {

  }

  /**
   * Pushes the current geometry and text styling into the model; score, id and the scored flag are
   * not written back here.
   */
  private void setSpeakScoreAttr() {
    speakScore.btnLeft = btnLeft;
    speakScore.width = width;
    speakScore.height = height;
    speakScore.btnTop = btnTop;
    speakScore.textSize = textSize;
    speakScore.textColor = textColor;
  }

  /**
   * 设置是否正在播放
   */
  void setPlaying(boolean playing) {
    // Each of these setters clears the opposite flag, so at most one is on; the change shows on
    // the next draw.
    this.isPlaying = playing;
    isRecording = false;
  }

  /**
   * 设置是否在录制中
   */
  void setRecording(boolean recording) {
    this.isPlaying = false;
    this.isRecording = recording;
  }

  @Override
  public int hashCode() {
    // Hash agrees with equals by using only the id.
    return Objects.hash(id);
  }

  @Override
  public int left() {
    return btnLeft;
  }

  @Override
  public int top() {
    return btnTop;
  }

  @Override
  public int right() {
    return btnLeft + width;
  }

  @Override
  public int bottom() {
    return btnTop + height;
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
   * This int overload stores the value unclamped; the next draw raises it to the minimum again.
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
   * Syncs geometry first, so callers get the model with the widget's current position and size.
   */
  public SpeakScore getSpeakScore() {
    setSpeakScoreAttr();
    return speakScore;
  }
}
