/*
 * Offers a grid of charge amounts plus a custom entry, turns a chosen amount into an order through
 * ChargeOrderPresenter, and shows the returned order as a QR-code dialog. The amounts come first
 * from a resource array and are replaced when ChargeOrderSpecsPresenter delivers its list, with
 * "-1" appended as the custom marker that the adapter labels and charge() routes to a free-entry
 * dialog. The dialog closes on a WXPaySuccessEvent or after an order-state check; its pay-success
 * button starts that check and posts a BalanceChangeEvent so the wallet screen reloads its
 * balances.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.dorvivia.drawpanel.AppBaseFragment;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.modules.OrderResult;
import com.dorvivia.drawpanel.modules.OrderState;
import com.dorvivia.drawpanel.ui.mvp.presenter.ChargeOrderPresenter;
import com.dorvivia.drawpanel.ui.mvp.presenter.ChargeOrderSpecsPresenter;
import com.dorvivia.drawpanel.ui.mvp.views.ChargeOrderSpecView;
import com.dorvivia.drawpanel.ui.mvp.views.ChargeView;
import com.dorvivia.drawpanel.ui.widget.OrderQrCodeDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 充值
 */

public class WalletChargeFragment extends AppBaseFragment implements ChargeView, ChargeOrderSpecView {

    ChargeOrderPresenter chargeOrderPresenter;
    ChargeOrderSpecsPresenter chargeOrderSpecsPresenter;
    @BindView(R.id.charge_amount_list)
    RecyclerView chargeAmountListView;
    /**
     * Backing list for the adapter; onGetChargeOrderSpecs swaps in a new list, and the adapter
     * reads whatever list this field holds at bind time.
     */
    List<String> chargeAmountArray;

    private ChargeAmountAdapter chargeAmountAdapter;

    /**
     * At most one order dialog is kept; showChargeArCodeDialog dismisses the previous one before
     * building the next.
     */
    private OrderQrCodeDialog chargeOrderDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events reach this fragment only
        // while its view exists.
        EventBus.getDefault().register(this);
        // Shown until the specs arrive; this list has no "-1" entry, so the custom tile appears
        // only after onGetChargeOrderSpecs.
        chargeAmountArray = Arrays.asList(getResources().getStringArray(R.array.charge_amount));
        chargeAmountListView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        chargeAmountAdapter = new ChargeAmountAdapter();
        chargeAmountListView.setAdapter(chargeAmountAdapter);

