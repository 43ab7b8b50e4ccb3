/*
 * Connects OrderQrCodeDialog to its layout by filling its two view fields and routing clicks on
 * the dismiss and pay-success views to onViewClicked; unbind undoes all of it.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

public class OrderQrCodeDialog_ViewBinding implements Unbinder {
  private OrderQrCodeDialog target;

  private View dismissView;
  private View paySuccessView;

  public OrderQrCodeDialog_ViewBinding(OrderQrCodeDialog target) {
    // Searches the window's decor view, so the dialog's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public OrderQrCodeDialog_ViewBinding(final OrderQrCodeDialog target, View source) {
    this.target = target;

    // Throws if the id is missing or has another type, and the quoted text names the member in
    // that error.
    target.remarkView = Utils.findRequiredViewAsType(source, R.id.remark_view, "field 'remarkView'", TextView.class);
    target.qrCodeView = Utils.findRequiredViewAsType(source, R.id.qr_code_view, "field 'qrCodeView'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.dismiss_view, "method 'onViewClicked'");
    dismissView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.pay_success_view, "method 'onViewClicked'");
    paySuccessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    OrderQrCodeDialog target = this.target;
    // A second unbind throws here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.remarkView = null;
    target.qrCodeView = null;

    // Clearing the listeners stops these views from holding this binding and, through it, the
    // dialog.
    dismissView.setOnClickListener(null);
    dismissView = null;
    paySuccessView.setOnClickListener(null);
    paySuccessView = null;
  }
}
