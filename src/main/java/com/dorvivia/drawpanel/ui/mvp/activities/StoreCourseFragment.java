/*
 * Shows one project's courses as a paged grid and, for real projects, a horizontal row of subjects
 * that filters them. StoreFragment passes the project in through setProject. onResume then asks
 * SubjectPresenter for the subjects, or for the recommendation tab requests the first page
 * directly. onGetSubjectList selects the first subject and asks StorePresenter for page "0", and
 * the results arrive in onGetCourseList. Scrolling to the bottom requests further pages, EventBus
 * events update rows already listed, and the subject adapter shares subjects, currentSubject and
 * reRequest with the fragment.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chuanjieguodu.studyroom.student.R;
import com.google.gson.Gson;
import com.huxq17.download.DownloadDetailsInfo;
import com.huxq17.download.Pump;
import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.AppBaseFragment;
import com.dorvivia.drawpanel.CourseScanner;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.Difficulty;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.modules.Grade;
import com.dorvivia.drawpanel.modules.Project;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.modules.Subject;
import com.dorvivia.drawpanel.modules.Unit;
import com.dorvivia.drawpanel.ui.mvp.presenter.StorePresenter;
import com.dorvivia.drawpanel.ui.mvp.presenter.SubjectPresenter;
import com.dorvivia.drawpanel.ui.mvp.views.StoreView;
import com.dorvivia.drawpanel.ui.mvp.views.SubjectView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程列表，用于显示全部课程，默认加载第一个学科列表
 */
public class StoreCourseFragment extends AppBaseFragment implements StoreView, SubjectView, StoreAdapter.OnItemClickedListener {
    @BindView(R.id.list)
    RecyclerView storeListView;
    @BindView(R.id.subject_list)
    RecyclerView subjectList;
    Unbinder unbinder;
    private StoreAdapter storeAdapter;
    private StorePresenter storePresenter;
    /**
     * Filled only by onGetSubjectList; the subject adapter reads it directly, so its order is the
     * row order.
     */
    private final List<Subject> subjects = new ArrayList<>();
    /**
     * Always an element of subjects, so the adapter can mark the checked row by reference
     * comparison.
     */
    private Subject currentSubject;
    private Project project;
    /**
     * Becomes false once a page returns fewer than 36 items, which stops further load-more
     * requests.
     */
    private boolean hasMore = true;
    private SubjectAdapter subjectAdapter;
    private CourseScanner scanner;
    /**
     * Set by a subject click so the next onGetCourseList replaces the list instead of appending to
     * it.
     */
    private boolean reRequest = false;
    /**
     * True from a load-more request until hideLoading runs.
     */
    private boolean loading;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initProjectList();
        // Columns are the screen width divided by the item width, truncated: 1080 px over 300 px
        // gives 3.6, so 3 columns. A result of 0 or 1 uses a single-column list instead.
        int spanCount = (int) ((float) getResources().getDisplayMetrics().widthPixels / getResources().getDimension(com.dorvivia.drawpanel.R.dimen.store_item_width));
        if (spanCount <= 1) {
            storeListView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            storeListView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        }
        storeListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Records whether the latest scroll moved toward the end, so resting at the bottom
            // only loads more after a forward scroll.
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast also covers the grid case, since GridLayoutManager extends
                // LinearLayoutManager.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的item位置
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();

