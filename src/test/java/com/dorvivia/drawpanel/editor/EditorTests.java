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

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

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
        return home(null);
    }

    static NewHomeActivity home(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
            // set up by an earlier test in this JVM
        }
        return Robolectric.buildActivity(NewHomeActivity.class, intent).setup().get();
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

    /** A small PDF made with PDFBox: the given title and page count, a filled square on each page. */
    static File pdf(String title, int pages) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), title + ".pdf");
        try (PDDocument document = new PDDocument()) {
            document.getDocumentInformation().setTitle(title);
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(PDRectangle.A6);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.addRect(20 + 40 * i, 20, 100, 100);
                    content.fill();
                }
            }
            document.save(file);
        }
        return file;
    }
}
