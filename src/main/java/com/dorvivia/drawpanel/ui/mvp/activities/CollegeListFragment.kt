/*
 * Shows two CollegeFragment pages in a ViewPager, with a horizontal RecyclerView above it acting
 * as the tab strip. Both pages are built once in onActivityCreated, with "type" arguments 0 and 1.
 * Tab i is labelled with tabs[i] and opens fragments[i], so the two lists must keep the same
 * length and order. The pager and the strip keep each other in step: choosing a page rebinds every
 * tab so that its checked state follows currentItem, and clicking a tab moves the pager.
 * setKeyword needs onActivityCreated to have run first, because it reads the view and the second
 * page.
 */
package com.dorvivia.drawpanel.ui.mvp.activities

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import com.dorvivia.baseframe.common.Utils
import com.dorvivia.drawpanel.AppBaseFragment
import com.dorvivia.drawpanel.R

class CollegeListFragment: AppBaseFragment() {
    val tabs = mutableListOf("我的", "推荐")
    val fragments = mutableListOf<CollegeFragment>()
    /**
     * Switches to page 1 and hands the keyword to that page. fragments must already be filled, or
     * fragments[1] throws IndexOutOfBoundsException.
     */
    fun setKeyword(key:String){
        var viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        viewPager.currentItem = 1
        fragments[1]?.setKeyword(key)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Fields outlive the view, so a repeat call on the same fragment object reuses the
        // existing pages rather than appending two more.
        if (fragments.isEmpty()) {
            fragments.add((CollegeFragment()).also { it.arguments = Bundle().also{ it.putInt("type", 0)} })
            fragments.add((CollegeFragment()).also { it.arguments = Bundle().also{ it.putInt("type", 1)} })
        }

        requireView().findViewById<RecyclerView>(R.id.tablist).layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.tablist).isNestedScrollingEnabled = false
        // The guard keeps offsets from stacking if this runs twice on the same view.
        if(requireView().findViewById<RecyclerView>(R.id.tablist).itemDecorationCount ==0) {
            requireView().findViewById<RecyclerView>(R.id.tablist).addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Each side of every tab gets 8dp, converted to pixels by Utils.dip2px, so two
                    // neighbouring tabs end up 16dp apart.
                    outRect.left = Utils.dip2px(context, 8f)
                    outRect.right = outRect.left
                    outRect.top = outRect.right
                    outRect.bottom = outRect.top
                }
            })
        }
        requireView().findViewById<RecyclerView>(R.id.tablist).adapter = TabAdapter()
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = FragmentAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener(){
            // A full refresh is needed because the old tab and the new tab both change their
            // checked state.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                requireView().findViewById<RecyclerView>(R.id.tablist).adapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * With this behavior only the visible page reaches RESUMED. The other pages stop at STARTED.
     */
    inner class FragmentAdapter(fm: FragmentManager): FragmentPagerAdapter(fm,
        FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }


    inner class TabHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var subjectText:AppCompatCheckedTextView?=null
        init {
            ButterKnife.bind(this, itemView)
        }
    }


    inner class TabAdapter: RecyclerView.Adapter<TabHolder>(){
        var layoutInflater: LayoutInflater?=null
        override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): TabHolder {
            // The inflater is created on the first holder and reused for every later one.
            if(layoutInflater == null){
                layoutInflater = LayoutInflater.from(activity!!)
            }
            return TabHolder(layoutInflater!!.inflate(R.layout.item_subject_list_in_main, viewGroup, false))
        }

        /**
         * A tab is checked only when its position equals the pager's currentItem. For example,
         * with page 1 showing, tab 0 is unchecked and tab 1 is checked. The click listener
         * captures position at bind time, which holds because the tab list never changes.
         */
        override fun onBindViewHolder(tabHolder: TabHolder, position: Int) {
            ((tabHolder.itemView.findViewById<AppCompatCheckedTextView>(R.id.subject_name))).isChecked = requireView().findViewById<ViewPager>(R.id.viewPager).currentItem == position
            ((tabHolder.itemView.findViewById<AppCompatCheckedTextView>(R.id.subject_name))).text = tabs[position]
            tabHolder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(position, true)
                }
            })
        }

        override fun getItemCount(): Int {
            return tabs.size
        }
    }

    /**
     * This layout must contain the tablist and viewPager ids that the code above looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_layout_college_list
    }
}
