/*
 * Holds the panel's text widgets, builds them from TextRegion models and gives each widget its own
 * clone of every registered operator option, whether the option or the widget is added first.
 * Widget taps and long presses are passed on to a single listener. Keyword search runs across all
 * widgets: setKeyWord counts the matches, orders the matching widgets by top edge and sets a
 * cursor to the number of matches in widgets above the screen's center. next and last then move
 * the cursor and tell each widget which match to highlight. Scroll, scale, fling, touch end, clear
 * and release do nothing here.
 */
package com.dorvivia.drawpanel.ui.widget.layers;

import android.graphics.Canvas;
import android.graphics.Matrix;

import com.dorvivia.drawpanel.modules.TextRegion;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.gesturedetectors.ScaleGestureDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextLayer extends WidgetLayer<TextWidget> {

  /**
   * In this class it is filled only by addTexts and trimmed by removeTextRegion.
   */
  private final List<TextRegion> textRegionList = new ArrayList<>();

  /**
   * Prototype options; each widget receives its own clone, and setHost is called only on the
   * clones.
   */
  private final List<OperatorItemOption> options = new ArrayList<>();
  public TextLayer(DrawPanelView drawPanelView) {
    super(drawPanelView);
  }

  @Override
  void scroll(float dx, float dy) {

  }

  @Override
  public void onFling() {
  }

  @Override
  public void onTouchEnd() {
  }

  @Override
  void scale(ScaleGestureDetector detector) {

  }

  @Override
  public void draw(Canvas canvas, Matrix matrix) {
    // setMatrix replaces the canvas transform with the layer matrix instead of combining them;
    // save and restore put the previous transform back.
    canvas.save();
    canvas.setMatrix(matrix);
    draw(canvas);
    canvas.restore();
  }

  /**
   * Widgets with at least one match, in ascending top order, rebuilt by each setKeyWord call; next
   * and last walk this list to turn the cursor into a widget.
   */
  private final List<TextWidget> containsKeyWidgets = new ArrayList<>();

  public void addText(TextRegion text, boolean isEdit) {
    // The widget joins the drawn list, but its region is not recorded in textRegionList; addTexts
    // does that for batches.
    TextWidget textWidget = new TextWidget(text, this);
    widgets.add(textWidget);
    textWidget.setEdit(isEdit);
    // A clone failure is printed and stops the remaining options from reaching this widget, while
    // the widget stays added.
    try {
      for (OperatorItemOption option : options) {
        OperatorItemOption clone = (OperatorItemOption) option.clone();
        clone.setHost(textWidget);
        textWidget.addOperatorItemOption(clone);
      }
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    drawPanelView.invalidateNew();
  }

  public void addTexts(List<TextRegion> textRegions, boolean isEdit) {
    textRegionList.addAll(textRegions);
    for (TextRegion text : textRegions) {
      addText(text, isEdit);
    }
    drawPanelView.invalidateNew();
  }

  public void onTextWidgetClick(TextWidget clickTextWidget) {
    if (onTextWidgetClickListener != null) {
      onTextWidgetClickListener.onTextWidgetClick(clickTextWidget);
    }
  }

  public void onTextWidgetLongClick(TextWidget longClickTextWidget) {
    if (onTextWidgetClickListener != null) {
      onTextWidgetClickListener.onTextWidgetLongClick(longClickTextWidget);
    }
  }

  @Override
  void clear() {

  }

  @Override
  public void release() {

  }

  public interface OnTextWidgetClickListener {
    void onTextWidgetClick(TextWidget clickTextWidget);

    void onTextWidgetLongClick(TextWidget longClickTextWidget);
  }

  private OnTextWidgetClickListener onTextWidgetClickListener;

  public void setOnTextWidgetClickListener(
      OnTextWidgetClickListener onTextWidgetClickListener) {
    this.onTextWidgetClickListener = onTextWidgetClickListener;
  }

  /**
   * 添加功能选项
   */
  public void addOptions(OperatorItemOption option) {
    this.options.add(option);
    // Iterates a copy of the widget list. The new option stays in options even if cloning fails,
    // so widgets added later still get it.
    ArrayList<TextWidget> widgets = new ArrayList<>(this.widgets);
    try {
      for (int i = 0; i < widgets.size(); i++) {
        OperatorItemOption clone = (OperatorItemOption) option.clone();
        TextWidget textWidget = widgets.get(i);
        clone.setHost(textWidget);
        textWidget.addOperatorItemOption(clone);
      }
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
  }

  private String keyWord;
  private int keywordCount;
  private int currentIndex;

  protected void setKeyWord(String keyWord) {
    this.keyWord = keyWord;
    this.keywordCount = 0;
    this.currentIndex = 0;
    // 获取当前屏幕中点到换算成基于图层的额Y轴坐标
    final float centerY =
        getDrawPanelView().getScreenCenterPosition()[1] - getDrawPanelView().getMeasuredHeight() / 2;
    containsKeyWidgets.clear();
    ArrayList<TextWidget> textWidgets = new ArrayList<>(this.widgets);
    // 因为要计算出当此以下的高亮个数，所以这里记住根据从小到大的位置排序一下
    Collections.sort(textWidgets, (o1, o2) -> o1.top() - o2.top());
    // 因为不能确保从哪个地方开始高亮，所以还是得从首个widget开始设置
    for (TextWidget textWidget : textWidgets) {
      // 给控件设置关键字
      textWidget.setKeyWord(keyWord);
      // 重新解析文字，更新关键字的位置
      textWidget.getText();
      // 获取到关键词在这一段文字的出现的次数
      int size = textWidget.getKeyStringIndexes().size();

      // 通过比较当前文本的高度是否小于屏幕的中点的高度，说明在屏幕中点之上，
      // 如果关键点也要累加
      if (textWidget.top() < centerY) {
        // Example: tops 100, 500 and 900 with 2, 1 and 3 matches and centerY 600 give a cursor of
        // 3, so the first next() lands in the third widget.
        this.currentIndex = this.currentIndex + size;
      }
      //让其没有高亮
      textWidget.hightLight(-1);
        // Totals matches across all widgets. An empty keyword yields no indexes anywhere, so the
        // total stays 0 and hasNext is false.
        keywordCount+=size;
        if(size>0){
          containsKeyWidgets.add(textWidget);
        }
    }
  }

  public boolean hasNext(){
      // True while the cursor is below the total, so right after setKeyWord it tells whether any
      // match remains past those counted above the center.
      return currentIndex<keywordCount;
  }

  /**
   * Advances the cursor and picks the first widget whose running total reaches it, clearing the
   * highlight on widgets passed along the way; widgets after the hit are left as they were. The
   * position is total minus cursor, so within one widget matches go from last to first: with 3
   * matches, cursors 1, 2 and 3 highlight positions 2, 1 and 0.
   */
  public TextWidget next(){
      if(!hasNext()){
          return null;
      }
      currentIndex++;
      // 不断累加关键个数
      int index=0;
      ArrayList<TextWidget> textWidgets=new ArrayList<>(containsKeyWidgets);
      for (TextWidget widget:textWidgets) {
          index+=widget.getKeyStringIndexes().size();
          widget.hightLight(-1);
          if(index>=currentIndex) {
            widget.hightLight(index - currentIndex);
              return widget;
          }
      }
      return null;
  }

    /**
     * Steps the cursor back and highlights the match it now counts, in the same positions as next().
     * With counts 3 and 2 and the cursor going from 4 to 3, the first widget gets position 0 and the
     * second is cleared. Stepping back to 0 clears every widget and returns null.
     */
    public TextWidget last(){
        // A cursor already at 0 returns null without touching any highlight.
        if(currentIndex<=0){
            return null;
        }
        currentIndex--;
        // 不断累加关键个数
        int index=0;
        ArrayList<TextWidget> textWidgets=new ArrayList<>(containsKeyWidgets);
        TextWidget textWidget2 = null;
        for (int i = 0; i < textWidgets.size(); i++) {
            TextWidget widget = textWidgets.get(i);
            index += widget.getKeyStringIndexes().size();
            widget.hightLight(-1);
            // Unlike next(), the loop runs to the end so every other widget is cleared;
            // textWidget2 keeps only the first widget whose total reaches the cursor.
            if(textWidget2 == null && currentIndex > 0 && index>=currentIndex){
                widget.hightLight(index - currentIndex);
                textWidget2 = widget;
            }
        }
        return textWidget2;
    }

  public List<TextRegion> getTextRegions() {
    return textRegionList;
  }

  public void removeTextRegion(TextWidget textWidget) {
    // Removes both the region model and the widget, then requests a redraw.
    this.textRegionList.remove(textWidget.getTextRegion());
    this.widgets.remove(textWidget);
    getDrawPanelView().invalidateNew();
  }
}
