/*
 * Receives lists of wallet detail items and supplies the last id through getLastId.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

import com.dorvivia.drawpanel.modules.WalletDetailItem;

import java.util.List;

public interface WalletDetailView extends BaseView {
    void onGetDetailItems(List<WalletDetailItem> data);
    String getLastId();
}
