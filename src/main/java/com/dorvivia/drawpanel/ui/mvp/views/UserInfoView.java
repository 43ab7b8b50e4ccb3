/*
 * User info contract: onGetUserInfo takes no argument while getUserManager and getCurrentUser
 * expose user state; user courses arrive as RequestCourseItem lists.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.modules.User;

import java.util.List;

public interface UserInfoView extends BaseView {
    void onGetUserInfo();
    void onGetUserCourse(List<RequestCourseItem> data);
    String getDownloadedCourseId();
    UserManager getUserManager();
    User getCurrentUser();
}
