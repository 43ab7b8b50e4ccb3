/*
 * Binds AboutActivity's views in the Butter Knife style. The constructor looks up the version
 * TextView and the three clickable rows, failing if any is absent. Each row gets a debouncing
 * listener that forwards the click to onViewLick. The row views are kept so that unbind can remove
 * their listeners and clear every reference.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View privacyPolicyView;

  private View servicePhoneView;

  private View serviceQqView;

  public AboutActivity_ViewBinding(AboutActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw when the id is missing, and the message
    // names the field or method that needed it.
    target.versionView = Utils.findRequiredViewAsType(source, R.id.version_view, "field 'versionView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.privacy_policy_view, "method 'onViewLick'");
    privacyPolicyView = view;
    // The debouncing listener ignores further clicks until a reset posted to the main thread runs,
    // so a fast double tap calls onViewLick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewLick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.service_view_view, "method 'onViewLick'");
    servicePhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewLick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.service_qq_view, "method 'onViewLick'");
    serviceQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewLick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versionView = null;

    // Each listener is removed before its field is cleared, so the views no longer reach the
    // activity through the binding.
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    servicePhoneView.setOnClickListener(null);
    servicePhoneView = null;
    serviceQqView.setOnClickListener(null);
    serviceQqView = null;
  }
}
