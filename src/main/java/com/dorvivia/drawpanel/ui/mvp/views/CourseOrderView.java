/*
 * Course order contract: receives an OrderResult through onGetOrderSuccess and an OrderState
 * through onGetOrderStatus.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

import com.dorvivia.drawpanel.modules.OrderResult;
import com.dorvivia.drawpanel.modules.OrderState;

public interface CourseOrderView extends BaseView {
    void onGetOrderSuccess(OrderResult orderResult);
    void onGetOrderStatus(OrderState orderState);
}
