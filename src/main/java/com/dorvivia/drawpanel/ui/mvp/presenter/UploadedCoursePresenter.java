/*
 * Fetches the list of courses uploaded by a user and passes it to the view. The request is signed
 * for the current user with no parameters, and the current user's own id is queried when no user
 * id is given.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import android.text.TextUtils;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.UploadedCourseView;

import java.util.List;

public class UploadedCoursePresenter extends BasePrestener<UploadedCourseView> {
    public UploadedCoursePresenter(UploadedCourseView view) {
        super(view);
    }

    public void getUploadedCourse(String userId, String key){
        User user = UserManager.getInstance(getContext()).getCurrentUser();
        // A null or empty userId falls back to the current user's id; key is passed through
        // unchanged.
        doRequest(RetrofitManager.getUploadedCourses(TextUtils.isEmpty(userId) ? user.getUserId() : userId, key, Utils.getSignHeaders(null, user)), new Callback<List<RequestCourseItem>>(getView()){
            @Override
            public void success(BaseResult<List<RequestCourseItem>> result) {
                UploadedCoursePresenter.this.getView().onGetCourseList(result.ReturnObject);
            }
            @Override
            public boolean failed(BaseResult<List<RequestCourseItem>> result) {
                // On failure the view's list is not updated.
                return false;
            }
        });
    }
}
