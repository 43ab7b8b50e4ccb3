/*
 * Reuses SignUpActivity's form with its own layout and title. The SMS-code and submit actions are
 * routed to ResetPwdPresenter, and the screen closes with a toast on success.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.ui.mvp.presenter.ResetPwdPresenter;

/**
 * 重置密码: the sign-up form (user name, phone, SMS code, new password twice) sent through
 * ResetPwdPresenter.
 */
public class ResetPwdActivity extends SignUpActivity {

    private ResetPwdPresenter resetPwdPresenter;

    @Override
    protected int getFormLayoutId() {
        return R.layout.activity_reset_pwd;
    }

    @Override
    protected String getFormTitle() {
        return "重置密码";
    }

    @Override
    protected void requestSMSCode() {
        getResetPwdPresenter().getSMSCode();
    }

    @Override
    protected void submit() {
        getResetPwdPresenter().reset();
    }

    /**
     * Created on first use, so both actions share one presenter bound to this activity.
     */
    private ResetPwdPresenter getResetPwdPresenter() {
        if (resetPwdPresenter == null) {
            resetPwdPresenter = new ResetPwdPresenter(this);
        }
        return resetPwdPresenter;
    }

    @Override
    public void singnUpSuccuss() {
        showShortToast("密码已重置，请登录");
        // Finishing returns to whichever screen opened this one.
        finish();
    }
}
