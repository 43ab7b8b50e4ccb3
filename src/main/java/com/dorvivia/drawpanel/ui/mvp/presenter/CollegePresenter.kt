/*
 * Fetches academy data for a CollegeView: a searchable list, the user's own academies and the
 * detail of one academy. Each request gets its headers from getSignHeaders with no parameter map.
 * Each success forwards only the response's ReturnObject, which may be null, to the matching view
 * callback.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter

import com.dorvivia.drawpanel.common.Utils
import com.dorvivia.drawpanel.modules.BaseResult
import com.dorvivia.drawpanel.modules.College
import com.dorvivia.drawpanel.net.Callback
import com.dorvivia.drawpanel.net.RetrofitManager
import com.dorvivia.drawpanel.ui.mvp.BasePrestener
import com.dorvivia.drawpanel.ui.mvp.views.CollegeView

/**
 * The view type is nullable, so every callback uses ?. and is skipped when the presenter holds no
 * view.
 */
class CollegePresenter(collegeView: CollegeView?) :
    BasePrestener<CollegeView?>(collegeView) {

    /**
     * keyword and lastId may each be null and are forwarded unchanged, and neither enters the
     * signature.
     */
    fun getCollegeList(keyword: String?, lastId: String?) {
        this.doRequest(
            RetrofitManager.getCollege(
                keyword,
                lastId, Utils.getSignHeaders(null)
            ), object : Callback<List<College>?>(view) {
                override fun success(tBaseResult: BaseResult<List<College>?>?) {
                    view?.onCollegeListFetched(tBaseResult?.ReturnObject)
                }

                override fun failed(tBaseResult: BaseResult<List<College>?>?): Boolean {
                    return false
                }
            })
    }

    fun getMyCollege() {
        doRequest(
            RetrofitManager.getMyCollege(
                Utils.getSignHeaders(null)
            ), object : Callback<List<College>?>(view) {
                override fun success(tBaseResult: BaseResult<List<College>?>?) {
                    view?.onMyCollegeListFetched(tBaseResult?.ReturnObject)
                }

                override fun failed(tBaseResult: BaseResult<List<College>?>?): Boolean {
                    return false
                }
            })
    }

    /**
     * Only the ReturnObject reaches the view, and the rest of the BaseResult is dropped.
     */
    fun getCollegeDetail(id: String) {
        doRequest(
            RetrofitManager.getCollegeDetail(
                id,
                Utils.getSignHeaders(null)
            ), object : Callback<College?>(view) {
                override fun success(tBaseResult: BaseResult<College?>?) {
                    view?.onCollegeDetailFetched(tBaseResult?.ReturnObject)
                }

                override fun failed(tBaseResult: BaseResult<College?>?): Boolean {
                    return false
                }
            })
    }

}
