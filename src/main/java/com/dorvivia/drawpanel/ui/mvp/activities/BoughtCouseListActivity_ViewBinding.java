/*
 * Finds the RecyclerView with id list inside a root view, the window's decor view by default, and
 * stores it in BoughtCouseListActivity's list field. unbind nulls that field and the target. A
 * second unbind throws IllegalStateException because the target is already gone.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chuanjieguodu.studyroom.student.R;

public class BoughtCouseListActivity_ViewBinding implements Unbinder {
  private BoughtCouseListActivity target;

  public BoughtCouseListActivity_ViewBinding(BoughtCouseListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BoughtCouseListActivity_ViewBinding(BoughtCouseListActivity target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BoughtCouseListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
