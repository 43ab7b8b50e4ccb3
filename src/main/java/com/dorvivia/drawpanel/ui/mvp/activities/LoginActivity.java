/*
 * Collects the user name and password for LoginPresenter, which reads them through getUserName and
 * getPwd and reports back through the LoginView callbacks. Field errors are shown on the matching
 * input, and success opens NewHomeActivity.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.ui.mvp.presenter.LoginPresenter;
import com.dorvivia.drawpanel.ui.mvp.views.LoginView;

/**
 * 登录. A successful login opens the home screen and closes this one; sign-up and password reset
 * open their own screens on top of it.
 */
public class LoginActivity extends AppBaseActivity implements LoginView {

    EditText userNameView;
    EditText pwdView;
    LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("登录");
        loginPresenter = new LoginPresenter(this);
        userNameView = findViewById(R.id.user_name_view);
        pwdView = findViewById(R.id.pwd_view);
        findViewById(R.id.login_btn).setOnClickListener(v -> loginPresenter.login());
        findViewById(R.id.sign_up_view).setOnClickListener(v -> startActivity(new Intent(this, SignUpActivity.class)));
        findViewById(R.id.reset_pwd_view).setOnClickListener(v -> startActivity(new Intent(this, ResetPwdActivity.class)));
    }

    @Override
    public void loginSuccess() {
        startActivity(new Intent(this, NewHomeActivity.class));
        // Finishing removes the login screen from the back stack, so pressing back on the home
        // screen does not return here.
        finish();
    }

    @Override
    public void userNameError(String error) {
        // setError marks the field with the message; passing null clears it.
        userNameView.setError(error);
    }

    @Override
    public void pwdError(String error) {
        pwdView.setError(error);
    }

    @Override
    public String getUserName() {
        // The name is trimmed but the password below is not, so any spaces typed in a password are
        // kept.
        return userNameView.getText().toString().trim();
    }

    @Override
    public String getPwd() {
        return pwdView.getText().toString();
    }
}
