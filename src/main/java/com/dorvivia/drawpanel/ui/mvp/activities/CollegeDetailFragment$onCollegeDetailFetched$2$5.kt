/*
 * Handles the cancel button of the quit-college confirmation and does nothing, so the dialog just
 * closes.
 */
package com.dorvivia.drawpanel.ui.mvp.activities

import android.content.DialogInterface

object QuitCollegeCancelListener : DialogInterface.OnClickListener {
    override fun onClick(p0: DialogInterface, p1: Int) {

    }

}
