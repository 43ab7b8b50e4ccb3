/*
 * Fills VideoPlayActivity's player field from a source view, and unbind clears it once; the
 * binding sets no click listeners.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jzvd.JzvdStd;

import com.dorvivia.drawpanel.R;

public class VideoPlayActivity_ViewBinding implements Unbinder {
    private VideoPlayActivity target;

    /**
     * Looks up the player under the window's decor view, so the layout must already be set before
     * binding.
     */
    public VideoPlayActivity_ViewBinding(VideoPlayActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    public VideoPlayActivity_ViewBinding(VideoPlayActivity target, View source) {
        this.target = target;
        // The lookup throws if video_view is missing or is not a JzvdStd.
        target.playerView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'playerView'", JzvdStd.class);
    }

    @Override
    public void unbind() {
        VideoPlayActivity target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing the target first makes a repeated unbind throw.
            this.target = null;
            target.playerView = null;
        }
    }
}
