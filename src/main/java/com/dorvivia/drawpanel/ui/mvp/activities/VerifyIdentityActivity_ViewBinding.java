/*
 * Connects VerifyIdentityActivity's two text inputs, image view and submit button to views found
 * under a source view, and sends clicks on the image and the button to the activity's
 * onViewClicked. The stored clickable views let unbind detach their listeners. unbind works only
 * once per instance.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.dorvivia.drawpanel.R;

public class VerifyIdentityActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind and used to detect a repeated call.
     */
    private VerifyIdentityActivity target;

    /**
     * The image view and submit button, held so unbind can remove their click listeners.
     */
    private View view7f0901c1;
    private View view7f090314;

    /**
     * Binds against the window's decor view, so setContentView must already have run or the
     * required lookups throw.
     */
    public VerifyIdentityActivity_ViewBinding(VerifyIdentityActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    public VerifyIdentityActivity_ViewBinding(final VerifyIdentityActivity target, View source) {
        this.target = target;

        View view;
        // The text inputs get only field assignments and no listener.
        target.idView = Utils.findRequiredViewAsType(source, R.id.id_view, "field 'idView'", TextInputEditText.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.name_view, "field 'nameView'", TextInputEditText.class);
        view = Utils.findRequiredView(source, R.id.image_view, "field 'imageView' and method 'onViewClicked'");
        target.imageView = Utils.castView(view, R.id.image_view, "field 'imageView'", ImageView.class);
        this.view7f0901c1 = view;
        // Clicks are debounced and then routed to the single onViewClicked, which switches on the
        // view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });

        view = Utils.findRequiredView(source, R.id.submit_btn, "field 'submitBtn' and method 'onViewClicked'");
        target.submitBtn = Utils.castView(view, R.id.submit_btn, "field 'submitBtn'", AppCompatButton.class);
        this.view7f090314 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        VerifyIdentityActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The target is cleared before its fields, so the binding drops its reference even
            // though the field work follows.
            this.target = null;
            target.idView = null;
            target.nameView = null;
            target.imageView = null;
            target.submitBtn = null;
            // Removing the listeners releases the anonymous listeners, which hold the activity.
            this.view7f0901c1.setOnClickListener(null);
            this.view7f0901c1 = null;
            this.view7f090314.setOnClickListener(null);
            this.view7f090314 = null;
        }
    }
}
