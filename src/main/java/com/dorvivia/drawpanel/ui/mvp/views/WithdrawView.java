/*
 * Screen contract whose only method beyond BaseView is onWithdrawSuccess.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

public interface WithdrawView extends BaseView {
    void onWithdrawSuccess();
}
