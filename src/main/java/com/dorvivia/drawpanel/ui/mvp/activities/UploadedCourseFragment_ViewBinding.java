/*
 * Binds the fragment's RecyclerView field to the view with id list inside the given root, and sets
 * it back to null on unbind.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chuanjieguodu.studyroom.student.R;

public class UploadedCourseFragment_ViewBinding implements Unbinder {
  private UploadedCourseFragment target;

  public UploadedCourseFragment_ViewBinding(UploadedCourseFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if no view has this id or if the view is not a RecyclerView.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    UploadedCourseFragment target = this.target;
    // Unbinding twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
