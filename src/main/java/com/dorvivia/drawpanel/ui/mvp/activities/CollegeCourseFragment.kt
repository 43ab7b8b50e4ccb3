/*
 * Shows one college's courses as a store list that loads further pages as the user scrolls to the
 * end. The college comes from the "college" argument, and its academyId goes to
 * CollegeStorePresenter: first with cursor "0", then with the last shown courseWareId. Each page
 * comes back through onGetCourseList. That method gives every item a status based on ownership,
 * purchase, local copy and download version, then hands the items to StoreAdapter. The scroll
 * listener shares hasMore and loading, which decide whether another page may be requested;
 * hideLoading clears loading. Tapping an item opens CourseDetailActivity with a shared-element
 * transition on its cover.
 */
package com.dorvivia.drawpanel.ui.mvp.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.huxq17.download.Pump
import com.dorvivia.baseframe.common.LogUtil
import com.dorvivia.drawpanel.AppBaseFragment
import com.dorvivia.drawpanel.CourseScanner
import com.dorvivia.drawpanel.R
import com.dorvivia.drawpanel.db.UserManager
import com.dorvivia.drawpanel.modules.College
import com.dorvivia.drawpanel.modules.RequestCourseItem
import com.dorvivia.drawpanel.ui.mvp.presenter.CollegeStorePresenter
import com.dorvivia.drawpanel.ui.mvp.views.CollegeStoreView
import org.greenrobot.eventbus.EventBus

