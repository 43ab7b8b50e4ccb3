/*
 * Sign-up form contract: getters supply phone, name, password, confirmation and code; per-field
 * error callbacks, resetVCodeBtn and singnUpSuccuss report outcomes.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

public interface SignUpView extends BaseView {
    void userNameError(String error);
    void pwdError(String error);
    void phoneNumberError(String error);
    void vCodeError(String error);
    void confirmPwdError(String error);
    String getPhoneNumber();
    String getUserName();
    String getPwd();
    String getConfirmPwd();
    void resetVCodeBtn();
    String getCode();
    void singnUpSuccuss();
}
