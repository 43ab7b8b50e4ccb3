/*
 * Lists the join applications of one college, taken from the launching intent, below a header row,
 * and lets the user accept or reject pending ones. onCreate asks the presenter for all
 * applications by academy id. The presenter's fetch callback replaces the list and refreshes the
 * whole adapter. The accept and deny buttons pass the row's object to the presenter, whose result
 * callback updates that same object and rebinds only its row.
 */
package com.dorvivia.drawpanel.ui.mvp.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvivia.drawpanel.AppBaseActivity
import com.dorvivia.drawpanel.R
import com.dorvivia.drawpanel.modules.College
import com.dorvivia.drawpanel.modules.CollegeApplication
import com.dorvivia.drawpanel.modules.CollegeMember
import com.dorvivia.drawpanel.modules.OrderResult
import com.dorvivia.drawpanel.ui.mvp.presenter.CollegeMemberManagerPresenter
import com.dorvivia.drawpanel.ui.mvp.views.CollegeMemberManagerView
import com.squareup.picasso.Picasso

class CollegeApplicationActivity: AppBaseActivity(), CollegeMemberManagerView {

    /**
     * This list backs the adapter. Adapter position p maps to index p-1, because position 0 is the
     * header.
     */
    private val collegeApplications = mutableListOf<CollegeApplication>()

    val collegeMemberManagerPresenter = CollegeMemberManagerPresenter(this)

    /**
     * The extra is read again on every call. When there is no "data" extra, no fetch is made and
     * the title ends in "null".
     */
    private fun getCollege(): College? {
        return intent.getParcelableExtra<College>("data")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_college_apply_member)
        title = "入院申请-"+getCollege()?.academyName
        getCollege()?.apply {
            collegeMemberManagerPresenter.getAllApplications(this.academyId)
        }

        findViewById<RecyclerView>(R.id.listView).apply {
            layoutManager = LinearLayoutManager(this@CollegeApplicationActivity)
            adapter = CollegeApplicationAdapter()
        }
    }

    /**
     * Changes the status on the shared instance in place and rebinds its row, which is one past
     * its index because of the header row.
     */
    override fun onOptApplicationResult(application: CollegeApplication, s: String) {
        application.status = s
        findViewById<RecyclerView>(R.id.listView).adapter?.apply {
            // If the object is no longer in the list, indexOf returns -1, so position 0, the
            // header, is rebound instead.
            this.notifyItemChanged(collegeApplications.indexOf(application) + 1)
        }
    }

    override fun onCollegeApplicationFetched(returnObject: List<CollegeApplication>?) {
        // Every fetched status is set to "0", which the binder treats as pending, so each row
        // first shows accept and deny whatever status the data carried.
        returnObject?.forEach {
            it.status = "0"
        }
        collegeApplications.clear()
        // A null result throws here, after the list was cleared but before the adapter is
        // notified.
        collegeApplications.addAll(returnObject ?: throw NullPointerException())
        findViewById<RecyclerView>(R.id.listView).adapter?.apply {
            this.notifyDataSetChanged()
        }
    }

    override fun onMemberFetched(members: List<CollegeMember>) {
    }

    override fun payForJoinAsStudent(order: OrderResult?) {
    }

    override fun onTeacherRemoved(collegeMember: CollegeMember) {
    }




    /**
     * The adapter serves a header at position 0 and one row per application, all inflated from the
     * same item layout. The view types 0 and 1 are reported but not used when holders are created.
     */
    inner class CollegeApplicationAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object: RecyclerView.ViewHolder(LayoutInflater.from(this@CollegeApplicationActivity).inflate(R.layout.item_college_applications_list, parent, false)) {

            }
        }

        override fun getItemCount(): Int {
            // For example, three applications give four items, with positions 1 to 3 reading list
            // indices 0 to 2.
            return collegeApplications.size+1
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) 0 else 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, postion: Int) {
            val view = holder.itemView
            if (postion > 0) {
                // Holders are recycled between the header and data rows, so each branch resets the
                // visibility of every view it changes.
                view.findViewById<ImageView>(R.id.userAvatarView).visibility = View.VISIBLE
                val data = collegeApplications[postion-1]
                Picasso.get().load(data.avatar).into(view.findViewById<ImageView>(R.id.userAvatarView))
                view.findViewById<TextView>(R.id.userNickNameView).text = data.nickname
                val role = data.role
                view.findViewById<TextView>(R.id.roleView).apply {
                    when {
                        // The codes "s" and "t" match ignoring case, and any other role is shown
                        // as it is.
                        role.equals("s", true) -> {
                            text = "学生"
                        }
                        role.equals("t", true) -> {
                            text = "教师"
                        }
                        else -> {
                            text = role
                        }
                    }
                }
                val statusView = view.findViewById<TextView>(R.id.statusView)
                statusView.visibility = View.VISIBLE
                val acceptBtn = view.findViewById<AppCompatButton>(R.id.acceptBtn)
                acceptBtn.visibility = View.GONE
                val denyBtn = view.findViewById<AppCompatButton>(R.id.denyBtn)
                denyBtn.visibility = View.GONE
                // Status "1" or "2" shows a label and no buttons. Any other value, including the
                // "0" set on fetch, hides the label and shows both buttons.
                when (data.status) {
                    "1" -> {
                        statusView.text = "已加入"
                    }
                    "2" -> {
                        statusView.text = "已拒绝"
                    }
                    else -> {
                        statusView.visibility = View.GONE
                        acceptBtn.visibility = View.VISIBLE
                        denyBtn.visibility = View.VISIBLE
                    }
                }
                // The listeners are set on every bind, even while the buttons are hidden. They
                // capture this row's object so the result callback can locate it in the list.
                acceptBtn.setOnClickListener {
                    collegeMemberManagerPresenter.acceptApplication(data)
                }
                denyBtn.setOnClickListener {
                    collegeMemberManagerPresenter.rejectApplication(data)
                }
            }
            else {
                // title
                val statusView = view.findViewById<TextView>(R.id.statusView)
                statusView.visibility = View.VISIBLE
                val acceptBtn = view.findViewById<AppCompatButton>(R.id.acceptBtn)
                acceptBtn.visibility = View.GONE
                val denyBtn = view.findViewById<AppCompatButton>(R.id.denyBtn)
                denyBtn.visibility = View.GONE
                statusView.text = "状态"
                // INVISIBLE keeps the avatar's space in the header, so its columns line up with
                // the data rows.
                view.findViewById<ImageView>(R.id.userAvatarView).visibility = View.INVISIBLE
            }

        }

    }
}
