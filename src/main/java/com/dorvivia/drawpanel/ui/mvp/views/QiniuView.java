/*
 * Receives either a course download URL or a notBuy notice with no data.
 */
package com.dorvivia.drawpanel.ui.mvp.views;

public interface QiniuView extends BaseView {
    void onCourseDownloadUrlGet(String url);
    void notBuy();
}
