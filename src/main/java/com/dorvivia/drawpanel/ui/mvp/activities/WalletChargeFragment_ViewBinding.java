/*
 * Binds WalletChargeFragment's amount grid field to the RecyclerView with the matching id in the
 * given view, and clears it on unbind, which throws if called twice.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

public class WalletChargeFragment_ViewBinding implements Unbinder {
  private WalletChargeFragment target;

  public WalletChargeFragment_ViewBinding(WalletChargeFragment target, View source) {
    this.target = target;

    // Throws an exception naming the field if the id is missing or not a RecyclerView.
    target.chargeAmountListView = Utils.findRequiredViewAsType(source, R.id.charge_amount_list, "field 'chargeAmountListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    WalletChargeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chargeAmountListView = null;
  }
}
