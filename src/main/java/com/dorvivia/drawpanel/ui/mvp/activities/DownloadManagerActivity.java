package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.huxq17.download.DownloadInfo;
import com.huxq17.download.Pump;
import com.huxq17.download.message.DownloadListener;
import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.CourseScanner;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.downloader.DownloadListenerWrap;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.squareup.picasso.Picasso;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists every download task known to Pump and lets each row open, pause or restart its task.
 */
public class DownloadManagerActivity extends AppBaseActivity {

  @BindView(R.id.list_view)
  SwipeMenuRecyclerView listView;

  CourseScanner courseScanner;

  /**
   * Filled once in onCreate. Afterwards entries are only replaced in place, so the row count never
   * changes while the screen is open.
   */
  private List<DownloadInfo> allDownloadTasks = new ArrayList<>();
  private DownloadListAdapter downloadListAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_download_manager);
    ButterKnife.bind(this);
    titleView.setText("下载管理");
    allDownloadTasks.addAll(Pump.getAllDownloadList());

    listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    downloadListAdapter = new DownloadListAdapter();
    listView.setAdapter(downloadListAdapter);

    courseScanner = new CourseScanner(this);

    // Registers the listener so progress, success and failure events refresh the matching row.
    downloadObserver.enable();
  }

  /**
   * Finds the row by DownloadInfo equality, swaps in the new object and redraws only that row.
   */
  public void notifyDataList(DownloadInfo downloadInfo) {
    int i = allDownloadTasks.indexOf(downloadInfo);
    allDownloadTasks.set(i, downloadInfo);
    downloadListAdapter.notifyItemChanged(i);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  private DownloadListener downloadObserver = new DownloadListener() {

    @Override
    public void onSuccess() {
      notifyDataList(getDownloadInfo());
    }

    @Override
    public void onProgress(int progress) {
      notifyDataList(getDownloadInfo());
    }

    @Override
    public void onFailed() {
      super.onFailed();
      notifyDataList(getDownloadInfo());
    }

  };

  class DownloadListAdapter extends RecyclerView.Adapter<DownloadItemHolder> {
    /**
     * Caches the course parsed from each task's JSON tag so rebinding skips the parse. A tag that
     * parses to null is stored as null and is parsed again on every bind.
     */
    Map<DownloadInfo, RequestCourseItem> courseItemMap = new HashMap<>();

    @Override
    public DownloadItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View inflate =
          LayoutInflater.from(mContext).inflate(R.layout.item_download_list, parent, false);
      return new DownloadItemHolder(inflate);
    }

    @Override
    public void onBindViewHolder(DownloadItemHolder holder, int position) {
      DownloadInfo downloadInfo = allDownloadTasks.get(position);
      holder.downloadInfo = downloadInfo;
      RequestCourseItem requestCourseItem = courseItemMap.get(downloadInfo);
      if (requestCourseItem == null) {
        requestCourseItem = new Gson().fromJson(downloadInfo.getTag(), RequestCourseItem.class);
        courseItemMap.put(downloadInfo, requestCourseItem);
      }
      // Image and name are only set when the parsed course has a non-empty thumbnail.
      if (requestCourseItem != null && !TextUtils.isEmpty(requestCourseItem.getThumbnail())) {
        Picasso.get().load(requestCourseItem.getThumbnail()).into(holder.imageView);
        holder.nameView.setText(requestCourseItem.getTopic());
      }
      holder.progressView.setProgress(downloadInfo.getProgress());
      // Finished shows 打开 (open), running or waiting shows 暂停 (pause), and any other state shows
      // 开始 (start).
      DownloadInfo.Status status = downloadInfo.getStatus();
      if (status == DownloadInfo.Status.FINISHED) {
        holder.ctrlBtn.setText("打开");
      } else if (status == DownloadInfo.Status.RUNNING || status == DownloadInfo.Status.WAIT) {
        holder.ctrlBtn.setText("暂停");
      } else {
        holder.ctrlBtn.setText("开始");
      }
      holder.ctrlBtn.setOnClickListener(view -> {
        // Status and tag are read at click time, so the action follows the task's current state
        // rather than its state when bound.
        DownloadInfo downloadInfo1 = holder.downloadInfo;
        DownloadInfo.Status status1 = downloadInfo1.getStatus();
        RequestCourseItem requestCourseItem1 =
            new Gson().fromJson(downloadInfo1.getTag(), RequestCourseItem.class);
        if (status1 == DownloadInfo.Status.FINISHED) {
          holder.ctrlBtn.setText("打开");

          // Opens the player only when a local course is found for the task id. Otherwise the
          // click does nothing beyond the label.
          Course course = courseScanner.getLocalCourseById(downloadInfo1.getId());
          if (course != null) {
            Intent intent = new Intent(mContext, EditAndPlayPortritActivity.class);
            intent.putExtra("answerTouchEvents", (Parcelable) course);
            startActivity(intent);
          }
        } else if (status1 == DownloadInfo.Status.RUNNING || status1 == DownloadInfo.Status.WAIT) {
          holder.ctrlBtn.setText("暂停");
          Pump.pause(downloadInfo);
        } else {
          holder.ctrlBtn.setText("开始");
          // Restarts into the download path, with a file name taken from Utils.encryptMD5 of the
          // course file. It reuses the course-create id as the task id and forces a fresh
          // download.
          Pump.newRequest(downloadInfo1.getUrl(),
              PathUtil.getDownloadPath() + Utils.encryptMD5(requestCourseItem1.getFile()))
              .setId(requestCourseItem1.getCourseCreateId())
              .tag(new Gson().toJson(requestCourseItem1))
              .forceReDownload(true)
              .setOnDownloadSuccessListener(DownloadListenerWrap.getInstance())
              .submit();
        }
      });
    }

    @Override
    public int getItemCount() {
      return allDownloadTasks.size();
    }
  }

  class DownloadItemHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.image_view)
    ImageView imageView;
    @BindView(R.id.name_view)
    TextView nameView;
    @BindView(R.id.progress_view)
    ProgressBar progressView;
    @BindView(R.id.ctrl_btn)
    AppCompatButton ctrlBtn;

    DownloadItemHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    DownloadInfo downloadInfo;
  }
}
