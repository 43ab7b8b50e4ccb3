/*
 * Finds the RecyclerView with id list inside the given source view and stores it in
 * BoughtCouseListFragment's list field. unbind nulls it and throws IllegalStateException if called
 * twice.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chuanjieguodu.studyroom.student.R;

public class BoughtCouseListFragment_ViewBinding implements Unbinder {
  private BoughtCouseListFragment target;

  public BoughtCouseListFragment_ViewBinding(BoughtCouseListFragment target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BoughtCouseListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
