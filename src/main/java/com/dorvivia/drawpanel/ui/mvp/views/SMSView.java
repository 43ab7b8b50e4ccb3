/*
 * Screen contract that supplies a phone number and receives an argument-free onError notice.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

public interface SMSView extends BaseView {
    void onError();
    String getPhoneNumber();
}
