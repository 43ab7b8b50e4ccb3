/*
 * Finds the required subject_list and list views in the fragment's layout and stores them in
 * subjectList and storeListView. unbind clears both fields.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chuanjieguodu.studyroom.student.R;

public class StoreCourseFragment_ViewBinding implements Unbinder {
  private StoreCourseFragment target;

  @UiThread
  public StoreCourseFragment_ViewBinding(StoreCourseFragment target, View source) {
    this.target = target;

    target.subjectList = Utils.findRequiredViewAsType(source, R.id.subject_list, "field 'subjectList'", RecyclerView.class);
    target.storeListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'storeListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    StoreCourseFragment target = this.target;
    // target doubles as the bound flag: null means unbind already ran, so the call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subjectList = null;
    target.storeListView = null;
  }
}
