/*
 * Sends a create-academy request built from the form's three strings and tells the view when it
 * succeeds.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter

import com.dorvivia.drawpanel.common.Utils
import com.dorvivia.drawpanel.modules.BaseResult
import com.dorvivia.drawpanel.net.Callback
import com.dorvivia.drawpanel.net.RetrofitManager
import com.dorvivia.drawpanel.ui.mvp.BasePrestener
import com.dorvivia.drawpanel.ui.mvp.views.CollegeEditView

class CollegeEditPresenter(v: CollegeEditView) : BasePrestener<CollegeEditView>(v) {

    fun createCollege(
        name: String,
        intro: String,
        money: String
    ) {
        val param = HashMap<String, Any>()
        param["academyName"] = name
        param["academyIntro"] = intro
        param["feePerM"] = money
        // The signature map copies the body but drops academyIntro, so the intro is sent unsigned.
        // For name "A", intro "B" and money "10", the body holds all three keys while only
        // academyName=A and feePerM=10 are signed.
        val headerParam = HashMap<String, Any>()
        headerParam.putAll(param)
        headerParam.remove("academyIntro")
        doRequest(
            RetrofitManager.createCollege(
                param,
                Utils.getSignHeaders(headerParam)
            ), object : Callback<Any?>(view) {
                override fun success(tBaseResult: BaseResult<Any?>?) {
                    // Success passes null, not the created academy, to onCollegeCreated.
                    view.onCollegeCreated(null)
                }

                override fun failed(tBaseResult: BaseResult<Any?>?): Boolean {
                    return false
                }
            })
    }
}
