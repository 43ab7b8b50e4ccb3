/*
 * Binds the subject name view of a subject holder when the binding is created, and clears it again
 * on unbind; unbind works once and throws on a second call.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chuanjieguodu.studyroom.student.R;

public class HomeFragment$SubjectHolder_ViewBinding implements Unbinder {
  private HomeFragment.SubjectHolder target;

  public HomeFragment$SubjectHolder_ViewBinding(HomeFragment.SubjectHolder target, View source) {
    this.target = target;

    target.subjectText = Utils.findRequiredViewAsType(source, R.id.subject_name, "field 'subjectText'", AppCompatCheckedTextView.class);
  }

  @Override
  public void unbind() {
    HomeFragment.SubjectHolder target = this.target;
    // A null target means unbind has already run, so a second clear fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subjectText = null;
  }
}
