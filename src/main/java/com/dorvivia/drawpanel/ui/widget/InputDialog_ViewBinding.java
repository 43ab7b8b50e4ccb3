/*
 * Wires InputDialog to its layout. The constructor looks up the two text fields and both buttons
 * in the given root view and routes clicks on either button to onViewClicked. unbind reverses this
 * once, nulling the fields and click listeners, and throws IllegalStateException if it is called
 * again.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

public class InputDialog_ViewBinding implements Unbinder {
  private InputDialog target;

  /**
   * The two buttons are kept so that unbind can detach their click listeners.
   */
  private View view2131296431;

  private View view2131296842;

  public InputDialog_ViewBinding(InputDialog target, View source) {
    this.target = target;

    View view;
    // The lookup throws when the id is absent from the source view, so a layout missing any of
    // these four views fails here instead of on first use.
    target.inputView = Utils.findRequiredViewAsType(source, R.id.subject_name_input_view, "field 'inputView'", TextView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'titleView'", TextView.class);
    view= Utils.findRequiredView(source, R.id.cancle, "method 'onViewClicked'");
    view2131296431 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ok, "method 'onViewClicked'");
    view2131296842 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InputDialog target = this.target;
    // target doubles as the bound flag: nulling it first makes a second unbind throw instead of
    // touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputView = null;
    target.titleView = null;

    view2131296431.setOnClickListener(null);
    view2131296431 = null;
    view2131296842.setOnClickListener(null);
    view2131296842 = null;
  }
}
