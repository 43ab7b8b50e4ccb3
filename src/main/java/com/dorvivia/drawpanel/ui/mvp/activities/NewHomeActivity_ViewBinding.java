/*
 * Connects NewHomeActivity's drawer views to its handlers. The constructor looks up each required
 * id under the given root, sets a listener that forwards to the activity, and keeps the view in a
 * field; unbind() later removes those listeners. The header is the one view with both a click
 * handler and a long-click handler. Every other entry only forwards clicks to the shared
 * onViewClicked(View), which must tell the entries apart by the clicked view.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

/**
 * Binds NewHomeActivity's drawer entries to onViewClicked(View), and a long press on the header
 * to onViewLongClick(View); unbind() releases them exactly once.
 */
public class NewHomeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind() nulls it and uses that to detect a repeated call.
   */
  private NewHomeActivity target;

  /**
   * Each bound view is kept so unbind() can detach its listener without looking the view up again.
   */
  private View viewHeaderView;

  private View viewSettings;

  private View viewAbout;

  private View viewFeedback;

  private View viewNavUserCourse;

  private View viewNavBought;

  private View viewNavDownloadManager;

  private View viewNavUploaded;

  private View viewLogout;

  public NewHomeActivity_ViewBinding(NewHomeActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Builds all bindings at once. findRequiredView throws with the given description if an id is
   * absent under source, so a layout missing any of the nine entries fails here.
   */
  public NewHomeActivity_ViewBinding(final NewHomeActivity target, View source) {
    this.target = target;

    View view;
    // The description names both handlers, so a missing header id reports both of them in the
    // thrown message.
    view = Utils.findRequiredView(source, R.id.header_view, "methods 'onViewClicked' and 'onViewLongClick'");
    viewHeaderView = view;
    // The debouncing listener suppresses rapid repeat clicks on every entry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Passes the clicked view on, so onViewClicked can branch on its id.
        target.onViewClicked(clicked);
      }
    });
    // The long-press result is returned as is, so a true result consumes the press.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View pressed) {
        return target.onViewLongClick(pressed);
      }
    });
    // The remaining entries are bound the same way, each reusing the view variable and keeping its
    // own field for unbind().
    view = Utils.findRequiredView(source, R.id.settings, "method 'onViewClicked'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "method 'onViewClicked'");
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onViewClicked'");
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_user_course, "method 'onViewClicked'");
    viewNavUserCourse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_bought, "method 'onViewClicked'");
    viewNavBought = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_downloadManager, "method 'onViewClicked'");
    viewNavDownloadManager = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_uploaded, "method 'onViewClicked'");
    viewNavUploaded = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "method 'onViewClicked'");
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    NewHomeActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the field before anything else is what lets the check above catch a repeated call.
    this.target = null;

    // Listeners are cleared so the views stop referencing the activity.
    viewHeaderView.setOnClickListener(null);
    // The header also has a long-click listener, so it needs a second reset.
    viewHeaderView.setOnLongClickListener(null);
    viewHeaderView = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewNavUserCourse.setOnClickListener(null);
    viewNavUserCourse = null;
    viewNavBought.setOnClickListener(null);
    viewNavBought = null;
    viewNavDownloadManager.setOnClickListener(null);
    viewNavDownloadManager = null;
    viewNavUploaded.setOnClickListener(null);
    viewNavUploaded = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
  }
}
