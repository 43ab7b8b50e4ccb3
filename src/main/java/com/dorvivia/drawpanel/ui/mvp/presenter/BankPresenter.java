/*
 * Loads the list of banks the user can choose from with a signed request, and hands the result to
 * the BankView.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.modules.Bank;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.BankView;

import java.util.List;

public class BankPresenter extends BasePrestener<BankView> {
    public BankPresenter(BankView baseView) {
        super(baseView);
    }

    public void getBankList() {
        // Signed over no parameters. The true flag is passed to both Callback and doRequest, as in
        // other presenters that show progress while they wait.
        doRequest(RetrofitManager.getBankList(
                Utils.getSignHeaders(null, getContext())), new Callback<List<Bank>>(getView(), true) {
            @Override
            public void success(BaseResult<List<Bank>> baseResult) {
                getView().onGetBankList(baseResult.ReturnObject);
            }

            @Override
            public boolean failed(BaseResult<List<Bank>> baseResult) {
                return false;
            }
        }, true);
    }
}
