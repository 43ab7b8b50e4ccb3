/*
 * View callback receiving a college's course list, which may be null.
 */
package com.dorvivia.drawpanel.ui.mvp.views

import com.dorvivia.drawpanel.modules.RequestCourseItem

interface CollegeStoreView : BaseView {
    fun onGetCourseList(result: List<RequestCourseItem>?)
}
