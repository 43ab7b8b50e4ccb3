package com.dorvivia.drawpanel.ui.mvp.activities;

import android.os.Bundle;

import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;

/**
 * Lists every download task known to Pump and lets each row open, pause or restart its task: the
 * drawer's DownloadManagerFragment as a screen of its own.
 */
public class DownloadManagerActivity extends AppBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_download_manager);
    titleView.setText("下载管理");
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.container, new DownloadManagerFragment())
          .commit();
    }
  }
}
