/*
 * Shows a dialog holding a QR code image and a remark line, and passes taps on its pay-success
 * view to one optional listener. Each constructor sets the layout and binds the views before any
 * setter runs.
 */
package com.dorvivia.drawpanel.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvivia.drawpanel.R;

public class OrderQrCodeDialog extends Dialog {
    @BindView(R.id.remark_view)
    TextView remarkView;
    @BindView(R.id.qr_code_view)
    ImageView qrCodeView;

    public OrderQrCodeDialog(Context context) {
        super(context, R.style.dialogStyle);

        setContentView(R.layout.dialog_charge_order);
        // Binding must come after setContentView, because the bound views are looked up in the
        // layout that call inflates.
        ButterKnife.bind(this);
        // With both flags off, back presses and outside touches do not close the dialog, so the
        // dismiss view is the user's way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public OrderQrCodeDialog(Context context, String title) {
        super(context, R.style.dialogStyle);

        setContentView(R.layout.dialog_charge_order);
        ButterKnife.bind(this);

        setTitle(title);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    /**
     * This takes a String, so it overloads Dialog.setTitle(CharSequence); a String argument lands
     * here and sets the remark text instead of a window title.
     */
    public void setTitle(String title) {
        remarkView.setText(title);
    }

    public void setQrCodeImage(Bitmap bitmap) {
        qrCodeView.setImageBitmap(bitmap);
    }

    public interface OnPaySuccessListener {
        void onClickPaySuccess();
    }

    private OnPaySuccessListener onPaySuccessListener;

    public OnPaySuccessListener getOnPaySuccessListener() {
        return onPaySuccessListener;
    }

    public void setOnPaySuccessListener(OnPaySuccessListener onPaySuccessListener) {
        this.onPaySuccessListener = onPaySuccessListener;
    }

    @OnClick({R.id.dismiss_view, R.id.pay_success_view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.dismiss_view:
                dismiss();
                break;
            case R.id.pay_success_view:
                // The listener is optional; without one the tap does nothing, and in either case
                // the dialog stays open.
                if (onPaySuccessListener != null) {
                    onPaySuccessListener.onClickPaySuccess();
                }
                break;
        }
    }
}
