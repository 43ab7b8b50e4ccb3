/*
 * Plays a video whose address arrives as the "uri" intent extra in a JzvdStd player, with the base
 * screen's header hidden. Playback starts on each resume, pauses on each pause, and the player's
 * media is released when the activity is destroyed.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import cn.jzvd.JzvdStd;

import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;

public class VideoPlayActivity extends AppBaseActivity {

    @BindView(R.id.video_view)
    JzvdStd playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // headView comes from AppBaseActivity and is hidden so the player has the screen to
        // itself.
        headView.setVisibility(View.GONE);
        String uri = getIntent().getStringExtra("uri");
        // The title is left empty; if the extra is absent, uri is null.
        playerView.setUp(uri, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        playerView.startVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerView.mediaInterface.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.mediaInterface.release();
    }
}
