/*
 * Places orders for courseware and checks their payment state. orderCourse sends the courseware id
 * and payment method signed, and gives the new order to onGetOrderSuccess. checkCourseOrder looks
 * up an order by id and gives its state to onGetOrderStatus.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.OrderResult;
import com.dorvivia.drawpanel.modules.OrderState;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.CourseOrderView;

import java.util.HashMap;
import java.util.Map;

public class CourseOrderPresenter extends BasePrestener<CourseOrderView> {
    public CourseOrderPresenter(CourseOrderView baseView) {
        super(baseView);
    }

    public void orderCourse(String courseWareId, String payWay) {

        // The keys "coursewareid" and "payway" go into one map that is both sent and signed.
        Map<String,Object> signParams = new HashMap<>();
        signParams.put("coursewareid",courseWareId);
        signParams.put("payway",payWay);

        // Unlike the top-up charge, this Callback and doRequest get no extra flag.
        doRequest(RetrofitManager.orderCourse(
                signParams,
                Utils.getSignHeaders(signParams,getContext())), new Callback<OrderResult>(getView()) {
            @Override
            public void success(BaseResult<OrderResult> baseResult) {
                getView().onGetOrderSuccess(baseResult.ReturnObject);
            }

            @Override
            public boolean failed(BaseResult<OrderResult> baseResult) {
                return false;
            }
        });
    }

    public void checkCourseOrder(String orderId){

        // Headers are signed from null, so orderId is sent but is not in the signature.
        doRequest(RetrofitManager.checkCourseOrder(
                orderId,
                Utils.getSignHeaders(null,getContext())), new Callback<OrderState>(getView()) {
            @Override
            public void success(BaseResult<OrderState> baseResult) {
                getView().onGetOrderStatus(baseResult.ReturnObject);
            }

            @Override
            public boolean failed(BaseResult<OrderState> baseResult) {
                return false;
            }
        });
    }
}
