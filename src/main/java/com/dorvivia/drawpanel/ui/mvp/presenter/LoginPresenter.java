/*
 * Drives the login screen. login() reads and checks the user name and password from the view, then
 * builds request parameters with an MD5-hashed password and the push client id if one exists, and
 * sends them through doRequest. On success the returned User is saved through UserManager, then
 * loginIM runs with that user's id and password, and only then is the view told that login
 * succeeded. A failed check goes back to the view as a field error and stops before any request is
 * made.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.LoginView;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenter extends BasePrestener<LoginView> {
    public LoginPresenter(LoginView view) {
        super(view);
    }

    public void login() {
        Map<String, String> params = getLoginParam();
        // A null map means a check has already reported an error to the view, so no request is
        // sent.
        if (params == null) {
            return;
        }
        doRequest(RetrofitManager.login(params), new Callback<User>(getView()) {
            @Override
            public boolean failed(BaseResult<User> result) {
                return false;
            }

            @Override
            public void success(BaseResult<User> result) {
                // Casting the view to Context assumes the LoginView is implemented by an Android
                // Context such as an Activity; any other implementation throws ClassCastException
                // here.
                UserManager.getInstance((Context) getView()).saveUser(result.ReturnObject);
                loginIM(result.ReturnObject.getUserId(), result.ReturnObject.getPassword());
                getView().loginSuccess();
            }
        });
    }

    private Map<String, String> getLoginParam() {
        String userName = getView().getUserName();
        String pwd = getView().getPwd();
        // Only lengths are checked, so a one-character name or a five-character password is
        // rejected; the first failing check returns null, so the view shows one error at a time.
        if (userName.length() < 2) {
            getView().userNameError("用户名或手机号输入不正确");
            return null;
        }
        if (pwd.length() < 6) {
            getView().pwdError("密码格式不正确");
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", Utils.encryptMD5(pwd));
        String clientId = PushManager.getInstance().getClientid(getContext());
        // The client id can be null or empty, for example before the push SDK has registered; in
        // that case the key is left out rather than sent empty.
        if (!TextUtils.isEmpty(clientId)) {
            params.put("clientid", clientId);
        }
        return params;
    }

    public void loginIM(String userName, String userPwd) {
        try {
            // Reads a string entry from this app's manifest meta-data; a NameNotFoundException is
            // only printed.
            getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("EASEMOB_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
