/*
 * Course store contract: getters supply three filter ids and a keyword, and callbacks receive
 * course lists and a private URL paired with its course item.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

import com.dorvivia.drawpanel.modules.RequestCourseItem;

import java.util.List;

public interface StoreView extends BaseView {
    void onGetCourseList(List<RequestCourseItem> data);
    String getSuId();
    String getGsId();
    String getPsId();
    String getkeyword();
    void onGetQiniuPrivateUrl(String url,RequestCourseItem data);
}
