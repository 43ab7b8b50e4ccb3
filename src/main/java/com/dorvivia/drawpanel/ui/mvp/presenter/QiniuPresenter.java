/*
 * Requests a download URL for a course file with signed headers and no body data, then hands the
 * URL to the view. A return code of 500 is sent to the view's notBuy instead.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.QiniuView;

public class QiniuPresenter extends BasePrestener<QiniuView>{
    public QiniuPresenter(QiniuView view) {
        super(view);
    }

    public void getCourseDownloadUrl(String fileUrl) {
        doRequest(RetrofitManager.getCourseDownloadUrl(fileUrl, Utils.getSignHeaders(null)), new Callback<String>(getView()) {
            @Override
            public boolean failed(BaseResult<String> result) {
                // Returning true marks this failure as handled here; every other return code gives
                // false, so this callback does not handle it.
                if (result.ReturnCode == 500) {
                    getView().notBuy(); // 请购买
                    return true; // 处理过业务
                }
                return false;
            }

            @Override
            public void success(BaseResult<String> result) {
                getView().onCourseDownloadUrlGet(result.ReturnObject);
            }
        });
    }
}
