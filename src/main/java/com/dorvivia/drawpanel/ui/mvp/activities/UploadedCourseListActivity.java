/*
 * Shows the uploaded courses of the user whose id comes in the intent, in a three-column grid with
 * paged loading. onCreate sets the layout, binds views and sets the title, then asks the presenter
 * for the first page with cursor "0". When a drag toward the end stops with the last item fully
 * visible, the next page is requested using the last loaded item's course-ware id as the cursor.
 * onGetCourseList sets hasMore and creates or extends the adapter. loading, cleared in
 * hideLoading, stops requests from overlapping.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chuanjieguodu.studyroom.student.R;
import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.ui.mvp.presenter.UploadedCoursePresenter;
import com.dorvivia.drawpanel.ui.mvp.views.UploadedCourseView;

import java.util.List;

public class UploadedCourseListActivity extends AppBaseActivity implements UploadedCourseView, StoreAdapter.OnItemClickedListener {
    @BindView(R.id.list)
    RecyclerView list;


    private boolean hasMore;
    private boolean loading;
    private StoreAdapter storeAdapter;
    private UploadedCoursePresenter uploadedCoursePresenter;
    private String uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dorvivia.drawpanel.R.layout.fragment_list);
        // Binding has to follow setContentView, because the list view must already be in the
        // window for the binder to find it.
        ButterKnife.bind(this);
        setTitle("我上传的");
        // The extra may be missing; then uid is null, the first title stays, and null is passed on
        // as the user id.
        uid = getIntent().getStringExtra("answerTouchEvents");
        // When another user's id is supplied, the title changes to the caption for that user's
        // uploads.
        if (!TextUtils.isEmpty(uid)) {
            setTitle("TA上传的");
        }
        uploadedCoursePresenter = new UploadedCoursePresenter(this);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Tracks whether the latest scroll moved toward the end; an idle state after scrolling
            // back toward the top does not load.
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = manager.getItemCount();

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: with 72 items, a load starts only when position 71 is fully visible
                    // at rest.
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        if (hasMore && !loading) {
                            // Blocks a second request until this page has arrived or failed.
                            loading = true;
                            List<RequestCourseItem> list = storeAdapter.getList();
                            // The newest item's course-ware id serves as the cursor for the
                            // following page.
                            uploadedCoursePresenter.getUploadedCourse(uid, list.get(list.size() - 1).getCourseWareId() + "");
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LogUtil.d("scorlling", "dx:" + dx + ",dy:" + dy);
                if (dy > 0) {
                    //大于0表示正在向上滚动
                    isSlidingToLast = true;
                } else {
                    //小于等于0 表示停止或向下滚动
                    isSlidingToLast = false;
                }
            }
        });
        uploadedCoursePresenter.getUploadedCourse(uid, "0");
    }


    @Override
    public void onItemClick(int pos) {
        // Opens the detail screen with the item at the tapped position, without a shared-element
        // transition.
        Intent intent = new Intent(this, CourseDetailActivity.class);
        intent.putExtra("answerTouchEvents", storeAdapter.getList().get(pos));
        startActivity(intent);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        loading = false;
    }

    @Override
    public void onGetCourseList(List<RequestCourseItem> data) {
        // A page of 36 or more items leaves paging on; anything shorter ends it.
        hasMore = data.size() >= 36;
        if (storeAdapter == null) {
            storeAdapter = new StoreAdapter(data);
            storeAdapter.setOnItemClickedListener(this);
            // The adapter is set once, on the first page; each later page is appended.
            list.setAdapter(storeAdapter);
        } else {
            storeAdapter.addItems(data);
        }
    }
}