class CollegeCourseFragment : AppBaseFragment(), CollegeStoreView, StoreAdapter.OnItemClickedListener {
    private var storePresenter: CollegeStorePresenter? = null
    private var storeAdapter: StoreAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_store_course_list
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val keyWordEditView: View = requireView().findViewById(R.id.subject_list)
        keyWordEditView.visibility = View.GONE
        storePresenter = CollegeStorePresenter(this)
        val metrics = resources.displayMetrics
        // Columns are how many item widths fit across the screen, truncated. For example, 1080 px
        // wide with a 300 px item gives 3.6, so 3 columns. One column or fewer falls back to a
        // single-column linear list.
        val column = (metrics.widthPixels / resources.getDimension(R.dimen.store_item_width)).toInt()
        if (column <= 1) {
            requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(requireContext())
        } else {
            requireView().findViewById<RecyclerView>(R.id.list).layoutManager = GridLayoutManager(requireContext(), column)
        }
        requireView().findViewById<RecyclerView>(R.id.list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var isSlidingToLast = false;
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // This cast holds for both branches above, because GridLayoutManager extends
                // LinearLayoutManager.
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的item position
                    val lastVisibleItemPosition = linearLayoutManager!!.findLastCompletelyVisibleItemPosition()
                    val totalItemCount = linearLayoutManager.getItemCount()
                    // A page is requested only when scrolling stops with the last item fully shown
                    // and the latest scroll step moving downward. Resting at the bottom without a
                    // downward drag requests nothing.
                    if (lastVisibleItemPosition == totalItemCount - 1 && isSlidingToLast) {
                        if (hasMore && !loading) {
                            // Blocks a second request until this page has arrived or failed.
                            loading = true
                            val oldData = storeAdapter!!.list
                            val college = arguments?.getParcelable<College>("college")
                            if (college != null) {
                                // The last shown courseWareId is the cursor for the next page, so
                                // pages follow each other from the end of the current list.
                                storePresenter!!.getCollegeCourse(college.academyId.toString(), "" + oldData[oldData.size - 1].courseWareId)
                            }
                        }

                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                LogUtil.d("scorlling", "dx:$dx,dy:$dy")
                // Remembers the direction of the latest scroll step; any upward or purely
                // horizontal step clears it.
                isSlidingToLast = dy > 0
            }
        })
        // The scanner must exist before the first page arrives, because onGetCourseList looks up
        // local copies through it.
        scanner = CourseScanner(requireContext())
        val college = arguments?.getParcelable<College>("college")
        if (college != null) {
            // The first page is requested with cursor "0".
            storePresenter!!.getCollegeCourse(college.academyId.toString(), "0")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onItemClick(position: Int) {
        val requestCourse = storeAdapter!!.list[position]
        val intent = Intent(requireActivity(), CourseDetailActivity::class.java)
        intent.putExtra("answerTouchEvents", requestCourse)
        // The row's view is taken from the layout manager. A position that is not currently laid
        // out has no view and throws here.
        val playerView = requireView().findViewById<RecyclerView>(R.id.list).layoutManager!!
                .findViewByPosition(position)
                ?: throw NullPointerException()
        val view = playerView.findViewById<View>(R.id.course_cover)
        // The cover's transitionName serves as the shared element for the animation and is also
        // passed as an extra, so the detail screen can give its view the same name.
        val transitionName = view.transitionName
        intent.putExtra("TRANSITION_NAME", transitionName)
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(),
                Pair.create(view, transitionName))
        startActivity(intent, options.toBundle())
    }

    private var scanner: CourseScanner? = null

    @Suppress("unused")
    private fun openCourse(item: RequestCourseItem) {
        if (TextUtils.isEmpty(item.courseCreateId)) {
            showShortToast("无法直接查看，请点击本地选择对应课程查看")
        }
        // Only a course found locally opens the player; otherwise nothing starts.
        val answerTouchEvents = scanner!!.getLocalCourseById(item.courseCreateId)
        if (answerTouchEvents != null) {
            val intent = Intent(requireActivity(), EditAndPlayPortritActivity::class.java)
            intent.putExtra("answerTouchEvents", answerTouchEvents as android.os.Parcelable)
            startActivity(intent)
        }

    }

    /**
     * When set, the next page replaces the existing rows instead of extending them.
     * onGetCourseList clears it after each page.
     */
    private var reRequest = false
    override fun hideLoading() {
        super.hideLoading()
        loading = false
    }

    override fun onGetCourseList(it: List<RequestCourseItem>?) {
        // The presenter must pass a non-null list. A page of 36 or more items leaves hasMore true;
        // fewer ends paging.
        val result = it!!
        hasMore = result.size >= 36
        if (storeAdapter != null && reRequest) {
            storeAdapter?.list?.clear()
            storeAdapter?.notifyDataSetChanged()
        }
        reRequest = false
        // Each item gets one status, and each continue stops at the first case that applies. The
        // current user's own recording gives 5, and buy other than 0 gives 0. Otherwise, no local
        // copy gives 4 and a local copy gives 2; a stored download whose tag holds a lower version
        // then gives 3. For example, buy 0 with a local copy, server version 3 and tag version 2
        // ends with status 3.
        for (requestCourseItem in result) {
            if (requestCourseItem.recorderId == UserManager.getInstance(context).currentUser.userId) {
                //自己的课程
                requestCourseItem.status = 5
                continue
            }
            if (requestCourseItem.buy != 0) {   // 尚未购买
                requestCourseItem.status = 0
                continue
            } else {    //已购买课程
                requestCourseItem.status = 1
            }

            // Purchased items are matched to local courses by courseCreateId.
            val local = scanner!!.getLocalCourseById(requestCourseItem.courseCreateId)

            if (local == null) {   //没有下载的课程
                requestCourseItem.status = 4
                continue
            } else {    //有下载的课程
                requestCourseItem.status = 2
            }

            // Without a Pump download record, the item keeps status 2.
            val downloadInfo = Pump.getDownloadInfoById(requestCourseItem.courseCreateId) ?: continue

            // The download tag holds the item as JSON, which is parsed back to read the version it
            // was saved with.
            val localItem = Gson().fromJson(downloadInfo.tag, RequestCourseItem::class.java)
            //有新版本
            if (requestCourseItem.version > localItem.version) {
                requestCourseItem.status = 3
                continue
            }
        }
        // The first page creates and binds the adapter with buy tags shown; later pages are
        // appended to it.
        if (storeAdapter == null) {
            storeAdapter = StoreAdapter(result)
            storeAdapter!!.setOnItemClickedListener(this)
            storeAdapter!!.setShowBuyTag(true)
            requireView().findViewById<RecyclerView>(R.id.list).adapter = storeAdapter
        } else {
            storeAdapter!!.addItems(result)
        }
    }

    /**
     * Set from each page's size and read by the scroll listener before it requests more.
     */
    private var hasMore: Boolean = true
    /**
     * Set by the scroll listener when it requests a page, and cleared in hideLoading.
     */
    private var loading = false
}
