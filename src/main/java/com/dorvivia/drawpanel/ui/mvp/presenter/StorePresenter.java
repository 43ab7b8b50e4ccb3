/*
 * Loads store data for a fragment-backed view. It fetches a filtered, paged course list and a
 * private download URL for a chosen course file, and makes a per-course server call whose result
 * is ignored. Each request is signed with headers built from the current user. getCourses and
 * updateDownloadCount reach UserManager through the fragment's Activity, so the view must be a
 * Fragment attached to an Activity when they run.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import androidx.fragment.app.Fragment;

import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.Grade;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.StoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorePresenter extends BasePrestener<StoreView> {

    private List<Grade> gradeList = new ArrayList<>();

    public StorePresenter(StoreView view) {
        super(view);
    }

    public void getCourses(String pageIndex) {
        String pId = getView().getPsId();
        String gsId = getView().getGsId();
        String suId = getView().getSuId();
        String keyword = getView().getkeyword();
        // All four filters are read from the view when the call is made, and pageIndex is passed
        // straight through. The course list is handed to the view as returned.
        doRequest(RetrofitManager.getAllCourses(pageIndex, Utils.getSignHeaders(null, UserManager.getInstance(((Fragment) getView()).getActivity()).getCurrentUser()), pId, gsId, suId, keyword), new Callback<List<RequestCourseItem>>(getView()) {
            @Override
            public boolean failed(BaseResult<List<RequestCourseItem>> result) {
                return false;
            }

            @Override
            public void success(BaseResult<List<RequestCourseItem>> result) {
                getView().onGetCourseList(result.ReturnObject);
            }

        });
    }

    public void getQiniuDownloadUrl(final RequestCourseItem requestCourseItem) {
        Map<String, Object> data = new HashMap<>();
        // The signing data holds the same file value that is sent as the request argument, so the
        // headers are computed over it.
        data.put("file", requestCourseItem.getFile());
        doRequest(RetrofitManager.getQiniuPrivateUrl(requestCourseItem.getFile(), Utils.getSignHeaders(data, UserManager.getInstance(getContext()).getCurrentUser())), new Callback<String>(getView()) {
            @Override
            public boolean failed(BaseResult<String> result) {
                System.out.println("getQiniu:" + result.toString());
                return false;
            }

            @Override
            public void success(BaseResult<String> result) {
                // The original item goes back with the URL so the view knows which course it
                // belongs to; it is final so the callback can capture it.
                getView().onGetQiniuPrivateUrl(result.ReturnObject, requestCourseItem);
            }
        });
    }

    public void updateDownloadCount(RequestCourseItem courseItem) {
        // The id becomes a string by concatenation. The success callback does nothing, and false
        // is passed as doRequest's extra argument.
        doRequest(RetrofitManager.byCourse(courseItem.getCourseWareId() + "", Utils.getSignHeaders(null, UserManager.getInstance(((Fragment) getView()).getActivity()).getCurrentUser())), new Callback<Object>(getView()) {
            @Override
            public boolean failed(BaseResult result) {
                return false;
            }
            @Override
            public void success(BaseResult result) {

            }
        }, false);
    }

}
