/*
 * View callbacks delivering fetched members and applications, an application operation with its
 * operate string, a possibly null order for joining as student, and a removed teacher.
 */
package com.dorvivia.drawpanel.ui.mvp.views

import com.dorvivia.drawpanel.modules.CollegeApplication
import com.dorvivia.drawpanel.modules.CollegeMember
import com.dorvivia.drawpanel.modules.OrderResult

interface CollegeMemberManagerView : BaseView {
    fun onMemberFetched(members: List<CollegeMember>)
    fun onOptApplicationResult(application: CollegeApplication, operate: String)
    fun payForJoinAsStudent(order: OrderResult?)
    fun onTeacherRemoved(collegeMember: CollegeMember)

    fun onCollegeApplicationFetched(returnObject: List<CollegeApplication>?)
}
