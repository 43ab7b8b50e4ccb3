/*
 * Connects a page-item holder's image and page-number fields to the views inside the given source
 * view; unbind clears them again.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

public class ChoosePdfPageDialog$PdfPageItemHolder_ViewBinding implements Unbinder {
  private ChoosePdfPageDialog.PdfPageItemHolder target;

  @UiThread
  public ChoosePdfPageDialog$PdfPageItemHolder_ViewBinding(ChoosePdfPageDialog.PdfPageItemHolder target,
      View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing or the view has another type, and the
    // quoted field name appears in that error.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    target.pageIndex = Utils.findRequiredViewAsType(source, R.id.page_index, "field 'pageIndex'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChoosePdfPageDialog.PdfPageItemHolder target = this.target;
    // A second unbind throws here, because the first one set the target reference to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.pageIndex = null;
  }
}
