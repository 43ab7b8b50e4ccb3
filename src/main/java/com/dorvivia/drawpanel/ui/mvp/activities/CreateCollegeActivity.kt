/*
 * Screen for entering an academy's name, introduction and joining fee, optionally prefilled from a
 * College passed in the launching intent. On submit it reads the three fields and marks every
 * empty one with an error. Only when all three are filled does it hand them to
 * CollegeEditPresenter, which reports back through the CollegeEditView callbacks. A reported
 * creation ends the screen with RESULT_OK.
 */
package com.dorvivia.drawpanel.ui.mvp.activities

import android.os.Bundle
import android.widget.Button

import com.google.android.material.textfield.TextInputEditText
import com.dorvivia.drawpanel.AppBaseActivity
import com.dorvivia.drawpanel.R
import com.dorvivia.drawpanel.modules.College
import com.dorvivia.drawpanel.ui.mvp.presenter.CollegeEditPresenter
import com.dorvivia.drawpanel.ui.mvp.views.CollegeEditView

class CreateCollegeActivity : AppBaseActivity(), CollegeEditView {
    private val collegeEditPresenter = CollegeEditPresenter(this)
    /**
     * The college argument is not used, and the presenter passes null here anyway. Setting
     * RESULT_OK before finish lets a caller that started this screen for a result see the success.
     */
    override fun onCollegeCreated(college: College?) {
        setResult(RESULT_OK)
        finish()
    }

    override fun onCollegeEdited() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_college)

        // With no "data" extra this is null, so the fields stay empty and the if-expression yields
        // the creation title. Otherwise the fields are filled from the College and its last value,
        // the edit label, becomes the title.
        val college = intent.getParcelableExtra<College>("data")
        title = if (college == null) "创建书院" else {
            val collegeNameEditText = findViewById<TextInputEditText>(R.id.collegeNameEditTextView)
            collegeNameEditText.setText(college.academyName)
            val collegeDesEditTextView =
                findViewById<TextInputEditText>(R.id.collegeDesEditTextView)
            collegeDesEditTextView.setText(college.academyIntro)
            val joinMoneyEditTextView =
                findViewById<TextInputEditText>(R.id.joinMoneyEditTextView)
            joinMoneyEditTextView.setText(college.feePerM.toString())
            "修改书院信息"
        }
        findViewById<Button>(R.id.submitBtn).setOnClickListener {
            val collegeNameEditText = findViewById<TextInputEditText>(R.id.collegeNameEditTextView)
            val academyName = collegeNameEditText.text.toString()
            val collegeDesEditTextView =
                findViewById<TextInputEditText>(R.id.collegeDesEditTextView)
            val academyIntro = collegeDesEditTextView.text.toString()
            val joinMoneyEditTextView =
                findViewById<TextInputEditText>(R.id.joinMoneyEditTextView)
            val feePerM = joinMoneyEditTextView.text.toString()
            // All three checks run without short-circuiting, so every empty field shows its error
            // at once. isEmpty lets input made only of spaces through.
            var commit = true
            if (academyName.isEmpty()) {
                collegeNameEditText.setError("请输入学院名称")
                commit = false
            }
            if (academyIntro.isEmpty()) {
                collegeDesEditTextView.setError("请输入学院简介")
                commit = false
            }
            if (feePerM.isEmpty()) {
                joinMoneyEditTextView.setError("请输入加入费用")
                commit = false
            }
            if (commit) {
                collegeEditPresenter.createCollege(academyName, academyIntro, feePerM)
            }
        }
    }
}
