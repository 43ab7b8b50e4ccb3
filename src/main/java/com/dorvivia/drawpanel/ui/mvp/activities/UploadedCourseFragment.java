/*
 * Shows one user's uploaded courses in a three-column grid and loads them page by page.
 * onActivityCreated asks the presenter for the first page with cursor "0". Each later page is
 * requested when a drag toward the end stops with the last item fully visible, using the last
 * loaded item's course-ware id as the cursor. The presenter's onGetCourseList callback sets
 * hasMore and either creates the adapter or appends to it. The loading flag, set before a request
 * and cleared in hideLoading, keeps requests from overlapping.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chuanjieguodu.studyroom.student.R;
import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.drawpanel.AppBaseFragment;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.ui.mvp.presenter.UploadedCoursePresenter;
import com.dorvivia.drawpanel.ui.mvp.views.UploadedCourseView;

import java.util.List;

public class UploadedCourseFragment extends AppBaseFragment implements UploadedCourseView, StoreAdapter.OnItemClickedListener {

    @BindView(R.id.list)
    RecyclerView list;

    private StoreAdapter storeAdapter;
    private UploadedCoursePresenter uploadedCoursePresenter;
    /**
     * Set by the size of the most recent page; false until a page has arrived.
     */
    private boolean hasMore;
    private boolean loading;
    private String uid;

    @Override
    protected int getLayoutId() {
        return com.dorvivia.drawpanel.R.layout.fragment_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The uid is always the signed-in user's own id, so this fragment only lists that user's
        // uploads.
        uid = UserManager.getInstance().getCurrentUser().getUserId();
        uploadedCoursePresenter = new UploadedCoursePresenter(this);
        // GridLayoutManager extends LinearLayoutManager, which lets the scroll listener below cast
        // to LinearLayoutManager.
        list.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Holds the direction of the latest onScrolled call, so stopping after a drag back
            // toward the top does not start a load.
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = manager.getItemCount();

                // Checking only at idle means a fling is checked once, when it stops, and not on
                // every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With 36 items loaded, the check passes only when position 35 is fully
                    // visible.
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        if (hasMore && !loading) {
                            // Blocks a second request until this page has arrived or failed.
                            loading = true;
                            List<RequestCourseItem> list = storeAdapter.getList();
                            // The last item's course-ware id becomes the cursor for the next page,
                            // so the new items continue from the end of the current list.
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
        // Cursor "0" asks for the first page.
        uploadedCoursePresenter.getUploadedCourse(uid, "0");
    }


    @Override
    public void onItemClick(int pos) {

    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Clearing the flag lets the next scroll to the bottom request another page.
        loading = false;
    }

    @Override
    public void onGetCourseList(List<RequestCourseItem> data) {
        // Pages are compared against 36: a full page of 36 or more means more may follow, and a
        // page of, say, 20 ends paging.
        hasMore = data.size() >= 36;
        if (storeAdapter == null) {
            storeAdapter = new StoreAdapter(data);
            storeAdapter.setOnItemClickedListener(this);
            // Opens CourseDetailActivity with the clicked item under the "answerTouchEvents" key
            // and animates the cover image as a shared element.
            storeAdapter.setOnItemClickedListener(position -> {
                RequestCourseItem requestCourseItem = storeAdapter.getList().get(position);
                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                intent.putExtra("answerTouchEvents", requestCourseItem);
                RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
                // The clicked item is on screen, so findViewByPosition can return its view.
                View itemView = layoutManager.findViewByPosition(position);
                View mImageCover = itemView.findViewById(com.dorvivia.drawpanel.R.id.course_cover);
                String transitionName = mImageCover.getTransitionName();
                // The same transition name goes into the extra and into the shared-element pair,
                // so the detail screen can tag its own view to match.
                intent.putExtra("TRANSITION_NAME", transitionName);
                startActivity(intent,
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                                getActivity(), Pair.create(mImageCover, transitionName)
                        ).toBundle());

            });
            // The adapter is attached only when the first page arrives; later pages go through
            // addItems and keep the scroll position.
            list.setAdapter(storeAdapter);
        } else {
            storeAdapter.addItems(data);
        }
    }
}
