/*
 * Drives the academy member screen: listing members and join applications, applying to join as
 * teacher or student, quitting, accepting or rejecting applications, and removing teachers. Each
 * method builds its parameters, gets headers from Utils.getSignHeaders, passes the RetrofitManager
 * call to doRequest and answers through a Callback bound to the view. Read requests sign a null
 * map, while write requests sign a map holding the parameters they send. Only some successes
 * notify the view.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter

import com.dorvivia.drawpanel.common.Utils
import com.dorvivia.drawpanel.modules.BaseResult
import com.dorvivia.drawpanel.modules.CollegeApplication
import com.dorvivia.drawpanel.modules.CollegeMember
import com.dorvivia.drawpanel.modules.OrderResult
import com.dorvivia.drawpanel.net.Callback
import com.dorvivia.drawpanel.net.RetrofitManager
import com.dorvivia.drawpanel.ui.mvp.BasePrestener
import com.dorvivia.drawpanel.ui.mvp.views.CollegeMemberManagerView

class CollegeMemberManagerPresenter(v: CollegeMemberManagerView) :
    BasePrestener<CollegeMemberManagerView>(v) {
    /**
     * Both collegeId and role may be null and are passed through unchanged, and the signature
     * covers neither of them.
     */
    fun getMembers(collegeId: Int?, role: String?) {
        doRequest(
            RetrofitManager.getCollegeMembers(
                collegeId,
                role,
                Utils.getSignHeaders(null)
            ), object : Callback<List<CollegeMember>?>(view) {
                override fun success(tBaseResult: BaseResult<List<CollegeMember>?>?) {
                    // The view hears nothing when the result or its ReturnObject is null, but an
                    // empty list is still delivered.
                    tBaseResult?.let {
                        it.ReturnObject?.apply {
                            view?.onMemberFetched(this)
                        }
                    }
                }

                override fun failed(tBaseResult: BaseResult<List<CollegeMember>?>?): Boolean {
                    return false
                }
            })
    }

    /**
     * 成为老师申请
     */
    fun joinCollegeAsTeacher(
        collegeId: Int, applyText: String
    ) {
        val param = HashMap<String, Any>()
        param["academyId"] = collegeId
        param["applyText"] = applyText
        doRequest(
            RetrofitManager.joinCollegeAsTeacher(
                param,
                Utils.getSignHeaders(param)
            ), object : Callback<Any?>(view) {
                // Success has no view callback, so the screen is not told that the application was
                // sent.
                override fun success(tBaseResult: BaseResult<Any?>?) {

                }

                override fun failed(tBaseResult: BaseResult<Any?>?): Boolean {
                    return false
                }

            }
        )
    }

    /**
     * 成为学生申请
     */
    fun joinCollegeAsStudent(
        collegeId: Int, payway: String, type: String
    ) {
        val param = HashMap<String, Any>()
        param["academyId"] = collegeId
        param["payway"] = payway
        param["type"] = type
        // The same map is both sent and signed, so academyId, payway and type are all covered by
        // the signature.
        doRequest(RetrofitManager.joinCollegeAsStudent(param, Utils.getSignHeaders(param)),
            object : Callback<OrderResult>(view) {
                override fun success(tBaseResult: BaseResult<OrderResult>?) {
                    // The OrderResult goes to payForJoinAsStudent even when the result or its
                    // ReturnObject is null.
                    view.payForJoinAsStudent(tBaseResult?.ReturnObject)
                }

                override fun failed(tBaseResult: BaseResult<OrderResult>?): Boolean {
                    return false
                }
            })
    }

    fun quitCollege(collegeId: Int) {
        val param = HashMap<String, Any>()
        param["academyId"] = collegeId
        // The call is built first and then handed to doRequest, and success again gives the view
        // no notice.
        val call = RetrofitManager.quitCollege(
            param, Utils.getSignHeaders(param)
        )
        doRequest(
            call, object : Callback<Any?>(view) {
                override fun success(tBaseResult: BaseResult<Any?>?) {

                }

                override fun failed(
                    tBaseResult: BaseResult<Any?>?
                ): Boolean {
                    return false
                }
            }
        )
    }

    fun getAllApplications(academyId: Int) {
        doRequest(
            RetrofitManager.getCollegeApplications(
                academyId, Utils.getSignHeaders(
                    null
                )
            ), object : Callback<List<CollegeApplication>?>(view) {
                // The application list reaches the view even when it is null.
                override fun success(tBaseResult: BaseResult<List<CollegeApplication>?>?) {
                    (view as CollegeMemberManagerView).onCollegeApplicationFetched(
                        tBaseResult?.ReturnObject
                    )
                }

                override fun failed(
                    tBaseResult: BaseResult<List<CollegeApplication>?>?
                ): Boolean {
                    return false
                }
            }
        )
    }

    fun acceptApplication(application: CollegeApplication) {
        // The id goes to the request as its own argument, while this one-entry map exists only to
        // be signed.
        val param = HashMap<String, Any>()
        param["id"] = application.id
        doRequest(
            RetrofitManager.acceptApplication(
                application.id, Utils.getSignHeaders(
                    param
                )
            ), object : Callback<Any?>(view) {
                override fun success(tBaseResult: BaseResult<Any?>?) {
                    // "1" marks the application as accepted, and the same object is passed back so
                    // the view receives the entry it acted on.
                    view.onOptApplicationResult(application, "1")
                }

                override fun failed(tBaseResult: BaseResult<Any?>?): Boolean {
                    return false
                }
            }
        )
    }

    fun rejectApplication(application: CollegeApplication) {
        val param = HashMap<String, Any>()
        param["id"] = application.id
        doRequest(RetrofitManager.rejectApplication(
            application.id, Utils.getSignHeaders(
                param
            )
        ), object : Callback<Any?>(view) {
            override fun success(tBaseResult: BaseResult<Any?>?) {
                // "2" marks a rejection, in contrast to the "1" sent by acceptApplication.
                view.onOptApplicationResult(application, "2")
            }

            override fun failed(tBaseResult: BaseResult<Any?>?): Boolean {
                return false
            }
        })
    }

    fun kickOutTeacher(academyId: Int, user: CollegeMember) {
        val param = HashMap<String, Any>()
        param["academyId"] = academyId
        // tUserId comes from the member's getUserId, and both keys are sent and signed.
        param["tUserId"] = user.getUserId()
        doRequest(
            RetrofitManager.kickOutTeacher(
                param,
                Utils.getSignHeaders(param)
            ), object : Callback<Any?>(view) {
                override fun success(tBaseResult: BaseResult<Any?>?) {
                    // The removed CollegeMember itself is handed back, rather than its id.
                    view.onTeacherRemoved(user)
                }

                override fun failed(tBaseResult: BaseResult<Any?>?): Boolean {
                    return false
                }
            }
        )
    }

}
