package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

/**
 * Binds a page thumbnail row's image and menu views. A missing id or a mismatched type throws when
 * the holder is created.
 */
public class EditAndPlayPortritActivity$CourseThumbViewHolder_ViewBinding implements Unbinder {
  private EditAndPlayPortritActivity.CourseThumbViewHolder target;

  public EditAndPlayPortritActivity$CourseThumbViewHolder_ViewBinding(EditAndPlayPortritActivity.CourseThumbViewHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    target.menuView = Utils.findRequiredView(source, R.id.menu_view, "field 'menuView'");
  }

  @Override
  public void unbind() {
    EditAndPlayPortritActivity.CourseThumbViewHolder target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.menuView = null;
  }
}
