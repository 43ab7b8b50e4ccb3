/*
 * Screen contract that receives a list of Bank items through onGetBankList.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

import com.dorvivia.drawpanel.modules.Bank;

import java.util.List;

public interface BankView extends BaseView {
    void onGetBankList(List<Bank> data);
}
