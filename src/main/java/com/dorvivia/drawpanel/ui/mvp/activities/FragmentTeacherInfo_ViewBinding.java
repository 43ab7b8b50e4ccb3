/*
 * Binds three child views of a FragmentTeacherInfo to its fields: the constructor finds each by id
 * under the root view, and unbind clears them once.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

public class FragmentTeacherInfo_ViewBinding implements Unbinder {
    private FragmentTeacherInfo target;

    public FragmentTeacherInfo_ViewBinding(FragmentTeacherInfo target, View source) {
        this.target = target;

        // A missing or wrongly typed view throws; the quoted text names the field in that error.
        target.headImgView = Utils.findRequiredViewAsType(source, R.id.head_img_view, "field 'headImgView'", ImageView.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.name_view, "field 'nameView'", TextView.class);
        target.userIntroView = Utils.findRequiredViewAsType(source, R.id.user_intro_view, "field 'userIntroView'", TextView.class);
    }

    @Override
    public void unbind() {
        FragmentTeacherInfo target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind throw above.
        this.target = null;

        target.headImgView = null;
        target.nameView = null;
        target.userIntroView = null;
    }
}
