/*
 * Connects a subject row to its holder: the constructor finds the required subject_name view in
 * the row and stores it as subjectText. unbind clears that field.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckedTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chuanjieguodu.studyroom.student.R;

public class StoreCourseFragment$ProjectHolder_ViewBinding implements Unbinder {
  private StoreCourseFragment.ProjectHolder target;

  @UiThread
  public StoreCourseFragment$ProjectHolder_ViewBinding(StoreCourseFragment.ProjectHolder target,
      View source) {
    this.target = target;

    target.subjectText = Utils.findRequiredViewAsType(source, R.id.subject_name, "field 'subjectText'", AppCompatCheckedTextView.class);
  }

  @Override
  public void unbind() {
    StoreCourseFragment.ProjectHolder target = this.target;
    // target also serves as the bound flag, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subjectText = null;
  }
}
