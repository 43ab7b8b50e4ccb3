/*
 * Requests a college's courses from RetrofitManager with headers from Utils.getSignHeaders and
 * passes the result to the CollegeStoreView given to the constructor.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter

import com.dorvivia.drawpanel.common.Utils
import com.dorvivia.drawpanel.modules.BaseResult
import com.dorvivia.drawpanel.modules.RequestCourseItem
import com.dorvivia.drawpanel.net.Callback
import com.dorvivia.drawpanel.net.RetrofitManager
import com.dorvivia.drawpanel.ui.mvp.BasePrestener
import com.dorvivia.drawpanel.ui.mvp.views.CollegeStoreView

class CollegeStorePresenter(v: CollegeStoreView) : BasePrestener<CollegeStoreView>(v) {
    /**
     * lastid may be null and is forwarded unchanged.
     */
    fun getCollegeCourse(collegeId: String, lastid: String?) {
        doRequest(RetrofitManager.getCollegeCourses(collegeId, lastid, Utils.getSignHeaders(null)),
        object : Callback<List<RequestCourseItem>>(view) {
            override fun success(tBaseResult: BaseResult<List<RequestCourseItem>>?) {
                // A missing BaseResult or ReturnObject reaches onGetCourseList as null, so that
                // callback must accept null.
                view.onGetCourseList(tBaseResult?.ReturnObject)
            }

            override fun failed(tBaseResult: BaseResult<List<RequestCourseItem>>?): Boolean {
                return false
            }
        })
    }
}
