/*
 * Draws one TextRegion's text at its stored position, wrapped at a width taken from the measured
 * text and capped by the panel width, and reports taps and long presses to its TextLayer. A search
 * keyword set by the layer is turned, on every getText call, into a list of match start positions
 * and a styled copy of the text. In that copy every match is green, and the match at the highlight
 * position also gets a drawn background. The position and style setters write straight into the
 * shared TextRegion model.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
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
  /**
   * 保存所有关键字的开始位置
   */
  private final List<Integer> keyStringIndexes = new ArrayList<>();
  /**
   * Empty by default, which makes getText return the plain text.
   */
  private String keyWord = "";
  /**
   * 当前需要高亮的关键字的位置
   */
  private int keyWordHighLightIndex = 0;


  public TextRegion getTextRegion() {
    return textRegion;
  }

  public TextWidget(TextRegion textRegion, TextLayer textLayer) {
    super(textLayer);
    this.textRegion = textRegion;
  }

  @Override
  protected void handleClick(MotionEvent e) {
    getLayer().onTextWidgetClick(this);
  }

  @Override
  protected boolean handleLongClick(MotionEvent e) {
    getLayer().onTextWidgetLongClick(this);
    // Always consumes the long press.
    return true;
  }

  @Override
  protected void setTop(int top) {
    textRegion.top = top;
  }

  @Override
  protected void setLeft(int left) {
    textRegion.left = left;
  }

  /**
   * Width is never stored; right() always derives it from the measured text.
   */
  @Override
  protected void setWidth(float width) {

  }

  @Override
  protected void setHeight(float height) {
    super.setHeight(height);
  }

  protected List<Integer> getKeyStringIndexes() {
    return keyStringIndexes;
  }

  /**
   * Finds non-overlapping matches from left to right, each search restarting after the previous
   * match: text aaaa with keyword aa gives positions 0 and 2, not 0, 1 and 2.
   */
  protected CharSequence getText() {
    String text = textRegion.text;
    CharSequence parseText = text;
    // 每次更新数据之前清空
    this.keyStringIndexes.clear();
    // Texts without a match skip the span work and return the plain string.
    if (TextUtils.isEmpty(keyWord) || !text.contains(keyWord)) {
      return parseText;
    }

    // 获取到了关键词在字符串中的位置
    for (int i = 0; i < text.length(); ) {
      i = text.indexOf(keyWord, i);
      if (i == -1) {
        break;
      }
      keyStringIndexes.add(i);
      i = i + keyWord.length();
    }
    SpannableString spannableString = new SpannableString(textRegion.text);
    parseText = spannableString;

    // 设置高亮的颜色
    for (int i = 0; i < keyStringIndexes.size(); i++) {
      Integer keyStringIndex = keyStringIndexes.get(i);
      spannableString.setSpan(new ForegroundColorSpan(Color.GREEN), keyStringIndex,
          keyStringIndex + keyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      // Only the match whose list position equals the highlight index gets the background span,
      // laid over its green foreground span.
      if (keyWordHighLightIndex == i) {
        // 设置高亮
        spannableString.setSpan(
            new RoundBackgroundColorSpan(Color.RED, Color.GREEN), keyStringIndex,
            keyStringIndex + keyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }

    return parseText;
  }


  @Override
  protected void initPaint() {
    textPaint = new TextPaint();
    textPaint.setTextSize(textRegion.textSize);
    textPaint.setColor(textRegion.textColor);
  }

  @Override
  public int left() {
    return textRegion.left;
  }

  @Override
  public int top() {
    return textRegion.top;
  }

  @Override
  public int right() {
    // Width is the single-line text width capped at the panel width and raised to at least 100: a
    // 40-pixel text gets 100, and a 2000-pixel text on a 1080-wide panel gets 1080.
    float measureText = textPaint.measureText(textRegion.text);
    // 宽度取文本宽度，不超过画板宽度，且至少为 100
    int width = (int) Math.min(getDrawPanelView().getMeasuredWidth(), measureText);
    width = Math.max(100, width);
    return left() + width;
  }

  @Override
  public int bottom() {
    // Height comes from laying out the plain text at the width from right(), so long text wraps
    // into more lines and moves the bottom down.
    StaticLayout sl = new StaticLayout(textRegion.text, textPaint, right() - left(),
        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
    return top() + sl.getHeight();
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
    // getText is called here, so every draw refreshes the match list and spans.
    StaticLayout sl =
        new StaticLayout(getText(), textPaint, right() - left(), Layout.Alignment.ALIGN_NORMAL, 1.0F,
            0.0F, false);//获得一个用于绘制文字的StaticLayout对象

    sl.draw(canvas);//把文字绘制到画布
    canvas.restore();//绘制完毕,恢复画布,不然之后的操作都是基于移动后画布
    return getRectF();
  }

  public void commitText(CharSequence text, int newCursorPosition) {
    LogUtil.e("inputText", text);

  }

  /**
   * 设置搜索关键字
   */
  public void setKeyWord(String keyWord) {
    this.keyWord = keyWord;
  }

  /**
   * 设置高亮点
   */
  protected void hightLight(int keyWordHighLightIndex) {
    this.keyWordHighLightIndex = keyWordHighLightIndex;
  }

  /**
   * 获取反色
   *
   * @param color 源颜色
   */
  public int getReverseColor(int color) {
    // Alpha is dropped; Color.rgb always returns an opaque color.
    return Color.rgb(reverseColor(Color.red(color)),
        reverseColor(Color.green(color)),
        reverseColor(Color.blue(color)));
  }

  public void setTextColor(int textColor) {
    this.textRegion.textColor = textColor;
    textPaint.setColor(textColor);
    getDrawPanelView().invalidateNew();
  }

  public void setTextSize(int textSize) {
    this.textRegion.textSize = textSize;
    // A size change also changes right() and bottom(), which measure with this paint.
    textPaint.setTextSize(textSize);
    getDrawPanelView().invalidateNew();
  }

  /**
   * 反色
   *
   * @param color 颜色分量
   */
  private int reverseColor(int color) {
    // Inverts a channel, then pushes values out of the middle band: 65 to 127 drop by 64, and 128
    // to 191 rise by 64. A channel of 100 inverts to 155 and becomes 219; 160 inverts to 95 and
    // becomes 31; 0 stays 255.
    int result = 255 - color;
    if (result > 64 && result < 128) {
      result = result - 64;
    } else if (result >= 128 && result < 192) {
      result = result + 64;
    }
    return result;
  }

  /**
   * Replaces the covered characters with a filled box and redraws the same characters over it in
   * its own text color.
   */
  public class RoundBackgroundColorSpan extends ReplacementSpan {
    // 背景色
    private int bgColor;
    // 文字颜色
    private int textColor;


    public RoundBackgroundColorSpan(int bgColor, int textColor) {
      super();
      this.bgColor = bgColor;
      this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
      // Reserves exactly the measured width of the covered characters, so line breaking matches
      // plain text; the font metrics are left unchanged.
      return (int) paint.measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
      int color = paint.getColor();
      paint.setColor(bgColor);
      // The box spans the line's top to bottom, inset by one pixel at each end.
      canvas.drawRect(
          new RectF(x, top + 1, (int) paint.measureText(text, start, end) + x, bottom - 1),
          paint);// 设置背景的大小

      paint.setColor(textColor);

      canvas.drawText(text, start, end, x, y, paint);// 文本绘制的位置
      // Restores the paint's color, since the same paint draws the rest of the line.
      paint.setColor(color);
    }
  }
}
