/*
 * Identity form contract: supplies real name, id number and local image path, and receives
 * success.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

public interface VerifyIdentityView extends BaseView {
    void onSubmitSuccess();
    String getRealName();
    String getIdNum();
    String getImageLocalPath();
}
