/*
 * Connects a UserFragement's view fields and click handling to views found under a source view,
 * and undoes that wiring in unbind. The constructor looks up each view by id, stores it in the
 * matching target field, and for clickable views installs a debouncing listener. Each listener
 * forwards the click to the target's single onViewClicked(View), so that method must tell the
 * views apart itself. Every clickable view is also held in one of this object's own fields so
 * unbind can remove its listener. unbind works once per instance, and a second call throws.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

/**
 * Holds the bound fragment until unbind; the views it found stay reachable through the target's
 * fields and the fields below.
 */
public class UserFragement_ViewBinding implements Unbinder {
    /**
     * Doubles as the "still bound" flag: unbind sets it to null first and throws if it already is
     * null.
     */
    private UserFragement target;

    /**
     * One field per view that got a click listener, fourteen in all, kept only so unbind can
     * detach the listeners; views bound purely as fields are not held here.
     */
    private View view7f09019d;
    private View view7f09039e;
    private View view7f09014f;
    private View view7f09007f;
    private View view7f0900c4;
    private View view7f0902b6;
    private View view7f09018b;
    private View view7f09022e;
    private View view7f0900d7;
    private View view7f0900ab;
    private View view7f09022d;
    private View view7f090384;
    private View view7f09009d;
    private View view7f09011c;

