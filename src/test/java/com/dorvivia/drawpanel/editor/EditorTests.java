package com.dorvivia.drawpanel.editor;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Environment;

import com.alvovan.android.recotest.RecognizerService;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.ui.mvp.activities.EditAndPlayPortritActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.NewHomeActivity;

import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Editor test support: opens the editor as the system would, with its recogniser service bound. */
final class EditorTests {
    private EditorTests() {
    }

    /**
     * Home as the app starts it after log in, with storage granted. Picasso is set up here the way
     * its library manifest's provider would do it (that provider is not in this app's manifest).
     */
    static NewHomeActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
            // set up by an earlier test in this JVM
        }
        return Robolectric.buildActivity(NewHomeActivity.class).setup().get();
    }

    static ActivityController<EditAndPlayPortritActivity> open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RecognizerService service = Robolectric.buildService(RecognizerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecognizerService.class), service.onBind(intent));
        ActivityController<EditAndPlayPortritActivity> c =
                Robolectric.buildActivity(EditAndPlayPortritActivity.class, intent).setup();
        // The panel's surface comes with the first hardware-drawn frame, which the JVM host never draws.
        DrawPanelView panel = c.get().findViewById(R.id.draw_panel_view);
        panel.onSurfaceTextureAvailable(new SurfaceTexture(0), panel.getWidth(), panel.getHeight());
        return c;
    }
}
