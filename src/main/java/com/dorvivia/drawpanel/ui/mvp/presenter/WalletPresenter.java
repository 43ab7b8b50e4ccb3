/*
 * Requests the current user's wallet summary, signed from the context with no extra parameters,
 * and passes the returned WalletInfo straight to the view's onWalletInfoLoaded.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.WalletInfo;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.WalletView;

public class WalletPresenter extends BasePrestener<WalletView> {

    public WalletPresenter(WalletView view) {
        super(view);
    }


    public void getUserWallet() {
        doRequest(RetrofitManager.getUserWalletInfo(Utils.getSignHeaders(null, getContext())), new Callback<WalletInfo>(getView(), false) {
            @Override
            public void success(BaseResult<WalletInfo> result) {
                getView().onWalletInfoLoaded(result.ReturnObject);
            }

            // Failure does no view cleanup here. It only returns false to the Callback base class.
            @Override
            public boolean failed(BaseResult<WalletInfo> result) {
                return false;
            }
        }, false);
    }

}
