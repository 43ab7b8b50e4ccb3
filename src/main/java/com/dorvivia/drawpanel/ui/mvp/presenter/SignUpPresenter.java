/*
 * Runs the registration form. getSMSCode checks the phone and requests a register-type SMS code.
 * It re-enables the view's code button on a failed check, a server failure or a network error.
 * signUp builds parameters from checks done in a fixed order, where the first failing one reports
 * to the view and aborts. It then posts the user name, MD5-hashed password, phone and SMS code in
 * one map and tells the view on success.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import android.text.TextUtils;

import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.common.Constant;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.SignUpView;

import java.util.HashMap;
import java.util.Map;

public class SignUpPresenter extends BasePrestener<SignUpView> {
    public SignUpPresenter(SignUpView view) {
        super(view);
    }

    public void getSMSCode() {
        String phoneNumber = getView().getPhoneNumber();

        // The phone is not trimmed here, so "10000000000 " with a trailing space has length 12 and
        // is rejected. Only the length and the leading '1' are checked.
        if (phoneNumber.length() != 11 || !phoneNumber.startsWith("1")) {
            getView().phoneNumberError("请输入合法的手机号");
            getView().resetVCodeBtn();
            return;
        }
        doRequest(RetrofitManager.getSms(Constant.SmsType.REGISTER.type, phoneNumber), new Callback<String>(getView()) {
            @Override
            public boolean failed(BaseResult<String> result) {
                getView().resetVCodeBtn();
                return false;
            }

            @Override
            public void success(BaseResult<String> result) {
                getView().showShortToast("获取验证码成功");
            }

            @Override
            public void onError(Throwable e) {
                // super.onError runs first so the base Callback's own handling happens before the
                // button is reset.
                super.onError(e);
                getView().resetVCodeBtn();
            }
        });
    }

    public void signUp() {
        Map<String, String> params = getRegisterParams();
        if (params == null) {
            return;
        }
        doRequest(RetrofitManager.signUp(params), new Callback<String>(getView()) {
            @Override
            public boolean failed(BaseResult result) {
                return false;
            }

            @Override
            public void success(BaseResult result) {
                getView().singnUpSuccuss();
            }
        });
    }

    private Map<String, String> getRegisterParams() {
        String userName = getView().getUserName().trim();
        // The whole string must be a letter followed by 5 to 15 letters, digits or _!@#$%, 6 to 16
        // characters in all. "a12345" passes, while "1abcde" and "ab" fail.
        if (!userName.matches("[a-zA-Z][0-9a-zA-Z_!@#$%]{5,15}")) {
            getView().userNameError("用户名为6-16位字母，数字下滑线组合，且不能以下划线和数字开头");
            return null;
        }
        if (getView().getCode().isEmpty()) {
            getView().vCodeError("请输入验证码");
            return null;
        }

        String pwd = getView().getPwd().trim();
        // The lookaheads reject strings made only of digits or only of letters. "abc123" passes,
        // while "123456" and "abcdef" fail, as does anything outside 6 to 15 letters and digits.
        if (!pwd.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,15}$")) {
            getView().pwdError("密码应为6-15位字母和数字的组合");
            return null;
        }

        // The comparison is with the trimmed password, so spaces at either end of either field do
        // not cause a mismatch.
        if (!getView().getConfirmPwd().trim().equals(pwd)) {
            getView().confirmPwdError("与原密码输入不一致");
            return null;
        }

        // Unlike getSMSCode this phone is trimmed, and an empty value gets its own message before
        // the format check.
        String phone = getView().getPhoneNumber().trim();
        if (TextUtils.isEmpty(phone)) {
            getView().phoneNumberError("请输入手机号");
            return null;
        }

        if (phone.length() != 11 || !phone.startsWith("1")) {
            getView().phoneNumberError("请输入合法的手机号");
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", Utils.encryptMD5(pwd));
        params.put("tel", phone);
        // Unlike the reset flow, the SMS code travels inside the params map.
        params.put("code", getView().getCode());

        return params;
    }
}
