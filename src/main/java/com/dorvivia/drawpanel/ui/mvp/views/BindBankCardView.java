/*
 * Bank card binding form: supplies card number, code, bank and city ids, and receives success.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

public interface BindBankCardView extends BaseView {
    void onAddSuccess();
    String getCardNo();
    String getVCode();
    String getBankId();
    String getCityId();
}
