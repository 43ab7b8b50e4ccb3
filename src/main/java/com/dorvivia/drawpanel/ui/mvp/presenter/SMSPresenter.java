/*
 * Requests a verification-code SMS of the type the caller picks, after checking the phone. Each
 * failure path calls the view's onError so the view can recover: a bad or null phone, a server
 * failure and a network error. Success shows a toast.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.dorvivia.drawpanel.common.Constant;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.SMSView;

public class SMSPresenter extends BasePrestener<SMSView> {
    public SMSPresenter(SMSView view) {
        super(view);
    }

    /**
     * 获取验证码
     *
     * @param smsType 短信类型 参见Constant.SmsType
     */
    public void getSMSCode(Constant.SmsType smsType) {
        // A null type returns at once, with no feedback to the view.
        if (smsType == null) {
            return;
        }
        String phone = getView().getPhoneNumber();
        // Only null, the length of 11 and the leading '1' are checked; the value is not trimmed.
        if (phone == null || phone.length() != 11 || !phone.startsWith("1")) {
            getView().showShortToast("请输入合法的手机号");
            getView().onError();
            return;
        }
        doRequest(RetrofitManager.getSms(smsType.type, phone), new Callback<String>(getView()) {
            @Override
            public boolean failed(BaseResult<String> result) {
                getView().onError();
                return false;
            }

            @Override
            public void success(BaseResult<String> result) {
                // Uses the presenter's own showToast rather than the view's showShortToast.
                SMSPresenter.this.showToast("获取验证码成功");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                getView().onError();
            }
        });
    }
}
