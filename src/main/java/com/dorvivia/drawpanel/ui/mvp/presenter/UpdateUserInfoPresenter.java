/*
 * Sends single-field profile edits for the signed-in user to the server and, after each one
 * succeeds, writes the new value into the cached User and saves it through UserManager. Each
 * change method reads one value from the view and builds a one-entry map. It passes that same map
 * to Utils.getSignHeaders with the current user and to RetrofitManager.changeUserProfile. The User
 * is read once at construction and shared by every callback, so successive edits build up on that
 * one object before each save.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.UserView;

import java.util.HashMap;
import java.util.Map;

public class UpdateUserInfoPresenter extends BasePrestener<UserView> {
    private UserManager userManager;
    private User currentUser;
    public UpdateUserInfoPresenter(UserView view) {
        super(view);
        // The view must be a Fragment, because it is cast to one to reach its Activity; any other
        // UserView implementation fails here with a ClassCastException. The current user is read
        // only once, so a later login change is not seen by this presenter.
        userManager = UserManager.getInstance(((Fragment)view).getActivity());
        currentUser = userManager.getCurrentUser();
    }

    public void changeNickName(){
        final String nickName = getView().getNickName();
        // An empty or null nickname returns before any request is built, so nothing is sent and
        // the view gets no callback.
        if (TextUtils.isEmpty(nickName))return;
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", nickName);
        // The field name is passed as the first argument and also used as the map key, and the
        // same map object is handed both to the signer and to the request.
        doRequest(RetrofitManager.changeUserProfile("nickname", Utils.getSignHeaders(params,currentUser), params), new Callback<Object>(getView()){
            @Override
            public void success(BaseResult<Object> result) {
                // The local copy changes only after the server accepts the edit, and saveUserInfo
                // then persists the whole object.
                currentUser.setNickName(nickName);
                saveUserInfo();
            }
            @Override
            public boolean failed(BaseResult<Object> result) {
                // On failure nothing local is touched, so the cached user keeps its previous
                // value.
                return false;
            }
        });
    }

    public void changeIntro(){
        final String intro = getView().getIntro();
        // As with the nickname, an empty intro stops here with no request.
        if (TextUtils.isEmpty(intro))return;
        Map<String, Object> params = new HashMap<>();
        params.put("intro", intro);
        doRequest(RetrofitManager.changeUserProfile("intro", Utils.getSignHeaders(params, currentUser), params), new Callback<Object>(getView()){
            @Override
            public void success(BaseResult<Object> result) {
                currentUser.setComment(intro);
                saveUserInfo();
            }

            @Override
            public boolean failed(BaseResult<Object> result) {
                return false;
            }
        });
    }

    public void changeGender() {
        final String gender = getView().getGender();
        // An empty gender returns early, the same as nickname and intro.
        if (TextUtils.isEmpty(gender))return;
        Map<String, Object> params = new HashMap<>();
        params.put("gender", gender);
        doRequest(RetrofitManager.changeUserProfile("gender", Utils.getSignHeaders(params, currentUser), params), new Callback<Object>(getView()){
            @Override
            public void success(BaseResult<Object> result) {
                currentUser.setGender(gender);
                saveUserInfo();
            }
            @Override
            public boolean failed(BaseResult<Object> result) {
                return false;
            }
        });
    }

    public void changeBirthYear(){
        final String birthYear = getView().getBirthYear();
        // Birth year, school and grade have no empty check, so whatever string the view returns,
        // empty included, is sent as is.
        Map<String, Object> params = new HashMap<>();
        params.put("birthyear", birthYear);
        doRequest(RetrofitManager.changeUserProfile("birthYear", Utils.getSignHeaders(params, currentUser), params), new Callback<Object>(getView()){
            @Override
            public void success(BaseResult<Object> result) {
                currentUser.setBirthMonth(birthYear);
                saveUserInfo();
            }

            @Override
            public boolean failed(BaseResult<Object> result) {
                return false;
            }
        });
    }

    public void changeSchool(){
        final String school = getView().getSchool();
        Map<String, Object> params = new HashMap<>();
        params.put("school", school);
        doRequest(RetrofitManager.changeUserProfile("school", Utils.getSignHeaders(params, currentUser), params), new Callback<Object>(getView()){
            @Override
            public void success(BaseResult<Object> result) {
                currentUser.setSchool(school);
                saveUserInfo();
            }
            @Override
            public boolean failed(BaseResult<Object> result) {
                return false;
            }
        });
    }

    public void changeGrade(){
        final String grade = getView().getGrade();
        Map<String, Object> params = new HashMap<>();
        params.put("grade", grade);
        doRequest(RetrofitManager.changeUserProfile("grade", Utils.getSignHeaders(params, currentUser), params), new Callback<Object>(getView()){
            @Override
            public void success(BaseResult<Object> result) {
                currentUser.setGrade(grade);
                saveUserInfo();
            }
            @Override
            public boolean failed(BaseResult<Object> result) {
                return false;
            }
        });
    }

    /**
     * Persists the shared currentUser as a whole, so earlier successful edits on it are written
     * again together with the latest one.
     */
    private void saveUserInfo(){
        userManager.update(currentUser);
    }

}
