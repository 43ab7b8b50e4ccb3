/*
 * Loads the top-up amounts the user can pick from, as a list of integers, and gives them to
 * ChargeOrderSpecView.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.ChargeOrderSpecView;

import java.util.List;

public class ChargeOrderSpecsPresenter extends BasePrestener<ChargeOrderSpecView> {
    public ChargeOrderSpecsPresenter(ChargeOrderSpecView baseView) {
        super(baseView);
    }
    public void getAllChargeSpeces(){

        // Signed over no parameters. The Integer list goes to onGetChargeOrderSpecs as it is.
        doRequest(RetrofitManager.getAllChargeSpecs(
                Utils.getSignHeaders(null,getContext())), new Callback<List<Integer>>(getView()) {
            @Override
            public void success(BaseResult<List<Integer>> baseResult) {
                getView().onGetChargeOrderSpecs(baseResult.ReturnObject);
            }

            @Override
            public boolean failed(BaseResult<List<Integer>> baseResult) {
                return false;
            }
        });
    }
}
