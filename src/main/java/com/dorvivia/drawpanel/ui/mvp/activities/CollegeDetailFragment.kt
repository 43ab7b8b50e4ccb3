/*
 * Shows a college's detail in a bottom sheet and lets the user join as teacher or student, quit,
 * or open the college's applications. After the activity is created, CollegePresenter fetches the
 * detail using the "id" argument. Its callback onCollegeDetailFetched fills the header, hands the
 * college to the three tab fragments, links the pager with the tabs and picks the visible buttons
 * by role. Join and quit go through collegeMemberManagerPresenter. A student join comes back in
 * payForJoinAsStudent as an order paid by QR code, and a confirmed payment fetches the detail
 * again. onStart sizes the sheet and lays an eye-protect overlay over it.
 */
package com.dorvivia.drawpanel.ui.mvp.activities

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.preference.PreferenceManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.dorvivia.baseframe.base.BaseActivity
import com.dorvivia.drawpanel.R
import com.dorvivia.drawpanel.common.Utils
import com.dorvivia.drawpanel.db.UserManager
import com.dorvivia.drawpanel.modules.College
import com.dorvivia.drawpanel.modules.CollegeApplication
import com.dorvivia.drawpanel.modules.CollegeMember
import com.dorvivia.drawpanel.modules.OrderResult
import com.dorvivia.drawpanel.ui.BaseUIHandler
import com.dorvivia.drawpanel.ui.mvp.presenter.CollegeMemberManagerPresenter
import com.dorvivia.drawpanel.ui.mvp.presenter.CollegePresenter
import com.dorvivia.drawpanel.ui.mvp.views.CollegeMemberManagerView
import com.dorvivia.drawpanel.ui.mvp.views.CollegeView
import com.dorvivia.drawpanel.ui.widget.OrderQrCodeDialog
import com.squareup.picasso.Picasso
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_college_detail.*
import kotlinx.android.synthetic.main.view_input.view.*

