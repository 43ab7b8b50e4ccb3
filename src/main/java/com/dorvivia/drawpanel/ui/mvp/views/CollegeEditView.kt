/*
 * View callbacks for college creation, which may pass null, and editing.
 */
package com.dorvivia.drawpanel.ui.mvp.views

import com.dorvivia.drawpanel.modules.College

interface CollegeEditView : BaseView {
    fun onCollegeCreated(college: College?)
    fun onCollegeEdited()
}
