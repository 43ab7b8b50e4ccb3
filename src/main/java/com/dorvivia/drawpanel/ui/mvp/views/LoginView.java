/*
 * Login form contract: supplies user name and password, and receives per-field errors or success.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

public interface LoginView extends BaseView {
    void loginSuccess();
    void userNameError(String error);
    void pwdError(String error);
    String getUserName();
    String getPwd();
}
