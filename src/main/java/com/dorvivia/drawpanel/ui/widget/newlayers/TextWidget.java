/*
 * Draws a TextRegion's text at the position stored in that region, wrapped to a width between 100
 * px and the panel width. When a keyword is set, every occurrence gets a green foreground span and
 * the occurrence picked by hightLight also gets a background box. Position, colour and size are
 * read from and written to the TextRegion, so the widget and the model share that state. getText
 * rebuilds the match list on each call, and TextLayer counts matches from that list.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.view.MotionEvent;

import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.drawpanel.modules.TextRegion;

import java.util.ArrayList;
import java.util.List;

public class TextWidget extends AbsWidget<TextLayer> {

  private TextRegion textRegion;

  private TextPaint textPaint;

  public TextRegion getTextRegion() {
    return textRegion;
  }

  /**
   * Start offsets of non-overlapping keyword matches, in text order, rebuilt by each getText call.
   */
  private final List<Integer> keyStringIndexes = new ArrayList<>();

  private String keyWord = "";

  /**
   * Position in keyStringIndexes that gets the background box; -1 marks none, and the starting 0
   * marks the first match.
   */
  private int keyWordHighLightIndex = 0;

  public TextWidget(TextRegion textRegion, TextLayer textLayer) {
    super(textLayer);
    this.textRegion = textRegion;
  }

  @Override
  protected void setWidth(float width) {
  }

  @Override
  protected void handleClick(MotionEvent e) {
    super.handleClick(e);
  }

  @Override
  protected boolean handleLongClick(MotionEvent e) {
    return super.handleLongClick(e);
  }

  @Override
  protected void setTop(int top) {
    this.textRegion.top = top;
  }

  @Override
  protected void setLeft(int left) {
    this.textRegion.left = left;
  }

  @Override
  protected void setHeight(float height) {
    super.setHeight(height);
  }

  protected List<Integer> getKeyStringIndexes() {
    return keyStringIndexes;
  }

  protected CharSequence getText() {
    String text = this.textRegion.text;
    CharSequence string = text;
    keyStringIndexes.clear();
    if (!TextUtils.isEmpty(keyWord) && text.contains(keyWord)) {
      int begin = 0;
      // The search resumes after each match, so "abab ab" with "ab" gives 0, 2 and 5, while "aaa"
      // with "aa" gives only 0.
      while (begin < text.length()) {
        int index = text.indexOf(keyWord, begin);
        if (index == -1) {
          break;
        }
        keyStringIndexes.add(index);
        begin = index + keyWord.length();
      }
      SpannableString spannableString = new SpannableString(this.textRegion.text);
      string = spannableString;
      for (int i = 0; i < keyStringIndexes.size(); i++) {
        Integer index = keyStringIndexes.get(i);
        spannableString.setSpan(new ForegroundColorSpan(Color.GREEN), index, index + keyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (keyWordHighLightIndex == i) {
          // Both spans cover the same range; the replacement span draws that run itself with its
          // own colours.
          spannableString.setSpan(new RoundBackgroundColorSpan(Color.RED, Color.GREEN), index, index + keyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }
    }

    return string;
  }

  @Override
  protected void initPaint() {
    textPaint = new TextPaint();
    // setTextColor and setTextSize later update both the model and this paint.
    textPaint.setTextSize(textRegion.textSize);
    textPaint.setColor(textRegion.textColor);
  }

  /**
   * 获取控件左上角的点的坐标
   *
   * @return int
   */
  @Override
  public int left() {
    return textRegion.left;
  }

  /**
   * 获取控件左上角的点的坐标
   *
   * @return int
   */
  @Override
  public int top() {
    return textRegion.top;
  }

  /**
   * 获取控件右下角的点的坐标
   *
   * @return int
   */
  @Override
  public int right() {
    // Single-line width clamped to the range 100 to panel width: 40 px of text gives 100, and 3000
    // px on a 1080 px panel gives 1080. The 100 minimum wins if the panel is narrower.
    float textWidth = textPaint.measureText(textRegion.text);
    int width = Math.max(100, ((int) Math.min(getDrawPanel().getWidth(), textWidth)));
    return left() + width;
  }

  /**
   * 获取控件右下角的点的坐标
   *
   * @return int
   */
  @Override
  public int bottom() {
    // Height of the text wrapped to that width, so long text extends downward; a new layout is
    // built on every call.
    StaticLayout layout = new StaticLayout(textRegion.text, textPaint, right() - left(), Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, false);
    return top() + layout.getHeight();
  }

  @Override
  public boolean onDraw(Canvas canvas) {
    if (!isInScreen()) {
      return false;
    }
    drawText(canvas);
    return true;
  }

  private RectF drawText(Canvas canvas) {
    canvas.save();
    canvas.translate(left(), top());
    // Uses getText, so every draw also refreshes the match list.
    StaticLayout layout = new StaticLayout(getText(), textPaint, right() - left(), Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, false);
    layout.draw(canvas);
    canvas.restore();
    return getRectF();
  }

  public void commitText(CharSequence charSequence, int i) {
    LogUtil.e("inputText", charSequence);
  }

  public void setKeyWord(String keyWord) {
    this.keyWord = keyWord;
  }

  protected void hightLight(int index) {
    this.keyWordHighLightIndex = index;
  }

  /**
   * Fills the run's line box, inset by 1 px at top and bottom, with bgColor using drawRect, then
   * draws the text in textColor.
   */
  public class RoundBackgroundColorSpan extends ReplacementSpan {
    private int bgColor;                // 背景颜色
    private int textColor;        // 文字颜色

    public RoundBackgroundColorSpan(int bgColor, int textColor) {
      super();
      this.bgColor = bgColor;
      this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
      // Reports the plain text width and leaves fm untouched, so the line's width and height match
      // unspanned text.
      return (int) paint.measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
      int color = paint.getColor();

      paint.setColor(bgColor);
      float width = (int) paint.measureText(text, start, end) + x;
      RectF oval = new RectF(x, top + 1, width, bottom - 1);

      // 画背景
      canvas.drawRect(oval, paint);

      // 画字
      paint.setColor(textColor);
      canvas.drawText(text, start, end, x, y, paint);

      // Restores the original colour because the paint is shared with the rest of the layout.
      paint.setColor(color);
    }
  }

  public int getReverseColor(int color) {
    // Works per channel and returns an opaque colour, dropping any alpha.
    return Color.rgb(reverseColor(Color.red(color)), reverseColor(Color.green(color)), reverseColor(Color.blue(color)));
  }

  public void setTextColor(int textColor) {
    textRegion.textColor = textColor;
    textPaint.setColor(textColor);
    invalidate();
  }

  public void setTextSize(int textSize) {
    textRegion.textSize = textSize;
    textPaint.setTextSize(textSize);
    invalidate();
  }

  private int reverseColor(int color) {
    // Inverts the channel, then moves mid values away from 128: 100 gives 155 and then 219, 160
    // gives 95 and then 31, and 200 gives 55 unchanged.
    int newColor = 255 - color;
    if (newColor > 64 && newColor < 128) {
      newColor = newColor - 64;
    } else if (newColor >= 128 && newColor < 192) {
      newColor = newColor + 64;
    }
    return newColor;
  }
}
