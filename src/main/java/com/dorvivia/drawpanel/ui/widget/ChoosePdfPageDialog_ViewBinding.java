package com.dorvivia.drawpanel.ui.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

/**
 * Binds the dialog's page list, found in the view the dialog inflates.
 */
public class ChoosePdfPageDialog_ViewBinding implements Unbinder {
  private ChoosePdfPageDialog target;

  public ChoosePdfPageDialog_ViewBinding(ChoosePdfPageDialog target, View source) {
    this.target = target;

    // Throws if the layout has no R.id.list_view or it is not a RecyclerView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChoosePdfPageDialog target = this.target;
    // Calling unbind() twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
