/*
 * Handles the submit button of the teacher-code dialog. It sends the college's academyId and the
 * code typed into the dialog's inflated input view to the fragment's member-manager presenter.
 * When the college is null nothing is sent.
 */
package com.dorvivia.drawpanel.ui.mvp.activities

import android.content.DialogInterface
import android.view.View
import com.dorvivia.drawpanel.modules.College
import kotlinx.android.synthetic.main.view_input.view.*

class JoinTeacherConfirmListener(
    private val fragment: CollegeDetailFragment,
    private val college: College?,
    private val inflate: View
) :
    DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface, p1: Int) {

        // The text is read at click time from the same view shown in the dialog, so it holds
        // whatever the user entered.
        college?.let {
            fragment.collegeMemberManagerPresenter.joinCollegeAsTeacher(
                it.academyId,
                inflate.inputView.text.toString()
            )
        }

    }

}
