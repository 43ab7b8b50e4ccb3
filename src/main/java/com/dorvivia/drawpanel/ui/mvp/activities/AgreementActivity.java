/*
 * Reads the raw privacy-policy resource fully into memory when the screen is created and shows it
 * as one UTF-8 string in a single TextView.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 隐私政策: shows the text of res/raw/privacy_policy.txt.
 */
public class AgreementActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        setTitle("隐私政策");
        TextView textView = findViewById(R.id.agreement_text_view);
        try (InputStream in = getResources().openRawResource(R.raw.privacy_policy)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1. Decoding only after the whole file
            // is buffered keeps a multi-byte character from being split at a chunk boundary.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            textView.setText(out.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
