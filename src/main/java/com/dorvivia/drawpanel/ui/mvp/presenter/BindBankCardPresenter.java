/*
 * Adds a bank card for the current user. It merges what the user entered, read through
 * BindBankCardView, with the identity details stored for the logged-in user into one parameter
 * map. That map is both sent and signed, and on success the view is told through onAddSuccess.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.BindBankCardView;

import java.util.HashMap;
import java.util.Map;

public class BindBankCardPresenter extends BasePrestener<BindBankCardView> {
    public BindBankCardPresenter(BindBankCardView baseView) {
        super(baseView);
    }

    public void bindBankCard() {

        // A current user must exist here, because its real name, identity and mobile number are
        // read without a check.
        User user = UserManager.getInstance().getCurrentUser();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("bankid", getView().getBankId());
        requestParams.put("cityid", getView().getCityId());
        requestParams.put("cardno", getView().getCardNo());
        requestParams.put("realname", user.getRealName());
        requestParams.put("identity", user.getIdentity());
        requestParams.put("tel", user.getMobileNumber());
        // The verification code entered by the user goes in the same signed map as the card
        // details.
        requestParams.put("code", getView().getVCode());

        // requestParams is given to addBankCard and to getSignHeaders, so the signature covers
        // exactly the fields sent.
        doRequest(RetrofitManager.addBankCard(requestParams, Utils.getSignHeaders(requestParams,getContext())), new Callback<String>(getView(), true) {
            @Override
            public void success(BaseResult<String> baseResult) {
                getView().onAddSuccess();
            }

            @Override
            public boolean failed(BaseResult<String> baseResult) {
                return false;
            }
        }, true);
    }
}
