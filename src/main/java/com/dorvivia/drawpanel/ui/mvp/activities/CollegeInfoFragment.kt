/*
 * Shows the owner, intro and entry fee of the College passed as the "college" argument, each after
 * a label.
 */
package com.dorvivia.drawpanel.ui.mvp.activities

import android.os.Bundle
import com.dorvivia.drawpanel.AppBaseFragment
import com.dorvivia.drawpanel.R
import com.dorvivia.drawpanel.modules.College

class CollegeInfoFragment : AppBaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_college_info
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without the argument, each text shows its label followed by null.
        val college: College? = arguments?.getParcelable<College>("college")
        requireView().findViewById<android.widget.TextView>(R.id.createrNameView).text = "院长：${college?.owner}"
        requireView().findViewById<android.widget.TextView>(R.id.desView).text = "简介：${college?.academyIntro}"
        requireView().findViewById<android.widget.TextView>(R.id.moneyView).text = "入院需缴纳：${college?.feePerM}"

    }
}