        chargeOrderPresenter = new ChargeOrderPresenter(this);
        chargeOrderSpecsPresenter = new ChargeOrderSpecsPresenter(this);
        chargeOrderSpecsPresenter.getAllChargeSpeces();
    }

    @Override
    public void onGetChargeOrderSuccess(final OrderResult returnObject) {
        showChargeArCodeDialog(returnObject);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXPaySuccess(EBEvent.WXPaySuccessEvent event) {
        // The null and showing checks let a pay event arrive with no dialog open; the toast shows
        // either way.
        if (chargeOrderDialog != null && chargeOrderDialog.isShowing()) {
            chargeOrderDialog.dismiss();
        }
        showShortToast("支付成功");
    }


    @Override
    public void onGetChargeOrderState(OrderState orderState) {
        // Status 1 only dismisses the dialog, status 2 dismisses it and reports the order as
        // cancelled, and any other value leaves the dialog open and reports it as not yet paid.
        if (orderState.orderStatus == 1) {
            if (chargeOrderDialog != null && chargeOrderDialog.isShowing()) {
                chargeOrderDialog.dismiss();
            }
        } else if (orderState.orderStatus == 2) {
            if (chargeOrderDialog != null && chargeOrderDialog.isShowing()) {
                chargeOrderDialog.dismiss();
            }
            showShortToast("订单已取消");
        } else {
            showShortToast("订单还未支付");
        }
    }

    private void showChargeArCodeDialog(final OrderResult returnObject) {
        if (chargeOrderDialog != null) {
            chargeOrderDialog.dismiss();
            chargeOrderDialog = null;
        }
        // Titled with the order's remark and shows a 300 by 300 bitmap built by
        // Utils.generateBitmap from the order's qrCodeUrl.
        chargeOrderDialog = new OrderQrCodeDialog(getContext());
        chargeOrderDialog.setTitle(returnObject.remark);
        Bitmap qrCodeImg = Utils.generateBitmap(returnObject.qrCodeUrl, 300, 300);
        chargeOrderDialog.setQrCodeImage(qrCodeImg);
        chargeOrderDialog.setOnPaySuccessListener(new OrderQrCodeDialog.OnPaySuccessListener() {
            @Override
            public void onClickPaySuccess() {
                // Both run on the tap without waiting for the checkOrder reply, so the wallet
                // reloads its balances even if the order later reports as unpaid.
                chargeOrderPresenter.checkOrder(returnObject.orderNo);
                EventBus.getDefault().post(new EBEvent.BalanceChangeEvent());
            }
        });
        chargeOrderDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wallet_charge;
    }

    @Override
    public void onGetChargeOrderSpecs(List<Integer> array) {
        // Each integer becomes its string form; specs [10, 50] give ["10", "50", "-1"], three
        // tiles with the last labelled as custom.
        this.chargeAmountArray = new ArrayList<>();
        for (Integer amount : array) {
            chargeAmountArray.add(String.valueOf(amount));
        }
        this.chargeAmountArray.add("-1");
        chargeAmountAdapter.notifyDataSetChanged();
    }


    /**
     * "-1" is the custom marker added in onGetChargeOrderSpecs; any other tile's text goes to the
     * presenter as the amount.
     */
    private void charge(String amount) {
        if ("-1".equals(amount)) {
            showInputAmountDialog();
        } else {
            chargeOrderPresenter.charge(amount, "w");
        }
    }

    private void showInputAmountDialog() {
        final EditText textView = new EditText(getContext());
        textView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Keeps the input formatted as an amount with two decimal places
        textView.addTextChangedListener(new TextWatcher() {
            // Guards against re-entry: setText below fires this watcher again, and the flag makes
            // that nested call return at once.
            private boolean isChanged = false;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isChanged) {
                    return;
                }
                String str = editable.toString();
                isChanged = true;
                // Removes only the last '.' in the text, giving a plain digit string such as
                // "0051" from "0.051".
                for (int i = str.length() - 1; i >= 0; i--) {
                    if ('.' == str.charAt(i)) {
                        str = str.substring(0, i) + str.substring(i + 1);
                        break;
                    }
                }
                int length = str.length();
                int pos = -1;
                // Marks a run of leading zeros but stops at the third digit from the end so three
                // digits remain; "00123" (length 5) sets pos to 1 and becomes "123", and "0051"
                // stops at index 1 and becomes "051".
                for (int i = 0; i < length - 2; i++) {
                    if (str.charAt(i) == '0' && i != length - 3) {
                        pos = i;
                        continue;
                    } else {
                        break;
                    }
                }
                if (pos != -1) {
                    str = str.substring(pos + 1);
                }
                // Pads to three digits. E.g. deleting from "0.05" gives "0.0" → "00" → "000" →
                // "0.00"; the first digit typed, "5", gives "005" → "0.05".
                while (str.length() < 3) {
                    str = "0" + str;
                }
                // Puts the point before the last two digits, so "051" becomes "0.51": each typed
                // digit shifts the amount left one place.
                str = str.substring(0, str.length() - 2) + "." + str.substring(str.length() - 2);
                textView.setText(str);
                // Keeps the cursor at the end so the next digit is appended where the shifting
                // expects it.
                textView.setSelection(textView.length());
                isChanged = false;
            }
        });
        new AlertDialog.Builder(getContext())
                .setView(textView)
                .setTitle("输入充值金额")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = textView.getText().toString();
                        double amount;
                        // An untouched empty field fails the parse and 0.00 fails the check below;
                        // both close the dialog without an order.
                        try {
                            amount = Double.parseDouble(value);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        if (amount <= 0) {
                            return;
                        }
                        chargeOrderPresenter.charge(value, "w");
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    /**
     * The item view is the bare TextView made in onCreateViewHolder, so the cast holds for this
     * adapter.
     */
    class ChargeAoumtHolder extends RecyclerView.ViewHolder {
        TextView textView;
        public ChargeAoumtHolder(View view) {
            super(view);
            textView = (TextView)view;
        }
    }

    class ChargeAmountAdapter extends RecyclerView.Adapter<ChargeAoumtHolder> {

        @NonNull
        @Override
        public ChargeAoumtHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Each tile is a centered white-on-gray TextView as wide as its grid cell, 60 pixels
            // high with 5-pixel margins.
            TextView textView = new TextView(getContext());
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60);
            layoutParams.setMargins(5, 5, 5, 5);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundColor(Color.GRAY);
            textView.setLayoutParams(layoutParams);
            return new ChargeAoumtHolder(textView);
        }

        @Override
        public void onBindViewHolder(@NonNull ChargeAoumtHolder chargeAoumtHolder, int i) {
            // The text is captured per bind so a click charges the amount shown on this tile;
            // rebinding a recycled holder replaces its listener.
            final String text = chargeAmountArray.get(i);
            if ("-1".equals(text)) {
                chargeAoumtHolder.textView.setText("自定义");
            } else {
                chargeAoumtHolder.textView.setText(text);
            }
            chargeAoumtHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    charge(text);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the current list, which includes the "-1" tile once the specs have loaded.
            return chargeAmountArray.size();
        }
    }
}
