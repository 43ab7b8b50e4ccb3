/*
 * Creates top-up orders and checks their status. charge sends the amount and payment method as a
 * signed request, and the resulting order goes to ChargeView through onGetChargeOrderSuccess.
 * checkOrder looks up an order by id, and its state goes to onGetChargeOrderState.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.OrderResult;
import com.dorvivia.drawpanel.modules.OrderState;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.ChargeView;

import java.util.HashMap;
import java.util.Map;

public class ChargeOrderPresenter extends BasePrestener<ChargeView> {
    public ChargeOrderPresenter(ChargeView baseView) {
        super(baseView);
    }

    public void charge(String amount, String payWay) {
        Map<String, Object> signParams = new HashMap<>();
        // amount and payWay are sent as strings as given. The same map is both the body and the
        // input to the signature.
        signParams.put("amount", amount);
        signParams.put("payway", payWay);

        doRequest(RetrofitManager.chargeOrder(
                signParams,
                 Utils.getSignHeaders( signParams, getContext())), new Callback<OrderResult>(getView(), true) {
            // The true flag is passed to both Callback and doRequest.
            @Override
            public void success(BaseResult<OrderResult> baseResult) {
                getView().onGetChargeOrderSuccess(baseResult.ReturnObject);
            }

            @Override
            public boolean failed(BaseResult<OrderResult> baseResult) {
                return false;
            }
        }, true);
    }

    public void checkOrder(String orderId) {

        // Headers are signed from null, so orderId is sent but is not in the signature. The
        // Callback here gets no flag.
        doRequest(RetrofitManager.checkChargeOrder(
                orderId,
                Utils.getSignHeaders(null, getContext())), new Callback<OrderState>(getView()) {
            @Override
            public void success(BaseResult<OrderState> baseResult) {
                getView().onGetChargeOrderState(baseResult.ReturnObject);
            }

            @Override
            public boolean failed(BaseResult<OrderState> baseResult) {
                return false;
            }
        });
    }
}
