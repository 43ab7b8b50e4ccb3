/*
 * Holds text widgets built from TextRegion models, gives each one its own clone of every shared
 * operator option, and passes widget clicks to a listener. It also runs a keyword search across
 * all widgets in top-to-bottom order. setKeyWord builds the match list and places the cursor. next
 * and last then move the cursor by one match and find the owning widget by summing per-widget
 * match counts. The gesture and lifecycle hooks do nothing.
 */
package com.dorvivia.drawpanel.ui.widget.newlayers;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dorvivia.drawpanel.modules.TextRegion;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TextLayer extends WidgetLayer<TextWidget> {
  /**
   * Filled only by addTexts, not by addText; removeTextRegion removes from this list and from
   * widgets.
   */
  private final List<TextRegion> textRegionList = new ArrayList<>();
  /**
   * Option templates; widgets receive clones with their host set, never these objects.
   */
  private final List<OperatorItemOption> options = new ArrayList<>();
  /**
   * Widgets with at least one match, sorted by top; next and last map the global cursor onto them.
   */
  private final List<TextWidget> containsKeyWidgets = new ArrayList<>();

  private OnTextWidgetClickListener onTextWidgetClickListener;
  private String keyWord;
  /**
   * Number of matches already passed, where 0 means before the first match; keywordCount is the
   * total across all widgets.
   */
  private int currentIndex;
  private int keywordCount;

  @Override
  public void setDimen(int width, int height) {
  }

  public TextLayer(DrawPanel drawPanel) {
    super(drawPanel);
  }

  @Override
  public void draw(Canvas canvas, Matrix matrix) {
    // The matrix applies only while this layer draws, then the canvas state is restored.
    canvas.save();
    canvas.setMatrix(matrix);
    draw(canvas);
    canvas.restore();
  }

  public void addText(TextRegion textRegion, boolean isEdit) {
    TextWidget textWidget = new TextWidget(textRegion, this);
    widgets.add(textWidget);
    textWidget.setEdit(isEdit);
    // If a clone fails, the loop stops and the remaining options are skipped, but the widget stays
    // added.
    try {
      for (OperatorItemOption option : options) {
        OperatorItemOption clone = (OperatorItemOption) option.clone();
        clone.setHost(textWidget);
        textWidget.addOperatorItemOption(clone);
      }
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    invalidate();
  }

  public void addTexts(List<TextRegion> texts, boolean isEdit) {
    this.textRegionList.addAll(texts);
    for (TextRegion text : texts) {
      addText(text, isEdit);
    }
    invalidate();
  }

  public void onTextWidgetClick(TextWidget textWidget) {
    if (onTextWidgetClickListener != null) {
      onTextWidgetClickListener.onTextWidgetClick(textWidget);
    }
  }

  public void onTextWidgetLongClick(TextWidget textWidget) {
    if (onTextWidgetClickListener != null) {
      onTextWidgetClickListener.onTextWidgetLongClick(textWidget);
    }
  }

  public void setOnTextWidgetClickListener(OnTextWidgetClickListener onTextWidgetClickListener) {
    this.onTextWidgetClickListener = onTextWidgetClickListener;
  }

  /**
   * Applies the option to every existing widget; widgets added later receive it through addText.
   */
  public void addOptions(OperatorItemOption option) {
    options.add(option);
    ArrayList<TextWidget> temp = new ArrayList<>(widgets);
    try {
      for (int i = 0; i < temp.size(); i++) {
        OperatorItemOption clone = (OperatorItemOption) option.clone();
        TextWidget textWidget = temp.get(i);
        clone.setHost(textWidget);
        textWidget.addOperatorItemOption(clone);
      }
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }

  }

  public interface OnTextWidgetClickListener {

    void onTextWidgetClick(TextWidget textWidget);

    void onTextWidgetLongClick(TextWidget textWidget);
  }

  /*** 下列为关键字搜索相关方法 ***/

  protected void setKeyWord(String keyWord) {
    this.keyWord = keyWord;
    keywordCount = 0;
    currentIndex = 0;
    // Widgets whose top lies above this y count as already passed, so next begins at the first
    // match at or below it.
    float centerY = getDrawPanel().getScreenCenterPosition()[1] - getDrawPanel().getHeight() / 2;
    containsKeyWidgets.clear();
    ArrayList<TextWidget> temp = new ArrayList<>(widgets);
    Collections.sort(temp, (textWidget1, textWidget2) -> textWidget1.top() - textWidget2.top());
    for (TextWidget widget : temp) {
      widget.setKeyWord(keyWord);
      // Called for its side effect of rebuilding the widget's match list before that list is read.
      widget.getText();
      int size = widget.getKeyStringIndexes().size();
      // Example: widget A at top 0 with 2 matches and widget B at top 500 with 3, with the line at
      // 300, gives currentIndex 2 and keywordCount 5.
      if (widget.top() < centerY) {
        currentIndex += size;
      }
      widget.hightLight(-1);
      keywordCount += size;
      if (size > 0) {
        containsKeyWidgets.add(widget);
      }
    }
  }

  public boolean hasNext() {
    return currentIndex < keywordCount;
  }

  /**
   * Continuing the example, next moves the cursor to 3; A sums to 2 and B to 5, so B is returned
   * and highlights entry 5 - 3 = 2 of its list.
   */
  public TextWidget next() {
    if (!hasNext()) {
      return null;
    }
    currentIndex++;
    int count = 0;
    Iterator<TextWidget> iterator = new ArrayList<>(containsKeyWidgets).iterator();
    while (iterator.hasNext()) {
      TextWidget textWidget = iterator.next();
      count += textWidget.getKeyStringIndexes().size();
      textWidget.hightLight(-1);
      if (count >= currentIndex) {
        textWidget.hightLight(count - currentIndex);
        return textWidget;
      }
    }
    return null;
  }

  /**
   * From cursor 3, last moves to 2; A's running count of 2 reaches it, so A highlights entry 0.
   */
  public TextWidget last() {
    if (currentIndex <= 0) {
      return null;
    }
    currentIndex--;
    // Highlights the match the cursor now counts, in the same place as next(); stepping back to 0
    // clears every widget and returns null.
    ArrayList<TextWidget> textWidgets = new ArrayList<>(containsKeyWidgets);
    TextWidget found = null;
    int count = 0;
    for (int i = 0; i < textWidgets.size(); i++) {
      TextWidget textWidget = textWidgets.get(i);
      count += textWidget.getKeyStringIndexes().size();
      textWidget.hightLight(-1);
      if (found == null && currentIndex > 0 && count >= currentIndex) {
        textWidget.hightLight(count - currentIndex);
        found = textWidget;
      }
    }
    return found;
  }

  @Override
  void scroll(float distanceX, float distanceY) {
  }

  @Override
  void scale(ScaleGestureDetector detector) {
  }

  @Override
  void clear() {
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

  public List<TextRegion> getTextRegions() {
    return textRegionList;
  }

  public void removeTextRegion(TextWidget widget) {
    textRegionList.remove(widget.getTextRegion());
    widgets.remove(widget);
    invalidate();
  }
}
