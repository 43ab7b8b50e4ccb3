/*
 * Binds the fragment's RecyclerView field to the view with id detail_list_view in the fragment's
 * root, and clears that field again on unbind().
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

public class WalletDetailFragment_ViewBinding implements Unbinder {
  private WalletDetailFragment target;

  public WalletDetailFragment_ViewBinding(WalletDetailFragment target, View source) {
    this.target = target;

    // Throws at bind time if the layout has no such id or the view is not a RecyclerView.
    target.detailListView = Utils.findRequiredViewAsType(source, R.id.detail_list_view, "field 'detailListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    WalletDetailFragment target = this.target;
    // target is set to null before the field is cleared, so a second unbind() fails here instead
    // of acting twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.detailListView = null;
  }
}
