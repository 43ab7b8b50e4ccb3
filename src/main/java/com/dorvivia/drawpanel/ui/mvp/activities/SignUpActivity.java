/*
 * Runs the sign-up form and its SMS code button, with SignUpPresenter doing the work through this
 * activity as its view. The presenter reads field values through the getters, marks bad fields
 * through the *Error methods, and ends with singnUpSuccuss, which finishes the activity. onCreate
 * calls getFormLayoutId and getFormTitle, so a subclass's layout must contain the same view ids,
 * or findViewById returns null and later calls throw. requestSMSCode and submit are the hooks that
 * the two buttons call.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.EditText;

import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.ui.mvp.presenter.SignUpPresenter;
import com.dorvivia.drawpanel.ui.mvp.views.SignUpView;

/**
 * 注册. The form and the SMS code button are shared with ResetPwdActivity, which only swaps the
 * layout, the title and the presenter calls.
 */
public class SignUpActivity extends AppBaseActivity implements SignUpView {

    EditText userNameView;
    EditText phoneNumberView;
    EditText vCodeView;
    EditText pwdView;
    EditText confirmPwdView;
    Button getCodeBtn;
    /**
     * Counts 60 seconds after a code is requested; the button stays disabled until it finishes or
     * resetVCodeBtn cancels it.
     */
    CountDownTimer countDownTimer;
    private SignUpPresenter signUpPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getFormLayoutId());
        setTitle(getFormTitle());
        userNameView = findViewById(R.id.user_name_view);
        phoneNumberView = findViewById(R.id.phone_number_view);
        vCodeView = findViewById(R.id.v_code_view);
        pwdView = findViewById(R.id.pwd_view);
        confirmPwdView = findViewById(R.id.confirm_pwd_view);
        getCodeBtn = findViewById(R.id.get_code_btn);
        // Runs 60 s and ticks each second; with 45000 ms left the button reads 45秒后重试, and when it
        // finishes resetVCodeBtn restores it.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeBtn.setText(millisUntilFinished / 1000 + "秒后重试");
            }

            @Override
            public void onFinish() {
                resetVCodeBtn();
            }
        };
        // The button is disabled and the timer started before the request, so repeated taps cannot
        // send another code request until resetVCodeBtn runs.
        getCodeBtn.setOnClickListener(v -> {
            getCodeBtn.setEnabled(false);
            countDownTimer.start();
            requestSMSCode();
        });
        findViewById(R.id.submit_btn).setOnClickListener(v -> submit());
    }

    protected int getFormLayoutId() {
        return R.layout.activity_sign_up;
    }

    protected String getFormTitle() {
        return "注册";
    }

    protected void requestSMSCode() {
        getSignUpPresenter().getSMSCode();
    }

    protected void submit() {
        getSignUpPresenter().signUp();
    }

    /**
     * Created on first use, the first tap on either button, rather than in onCreate.
     */
    private SignUpPresenter getSignUpPresenter() {
        if (signUpPresenter == null) {
            signUpPresenter = new SignUpPresenter(this);
        }
        return signUpPresenter;
    }

    @Override
    public void singnUpSuccuss() {
        showShortToast("注册成功，请登录");
        finish();
    }

    @Override
    public void resetVCodeBtn() {
        // Cancelling is harmless when the call comes from onFinish, and stops the countdown when
        // the call comes from elsewhere.
        countDownTimer.cancel();
        getCodeBtn.setEnabled(true);
        getCodeBtn.setText("获取验证码");
    }

    @Override
    public void userNameError(String error) {
        userNameView.setError(error);
    }

    @Override
    public void pwdError(String error) {
        pwdView.setError(error);
    }

    @Override
    public void phoneNumberError(String error) {
        phoneNumberView.setError(error);
    }

    @Override
    public void vCodeError(String error) {
        vCodeView.setError(error);
    }

    @Override
    public void confirmPwdError(String error) {
        confirmPwdView.setError(error);
    }

    @Override
    public String getPhoneNumber() {
        // The phone number and code are trimmed; the user name and passwords are not, so
        // surrounding spaces stay part of them.
        return phoneNumberView.getText().toString().trim();
    }

    @Override
    public String getUserName() {
        return userNameView.getText().toString();
    }

    @Override
    public String getPwd() {
        return pwdView.getText().toString();
    }

    @Override
    public String getConfirmPwd() {
        return confirmPwdView.getText().toString();
    }

    @Override
    public String getCode() {
        return vCodeView.getText().toString().trim();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any later tick from touching the button of a destroyed activity.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
