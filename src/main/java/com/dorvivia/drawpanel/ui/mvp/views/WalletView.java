/*
 * Screen contract that receives a WalletInfo through onWalletInfoLoaded.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

import com.dorvivia.drawpanel.modules.WalletInfo;

public interface WalletView extends BaseView {
    void onWalletInfoLoaded(WalletInfo data);
}
