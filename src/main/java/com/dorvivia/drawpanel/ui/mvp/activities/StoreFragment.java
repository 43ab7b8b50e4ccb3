/*
 * Builds the store's tab bar: it asks SubjectPresenter for the projects, then shows a fixed
 * recommendation tab followed by one tab per project. Each page is a StoreCourseFragment bound to
 * its project. Tabs and pages stay linked in both directions, and the pager adapter reads the
 * shared fragmentList.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.dorvivia.drawpanel.AppBaseFragment;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.Difficulty;
import com.dorvivia.drawpanel.modules.Grade;
import com.dorvivia.drawpanel.modules.Project;
import com.dorvivia.drawpanel.modules.Subject;
import com.dorvivia.drawpanel.modules.Unit;
import com.dorvivia.drawpanel.ui.mvp.presenter.SubjectPresenter;
import com.dorvivia.drawpanel.ui.mvp.views.SubjectView;

import java.util.ArrayList;
import java.util.List;

public class StoreFragment extends AppBaseFragment implements SubjectView {
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;
    private final List<Project> projects = new ArrayList<>();
    SubjectPresenter subjectPresenter;
    final List<Fragment> fragmentList = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_store;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
         // The tab layout is looked up again by id, replacing the bound field.
         tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        subjectPresenter=new SubjectPresenter(this);

        // These two listeners keep the selected tab and the visible page in step, whichever one
        // the user changes.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The reply arrives in onGetProjectList, which fills the tabs and pages.
        subjectPresenter.getProject();
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onGetProjectList(List<Project> result) {
        projects.clear();
        // A recommendation project with id -1 is always placed first; StoreCourseFragment treats
        // id -1 as having no subjects.
        Project recommend = new Project();
        recommend.setProjectName("推荐");
        recommend.setProjectId(-1);
        projects.add(recommend);
        projects.addAll(result);
        // Tabs and fragments are rebuilt only when the count changes, so a result of the same
        // length keeps the existing pages and their loaded data.
        if (fragmentList.size() != projects.size()) {
            fragmentList.clear();
            tabLayout.removeAllTabs();
            for (Project p : projects
            ) {
                tabLayout.addTab(tabLayout.newTab().setText(p.getProjectName()));
                StoreCourseFragment fragment = new StoreCourseFragment();
                fragment.setProject(p);
                fragmentList.add(fragment);
            }
        }
        pagerAdapter.notifyDataSetChanged();
        // Keeps about half the pages alive: with 5 pages, 5 / 2 + 1 gives a limit of 3.
        viewPager.setOffscreenPageLimit(fragmentList.size() / 2 + 1);
    }

    @Override
    public void onGetDifficultyList(List<Difficulty> result) {

    }

    @Override
    public void onGetGradeList(List<Grade> result) {

    }

    @Override
    public void onGetSubjectList(List<Subject> result, Grade grade) {

    }

    @Override
    public void onGetSubjectList(List<Subject> result, Project project) {

    }

    @Override
    public void onGetUnitList(List<Unit> result, Subject subject) {

    }

    @Override
    public void onHttpStateError(String msg, int code) {

    }
}
