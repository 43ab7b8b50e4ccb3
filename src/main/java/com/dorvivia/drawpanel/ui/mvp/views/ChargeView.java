/*
 * Charge screen contract: receives an OrderResult through onGetChargeOrderSuccess and an
 * OrderState through onGetChargeOrderState.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

import com.dorvivia.drawpanel.modules.OrderResult;
import com.dorvivia.drawpanel.modules.OrderState;

public interface ChargeView extends BaseView {
    void onGetChargeOrderSuccess(OrderResult orderResult);
    void onGetChargeOrderState(OrderState orderState);
}