                    // 判断是否滚动到底部
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        //加载更多功能的代码
                        if (hasMore && !loading) {
                            // Blocks a second request until this page has arrived or failed.
                            loading = true;
                            List<RequestCourseItem> list = storeAdapter.getList();
                            // The last loaded item's courseWareId serves as the cursor for the
                            // next page; the first page uses "0".
                            storePresenter.getCourses(list.get(list.size() - 1).getCourseWareId() + "");
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LogUtil.d("scorlling", "dx:" + dx + ",dy:" + dy);
                if (dy > 0) {
                    //大于0表示正在向上滚动
                    isSlidingToLast = true;
                } else {
                    //小于等于0表示停止或向下滚动
                    isSlidingToLast = false;
                }
            }
        });
        // onGetCourseList uses the scanner to find local copies, so it must exist before the first
        // page arrives.
        scanner = new CourseScanner(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a project from setProject the fragment neither registers for events nor loads
        // anything.
        if (project == null) return;

        // onResume runs on every return to the fragment, so registration is checked to avoid
        // registering twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        storePresenter = new StorePresenter(this);
        // Subjects are fetched only once; later resumes reuse the filled list.
        if (project != null && project.getProjectId() != -1 && subjects.isEmpty()) {
            new SubjectPresenter(this).getSubjectByProject(project);
        }
        // The recommendation tab (id -1) has no subjects, so its row is hidden. Its first page is
        // requested only while no adapter exists, so later resumes don't reload it.
        if (project == null || project.getProjectId() == -1) {
            subjectList.setVisibility(View.GONE);
            if (storeAdapter == null) {
                storePresenter.getCourses("0");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return com.dorvivia.drawpanel.R.layout.fragment_store_course_list;
    }


    private void initProjectList() {
        subjectList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        subjectAdapter = new SubjectAdapter();
        subjectList.setAdapter(subjectAdapter);
        subjectList.setNestedScrollingEnabled(false);
        // Prevents stacking another 8 dp margin on each side if the list is set up again.
        if (subjectList.getItemDecorationCount() == 0) {
            subjectList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int offset = Utils.dip2px(getContext(), 8);
                    outRect.left = offset;
                    outRect.right = offset;
                    outRect.top = offset;
                    outRect.bottom = offset;
                }
            });
        }

    }


    /**
     * Also releases the load-more guard set in the scroll listener.
     */
    @Override
    public void hideLoading() {
        super.hideLoading();
        loading = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onGetCourseList(List<RequestCourseItem> result) {
        // A full page is taken as 36 items: 36 allows another request, while 20, for instance,
        // ends paging.
        hasMore = result.size() >= 36;
        // After a subject change, the previous subject's courses are removed before the new page
        // is added.
        if (storeAdapter != null && reRequest) {
            storeAdapter.getList().clear();
            storeAdapter.notifyDataSetChanged();
        }
        reRequest = false;
        // Status per item: 5 if the current user recorded it, 0 if its buy value is non-zero.
        // Otherwise it is 4 with no local copy and 2 with one, or 3 when the stored download item
        // has a lower version.
        for (RequestCourseItem item : result) {
            if (item.getRecorderId().equals(UserManager.getInstance(getContext()).getCurrentUser().getUserId())) {
                item.setStatus(5);
            } else if (item.getBuy() != 0) {
                item.setStatus(0);
            } else {
                item.setStatus(1);
                Course localCourse = scanner.getLocalCourseById(item.getCourseCreateId());
                if (localCourse == null) {
                    item.setStatus(4);
                } else {
                    item.setStatus(2);
                    DownloadDetailsInfo info = Pump.getDownloadInfoById(item.getCourseCreateId());
                    // A local copy without a download record keeps status 2, since there is no
                    // stored version to compare.
                    if (info == null) {
                        continue;
                    }
                    // The download record's tag holds the item as JSON, which supplies the local
                    // version.
                    RequestCourseItem localItem = new Gson().fromJson(info.getTag(), RequestCourseItem.class);
                    if (item.getVersion() > localItem.getVersion()) {
                        //有新版本可以升级
                        item.setStatus(3);
                    }
                }
            }
        }
        // The first page creates the adapter; later pages, including a new subject's page after
        // the clear above, are appended.
        if (storeAdapter == null) {
            storeAdapter = new StoreAdapter(result);
            storeAdapter.setOnItemClickedListener(this);
            storeAdapter.setShowBuyTag(true);
            storeListView.setAdapter(storeAdapter);
        } else {
            storeAdapter.addItems(result);
        }
    }

    @Override
    public void onGetProjectList(List<Project> result) {

    }

    @Override
    public String getPsId() {
        // Null for the recommendation tab or before a subject is chosen; otherwise the current
        // subject's project-subject id as text.
        if (project == null || project.getProjectId() == -1 || currentSubject == null || currentSubject.getSubjectId() == -1) {
            return null;
        }
        return currentSubject.getProjectSubjectId() + "";
    }

    @Override
    public String getGsId() {
        return null;
    }

    @Override
    public String getSuId() {
        return null;
    }

    @Override
    public String getkeyword() {
        return null;
    }


    @Override
    public void onGetDifficultyList(List<Difficulty> result) {

    }

    @Override
    public void onGetGradeList(List<Grade> result) {

    }

    @Override
    public void onGetSubjectList(List<Subject> result, Grade grade) {

    }

    /**
     * Must be called before the fragment resumes, since onResume does nothing without a project.
     */
    public void setProject(Project project) {
        this.project = project;
    }

    @Override
    public void onGetSubjectList(List<Subject> result, Project p) {
        subjects.addAll(result);
        subjectAdapter.notifyDataSetChanged();
        // Only a non-empty result selects a subject and loads courses; an empty one leaves the
        // course list unloaded.
        if (!result.isEmpty()) {
            currentSubject = result.get(0);
            storePresenter.getCourses("0");
        }
    }

    @Override
    public void onGetUnitList(List<Unit> result, Subject subject) {

    }

    @Override
    public void onGetQiniuPrivateUrl(String key, RequestCourseItem item) {

    }

    /**
     * Opens the detail screen with the item under the answerTouchEvents key and animates the
     * tapped cover into it as a shared element. The cover's transition name is also passed as
     * TRANSITION_NAME so the target can match it.
     */
    @Override
    public void onItemClick(int position) {
        RequestCourseItem item = storeAdapter.getList().get(position);
        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
        intent.putExtra("answerTouchEvents", item);
        View itemView = storeListView.getLayoutManager().findViewByPosition(position);
        View coverView = itemView.findViewById(com.dorvivia.drawpanel.R.id.course_cover);
        String transitionName = coverView.getTransitionName();
        intent.putExtra("TRANSITION_NAME", transitionName);
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), Pair.create(coverView, transitionName)).toBundle());
    }

    private void openCourse(RequestCourseItem item) {
        if (TextUtils.isEmpty(item.getCourseCreateId())) {
            showShortToast("无法直接查看，请点击本地选择对应课程查看");
        }
        Course course = scanner.getLocalCourseById(item.getCourseCreateId());
        if (course != null) {
            Intent intent = new Intent(getActivity(), EditAndPlayPortritActivity.class);
            intent.putExtra("answerTouchEvents", (Parcelable) course);
            startActivity(intent);
        }
    }

    class ProjectHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.subject_name)
        AppCompatCheckedTextView subjectText;
        /**
         * The subject bound to this row, so a click acts on what the row currently shows.
         */
        Subject subject;

        public ProjectHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class SubjectAdapter extends RecyclerView.Adapter<ProjectHolder> {
        LayoutInflater layoutInflater;

        @NonNull
        @Override
        public ProjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (layoutInflater == null) {
                layoutInflater = LayoutInflater.from(getContext());
            }
            View view = layoutInflater.inflate(com.dorvivia.drawpanel.R.layout.item_subject_list_in_main, parent, false);
            return new ProjectHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ProjectHolder holder, int position) {
            Subject item = subjects.get(position);
            // The check mark comes from reference identity with currentSubject, which holds
            // because currentSubject is taken from subjects.
            holder.subjectText.setChecked(currentSubject == item);
            holder.subjectText.setText(item.getSubjectName());
            holder.subject = item;
            holder.itemView.setOnClickListener(v -> {
                // A click saves the old row and sets reRequest so the next page replaces the list.
                // It then requests the new subject's first page and redraws the old and new rows
                // to move the check mark.
                int oldPosition = subjects.indexOf(currentSubject);
                reRequest = true;
                currentSubject = holder.subject;
                storePresenter.getCourses("0");
                notifyItemChanged(oldPosition);
                notifyItemChanged(holder.getAdapterPosition());
            });
        }

        @Override
        public int getItemCount() {
            return subjects.size();
        }
    }

    /**
     * Sets status 1 on the first listed item whose courseCreateId equals the deleted course's id.
     * Does nothing for a null course or before the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteCouse(EBEvent.DeleteCourseEvent event) {
        if (event.course == null) return;
        if (storeAdapter == null) return;
        String courseId = event.course.getCourseId();
        List<RequestCourseItem> list = storeAdapter.getList();
        for (int i = 0; i < list.size(); i++) {
            RequestCourseItem item = list.get(i);
            if (item.getCourseCreateId().equals(courseId)) {
                item.setStatus(1);
                storeAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadedNewCourse(EBEvent.CourseDownloadedEvent event) {
        // Finds the item with equals against the event's item and gives it status 2, the value
        // onGetCourseList uses for a local copy.
        int index = storeAdapter.getList().indexOf(event.requestCourseItem);
        // 该课程不在本页列表中
        if (index < 0) return;
        storeAdapter.getList().get(index).setStatus(2);
        storeAdapter.notifyItemChanged(index);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseItemChanged(EBEvent.CouseItemChangedEvent event) {
        // Replaces an equal item in place or appends the event's item at the end. Any exception,
        // such as having no adapter yet, is only printed.
        try {
            int index = storeAdapter.getList().indexOf(event.requestCourseItem);
            if (index >= 0) {
                storeAdapter.getList().set(index, event.requestCourseItem);
                storeAdapter.notifyItemChanged(index);
            } else {
                storeAdapter.getList().add(event.requestCourseItem);
                storeAdapter.notifyItemInserted(storeAdapter.getList().size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
