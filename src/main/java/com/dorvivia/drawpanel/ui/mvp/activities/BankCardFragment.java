/*
 * Keeps the wallet's card list in an ArrayAdapter fed by BankCardDataPresenter. The fragment asks
 * the presenter for the list or for a deletion, and the presenter answers through the
 * BankCardDataView callbacks, which update the adapter.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.dorvivia.drawpanel.AppBaseFragment;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.BankCard;
import com.dorvivia.drawpanel.ui.mvp.presenter.BankCardDataPresenter;
import com.dorvivia.drawpanel.ui.mvp.views.BankCardDataView;

import java.util.List;

/**
 * 银行卡: the wallet tab listing the user's bank cards. Tapping a card asks whether to delete it.
 * The list is reloaded on every resume, so a card added meanwhile shows up.
 */
public class BankCardFragment extends AppBaseFragment implements BankCardDataView {

    private BankCardDataPresenter bankCardDataPresenter;
    private ArrayAdapter<BankCard> bankCardAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bank_card;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null presenter marks the first resume. The adapter, list view and click handler are
        // set up once, and later resumes only refetch.
        if (bankCardDataPresenter == null) {
            bankCardDataPresenter = new BankCardDataPresenter(this);
            // simple_list_item_1 shows each card through its toString().
            bankCardAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
            mListview = findViewById(R.id.bank_card_list_view);
            mListview.setAdapter(bankCardAdapter);
            mListview.setOnItemClickListener((parent, view, position, id) -> {
                BankCard bankCard = bankCardAdapter.getItem(position);
                // Confirming hands the card to the presenter, and the row is removed only later,
                // in onDeleteBankCard. Cancelling does nothing.
                new AlertDialog.Builder(getContext())
                        .setMessage("是否删除银行卡 " + bankCard.cardNo)
                        .setPositiveButton("删除", (dialog, which) -> bankCardDataPresenter.deleteBankCard(bankCard))
                        .setNegativeButton("取消", null)
                        .create().show();
            });
        }
        bankCardDataPresenter.getBankCardList();
    }

    @Override
    public void onGetBankCardList(List<BankCard> data) {
        // Clearing first makes each fetch replace the list rather than add to it; a null result
        // leaves the list empty.
        bankCardAdapter.clear();
        if (data != null) {
            bankCardAdapter.addAll(data);
        }
    }

    @Override
    public void onDeleteBankCard(BankCard bankCard) {
        bankCardAdapter.remove(bankCard);
        showShortToast("银行卡已删除");
    }
}
