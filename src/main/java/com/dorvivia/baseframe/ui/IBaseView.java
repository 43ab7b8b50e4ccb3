package com.dorvivia.baseframe.ui;

/**
 * Common UI contract. net.Callback reports through it: loading state, business errors
 * (ReturnCode/msg), HTTP status errors and connection failures.
 */
public interface IBaseView {
    void showLoading();

    void hideLoading();

    void showShortToast(String msg);

    /**
     * A response arrived but its ReturnCode is not the success code.
     */
    void onError(int errorCode, String errorMsg);

    /**
     * No response at all: network down, timeout, unparsable body.
     */
    void onConnectionFailed(Exception ex);

    /**
     * The server answered with a non-2xx HTTP status; result is the response body text.
     */
    void onHttpStateError(String result, int statusCode);
}
