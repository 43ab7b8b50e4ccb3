/*
 * Lists every task Pump knows about and keeps the rows in step with it. onActivityCreated builds
 * the RecyclerView, fills allDownloadTasks from Pump and enables downloadObserver, which stays
 * active until onDestroy. Each progress, success, failure or pause event goes through
 * notifyDataList, which redraws one row or reloads the whole list. Each row's button reads its
 * task's current status to open a finished course in EditAndPlayPortritActivity, pause a running
 * or waiting task, or resubmit any other one.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.huxq17.download.DownloadInfo;
import com.huxq17.download.Pump;
import com.huxq17.download.message.DownloadListener;
import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.AppBaseFragment;
import com.dorvivia.drawpanel.CourseScanner;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.downloader.DownloadListenerWrap;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The download list, as a drawer page and as DownloadManagerActivity's screen: every Pump task,
 * with open, pause or restart per row. The list is reloaded each time the page is shown.
 */
public class DownloadManagerFragment extends AppBaseFragment {

    private RecyclerView listView;
    private CourseScanner courseScanner;
    /**
     * Adapter data, replaced wholesale by loadTasks and patched one task at a time by
     * notifyDataList.
     */
    private final List<DownloadInfo> allDownloadTasks = new ArrayList<>();
    private DownloadListAdapter downloadListAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_manager;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = findViewById(R.id.download_list_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        downloadListAdapter = new DownloadListAdapter();
        listView.setAdapter(downloadListAdapter);
        courseScanner = new CourseScanner(getContext());
        loadTasks();
        // Enabled only after the adapter exists, because every event calls notifyDataList, which
        // touches the adapter.
        downloadObserver.enable();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The adapter check skips a reload if the page is shown before onActivityCreated has built
        // the list.
        if (!hidden && downloadListAdapter != null) {
            loadTasks();
        }
    }

    private void loadTasks() {
        allDownloadTasks.clear();
        allDownloadTasks.addAll(Pump.getAllDownloadList());
        downloadListAdapter.notifyDataSetChanged();
    }

    /**
     * Swaps in the new info of a listed task and redraws its row; a task not listed yet reloads the
     * list.
     */
    private void notifyDataList(DownloadInfo downloadInfo) {
        // indexOf finds the row through DownloadInfo.equals. A task missing from the list, such as
        // one started after the last load, triggers a full reload instead.
        int i = allDownloadTasks.indexOf(downloadInfo);
        if (i < 0) {
            loadTasks();
            return;
        }
        allDownloadTasks.set(i, downloadInfo);
        downloadListAdapter.notifyItemChanged(i);
    }

    @Override
    public void onDestroy() {
        // Disabled before the fragment goes away, so no further events reach its list.
        downloadObserver.disable();
        super.onDestroy();
    }

    private DownloadListener downloadObserver = new DownloadListener() {

        @Override
        public void onSuccess() {
            // getDownloadInfo() gives the info of the task that raised the event; every event kind
            // is handled the same way.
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

        @Override
        public void onPaused() {
            notifyDataList(getDownloadInfo());
        }
    };

    class DownloadListAdapter extends RecyclerView.Adapter<DownloadItemHolder> {

        @NonNull
        @Override
        public DownloadItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_list, parent, false);
            return new DownloadItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DownloadItemHolder holder, int position) {
            DownloadInfo downloadInfo = allDownloadTasks.get(position);
            holder.downloadInfo = downloadInfo;
            // The task's tag holds the course item as JSON. An absent tag yields null, which
            // leaves the thumbnail and the name blank.
            RequestCourseItem requestCourseItem = new Gson().fromJson(downloadInfo.getTag(), RequestCourseItem.class);
            if (requestCourseItem != null && !TextUtils.isEmpty(requestCourseItem.getThumbnail())) {
                Picasso.get().load(requestCourseItem.getThumbnail()).into(holder.imageView);
            } else {
                // Cancelling matters on a recycled row, where an earlier image load could
                // otherwise still land in this view.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }
            holder.nameView.setText(requestCourseItem != null ? requestCourseItem.getTopic() : null);
            holder.progressView.setProgress(downloadInfo.getProgress());
            DownloadInfo.Status status = downloadInfo.getStatus();
            // The label follows the status: FINISHED shows 打开, RUNNING or WAIT shows 暂停, and any
            // other status shows 开始.
            if (status == DownloadInfo.Status.FINISHED) {
                holder.ctrlBtn.setText("打开");
            } else if (status == DownloadInfo.Status.RUNNING || status == DownloadInfo.Status.WAIT) {
                holder.ctrlBtn.setText("暂停");
            } else {
                holder.ctrlBtn.setText("开始");
            }
            holder.ctrlBtn.setOnClickListener(view -> {
                // The action is chosen by the task's state at click time.
                DownloadInfo info = holder.downloadInfo;
                DownloadInfo.Status clickStatus = info.getStatus();
                RequestCourseItem item = new Gson().fromJson(info.getTag(), RequestCourseItem.class);
                if (clickStatus == DownloadInfo.Status.FINISHED) {
                    // Opens the course only if CourseScanner finds a local copy with the task's
                    // id; otherwise the click does nothing.
                    Course course = courseScanner.getLocalCourseById(info.getId());
                    if (course != null) {
                        Intent intent = new Intent(getActivity(), EditAndPlayPortritActivity.class);
                        intent.putExtra("answerTouchEvents", (Parcelable) course);
                        startActivity(intent);
                    }
                } else if (clickStatus == DownloadInfo.Status.RUNNING || clickStatus == DownloadInfo.Status.WAIT) {
                    Pump.pause(info);
                } else {
                    // Resubmits to the download directory under the MD5 of the course file name.
                    // It reuses the course create id and the re-serialized item, and
                    // forceReDownload makes the transfer start over.
                    Pump.newRequest(info.getUrl(), PathUtil.getDownloadPath() + Utils.encryptMD5(item.getFile()))
                            .setId(item.getCourseCreateId())
                            .tag(new Gson().toJson(item))
                            .forceReDownload(true)
                            .setOnDownloadSuccessListener(DownloadListenerWrap.getInstance())
                            .submit();
                    // Refreshes the row at once from Pump's info for this id, instead of waiting
                    // for the first progress event.
                    notifyDataList(Pump.getDownloadInfoById(info.getId()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return allDownloadTasks.size();
        }
    }

    class DownloadItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;
        ProgressBar progressView;
        Button ctrlBtn;
        /**
         * The task last bound to this row, read at click time.
         */
        DownloadInfo downloadInfo;

        DownloadItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            nameView = itemView.findViewById(R.id.name_view);
            progressView = itemView.findViewById(R.id.progress_view);
            ctrlBtn = itemView.findViewById(R.id.ctrl_btn);
        }
    }
}
