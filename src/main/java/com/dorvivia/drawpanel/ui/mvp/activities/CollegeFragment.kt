/*
 * Lists colleges: either the set loaded through getMyCollege, or a searchable, paged list of all
 * colleges, chosen by the "type" argument. Results from CollegePresenter land in the shared
 * colleges list, which CollegeListAdapter reads directly, so every change is followed by an
 * adapter notification. The scroll listener asks for the next page using the current keyword and
 * the last academyId as cursor, guarded by hasMore and loading. setKeyword restarts the list with
 * a new query. sortColleges moves colleges found in myColleges to the top, and binding marks them.
 * Tapping a row opens CollegeDetailFragment for that college.
 */
package com.dorvivia.drawpanel.ui.mvp.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvivia.baseframe.common.LogUtil
import com.dorvivia.drawpanel.AppBaseFragment
import com.dorvivia.drawpanel.R
import com.dorvivia.drawpanel.modules.College
import com.dorvivia.drawpanel.ui.mvp.presenter.CollegePresenter
import com.dorvivia.drawpanel.ui.mvp.views.CollegeView
import com.dorvivia.drawpanel.ui.widget.RoundImageView
import com.squareup.picasso.Picasso
import java.util.ArrayList

class CollegeFragment : AppBaseFragment(), CollegeView {
    /**
     * 0, the default, loads through getMyCollege; any other value loads the full list.
     */
    private var type = 0
    private var hasMore = true
    private var loading = false
    private var keyword: String? = null
    /**
     * The rows backing the adapter, in display order.
     */
    private val colleges: MutableList<College> = ArrayList()
    /**
     * Colleges that sorting moves up and binding marks with the joined suffix. Membership is
     * tested with contains.
     */
    private val myColleges: MutableList<College> = ArrayList()
    override fun getLayoutId(): Int {
        return R.layout.fragment_college
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            type = it.getInt("type", 0)
        }
        if (type == 0) { //我加入的
            collegeListPresenter.getMyCollege()
        } else {    //非我加入的
            // The first page of the full list is requested with no keyword and no cursor.
            collegeListPresenter.getCollegeList(null, null)
        }
        requireView().findViewById<RecyclerView>(R.id.collegeListView).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.collegeListView).adapter = CollegeListAdapter()
        requireView().findViewById<RecyclerView>(R.id.collegeListView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var isSlidingToLast = false;
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的item position
                    val lastVisibleItemPosition = linearLayoutManager!!.findLastCompletelyVisibleItemPosition()
                    val totalItemCount = linearLayoutManager.getItemCount()
                    // More is loaded only when scrolling stops with the last row fully shown after
                    // a downward scroll.
                    if (lastVisibleItemPosition == totalItemCount - 1 && isSlidingToLast) {
                        if (hasMore && !loading) {
                            // Blocks a second request until this page has arrived or failed.
                            loading = true
                            // The current keyword and the last row's academyId select the next
                            // page, so a search keeps paging within its own results.
                            collegeListPresenter.getCollegeList(keyword, colleges.last().academyId.toString())
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                LogUtil.d("scorlling", "dx:$dx,dy:$dy")
                isSlidingToLast = dy > 0
            }
        })
    }

    override fun hideLoading() {
        super.hideLoading()
        loading = false
    }

    override fun onCollegeListFetched(data: List<College>?) {
        // Only a page of exactly 20 allows another request; 19 or 21 ends paging.
        hasMore = data != null && data.size == 20
        colleges.addAll(data!!)
        sortColleges()
        // New rows are announced at the end of the list. With 20 rows before and 20 arriving, the
        // inserted range is 20 to 39.
        requireView().findViewById<RecyclerView>(R.id.collegeListView).adapter?.notifyItemRangeInserted(colleges.size - data.size, data.size)
    }

    private fun sortColleges() {
        // Sorting runs only when both lists have entries. sortWith keeps equal elements in their
        // order, so the comparator's 0 leaves the rest as fetched. Only rows in myColleges rise
        // ahead of rows outside it.
        if (!colleges.isEmpty() && !myColleges.isEmpty()) {
            colleges.sortWith(object : Comparator<College> {
                override fun compare(o1: College?, o2: College?): Int {
                    if (myColleges.contains(o1) && !myColleges.contains(o2)) {
                        return -1
                    } else if (myColleges.contains(o2) && !myColleges.contains(o1)) {
                        return 1
                    }
                    return 0
                }

            })
        }
    }

    /**
     * For type 0 the result replaces the list. Otherwise the list is re-sorted so joined colleges
     * move up and show the joined suffix. Either way the list is rebound.
     */
    override fun onMyCollegeListFetched(data: List<College>?) {
        if (type == 0) {
            colleges.clear()
            colleges.addAll(data!!)
            // All joined colleges come at once, so scrolling to the end loads no search page.
            hasMore = false
        } else {
            sortColleges()
        }
        requireView().findViewById<RecyclerView>(R.id.collegeListView).adapter?.notifyDataSetChanged()
    }

    /**
     * Built when the fragment is constructed, with the fragment as its view, and used from
     * onActivityCreated onward.
     */
    private val collegeListPresenter: CollegePresenter = CollegePresenter(this)

    inner class CollegeListAdapter : RecyclerView.Adapter<CollegeItemHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollegeItemHolder {
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_college_list, parent, false)
            return CollegeItemHolder(view)
        }

        override fun getItemCount(): Int {
            return colleges.size
        }

        override fun onBindViewHolder(holder: CollegeItemHolder, position: Int) {
            val view = holder.itemView
            val college = colleges[position]
            Picasso.get().load(college.avatar).into(view.findViewById<RoundImageView>(R.id.collageAvatar))
            // A college in myColleges shows its name with the joined suffix.
            if (myColleges.contains(college)) {
                view.findViewById<TextView>(R.id.collageName).text = college.academyName + "(已加入)"
            } else {
                view.findViewById<TextView>(R.id.collageName).text = college.academyName
            }

            view.findViewById<TextView>(R.id.collageOwner).text = college.owner
            // The click listener is set on every bind, so a recycled row opens the college it was
            // bound to last.
            holder.itemView.setOnClickListener {
                showCollegeDetail(college)
            }
        }
    }

    private fun showCollegeDetail(college: College) {
        val collegeDetailFragment = CollegeDetailFragment()
        val args = Bundle()
        // The detail fragment receives the academyId as a string under "id" and is shown with the
        // college name as its tag.
        args.putString("id", college.academyId.toString())
        collegeDetailFragment.arguments = args
        collegeDetailFragment.show(childFragmentManager, college.academyName)
    }

    class CollegeItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    override fun onCollegeDetailFetched(data: College?) {

    }

    fun setKeyword(query: String) {
        val size = colleges.size
        colleges.clear()
        // The removal is announced with the old count, so 40 rows give the range 0 to 39. Then the
        // query is stored for later pages, and its first page is requested without a cursor.
        requireView().findViewById<RecyclerView>(R.id.collegeListView).adapter?.notifyItemRangeRemoved(0, size)
        keyword = query
        collegeListPresenter.getCollegeList(query, null)
    }
}
