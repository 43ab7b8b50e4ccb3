/*
 * Loads the courses the user has bought, one page at a time, and gives each page to the
 * BuyCourseView through onGetCourseList.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.BuyCourseView;

import java.util.List;

public class BuyCoursePresenter extends BasePrestener<BuyCourseView> {
    public BuyCoursePresenter(BuyCourseView baseView) {
        super(baseView);
    }

    public void getBuyCourseHistory(String lastId) {

        // lastId is the paging cursor chosen by the caller. The headers are signed from the stored
        // current user, not from the context, and with no parameters, so lastId is not part of the
        // signature.
        doRequest(RetrofitManager.getUserDownloadedCourse(lastId,
                Utils.getSignHeaders(null, UserManager.getInstance(getContext()).getCurrentUser())),
                new Callback<List<RequestCourseItem>>(getView()) {
            @Override
            public void success(BaseResult<List<RequestCourseItem>> baseResult) {
                getView().onGetCourseList(baseResult.ReturnObject);
            }

            @Override
            public boolean failed(BaseResult<List<RequestCourseItem>> baseResult) {
                return false;
            }
        });
    }
}
