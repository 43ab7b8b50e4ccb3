/*
 * Binds the activity's RecyclerView field to the view with id list and sets it to null on unbind;
 * a binding can be cleared only once.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chuanjieguodu.studyroom.student.R;

public class UploadedCourseListActivity_ViewBinding implements Unbinder {
  private UploadedCourseListActivity target;

  public UploadedCourseListActivity_ViewBinding(UploadedCourseListActivity target) {
    // With no root given, the search starts from the window's decor view, which covers the whole
    // content set in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  public UploadedCourseListActivity_ViewBinding(UploadedCourseListActivity target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or if that view is not a RecyclerView.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    UploadedCourseListActivity target = this.target;
    // A second unbind throws, since the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
