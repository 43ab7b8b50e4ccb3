/*
 * Lists the user's bought courses in a three-column grid, loading pages through
 * BuyCoursePresenter. The first page is requested with "0". Each later page is requested with the
 * courseWareId of the adapter's last item, once the list comes to rest at its end after a scroll
 * toward it. hasMore and loading gate those requests. onGetCourseList marks the courses whose Pump
 * download has finished, then either creates the adapter or appends to it.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chuanjieguodu.studyroom.student.R;
import com.huxq17.download.DownloadDetailsInfo;
import com.huxq17.download.Pump;
import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.ui.mvp.presenter.BuyCoursePresenter;
import com.dorvivia.drawpanel.ui.mvp.views.BuyCourseView;

import java.util.List;

public class BoughtCouseListActivity extends AppBaseActivity implements BuyCourseView, StoreAdapter.OnItemClickedListener {

    private BuyCoursePresenter presenter;

    @BindView(R.id.list)
    RecyclerView list;

    private StoreAdapter storeAdapter;
    /**
     * True only after a page of at least 36 items, so the first scroll-to-end asks for nothing
     * until a page arrives.
     */
    private boolean hasMore = false;
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dorvivia.drawpanel.R.layout.fragment_list);
        setTitle("购买历史");
        presenter = new BuyCoursePresenter(this);
        // GridLayoutManager extends LinearLayoutManager, which is why the cast in
        // onScrollStateChanged holds.
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Remembers whether the latest scroll moved toward the end, so reaching the end by
            // scrolling back up loads nothing.
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // For example, with 36 items the check passes only when index 35 is fully
                    // visible and the last scroll went downward.
                    if (manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1 && isSlidingToLast) {

                        //加载更多
                        if (hasMore && !loading) {
                            // Blocks a second request until this page has arrived or failed.
                            loading = true;
                            List<RequestCourseItem> courseItems = storeAdapter.getList();
                            // The last item's courseWareId, turned into a string, serves as the
                            // cursor for the next page.
                            presenter.getBuyCourseHistory(courseItems.get(courseItems.size() - 1).getCourseWareId() + "");
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LogUtil.d("scorlling", "dx:" + dx + ",dy:" + dy);
                // Positive dy means the content moved toward its end; zero or negative counts as
                // not heading there.
                if (dy > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }
            }
        });
        presenter.getBuyCourseHistory("0");
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Clearing the gate here lets the next scroll to the end request a page again.
        loading = false;
    }

    @Override
    public void onGetCourseList(List<RequestCourseItem> list) {
        // For example, a page of 36 or more items leaves hasMore true, while 20 items ends paging.
        hasMore = list.size() >= 36;

        for (RequestCourseItem item : list) {
            // Looks up download state by courseCreateId, not courseWareId; finished downloads flag
            // the item before it is shown.
            DownloadDetailsInfo download = Pump.getDownloadInfoById(item.getCourseCreateId());
            if (download != null && download.isFinished()) {
                item.setHasDownload(true);
            }
        }

        // The first page creates and attaches the adapter; later pages append to it, keeping
        // earlier rows.
        if (storeAdapter == null) {
            storeAdapter = new StoreAdapter(list);
            storeAdapter.setOnItemClickedListener(this);
            storeAdapter.setShowBuyTag(true);
            this.list.setAdapter(storeAdapter);
        } else {
            storeAdapter.addItems(list);
        }
    }

    @Override
    public void onItemClick(int position) {

    }
}
