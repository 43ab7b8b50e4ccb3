/*
 * Puts three child fragments in a ViewPager under a three-tab TabLayout and keeps the selected tab
 * and the page in step both ways. Page order follows fragmentList: home, then college list, then
 * store. The public methods report which page is showing and pass a search keyword to the college
 * page, so they work only after onActivityCreated has built the fragments and the tabs.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.dorvivia.drawpanel.AppBaseFragment;
import com.dorvivia.drawpanel.R;

import java.util.ArrayList;
import java.util.List;

public class UserCourseFragment extends AppBaseFragment {
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    CollegeListFragment collegeFragment;
    HomeFragment homeFragment;
    StoreFragment storeCourseFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        collegeFragment = new CollegeListFragment();
        storeCourseFragment = new StoreFragment();
        homeFragment = HomeFragment.getInstance();
        // Clearing first keeps the list at three entries if onActivityCreated runs again.
        fragmentList.clear();
        fragmentList.add(homeFragment);
        fragmentList.add(collegeFragment);
        fragmentList.add(storeCourseFragment);

        setTabAndViewPager();
    }

    public boolean getCollegeHidden() {
        // True for any selection except index 1, the college tab.
        return tabLayout.getSelectedTabPosition() != 1;
    }

    /**
     * Created with the fragment, so the pager adapter always has a list to read.
     */
    final List<Fragment> fragmentList = new ArrayList<>();

    private void setTabAndViewPager() {
        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText("本地");
        tabLayout.addTab(tab1);
        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText("学院");
        tabLayout.addTab(tab2);
        TabLayout.Tab tab3 = tabLayout.newTab();
        tab3.setText("商城");
        tabLayout.addTab(tab3);
        // The pages are nested in this fragment, so they are managed by the child fragment
        // manager.
        viewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
        // One listener moves the pager when a tab is picked, and the other moves the tab when the
        // page is swiped.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    public boolean isStoreFragmentHidden() {
        return storeCourseFragment.isHidden();
    }

    public void setCollegeKeyword(String keyword) {
        // collegeFragment is null until onActivityCreated has run.
        collegeFragment.setKeyword(keyword);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position is the index into fragmentList and matches the tab at that index.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    public int currentShowing(){
        // Returns the page index, 0 to 2 in fragmentList order.
        return viewPager.getCurrentItem();
    }
}
