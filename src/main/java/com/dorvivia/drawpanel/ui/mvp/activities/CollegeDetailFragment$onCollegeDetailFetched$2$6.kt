/*
 * Positive-button handler of the quit-college confirmation. It passes the college's academyId to
 * the member-manager presenter's quitCollege. The college must be non-null, or the !! throws.
 */
package com.dorvivia.drawpanel.ui.mvp.activities

import android.content.DialogInterface
import com.dorvivia.drawpanel.modules.College

class QuitCollegeConfirmListener(
    private val fragment: CollegeDetailFragment,
    private val college: College?
) : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface, p1: Int) {
        fragment.collegeMemberManagerPresenter.quitCollege(college!!.academyId)
    }

}
