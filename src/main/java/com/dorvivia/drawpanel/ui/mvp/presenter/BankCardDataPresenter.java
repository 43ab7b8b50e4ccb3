/*
 * Fetches the user's saved bank cards and deletes one by card number. Each method builds a signed
 * request from Utils.getSignHeaders and passes it to doRequest. Its Callback sends the server's
 * result straight to the BankCardDataView. Failures are handed back with failed returning false,
 * and nothing else is done with them here.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.modules.BankCard;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.BankCardDataView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankCardDataPresenter extends BasePrestener<BankCardDataView> {
    public BankCardDataPresenter(BankCardDataView baseView) {
        super(baseView);
    }

    /**
     * The list request has no body parameters, so the signature headers are built from null.
     */
    public void getBankCardList() {
        doRequest(RetrofitManager.getBankCardList(
                Utils.getSignHeaders(null, getContext())), new Callback<List<BankCard>>(getView()) {
            @Override
            public void success(BaseResult<List<BankCard>> baseResult) {
                // ReturnObject goes to the view as it is. No null or empty check is made here.
                getView().onGetBankCardList(baseResult.ReturnObject);
            }

            @Override
            public boolean failed(BaseResult<List<BankCard>> baseResult) {
                return false;
            }
        });
    }

    /**
     * bankCard is final so the callback can pass the same object back to the view once the server
     * confirms the delete.
     */
    public void deleteBankCard(final BankCard bankCard) {
        Map<String, Object> requestParams = new HashMap<>();
        // Only the card number goes to the server. The same map is used for the body and for the
        // signature, so the two always match.
        requestParams.put("cardno", bankCard.cardNo);
        doRequest(RetrofitManager.deleteBankCard(requestParams,
                Utils.getSignHeaders(requestParams, getContext())), new Callback<String>(getView(), true) {
            @Override
            public void success(BaseResult<String> baseResult) {
                // The view gets the card it asked to delete, not data from the response, whose
                // String payload is ignored.
                getView().onDeleteBankCard(bankCard);
            }

            @Override
            public boolean failed(BaseResult<String> baseResult) {
                return false;
            }
        }, true);
    }
}
