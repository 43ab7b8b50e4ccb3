/*
 * Binds the fragment's horizontal RecyclerView and intro TextView from its inflated view, and
 * throws if either id is missing or has another type. unbind nulls both fields and marks the
 * binding as cleared, so a second call throws IllegalStateException.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

public class FragmentCourseImgs_ViewBinding implements Unbinder {
  private FragmentCourseImgs target;

  @UiThread
  public FragmentCourseImgs_ViewBinding(FragmentCourseImgs target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", RecyclerView.class);
    target.courseIntroView = Utils.findRequiredViewAsType(source, R.id.course_intro_view, "field 'courseIntroView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCourseImgs target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.courseIntroView = null;
  }
}
