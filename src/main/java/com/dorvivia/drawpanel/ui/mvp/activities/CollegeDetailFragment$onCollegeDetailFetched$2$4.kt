package com.dorvivia.drawpanel.ui.mvp.activities

import android.content.DialogInterface
import com.dorvivia.drawpanel.modules.College

/**
 * Click handler that asks the fragment's member-manager presenter to quit the given college. The
 * college must be non-null, or the !! throws.
 */
class QuitCollegeListener(
    private val fragment: CollegeDetailFragment,
    private val college: College?
) : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface, p1: Int) {
        fragment.collegeMemberManagerPresenter.quitCollege(college!!.academyId)
    }

}