    /**
     * Every id below must exist under source, or the lookup throws and binding stops partway; the
     * quoted description is used only in that error message.
     */
    public UserFragement_ViewBinding(final UserFragement target, View source) {
        this.target = target;

        View view;
        // findRequiredView is used instead of findRequiredViewAsType because the same view is
        // needed both for the field cast and for the listener.
        view = Utils.findRequiredView(source, R.id.head_img_view, "field 'headImgView' and method 'onViewClicked'");
        // castView checks the view really is an ImageView before it is stored in the field.
        target.headImgView = Utils.castView(view, R.id.head_img_view, "field 'headImgView'", ImageView.class);
        view7f09019d = view;
        // The debouncing listener drops rapid repeat clicks and then hands the click to doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Every clickable view ends up in this one method; target is the final constructor
                // parameter, so the listener does not depend on this.target being cleared later.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.vip_view, "field 'vipView' and method 'onViewClicked'");
        target.vipView = Utils.castView(view, R.id.vip_view, "field 'vipView'", ImageView.class);
        view7f09039e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.phoneView = Utils.findRequiredViewAsType(source, com.chuanjieguodu.studyroom.student.R.id.phone_view, "field 'phoneView'", TextView.class);
        // Plain display views get only a field assignment and no listener, so they need no cleanup
        // beyond nulling the field.
        target.genderView = Utils.findRequiredViewAsType(source, R.id.gender_view, "field 'genderView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.gender_edit, "field 'genderEdit' and method 'onViewClicked'");
        target.genderEdit = Utils.castView(view, R.id.gender_edit, "field 'genderEdit'", ImageView.class);
        view7f09014f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.birthView = Utils.findRequiredViewAsType(source, R.id.birth_view, "field 'birthView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.birth_edit, "field 'birthEdit' and method 'onViewClicked'");
        target.birthEdit = Utils.castView(view, R.id.birth_edit, "field 'birthEdit'", ImageView.class);
        view7f09007f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.cityView = Utils.findRequiredViewAsType(source, R.id.city_view, "field 'cityView'", TextView.class);
        target.userNameView = Utils.findRequiredViewAsType(source, R.id.user_name_view, "field 'userNameView'", TextView.class);
        // Unlike the TextView fields around it, this input is bound as an EditText, so a wrong
        // view type here fails the cast at bind time.
        target.cityEditView = Utils.findRequiredViewAsType(source, R.id.city_edit_view, "field 'cityEditView'", EditText.class);
        view = Utils.findRequiredView(source, R.id.city_edit, "field 'cityEdit' and method 'onViewClicked'");
        target.cityEdit = Utils.castView(view, R.id.city_edit, "field 'cityEdit'", ImageView.class);
        view7f0900c4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.schoolView = Utils.findRequiredViewAsType(source, R.id.school_view, "field 'schoolView'", TextView.class);
        target.schoolEidtView = Utils.findRequiredViewAsType(source, R.id.school_eidt_view, "field 'schoolEidtView'", EditText.class);
        view = Utils.findRequiredView(source, R.id.school_edit, "field 'schoolEdit' and method 'onViewClicked'");
        target.schoolEdit = Utils.castView(view, R.id.school_edit, "field 'schoolEdit'", ImageView.class);
        view7f0902b6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.gradeView = Utils.findRequiredViewAsType(source, R.id.grade_view, "field 'gradeView'", TextView.class);
        // The grade input is bound as a TextView, while the school input above is an EditText.
        target.gradeEidtView = Utils.findRequiredViewAsType(source, R.id.grade_eidt_view, "field 'gradeEidtView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.grade_edit, "field 'gradeEdit' and method 'onViewClicked'");
        target.gradeEdit = Utils.castView(view, R.id.grade_edit, "field 'gradeEdit'", ImageView.class);
        view7f09018b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.nameView = Utils.findRequiredViewAsType(source, R.id.name_view, "field 'nameView'", TextView.class);
        // The field nameEditView is filled from the nickname_edit_view id, not from a
        // name_edit_view id.
        target.nameEditView = Utils.findRequiredViewAsType(source, R.id.nickname_edit_view, "field 'nameEditView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.name_edit, "field 'nameEdit' and method 'onViewClicked'");
        target.nameEdit = Utils.castView(view, R.id.name_edit, "field 'nameEdit'", ImageView.class);
        view7f09022e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.commentView = Utils.findRequiredViewAsType(source, R.id.comment_view, "field 'commentView'", TextView.class);
        target.commentEditView = Utils.findRequiredViewAsType(source, R.id.comment_edit_view, "field 'commentEditView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.comment_edit, "field 'commentEdit' and method 'onViewClicked'");
        target.commentEdit = Utils.castView(view, R.id.comment_edit, "field 'commentEdit'", ImageView.class);
        view7f0900d7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Views bound only to a method have no target field; this binding's own field is the only
        // reference unbind can use to remove the listener.
        view = Utils.findRequiredView(source, R.id.buy_history, "method 'onViewClicked'");
        view7f0900ab = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.my_wallet, "method 'onViewClicked'");
        view7f09022d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.upload_history, "method 'onViewClicked'");
        view7f090384 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The logout button is handled like the other rows, with no field, only the shared click
        // method.
        view = Utils.findRequiredView(source, R.id.btn_logout, "method 'onViewClicked'");
        view7f09009d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.download_history, "method 'onViewClicked'");
        view7f09011c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * Reverses the constructor: it clears the target, nulls every view field on it, then detaches
     * each stored listener.
     */
    @Override
    public void unbind() {
        // Reads into a local first so the field can be nulled before the work, which makes a
        // repeated call hit the throw.
        UserFragement target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding views after its layout is gone; only
        // fields the constructor set are cleared.
        target.headImgView = null;
        target.vipView = null;
        target.phoneView = null;
        target.genderView = null;
        target.genderEdit = null;
        target.birthView = null;
        target.birthEdit = null;
        target.cityView = null;
        target.userNameView = null;
        target.cityEditView = null;
        target.cityEdit = null;
        target.schoolView = null;
        target.schoolEidtView = null;
        target.schoolEdit = null;
        target.gradeView = null;
        target.gradeEidtView = null;
        target.gradeEdit = null;
        target.nameView = null;
        target.nameEditView = null;
        target.nameEdit = null;
        target.commentView = null;
        target.commentEditView = null;
        target.commentEdit = null;

        // Removing the listener drops the anonymous listener, which captured the target, so the
        // view no longer keeps the fragment alive.
        view7f09019d.setOnClickListener(null);
        view7f09019d = null;
        view7f09039e.setOnClickListener(null);
        view7f09039e = null;
        view7f09014f.setOnClickListener(null);
        view7f09014f = null;
        view7f09007f.setOnClickListener(null);
        view7f09007f = null;
        view7f0900c4.setOnClickListener(null);
        view7f0900c4 = null;
        view7f0902b6.setOnClickListener(null);
        view7f0902b6 = null;
        view7f09018b.setOnClickListener(null);
        view7f09018b = null;
        view7f09022e.setOnClickListener(null);
        view7f09022e = null;
        view7f0900d7.setOnClickListener(null);
        view7f0900d7 = null;
        view7f0900ab.setOnClickListener(null);
        view7f0900ab = null;
        view7f09022d.setOnClickListener(null);
        view7f09022d = null;
        view7f090384.setOnClickListener(null);
        view7f090384 = null;
        view7f09009d.setOnClickListener(null);
        view7f09009d = null;
        view7f09011c.setOnClickListener(null);
        view7f09011c = null;
    }
}