class CollegeDetailFragment : BottomSheetDialogFragment(), CollegeView,
    CollegeMemberManagerView {

    // The three tab pages are built once with the fragment and handed out by PagerAdapter. Their
    // arguments are filled only when the detail arrives.
    val collegeInfoFragment = CollegeInfoFragment()
    val collegeMemberFragment = CollegeMemberFragment()
    val collegeCourseFragment = CollegeCourseFragment()
    // Full-size overlay added to the dialog. Keeping it lets later onStart calls recolour the same
    // view instead of adding more.
    protected var coverView: View? = null

    // Internal so the dialog listener classes in this package can call join and quit on it.
    internal val collegeMemberManagerPresenter = CollegeMemberManagerPresenter(this)

    override fun addSubscription(d: Disposable?) {
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
        // Assumes the host is a BaseActivity; otherwise the cast throws. The same holds for
        // onConnectionFailed and onError.
        BaseUIHandler.hideLoading(context as BaseActivity)
    }

    override fun onConnectionFailed(ex: Exception?) {
        BaseUIHandler.onConnectionFailed(
            ex,
            context as BaseActivity
        )
    }

    override fun onHttpStateError(
        result: String?,
        statusCode: Int
    ) {
    }

    override fun onError(
        errorCode: Int,
        errorMsg: String?
    ) {
        BaseUIHandler.onError(
            errorCode,
            errorMsg,
            context as BaseActivity
        )
    }

    override fun onMemberFetched(members: List<CollegeMember>) {
    }

    override fun onTeacherRemoved(collegeMember: CollegeMember) {
    }

    override fun showShortToast(msg: String?) {
    }

    override fun onCollegeListFetched(colleges: List<College>?) {
    }

    override fun onMyCollegeListFetched(colleges: List<College>?) {
    }

    override fun onCollegeDetailFetched(college: College?) {
        Picasso.get().load(college?.avatar).into(avatarView)
        collegeNameView.text = college?.academyName
        // One Bundle is shared by all three tab fragments, so each reads the same "college"
        // parcelable.
        collegeInfoFragment.arguments = Bundle()
        collegeInfoFragment.arguments?.putParcelable("college", college)
        collegeMemberFragment.arguments = collegeInfoFragment.arguments
        collegeCourseFragment.arguments = collegeInfoFragment.arguments

        // A null or empty role means the user is not a member, so both join buttons show and
        // applications are hidden.
        if (college?.role.isNullOrEmpty()) {
            joinAsTeacher.visibility = View.VISIBLE
            joinAsStudent.visibility = View.VISIBLE
            applicationsBtn.visibility = View.GONE

        } else if (college?.role == "T") {
            joinAsTeacher.visibility = View.VISIBLE
            // JoinTeacherClickListener compares the button text with this exact string to choose
            // quitting over the code dialog, so the two must stay identical.
            joinAsTeacher.text = "退出学院"
            joinAsStudent.visibility = View.GONE
            applicationsBtn.visibility = View.GONE
        } else if (college?.role == "O") {
            joinAsTeacher.visibility = View.GONE
            joinAsStudent.visibility = View.GONE
            applicationsBtn.visibility = View.VISIBLE
        } else if (college?.role == "S") {
            joinAsTeacher.visibility = View.GONE
            joinAsStudent.visibility = View.VISIBLE
            applicationsBtn.visibility = View.GONE
            if (joinAsStudent.text == "续费") {

            }
        }
        // Both sync directions are wired: swiping selects the tab, and tapping a tab moves the
        // pager.
        viewPager.adapter = PagerAdapter()
        viewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                tabLayout
            )
        )
        tabLayout.addOnTabSelectedListener(
            TabLayout.ViewPagerOnTabSelectedListener(
                viewPager
            )
        )

        applicationsBtn.setOnClickListener {
            // The whole college is passed to the applications screen under "data".
            startActivity(Intent(activity, CollegeApplicationActivity::class.java).apply {
                putExtra("data", college)
            })
        }

        // Each listener captures the college of this fetch, so a later fetch replaces them with
        // fresh ones.
        joinAsTeacher.setOnClickListener(JoinTeacherClickListener(college))
        joinAsStudent.setOnClickListener {
            showPayWayChooseDialog(college)
        }
    }

    override fun onOptApplicationResult(
        application: CollegeApplication,
        s: String
    ) {
    }

    override fun onCollegeApplicationFetched(returnObject: List<CollegeApplication>?) {
    }

    private fun showPayWayChooseDialog(college: College?) {
        // Needs an attached fragment; context!! throws otherwise.
        val builder = AlertDialog.Builder(context!!)
        val items =
            arrayOf<CharSequence>("余额",
                "支付宝", "微信")
        val items2 = arrayOf<CharSequence>("微信")
        builder.setTitle("选择支付方式")
        // The list shown is items2 with one entry, so the only index delivered is 0, which falls
        // into the 0, 1, 2 branch.
        builder.setItems(items2) { dialogInterface, i ->
            when (i) {
                0, 1, 2 -> {
                    // For example, role "S" gives "R" and an empty role gives "N".
                    var orderType =
                        if (college?.role.isNullOrEmpty()) "N" else "R" // 普通报名,续费
                    college?.let {
                        // The presenter answers through payForJoinAsStudent with the order to pay.
                        collegeMemberManagerPresenter.joinCollegeAsStudent(
                            it.academyId,
                            "w",
                            orderType
                        )
                    }
                }
            }
        }
        builder.create().show()
    }

    private fun applyToJoinCollege(college: College?) {
        UserManager.getInstance().currentUser.checkInfo()
    }

    override fun payForJoinAsStudent(order: OrderResult?) {
        // Without a context no dialog is built, and every later call is skipped by the safe calls.
        var qrCodeDialog = context?.let { OrderQrCodeDialog(it, order?.remark) }
        // The order's qrCodeUrl is encoded into a 300 by 300 bitmap for scanning.
        qrCodeDialog?.setQrCodeImage(
            Utils.generateBitmap(
                order?.qrCodeUrl,
                300,
                300
            )
        )
        qrCodeDialog?.setOnPaySuccessListener(object : OrderQrCodeDialog.OnPaySuccessListener {
            override fun onClickPaySuccess() {
                // Fetching again re-runs onCollegeDetailFetched, so the role and buttons reflect
                // the payment. If there is no "id" argument nothing happens.
                arguments?.getString("id")?.let {
                    collegePresenter.getCollegeDetail(it)
                }
            }
        })
        qrCodeDialog?.show()
    }

    // Inner so it can reach requireContext and pass the outer fragment to the dialog listeners.
    inner class JoinTeacherClickListener(private val college: College?) : View.OnClickListener {
        override fun onClick(p0: View?) {
            // Assumes the listener is set only on a Button; the cast throws otherwise.
            if ((p0 as Button).text == "退出学院") {
                AlertDialog.Builder(requireContext()).setTitle(College::class.java.simpleName)
                    .setMessage("是否确认退出学院？")
                    .setPositiveButton("确定", QuitCollegeConfirmListener(this@CollegeDetailFragment, college))
                    .setNegativeButton("取消", QuitCollegeCancelListener).create().show()
            } else {
                // Inflated without a parent because it becomes the dialog's content.
                // JoinTeacherConfirmListener later reads the code from this same view.
                val inflate =
                    LayoutInflater.from(context).inflate(R.layout.view_input, null, false)
                inflate.inputView.hint = "请输入验证码"
                (AlertDialog.Builder(requireContext()).setTitle(
                    "验证码"
                ).setView(inflate).create()).let {
                    // Buttons are attached to the already created AlertDialog, then shown.
                    it.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        "提交",
                        JoinTeacherConfirmListener(this@CollegeDetailFragment, college, inflate)
                    )
                    it.setButton(
                        DialogInterface.BUTTON_NEUTRAL,
                        "无",
                        JoinTeacherNoOpListener
                    )
                    it.setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        "取消",
                        JoinTeacherCancelListener
                    )
                    it.show()
                }

            }
        }

    }

    inner class PagerAdapter :
        FragmentPagerAdapter(childFragmentManager) {
        override fun getItem(position: Int): Fragment { // 返回要显示的界面
            // Position 0 is courses, 1 is members and anything else is info. This order must match
            // the tabs in tabLayout.
            return if (position == 0) {
                collegeCourseFragment
            } else if (position == 1) {
                collegeMemberFragment
            } else {
                collegeInfoFragment
            }
        }

        //将要显示的页数
        override fun getCount(): Int {
            // Must equal the number of tabs, or some tabs would have no page.
            return 3
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If "id" is absent, toString turns null into the text "null", which is then sent as the
        // id.
        collegePresenter.getCollegeDetail(arguments?.getString("id").toString())

    }

    override fun onStart() {
        super.onStart()
        // BottomSheetDialogFragment creates a BottomSheetDialog, so the cast holds here.
        val dialog = dialog as BottomSheetDialog
        val bottomSheet = dialog.delegate
            .findViewById<View>(R.id.design_bottom_sheet)!!
        // Wrap content lets the sheet be only as tall as the fragment's view.
        bottomSheet.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val rootView = view!!
        // Posted so the height is read after layout. Setting the peek height to the full content
        // height opens the sheet fully shown.
        rootView.post(object : Runnable {
            override fun run() {
                val parent = rootView.parent as View
                val params = parent.layoutParams as CoordinatorLayout.LayoutParams
                (params.behavior as BottomSheetBehavior<*>).peekHeight = rootView.height
            }

        })

        // The overlay is created only on the first onStart and fills the whole dialog.
        if (coverView == null) {
            val coverView = View(activity)
            this.coverView = coverView
            dialog.addContentView(coverView, ViewGroup.LayoutParams(-1, -1))
        }
        // The "eye_protect_mode" preference is off when unset.
        val shouldEyeProtect =
            PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
                "eye_protect_mode",
                false
            )
        if (shouldEyeProtect) {
            // Recoloured on every onStart, so a changed preference takes effect the next time the
            // sheet starts.
            this.coverView!!.setBackgroundColor(Utils.caculateColor(30))
        } else {
            this.coverView!!.setBackgroundColor(Color.TRANSPARENT)
        }
    }


    // Although declared late, this property is initialised at construction, before any lifecycle
    // callback uses it.
    private val collegePresenter = CollegePresenter(this)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The synthetic view references used above resolve against this inflated layout, so they
        // work only after onCreateView.
        return inflater.inflate(
            R.layout.fragment_college_detail,
            container, false
        )
    }

}
