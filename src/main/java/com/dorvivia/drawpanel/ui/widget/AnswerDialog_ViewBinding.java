/*
 * Wires AnswerDialog's drawPanelView field and confirm click handler to the layout's views, and
 * undoes that wiring on unbind.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

public class AnswerDialog_ViewBinding implements Unbinder {
  private AnswerDialog target;

  private View view7f0900dd;

  public AnswerDialog_ViewBinding(AnswerDialog target) {
    // Uses the window's decor view as the lookup root, so the dialog's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public AnswerDialog_ViewBinding(final AnswerDialog target, View source) {
    this.target = target;

    View view;
    target.drawPanelView = Utils.findRequiredViewAsType(source, R.id.draw_panel_view, "field 'drawPanelView'", DrawPanelView.class);
    view = Utils.findRequiredView(source, R.id.confirm, "method 'onViewClicked'");
    view7f0900dd = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
    // handled, so a rapid double tap on confirm calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AnswerDialog target = this.target;
    // Calling unbind a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawPanelView = null;

    view7f0900dd.setOnClickListener(null);
    view7f0900dd = null;
  }
}
