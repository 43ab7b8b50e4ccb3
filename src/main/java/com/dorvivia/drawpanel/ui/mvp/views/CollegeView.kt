package com.dorvivia.drawpanel.ui.mvp.views

import com.dorvivia.drawpanel.modules.College

/**
 * Own colleges, all colleges and one college's detail each have their own callback; each may
 * receive null when the server sends no object.
 */
interface CollegeView : BaseView {
    fun onMyCollegeListFetched(colleges: List<College>?)
    fun onCollegeDetailFetched(college: College?)
    fun onCollegeListFetched(colleges: List<College>?)
}
