/*
 * Lists the members of the college passed in the "college" Parcelable argument and lets the user
 * remove teachers. Loading goes through CollegeMemberManagerPresenter, which calls back
 * onMemberFetched to replace the list, and onTeacherRemoved after a kick-out. The adapter keeps
 * row 0 as a header, so collegeMembers[i] appears at adapter position i + 1. Binding, removal and
 * notifications all depend on that offset and must change together. The application and payment
 * callbacks are left empty here.
 */
package com.dorvivia.drawpanel.ui.mvp.activities

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvivia.drawpanel.AppBaseFragment
import com.dorvivia.drawpanel.R
import com.dorvivia.drawpanel.modules.College
import com.dorvivia.drawpanel.modules.CollegeApplication
import com.dorvivia.drawpanel.modules.CollegeMember
import com.dorvivia.drawpanel.modules.OrderResult
import com.dorvivia.drawpanel.ui.mvp.presenter.CollegeMemberManagerPresenter
import com.dorvivia.drawpanel.ui.mvp.views.CollegeMemberManagerView
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat

class CollegeMemberFragment: AppBaseFragment(), CollegeMemberManagerView{
    private var college:College?=null
    private val collegeMembers = mutableListOf<CollegeMember>()
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        college = arguments?.getParcelable("college")
        // When the college has no role, the presenter gets "T" as its second argument. Otherwise
        // it gets null.
        if(college?.role.isNullOrEmpty()){
            collegeMemberManagerPresenter.getMembers(college?.academyId, "T")
        }else{
            collegeMemberManagerPresenter.getMembers(college?.academyId, null)
        }
        requireView().findViewById<RecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.listView).adapter = CollegeMemberAdapter()
    }
    override fun onCollegeApplicationFetched(returnObject: List<CollegeApplication>?) {

    }

    override fun onOptApplicationResult(application: CollegeApplication, s: String) {

    }

    override fun onMemberFetched(members: List<CollegeMember>) {
        collegeMembers.clear()
        collegeMembers.addAll(members)
        requireView().findViewById<RecyclerView>(R.id.listView).adapter?.notifyDataSetChanged()
    }

    /**
     * This property initializer runs at construction, so the presenter already exists by the time
     * onActivityCreated calls it.
     */
    private val collegeMemberManagerPresenter = CollegeMemberManagerPresenter(this)
    inner class CollegeMemberAdapter: RecyclerView.Adapter<CollegeMemberViewHolder>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollegeMemberViewHolder {
            return CollegeMemberViewHolder((LayoutInflater.from(context).inflate(R.layout.item_college_member_list, parent, false)))
        }

        // One extra row at position 0 serves as the list header
        override fun getItemCount(): Int {
            return collegeMembers.size + 1;
        }

        override fun onBindViewHolder(holder: CollegeMemberViewHolder, postion: Int) {
            holder.itemView.apply {
                // Holders are recycled between header and member rows. Each branch must therefore
                // set the avatar and opt visibility itself.
                if(postion > 0){
                    findViewById<ImageView>(R.id.userAvatarView).visibility = View.VISIBLE
                    // The adapter row is shifted back by the header. For example, row 3 shows
                    // collegeMembers[2].
                    var member = collegeMembers[postion - 1]
                    Picasso.get().load(member.headImage).into(findViewById<ImageView>(R.id.userAvatarView))
                    findViewById<TextView>(R.id.userNickNameView).text = member.nickName
                    findViewById<TextView>(R.id.roleView).text = member.role
                    // joinTime must match this millisecond pattern, or parse throws
                    // ParseException. Only the day part is shown. Both formatters use the default
                    // locale and time zone.
                    val sourceFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    val targetFormatter = SimpleDateFormat("yyyy-MM-dd")
                    val date =  sourceFormatter.parse(member.joinTime)
                    findViewById<TextView>(R.id.joinTimeView).text = targetFormatter.format(date)
                    // The opt icon shows only when the college role is "o", ignoring case.
                    // INVISIBLE keeps its space, so row widths stay the same.
                    if(college?.role.equals("o", true)){
                        findViewById<ImageView>(R.id.optView).visibility = View.VISIBLE
                    }else{
                        findViewById<ImageView>(R.id.optView).visibility = View.INVISIBLE
                    }
                    findViewById<ImageView>(R.id.optView).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(view: View?) {
                            // The click does something only when the member's role is "t" (a
                            // teacher), ignoring case. Removal happens only after the positive button.
                            if(member.role.equals("t", true)){
                                AlertDialog.Builder(context)
                                    .setMessage("将" + member.nickName + "从书院清除，返回请按取消")
                                    .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface, which: Int) {
                                            college?.apply {
                                                // academyId comes from the college. If college is
                                                // null, no request is sent.
                                                collegeMemberManagerPresenter.kickOutTeacher(academyId, member)
                                            }
                                        }
                                    })
                                    .setNegativeButton("取消",null)
                                    .create()
                                    .show()
                            }
                        }
                    })
                }else{
                    findViewById<ImageView>(R.id.userAvatarView).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.optView).visibility = View.INVISIBLE
                }
            }
        }

    }


    override fun payForJoinAsStudent(order: OrderResult?) {

    }

    /**
     * The index is read before the removal so that it still points at the member's old slot. The
     * +1 skips the header, so list index 0 becomes row 1. Lookup uses equals, and a member that
     * isn't found (index -1) triggers no notification.
     */
    override fun onTeacherRemoved(collegeMember: CollegeMember) {
        val index = collegeMembers.indexOf(collegeMember)
        collegeMembers.remove(collegeMember)
        if(index >= 0){
            requireView().findViewById<RecyclerView>(R.id.listView).adapter?.notifyItemRemoved(index + 1)
        }
    }


    /**
     * Holds no view references, so onBindViewHolder looks up each child with findViewById on every
     * bind.
     */
    class CollegeMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * This layout must contain the listView RecyclerView.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_college_member
    }
}
