package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvivia.drawpanel.R;

/**
 * Binds the row's four views. A missing id or a mismatched type throws when the holder is created.
 */
public class DownloadManagerActivity$DownloadItemHolder_ViewBinding implements Unbinder {
  private DownloadManagerActivity.DownloadItemHolder target;

  public DownloadManagerActivity$DownloadItemHolder_ViewBinding(DownloadManagerActivity.DownloadItemHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name_view, "field 'nameView'", TextView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", ProgressBar.class);
    target.ctrlBtn = Utils.findRequiredViewAsType(source, R.id.ctrl_btn, "field 'ctrlBtn'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    DownloadManagerActivity.DownloadItemHolder target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.nameView = null;
    target.progressView = null;
    target.ctrlBtn = null;
  }
}
