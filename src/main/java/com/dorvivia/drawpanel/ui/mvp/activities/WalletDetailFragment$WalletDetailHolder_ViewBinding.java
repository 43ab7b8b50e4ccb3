/*
 * Binds the three text views of one wallet-detail list row to the holder's fields and clears them
 * again. The constructor looks each view up by id in the row's root view, and unbind() releases
 * them so the row no longer holds references.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

public class WalletDetailFragment$WalletDetailHolder_ViewBinding implements Unbinder {
  private WalletDetailFragment.WalletDetailHolder target;

  public WalletDetailFragment$WalletDetailHolder_ViewBinding(
      WalletDetailFragment.WalletDetailHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at once if the row layout lacks one of these ids or the view is
    // not a TextView, so a layout change shows up when the row is created, not later on a null
    // field.
    target.dateView = Utils.findRequiredViewAsType(source, R.id.date_view, "field 'dateView'", TextView.class);
    target.reasonView = Utils.findRequiredViewAsType(source, R.id.reason_view, "field 'reasonView'", TextView.class);
    target.countView = Utils.findRequiredViewAsType(source, R.id.count_view, "field 'countView'", TextView.class);
  }

  @Override
  public void unbind() {
    WalletDetailFragment.WalletDetailHolder target = this.target;
    // Clearing target before the fields makes a second unbind() throw here instead of silently
    // nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateView = null;
    target.reasonView = null;
    target.countView = null;
  }
}
