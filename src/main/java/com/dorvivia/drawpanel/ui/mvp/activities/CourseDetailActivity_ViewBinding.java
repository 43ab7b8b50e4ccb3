/*
 * Puts the detail screen's views into CourseDetailActivity's fields when constructed, and clears
 * them again in unbind(). The constructor finds each view in source and stores it on the target.
 * It keeps the four clickable views in its own fields so that unbind() can still detach their
 * listeners after the target's fields are nulled.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

/**
 * Binds CourseDetailActivity's views and sends the download, open, delete and cancel buttons to
 * onViewClicked(View); unbind() releases them exactly once.
 */
public class CourseDetailActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind(), which is how a second unbind() detects that it has already run.
   */
  private CourseDetailActivity target;

  /**
   * This and the next three fields hold the clickable views, so unbind() reaches them without
   * going through the cleared target.
   */
  private View viewDownloadBtn;

  private View viewOpenBtn;

  private View viewDeleteBtn;

  private View viewCancelBtn;

  public CourseDetailActivity_ViewBinding(CourseDetailActivity target) {
    // Searches the whole window, so the activity's content view must already be set, or the first
    // required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public CourseDetailActivity_ViewBinding(final CourseDetailActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: it is found untyped so that it can both fill the field and
    // carry the click listener.
    View view;
    // Throws if the id is not in the layout or the view has another type, naming the field.
    target.bgImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'bgImageView'", ImageView.class);
    target.coverImgView = Utils.findRequiredViewAsType(source, R.id.cover_img_view, "field 'coverImgView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.download_btn, "field 'buyAndDownloadBtn' and method 'onViewClicked'");
    // castView throws here if the view under download_btn is not a TextView.
    target.buyAndDownloadBtn = Utils.castView(view, R.id.download_btn, "field 'buyAndDownloadBtn'", TextView.class);
    viewDownloadBtn = view;
    // A debouncing listener ignores a click that arrives before the previous one has been
    // released, so a quick double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // v is the clicked view, so onViewClicked can tell the four buttons apart by its id.
        target.onViewClicked(v);
      }
    });
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressView'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.open_btn, "field 'openBtn' and method 'onViewClicked'");
    // openBtn, deleteBtn and cancelBtn are plain View fields, so no cast is needed.
    target.openBtn = view;
    viewOpenBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn' and method 'onViewClicked'");
    target.deleteBtn = view;
    viewDeleteBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onViewClicked'");
    target.cancelBtn = view;
    viewCancelBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.optDesView = Utils.findRequiredViewAsType(source, R.id.opt_des_view, "field 'optDesView'", TextView.class);
    target.courseName = Utils.findRequiredViewAsType(source, R.id.course_name, "field 'courseName'", TextView.class);
    target.authorView = Utils.findRequiredViewAsType(source, R.id.author_view, "field 'authorView'", TextView.class);
    // The activity names the toolbar id through the student package's R, as bound here.
    target.toolbar = Utils.findRequiredViewAsType(source, com.chuanjieguodu.studyroom.student.R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    CourseDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields below, so any later call trips the guard.
    this.target = null;

    // Nulling the fields stops the activity from holding views of a window it no longer uses.
    target.bgImageView = null;
    target.coverImgView = null;
    target.buyAndDownloadBtn = null;
    target.progressView = null;
    target.openBtn = null;
    target.deleteBtn = null;
    target.cancelBtn = null;
    target.optDesView = null;
    target.courseName = null;
    target.authorView = null;
    target.toolbar = null;

    // Removing the listeners drops the anonymous listeners, each of which captures target.
    viewDownloadBtn.setOnClickListener(null);
    viewDownloadBtn = null;
    viewOpenBtn.setOnClickListener(null);
    viewOpenBtn = null;
    viewDeleteBtn.setOnClickListener(null);
    viewDeleteBtn = null;
    viewCancelBtn.setOnClickListener(null);
    viewCancelBtn = null;
  }
}
