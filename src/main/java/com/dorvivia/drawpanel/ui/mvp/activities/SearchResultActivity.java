/*
 * Shows the courses that match the search text in one of two ways, picked once in onCreate. On the
 * store path the local list is hidden and StoreSearchFragment is added with the key as its
 * argument; the fragment pages results from StorePresenter, sets each item's status and appends
 * them to a StoreAdapter. On the local path the local courses are filtered once into courseList,
 * and LocalCourseAdapter reads rows from it by position. The list is filled before the adapter is
 * set and is not changed afterwards.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidleaf.audiorecord.TimeUtils;
import com.google.gson.Gson;
import com.huxq17.download.DownloadDetailsInfo;
import com.huxq17.download.Pump;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.AppBaseFragment;
import com.dorvivia.drawpanel.CourseScanner;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.ui.mvp.presenter.StorePresenter;
import com.dorvivia.drawpanel.ui.mvp.views.StoreView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果. Extra "key" is the search text; extra "type" 0 searches the local courses, 1 the store.
 * Store results come through StorePresenter, which needs a Fragment view, so they are shown by
 * StoreSearchFragment.
 */
public class SearchResultActivity extends AppBaseActivity {

    /**
     * Filled only on the local path in onCreate and read by LocalCourseAdapter for its count and
     * rows, so any later change would need an adapter notification.
     */
    private final List<Course> courseList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        String key = getIntent().getStringExtra("key");
        // The null check keeps the title and contains() from failing; with an empty key contains()
        // is true for every non-null name, so every named local course is listed.
        if (key == null) {
            key = "";
        }
        setTitle("搜索：" + key);
        RecyclerView resultList = findViewById(R.id.result_list);
        // Any value other than 1, including a missing extra (default 0), takes the local path.
        if (getIntent().getIntExtra("type", 0) == 1) {
            resultList.setVisibility(View.GONE);
            // After a recreation the fragment manager restores the fragment itself, so adding it
            // again would stack a second copy in the container.
            if (savedInstanceState == null) {
                StoreSearchFragment fragment = new StoreSearchFragment();
                Bundle args = new Bundle();
                args.putString("key", key);
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.search_result_container, fragment)
                        .commit();
            }
            // Returning here leaves courseList empty and the hidden list without an adapter.
            return;
        }
        // Same match as HomeFragment.getCourseByKey: a case-sensitive substring of the name, over
        // all local courses.
        for (Course c : new CourseScanner(this).getLocalCourses()) {
            String courseName = c.getCourseName();
            // Null names are skipped. The match is case-sensitive: key "Abc" matches "Abcd" but
            // not "abcd".
            if (courseName != null && courseName.contains(key)) {
                courseList.add(c);
            }
        }
        // The toast is only a notice; the empty adapter is still attached below.
        if (courseList.isEmpty()) {
            showShortToast("没有找到相关课程");
        }
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(new LocalCourseAdapter());
    }

    class LocalCourseAdapter extends RecyclerView.Adapter<LocalCourseHolder> {
        /**
         * One formatter per adapter, reused by every bind; it gives the year, 年, the two-digit
         * month and 月, to which the bind appends 创建.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月");

        @NonNull
        @Override
        public LocalCourseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_list, parent, false);
            return new LocalCourseHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LocalCourseHolder holder, int position) {
            // The position indexes courseList directly, so the adapter's rows and the list must
            // stay in the same order.
            Course course = courseList.get(position);
            holder.courseName.setText(String.format("主题：%s", course.getCourseName()));
            holder.recorder.setText("作者：" + course.getRecorderName());
            holder.recTime.setText(dateFormat.format(course.getRecTime()) + "创建");
            // The row shows the page count followed by the duration passed through
            // TimeUtils.convertMilliSecondToMinute2.
            holder.recDuration.setText("共" + course.getPageSize() + "页," + TimeUtils.convertMilliSecondToMinute2(course.getDuration()) + "分钟");
            // The listener is replaced on each bind and captures this row's course, so a recycled
            // holder opens the course it currently shows.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(SearchResultActivity.this, EditAndPlayPortritActivity.class);
                // The cast picks the Parcelable overload of putExtra; if Course is not Parcelable
                // it throws ClassCastException when the row is clicked.
                intent.putExtra("answerTouchEvents", (Parcelable) course);
                startActivity(intent);
            });
            HomeFragment.loadCover(SearchResultActivity.this, course, holder.coverImageView);  // as on the 本地 list
        }

        @Override
        public int getItemCount() {
            return courseList.size();
        }
    }

    /**
     * Looks up the five row views once per inflated row, so binding does not search the view tree
     * again.
     */
    class LocalCourseHolder extends RecyclerView.ViewHolder {
        TextView courseName;
        TextView recorder;
        TextView recTime;
        TextView recDuration;
        ImageView coverImageView;

        LocalCourseHolder(View itemView) {
            super(itemView);
            courseName = itemView.findViewById(R.id.course_name);
            recorder = itemView.findViewById(R.id.recorder);
            recTime = itemView.findViewById(R.id.rec_time);
            recDuration = itemView.findViewById(R.id.rec_duration);
            coverImageView = itemView.findViewById(R.id.course_image);
        }
    }

    /**
     * Store courses matching argument "key", paged like StoreCourseFragment (36 per page, the last
     * course id as cursor). A row opens CourseDetailActivity.
     */
    public static class StoreSearchFragment extends AppBaseFragment implements StoreView, StoreAdapter.OnItemClickedListener {
        private RecyclerView storeListView;
        private StoreAdapter storeAdapter;
        private StorePresenter storePresenter;
        private CourseScanner scanner;
        /**
         * Cleared when a page returns fewer than 36 items, after which scrolling to the bottom
         * asks for nothing more.
         */
        private boolean hasMore = true;
        /**
         * Set by the scroll listener and cleared only in hideLoading; the first request in
         * onActivityCreated does not set it, but storeAdapter is still null then, so the listener
         * cannot fire a second request.
         */
        private boolean loading;

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_store_course_list;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The layout is shared with the store list, whose subject list has no use in a search.
            findViewById(R.id.subject_list).setVisibility(View.GONE);
            storeListView = findViewById(R.id.list);
            storeListView.setLayoutManager(new LinearLayoutManager(getContext()));
            storeListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The next page loads when the list comes to rest at its bottom.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && hasMore && !loading && storeAdapter != null
                            && !recyclerView.canScrollVertically(1)) {
                        // Blocks a second request until this page has arrived or failed.
                        loading = true;
                        List<RequestCourseItem> list = storeAdapter.getList();
                        // The cursor is the id of the last item shown, turned into a string: if
                        // that id is 120, the request is "120". The first page uses "0".
                        storePresenter.getCourses(list.get(list.size() - 1).getCourseWareId() + "");
                    }
                }
            });
            scanner = new CourseScanner(getContext());
            // The presenter gets this fragment as its view and reads the search text through
            // getkeyword.
            storePresenter = new StorePresenter(this);
            storePresenter.getCourses("0");
        }

        @Override
        public void hideLoading() {
            super.hideLoading();
            // Without this reset the scroll listener never requests another page.
            loading = false;
        }

        @Override
        public void onGetCourseList(List<RequestCourseItem> result) {
            // A full page of 36 keeps paging on; 20 items means the last page has arrived.
            hasMore = result.size() >= 36;
            // Same status values as StoreCourseFragment: 5 own course, 0 not bought, 4 not on the
            // device, 2 on the device, 3 newer version on the server.
            for (RequestCourseItem item : result) {
                // The checks run in order, so the user's own course gets 5 even when it is bought
                // or on the device, and a course with getBuy() other than 0 gets 0 before the
                // device is checked.
                if (item.getRecorderId().equals(UserManager.getInstance(getContext()).getCurrentUser().getUserId())) {
                    item.setStatus(5);
                } else if (item.getBuy() != 0) {
                    item.setStatus(0);
                } else if (scanner.getLocalCourseById(item.getCourseCreateId()) == null) {
                    item.setStatus(4);
                } else {
                    item.setStatus(2);
                    DownloadDetailsInfo info = Pump.getDownloadInfoById(item.getCourseCreateId());
                    // Status 3 needs a download record whose tag, parsed from JSON as a
                    // RequestCourseItem, has a lower version: server version 3 against a tag of 2
                    // gives 3, equal versions stay 2, and no record stays 2.
                    if (info != null && item.getVersion() > new Gson().fromJson(info.getTag(), RequestCourseItem.class).getVersion()) {
                        item.setStatus(3);
                    }
                }
            }
            // Only the first response creates the adapter and can show the empty toast; later
            // pages are appended.
            if (storeAdapter == null) {
                if (result.isEmpty()) {
                    showShortToast("没有找到相关课程");
                }
                storeAdapter = new StoreAdapter(result);
                storeAdapter.setOnItemClickedListener(this);
                storeAdapter.setShowBuyTag(true);
                storeListView.setAdapter(storeAdapter);
            } else {
                storeAdapter.addItems(result);
            }
        }

        /**
         * Of the four query getters only getkeyword returns a value; this one and the next two
         * return null.
         */
        @Override
        public String getSuId() {
            return null;
        }

        @Override
        public String getGsId() {
            return null;
        }

        @Override
        public String getPsId() {
            return null;
        }

        @Override
        public String getkeyword() {
            // Returns null when the fragment has no arguments; onCreate always supplies "key".
            return getArguments() == null ? null : getArguments().getString("key");
        }

        @Override
        public void onGetQiniuPrivateUrl(String url, RequestCourseItem data) {

        }

        @Override
        public void onItemClick(int position) {
            RequestCourseItem item = storeAdapter.getList().get(position);
            // As in StoreCourseFragment: the course under "answerTouchEvents" and the cover as the
            // shared element.
            Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
            intent.putExtra("answerTouchEvents", item);
            // The cover's transition name is sent both as the "TRANSITION_NAME" extra and as the
            // shared-element name, so the two screens use the same name.
            View itemView = storeListView.getLayoutManager().findViewByPosition(position);
            View coverView = itemView.findViewById(R.id.course_cover);
            String transitionName = coverView.getTransitionName();
            intent.putExtra("TRANSITION_NAME", transitionName);
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), Pair.create(coverView, transitionName)).toBundle());
        }
    }
}
