package com.dorvivia.drawpanel.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * ShadowMediaPlayer with the playback parameters a device's player keeps (Robolectric's returns
 * none): normal speed until set.
 */
@Implements(MediaPlayer.class)
public class MediaPlaybackParams extends ShadowMediaPlayer {
    private PlaybackParams params = new PlaybackParams().setSpeed(1f);

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }
}
