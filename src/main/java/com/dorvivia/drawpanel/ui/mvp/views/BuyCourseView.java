/*
 * Screen contract that receives a list of RequestCourseItem courses through onGetCourseList.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

import com.dorvivia.drawpanel.modules.RequestCourseItem;

import java.util.List;

public interface BuyCourseView extends BaseView {
    void onGetCourseList(List<RequestCourseItem> data);
}
