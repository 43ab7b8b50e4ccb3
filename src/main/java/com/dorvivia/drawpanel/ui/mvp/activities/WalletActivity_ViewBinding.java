/*
 * Connects WalletActivity's annotated fields and click handler to views in a layout. The
 * constructor looks up each view by id, stores it into the activity, and wires the withdraw button
 * and earning detail view to onViewClick; unbind reverses all of it, once.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

public class WalletActivity_ViewBinding implements Unbinder {
  private WalletActivity target;

  private View view7f0903b2;

  private View view7f090127;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set.
   */
  public WalletActivity_ViewBinding(WalletActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WalletActivity_ViewBinding(final WalletActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup: a missing id or a view of the wrong type throws an exception naming the
    // field instead of leaving it null.
    target.tabGroup = Utils.findRequiredViewAsType(source, R.id.tab_group, "field 'tabGroup'", RadioGroup.class);
    target.balanceView = Utils.findRequiredViewAsType(source, R.id.balance_view, "field 'balanceView'", TextView.class);
    target.earningView = Utils.findRequiredViewAsType(source, R.id.earning_view, "field 'earningView'", TextView.class);
    target.frozenEarningView = Utils.findRequiredViewAsType(source, R.id.frozen_earning_view, "field 'frozenEarningView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.withdraw_btn, "method 'onViewClick'");
    view7f0903b2 = view;
    // Ignores rapid repeat clicks, then forwards the clicked view to onViewClick, which switches
    // on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.earning_detail, "method 'onViewClick'");
    view7f090127 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WalletActivity target = this.target;
    // A second unbind throws, since target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabGroup = null;
    target.balanceView = null;
    target.earningView = null;
    target.frozenEarningView = null;

    // Listeners are removed through the kept view references so the views stop pointing back at
    // the activity.
    view7f0903b2.setOnClickListener(null);
    view7f0903b2 = null;
    view7f090127.setOnClickListener(null);
    view7f090127 = null;
  }
}
