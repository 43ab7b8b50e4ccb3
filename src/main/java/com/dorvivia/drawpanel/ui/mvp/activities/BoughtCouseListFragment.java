/*
 * Fragment form of the bought-course list. It pages purchase history through BuyCoursePresenter
 * with the same cursor, 36-item and loading rules as the activity. The column count comes from
 * screen width divided by the store item width. The first page is requested only while the
 * fragment is visible. Each time it is shown again, the adapter is dropped and the list reloads
 * from page "0". Download lookups run inside a try block, so a failing lookup is printed and
 * skipped rather than stopping the update.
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
import com.dorvivia.drawpanel.AppBaseFragment;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.ui.mvp.presenter.BuyCoursePresenter;
import com.dorvivia.drawpanel.ui.mvp.views.BuyCourseView;

import java.util.List;

public class BoughtCouseListFragment extends AppBaseFragment implements BuyCourseView, StoreAdapter.OnItemClickedListener {
    private BuyCoursePresenter presenter;

    @BindView(R.id.list)
    RecyclerView list;

    private StoreAdapter storeAdapter;
    private boolean hasMore = false;
    private boolean loading;

    @Override
    protected int getLayoutId() {
        return com.dorvivia.drawpanel.R.layout.fragment_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new BuyCoursePresenter(this);
        // The integer cast truncates; for example, 1080 px over a 300 px item width gives 3.6,
        // which becomes 3 columns.
        int spanCount = (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDimension(com.dorvivia.drawpanel.R.dimen.store_item_width));
        // One or zero columns fall back to a single-column list, so a narrow screen still shows
        // items.
        if (spanCount <= 1) {
            list.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            list.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        }
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Both layout managers chosen above are LinearLayoutManagers, so this cast holds
                // either way.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1 && isSlidingToLast) {

                        //加载更多
                        if (hasMore && !loading) {
                            // Blocks a second request until this page has arrived or failed.
                            loading = true;
                            List<RequestCourseItem> courseItems = storeAdapter.getList();
                            presenter.getBuyCourseHistory(courseItems.get(courseItems.size() - 1).getCourseWareId() + "");
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }

            }

        });
        // A hidden fragment skips the request here and loads when onHiddenChanged reports it
        // shown.
        if (!isHidden()) {
            presenter.getBuyCourseHistory("0");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each showing lists the first page again; its answer makes a new adapter.
        if (!hidden && presenter != null) {
            // presenter is null until onActivityCreated, so a show before then makes no request.
            storeAdapter = null;
            presenter.getBuyCourseHistory("0");
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        loading = false;
    }

    @Override
    public void onGetCourseList(List<RequestCourseItem> list) {
        // The same threshold as the activity: a page of at least 36 items allows another request.
        hasMore = list.size() >= 36;

        for (RequestCourseItem item : list) {
            // Catching per item lets the remaining items still be checked and the adapter still be
            // updated.
            try {
                DownloadDetailsInfo download = Pump.getDownloadInfoById(item.getCourseCreateId());
                if (download != null && download.isFinished()) {
                    item.setHasDownload(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null on the first answer and after every re-show, so that answer replaces the shown list
        // instead of appending to it.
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
