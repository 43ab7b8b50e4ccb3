/*
 * Sends a withdrawal request for a card number and an amount, and tells the view when it succeeds.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.WithdrawView;

import java.util.HashMap;
import java.util.Map;

public class WithdrawPresenter extends BasePrestener<WithdrawView> {

    public WithdrawPresenter(WithdrawView view) {
        super(view);
    }

    /**
     * Both values are sent as the strings given, with no parsing or range check here. The same map
     * is the request body and the input to the signed headers, so the signature covers cardNo and
     * amount.
     */
    public void withdraw(String cardNo,String amount){
        Map<String,Object> map = new HashMap<>();
        map.put("cardNo",cardNo);
        map.put("amount",amount);
        doRequest(RetrofitManager.withdraw(map, Utils.getSignHeaders(map, getContext())),
                new Callback<Object>(getView()) {
                    @Override
                    public void success(BaseResult<Object> result) {
                      getView().onWithdrawSuccess();
                    }

                    // Failure triggers no view callback. onWithdrawSuccess is the only outcome
                    // this presenter reports.
                    @Override
                    public boolean failed(BaseResult<Object> result) {
                        return false;
                    }
                });
    }

}
