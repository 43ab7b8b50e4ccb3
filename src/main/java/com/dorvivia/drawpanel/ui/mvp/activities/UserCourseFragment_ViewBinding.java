/*
 * Binds the fragment's TabLayout and ViewPager fields to views in the given root, and sets both to
 * null on unbind. A binding can be cleared only once.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.dorvivia.drawpanel.R;

public class UserCourseFragment_ViewBinding implements Unbinder {
  private UserCourseFragment target;

  public UserCourseFragment_ViewBinding(UserCourseFragment target, View source) {
    this.target = target;

    // Throws if the view with this id is missing or is not a TabLayout; the ViewPager on the next
    // line is checked the same way.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    UserCourseFragment target = this.target;
    // A second unbind throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
  }
}
