/*
 * Screen contract that receives a loaded bank card list and the card that was deleted.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

import com.dorvivia.drawpanel.modules.BankCard;

import java.util.List;

public interface BankCardDataView extends BaseView {
    void onDeleteBankCard(BankCard bankCard);
    void onGetBankCardList(List<BankCard> data);
}
