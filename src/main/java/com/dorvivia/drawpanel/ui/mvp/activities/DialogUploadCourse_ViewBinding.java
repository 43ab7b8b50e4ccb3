/*
 * Binds the upload-course dialog's layout views into fields of DialogUploadCourse and sends clicks
 * on eight of them to the dialog's single onViewClicked handler. The constructor finds each view
 * under a root view, casts it, stores it in the target and attaches click listeners. unbind later
 * reverses all of this. A binding must be built once and unbound at most once, because the target
 * reference doubles as the "still bound" flag.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

public class DialogUploadCourse_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind sets it to null and treats a null here as a
   * sign that the bindings were already cleared.
   */
  private DialogUploadCourse target;

  /**
   * Holds each clickable view separately because unbind nulls the target's fields first and still
   * needs these references to detach the listeners.
   */
  private View gradeViewRef;
  private View subjectViewRef;
  private View unitViewRef;
  private View projectViewRef;
  private View projectSubjectViewRef;
  private View priceViewRef;
  private View collegeViewRef;
  private View diffViewRef;

  public DialogUploadCourse_ViewBinding(DialogUploadCourse target) {
    // Uses the dialog window's decor view as the search root, so the layout must already be set on
    // the window; a missing id makes the lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  public DialogUploadCourse_ViewBinding(final DialogUploadCourse target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException if the id is absent under source. The
    // description string only serves to name the field and method in that error message.
    view = Utils.findRequiredView(source, R.id.grade_view, "field 'gradeView' and method 'onViewClicked'");
    target.gradeView = Utils.castView(view, R.id.grade_view, "field 'gradeView'", TextView.class);
    gradeViewRef = view;
    // The debouncing listener ignores a second click that arrives before the main thread
    // re-enables clicks, so a quick double tap calls onViewClicked once. Every clickable view
    // shares that one handler, which must tell them apart by p0.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.subject_view, "field 'subjectView' and method 'onViewClicked'");
    target.subjectView = Utils.castView(view, R.id.subject_view, "field 'subjectView'", TextView.class);
    subjectViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.unit_view, "field 'unitView' and method 'onViewClicked'");
    target.unitView = Utils.castView(view, R.id.unit_view, "field 'unitView'", TextView.class);
    unitViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.project_view, "field 'projectView' and method 'onViewClicked'");
    target.projectView = Utils.castView(view, R.id.project_view, "field 'projectView'", TextView.class);
    projectViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.project_subject_view, "field 'projectSubjectView' and method 'onViewClicked'");
    target.projectSubjectView = Utils.castView(view, R.id.project_subject_view, "field 'projectSubjectView'", TextView.class);
    projectSubjectViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views with no click handler use findRequiredViewAsType, which does the lookup and cast in
    // one call. No Ref field is kept for them, since they have no listener to remove later.
    target.coverimgView = Utils.findRequiredViewAsType(source, R.id.coverimg_view, "field 'coverimgView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name_view, "field 'nameView'", TextView.class);
    target.recorderView = Utils.findRequiredViewAsType(source, R.id.recorder_view, "field 'recorderView'", TextView.class);
    target.pageAndTimeView = Utils.findRequiredViewAsType(source, R.id.page_and_time_view, "field 'pageAndTimeView'", TextView.class);
    target.createTimeView = Utils.findRequiredViewAsType(source, R.id.create_time_view, "field 'createTimeView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.author_view, "field 'priceView' and method 'onViewClicked'");
    target.priceView = Utils.castView(view, R.id.author_view, "field 'priceView'", TextView.class);
    priceViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.college_view, "field 'collegeView' and method 'onViewClicked'");
    target.collegeView = Utils.castView(view, R.id.college_view, "field 'collegeView'", TextView.class);
    collegeViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.infoLayout = Utils.findRequiredViewAsType(source, R.id.info_layout, "field 'infoLayout'", LinearLayout.class);
    target.introView = Utils.findRequiredViewAsType(source, R.id.intro_view, "field 'introView'", EditText.class);
    target.snapshotsView = Utils.findRequiredViewAsType(source, R.id.snapshots_view, "field 'snapshotsView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.diff_view, "field 'diffView' and method 'onViewClicked'");
    target.diffView = Utils.castView(view, R.id.diff_view, "field 'diffView'", TextView.class);
    diffViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DialogUploadCourse target = this.target;
    // Calling unbind a second time fails here instead of running into the already-nulled Ref
    // fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing all sixteen view fields drops the target's hold on the layout. Any code in the
    // dialog that reads these fields after unbind will see null.
    target.gradeView = null;
    target.subjectView = null;
    target.unitView = null;
    target.projectView = null;
    target.projectSubjectView = null;
    target.coverimgView = null;
    target.nameView = null;
    target.recorderView = null;
    target.pageAndTimeView = null;
    target.createTimeView = null;
    target.priceView = null;
    target.collegeView = null;
    target.infoLayout = null;
    target.introView = null;
    target.snapshotsView = null;
    target.diffView = null;

    // Detaching each listener also drops the anonymous listener's captured reference to target, so
    // the views no longer keep the dialog reachable.
    gradeViewRef.setOnClickListener(null);
    gradeViewRef = null;
    subjectViewRef.setOnClickListener(null);
    subjectViewRef = null;
    unitViewRef.setOnClickListener(null);
    unitViewRef = null;
    projectViewRef.setOnClickListener(null);
    projectViewRef = null;
    projectSubjectViewRef.setOnClickListener(null);
    projectSubjectViewRef = null;
    priceViewRef.setOnClickListener(null);
    priceViewRef = null;
    collegeViewRef.setOnClickListener(null);
    collegeViewRef = null;
    diffViewRef.setOnClickListener(null);
    diffViewRef = null;
  }
}
