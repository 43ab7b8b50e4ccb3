/*
 * Handles the neutral "无" button of the teacher-code dialog and does nothing, so the dialog just
 * closes.
 */
package com.dorvivia.drawpanel.ui.mvp.activities

import android.content.DialogInterface

object JoinTeacherNoOpListener : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface, p1: Int) {

    }

}
