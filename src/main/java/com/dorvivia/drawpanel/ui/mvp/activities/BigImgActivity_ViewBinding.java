/*
 * Finds the RecyclerView with id list_view inside a root view, the window's decor view by default,
 * and stores it in BigImgActivity's bigImageView. unbind clears that field and the target. It
 * works only once.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

public class BigImgActivity_ViewBinding implements Unbinder {
  private BigImgActivity target;

  public BigImgActivity_ViewBinding(BigImgActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BigImgActivity_ViewBinding(BigImgActivity target, View source) {
    this.target = target;

    target.bigImageView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'bigImageView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BigImgActivity target = this.target;
    // A second unbind finds the target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bigImageView = null;
  }
}
