/*
 * Shows the user's wallet balances and hosts three tab pages (details, bank cards, charge), whose
 * fragments are added once and then shown or hidden as the radio tab changes. WalletPresenter
 * loads the balance figures into the three text views. That reload runs again after a withdrawal
 * succeeds and whenever a BalanceChangeEvent arrives on the event bus, which the charge page
 * posts. The withdraw button starts a chain: fetch bank cards, pick one from a dialog or open the
 * add-card screen, enter an amount, then submit through WithdrawPresenter.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.BankCard;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.modules.WalletInfo;
import com.dorvivia.drawpanel.ui.mvp.presenter.BankCardDataPresenter;
import com.dorvivia.drawpanel.ui.mvp.presenter.WalletPresenter;
import com.dorvivia.drawpanel.ui.mvp.presenter.WithdrawPresenter;
import com.dorvivia.drawpanel.ui.mvp.views.BankCardDataView;
import com.dorvivia.drawpanel.ui.mvp.views.WalletView;
import com.dorvivia.drawpanel.ui.mvp.views.WithdrawView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 钱包
 */

public class WalletActivity extends AppBaseActivity implements WalletView, WithdrawView, BankCardDataView {
    /**
     * Request code passed to startActivityForResult when the user picks the add-card row in the
     * bank card dialog.
     */
    private final static int FLAG_ADD_BANK_CARD = 0x11cc;
    WalletPresenter walletPresenter;
    WithdrawPresenter withdrawPresenter;
    BankCardDataPresenter bankCardDataPresenter;
    @BindView(R.id.tab_group)
    RadioGroup tabGroup;
    @BindView(R.id.balance_view)
    TextView balanceView;
    @BindView(R.id.earning_view)
    TextView earningView;
    @BindView(R.id.frozen_earning_view)
    TextView frozenEarningView;
    WalletDetailFragment detailFragment;
    BankCardFragment bankCardFragment;
    WalletChargeFragment chargeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        ButterKnife.bind(this);
        // Registered before any wallet request so onBalanceChanged can receive events; onDestroy
        // unregisters so the bus stops holding this activity.
        EventBus.getDefault().register(this);
        detailFragment = new WalletDetailFragment();
        bankCardFragment = new BankCardFragment();
        chargeFragment = new WalletChargeFragment();
        walletPresenter = new WalletPresenter(this);
        bankCardDataPresenter = new BankCardDataPresenter(this);
        withdrawPresenter = new WithdrawPresenter(this);
        // Async load of the balances; the result comes back through onWalletInfoLoaded.
        walletPresenter.getUserWallet();

        // All three fragments go into the same container in one transaction, with only the details
        // page visible; hiding rather than replacing keeps each page's views and state while
        // another tab is showing.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.wallet_contailer_view, detailFragment)
                .add(R.id.wallet_contailer_view, bankCardFragment)
                .add(R.id.wallet_contailer_view, chargeFragment)
                .hide(bankCardFragment)
                .hide(chargeFragment)
                .show(detailFragment)
                .commit();
        // Checked before the listener is attached, so this first selection runs no transaction and
        // only matches the tab to the details page already shown above.
        tabGroup.check(R.id.wallet_detail_view);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each tab change builds a fresh transaction that hides the other two pages and
                // shows the chosen one; an unmatched id commits an empty transaction.
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                switch (checkedId) {
                    case R.id.wallet_detail_view:
                        fragmentTransaction.hide(bankCardFragment).hide(chargeFragment).show(detailFragment);
                        break;
                    case R.id.wallet_bank_card_view:
                        fragmentTransaction.hide(detailFragment).hide(chargeFragment).show(bankCardFragment);
                        break;
                    case R.id.wallet_charge_view:
                        fragmentTransaction.hide(detailFragment).show(chargeFragment).hide(bankCardFragment);
                        break;
                }
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; reloads the balances whenever another screen, such as the
     * charge page, posts a balance change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBalanceChanged(EBEvent.BalanceChangeEvent balanceChangeEvent) {
        walletPresenter.getUserWallet();
    }

    @OnClick({R.id.withdraw_btn, R.id.earning_detail})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.withdraw_btn:
                // Withdrawing starts by loading the card list; the picker dialog appears only when
                // onGetBankCardList is called back.
                bankCardDataPresenter.getBankCardList();
                break;
            case R.id.earning_detail:
                Intent intent = new Intent(this, DialogEarningDetail.class);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onWalletInfoLoaded(WalletInfo walletInfo) {
        balanceView.setText(walletInfo.balance);
        earningView.setText(walletInfo.earning);
        frozenEarningView.setText(walletInfo.lockEarning);
    }


    @Override
    public void onWithdrawSuccess() {
        walletPresenter.getUserWallet();
        showToast("提现申请已提交，请等待审核");
    }

    @Override
    public void onDeleteBankCard(BankCard bankCard) {

    }

    /**
     * The incoming list is changed in place: a placeholder card with an add-card label is
     * appended, so the dialog has at least one row even when the user has no cards. ArrayAdapter
     * draws each row from the BankCard's toString() text.
     */
    @Override
    public void onGetBankCardList(final List<BankCard> data) {
        BankCard bankCard = new BankCard();
        bankCard.bankName = "添加银行卡";
        data.add(bankCard);
        new AlertDialog.Builder(this)
                .setTitle("选择银行卡")
                .setAdapter(new ArrayAdapter<BankCard>(this, android.R.layout.simple_list_item_1, data), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The placeholder is always last, at index size minus one; with two saved
                        // cards the list has three rows, rows 0 and 1 go to amount entry and row 2
                        // opens AddBankCardActivity.
                        if (which == data.size() - 1) {
                            Intent intent = new Intent(mContext, AddBankCardActivity.class);
                            startActivityForResult(intent, FLAG_ADD_BANK_CARD);
                        } else {
                            BankCard bankCard1 = data.get(which);
                            inputWithdrawAmount(bankCard1);
                        }
                    }
                })

                .setNegativeButton("取消", null).create().show();
    }

    private void inputWithdrawAmount(final BankCard bankCard) {
        final EditText textView = getDecimalEditText();
        new AlertDialog.Builder(mContext)
                .setView(textView)
                .setTitle("输入提现金额")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = textView.getText().toString();
                        double amount;
                        // Parsing only validates: non-numeric text or an amount of zero or less
                        // closes the dialog with no request or message, and the presenter receives
                        // the original string, not the parsed double.
                        try {
                            amount = Double.parseDouble(value);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        if (amount <= 0) {
                            return;
                        }
                        withdrawPresenter.withdraw(bankCard.cardNo, value);
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }


    /**
     * Number keyboard that also allows a decimal point, so normally only digits and a point can be
     * typed.
     */
    private EditText getDecimalEditText() {
        EditText editText = new EditText(mContext);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        return editText;
    }

}
