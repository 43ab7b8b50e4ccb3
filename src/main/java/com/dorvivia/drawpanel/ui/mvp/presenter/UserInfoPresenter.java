/*
 * Fetches the signed-in user's profile from the server, merges selected fields into a locally held
 * User and saves it, and loads the list of courses a user has downloaded. The constructor captures
 * the view's current user once. getUserInfo mutates that captured object, and
 * getUserDownloadedCourse signs its request with it. Results reach the view through onGetUserInfo
 * and onGetUserCourse.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.UserInfoView;

import java.util.List;

public class UserInfoPresenter extends BasePrestener<UserInfoView> {

    /**
     * Captured once in the constructor. getUserInfo changes this instance in place instead of
     * replacing it, and getUserDownloadedCourse uses it for signing.
     */
    private User currentUser;

    public UserInfoPresenter(UserInfoView view) {
        super(view);
        currentUser = getView().getCurrentUser();
    }

    public void getUserInfo(){
        doRequest(RetrofitManager.getUserInfo(Utils.getSignHeaders(null,getView().getCurrentUser())), new Callback<User>(getView()) {
            @Override
            public void success(BaseResult<User> result) {
                // Only the seven profile fields below are copied onto the cached user, and all its
                // other fields keep their local values. The merged object is passed to the user
                // manager before the view is notified.
                User returnUser = result.ReturnObject;
                currentUser.setNickName(returnUser.getNickName());
                currentUser.setHeadImage(returnUser.getHeadImage());
                currentUser.setBirthMonth(returnUser.getBirthMonth());
                currentUser.setSchool(returnUser.getSchool());
                currentUser.setRealName(returnUser.getRealName());
                currentUser.setIdentity(returnUser.getIdentity());
                currentUser.setIdPic(returnUser.getIdPic());
                getView().getUserManager().update(currentUser);
                getView().onGetUserInfo();
            }

            @Override
            public boolean failed(BaseResult<User> result) {
                return false;
            }
        });
    }

    /**
     * The user id comes from the caller, while the signing headers come from the cached user. The
     * returned list goes to the view unchanged.
     */
    public void getUserDownloadedCourse(String userId){
        doRequest(RetrofitManager.getUserDownloadedCourse(userId, Utils.getSignHeaders(null, currentUser)),
                new Callback<List<RequestCourseItem>>(getView()) {
                    @Override
                    public void success(BaseResult<List<RequestCourseItem>> result) {
                        getView().onGetUserCourse(result.ReturnObject);
                    }

                    @Override
                    public boolean failed(BaseResult<List<RequestCourseItem>> result) {
                        return false;
                    }
                });
    }

}
