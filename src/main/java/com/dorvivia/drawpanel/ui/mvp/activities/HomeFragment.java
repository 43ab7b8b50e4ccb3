/*
 * Shows the local course library as a horizontal strip of subjects above a grid of courses. From
 * here the user can switch, add and delete subjects, and can open, upload, delete or reclassify
 * courses. groupData rebuilds the shared subjects list in a fixed shape: the all-courses entry
 * first, the uncategorized entry second, then the stored subjects, and an add entry last.
 * courseList is the current subject's own course list, and the course adapter reads it directly.
 * Data first comes from the scanner's local cache, then a background scan replaces it on the UI
 * thread, and EventBus events for added, renamed, re-covered and deleted courses patch these lists
 * and notify the adapters.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidleaf.audiorecord.TimeUtils;
import com.huxq17.download.Pump;
import com.j256.ormlite.dao.Dao;
import com.dorvivia.baseframe.common.ThreadPoolManager;
import com.dorvivia.drawpanel.AppBaseFragment;
import com.dorvivia.drawpanel.CourseScanner;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.db.DataBaseHelper;
import com.dorvivia.drawpanel.db.StudentNoteManager;
import com.dorvivia.drawpanel.db.SubjectManager;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.modules.Subject;
import com.dorvivia.drawpanel.modules.UploadRecord;
import com.dorvivia.drawpanel.ui.mvp.views.HomeLocalView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends AppBaseFragment implements HomeLocalView {

    /**
     * Request code for the subject input screen started by addSubject; onActivityResult matches it
     * to insert the returned subject.
     */
    public static final int REQUEST_SUBJECT = 0x007B;
    /**
     * Shared instance handed out by getInstance and cleared in onDestroy, so the next getInstance
     * call builds a fresh fragment.
     */
    private static HomeFragment thisFragment;
    private CourseScanner scanner;
    RecyclerView coursesListView;

    RecyclerView subjectListView;
    private CourseListAdapter courseListAdapter;
    /**
     * The same list object as the current subject's courses, so edits through either show in both;
     * it is null until groupData or changeSubject first sets it.
     */
    private List<Course> courseList;
    /**
     * Positions here match the subject adapter's rows one to one, so any insert or remove must be
     * followed by the matching notify call.
     */
    private final List<Subject> subjects = new ArrayList<>();
    private Subject currentSubject;
    private SubjectAdapter subjectAdapter;
    /**
     * Buffer reused by isInChangeImageZone across calls, created on first use.
     */
    private Rect mChangeImageBackgroundRect = null;
    private boolean isEdit = false;

    private SubjectManager subjectManager;
    static final int REQUEST_ADD_COURSE = 0x0019;
    /**
     * Upload records keyed by local id, filled by getUploadedData; onBindViewHolder looks them up
     * by course id to copy each course's last tag.
     */
    private Map<String, UploadRecord> uploadRecordMap = new HashMap<>();

    /**
     * Lazily creates the shared instance on first call and returns the same one until onDestroy
     * clears it.
     */
    public static HomeFragment getInstance() {
        if (thisFragment == null) {
            thisFragment = new HomeFragment();
        }
        return thisFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs only while subjects is empty; after the first groupData the list always holds
        // at least the all-courses, uncategorized and add entries, so a recreated view skips this
        // block.
        if (subjects.isEmpty()) {
            coursesListView = (RecyclerView) findViewById(R.id.courses_list);
            subjectListView = (RecyclerView) findViewById(com.chuanjieguodu.studyroom.student.R.id.subject_list);
            scanner = new CourseScanner(getActivity());
            coursesListView.setNestedScrollingEnabled(true);
            // Layout errors with IndexOutOfBoundsException are swallowed here. The subjects list
            // is cleared and refilled after each scan, so a layout pass can see a changed size.
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public void onLayoutChildren(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            };
            subjectListView.setLayoutManager(horizontalLayoutManager);

            subjectManager = SubjectManager.getInstance(getActivity());
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // Two course columns on a pad, one otherwise.
            int spanCount = 1;
            if (Utils.isPad(Objects.requireNonNull(getActivity()))) {
                spanCount = 2;
            }
            coursesListView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
            courseListAdapter = new CourseListAdapter();
            coursesListView.setAdapter(courseListAdapter);
            // Fills the lists at once from the scanner's cached courses, so the grid has content
            // before the slower full scan returns.
            getRealData(false);
            // The full scan runs on the thread pool and its result is regrouped on the UI thread;
            // nothing is applied if the fragment has no activity by then. The UI callback is
            // queued behind this method, so subjectAdapter below is set before it runs.
            ThreadPoolManager.getInstance().push(() -> {
                List<Course> scan = scanner.scan(getActivity());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // Cleared first because groupData appends to subjects rather than
                        // replacing it.
                        subjects.clear();
                        groupData(false, scan);
                        courseListAdapter.notifyDataSetChanged();
                        subjectAdapter.notifyDataSetChanged();
                    });
                }
            });

            subjectAdapter = new SubjectAdapter();
            subjectListView.setAdapter(subjectAdapter);
            subjectListView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Gives each subject item an 8 dp gap on all four sides.
                    int space = com.dorvivia.baseframe.common.Utils.dip2px(getContext(), 8);
                    outRect.left = space;
                    outRect.right = space;
                    outRect.top = space;
                    outRect.bottom = space;
                }
            });
            // LinearSnapHelper settles the subject strip with the item nearest the centre aligned
            // after a fling.
            SnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(subjectListView);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also unregisters from EventBus, which onActivityCreated registered.
        thisFragment = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rescans on the calling thread and regroups; callers must notify the adapters themselves.
     */
    private void scannAllData() {
        List<Course> scan = scanner.scan(getActivity());
        subjects.clear();
        groupData(false, scan);
    }

    /**
     * position is an index into the currently shown courseList.
     */
    private void uploadCourse(int position) {
        Course course = courseList.get(position);
        uploadCourse(course);
    }

    protected void uploadCourse(Course course) {
        // Redraws the course row first, so its background reflects the activity's long-click state
        // before the upload screen opens.
        removeSelect(course);
        Intent intent = new Intent(getActivity(), DialogUploadCourse.class);
        intent.putExtra("answerTouchEvents", (Parcelable) course);
        startActivity(intent);
    }

    /**
     * Tests a screen-coordinate touch against the view's bounds. getDrawingRect gives the local
     * rectangle, whose width and height are kept while left and top are moved to the on-screen
     * origin. Example: an unscrolled 100 by 40 view at screen (20, 300) becomes (20, 300, 120,
     * 340), so a touch at (50, 310) is inside.
     */
    private boolean isInChangeImageZone(View v, int touchX, int touchY) {
        boolean result = false;

        if (mChangeImageBackgroundRect == null)
            mChangeImageBackgroundRect = new Rect();

        v.getDrawingRect(mChangeImageBackgroundRect);

        int[] locationOnScreen = new int[2];
        v.getLocationOnScreen(locationOnScreen);

        mChangeImageBackgroundRect.left = locationOnScreen[0];
        mChangeImageBackgroundRect.top = locationOnScreen[1];
        mChangeImageBackgroundRect.right = mChangeImageBackgroundRect.right + locationOnScreen[0];
        mChangeImageBackgroundRect.bottom = mChangeImageBackgroundRect.bottom + locationOnScreen[1];

        if (mChangeImageBackgroundRect.contains(touchX, touchY)) {
            result = true;
        }

        return result;
    }

    private void showDeleteCourseDialog(int course) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        showDeleteCourseDialog(courseList.get(course));
    }

    /**
     * On confirm, removes Pump's download entry for the course id and posts a DeleteCourseEvent,
     * which deleteCouse handles; cancel does nothing.
     */
    protected void showDeleteCourseDialog(final Course course) {
        removeSelect(course);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("是否删除" + course.getCourseName());
        builder.setPositiveButton("删除", (dialog, which) -> {
            EBEvent.DeleteCourseEvent event = new EBEvent.DeleteCourseEvent();
            event.course = course;
            Pump.deleteById(course.getCourseId());
            EventBus.getDefault().post(event);
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Runs on an EventBus background thread, so the file deletion, the cache removal and the note
     * table cleanup happen off the main thread. Only the list edits and adapter notifications are
     * posted back to the view.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void deleteCouse(EBEvent.DeleteCourseEvent deleteCourseEvent) {
        Course course = deleteCourseEvent.course;
        if (course == null) return;
        File file = new File(course.getFilePath());
        Utils.deleteAllFiles(file);
        scanner.deleteFromLocalCache(course);
        // Taken before the course is removed, so notifyItemRemoved gets the position the adapter
        // still shows.
        int index = courseList.indexOf(course);
        //从touchevents表中删除音频路径和语音录制的文件
        StudentNoteManager.getInstance(getActivity()).deleteCourse(course);
        StudentNoteManager.getInstance(getActivity()).deleteTouchPaths("", course.getCourseId());
        // The course is dropped from every subject, including the all-courses entry, and the
        // current subject's count falls by one.
        coursesListView.post(() -> {
            for (Subject s : subjects) {
                s.getCourses().remove(course);
            }
            courseListAdapter.notifyItemRemoved(index);
            currentSubject.setCount(currentSubject.getCount() - 1);
            int i = subjects.lastIndexOf(currentSubject);
        });

    }


    /**
     * On confirm, deletes every course folder of the subject and removes those courses from the
     * cache and from the all-courses entry. It then drops the subject, switches to the first entry
     * if the deleted one was selected, notifies the removed row by its old index and finally
     * deletes the subject from storage.
     */
    private void showDeleteDialog(final Subject subject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("确定删除科目" + subject.getSubjectName() + "及其目录下所有的课程?");
        builder.setPositiveButton("删除", (dialog, which) -> {
            List<Course> courses = subject.getCourses();
            if (courses != null) {
                for (Course c : courses) {
                    File file = new File(c.getFilePath());
                    Utils.deleteAllFiles(file);
                    scanner.deleteFromLocalCache(c);
                }
                subjects.get(0).getCourses().removeAll(courses);
            }

            // Read before remove, because notifyItemRemoved needs the old position.
            int index = subjects.indexOf(subject);
            subjects.remove(subject);
            if (!subjects.isEmpty()) {
                if (currentSubject == subject) {
                    currentSubject = subjects.get(0);
                    courseList = currentSubject.getCourses();
                }
                courseListAdapter.notifyDataSetChanged();
            }
            subjectAdapter.notifyItemRemoved(index);
            subjectManager.delete(subject);
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * 同步刷新课表
     */
    public void getRealData(boolean isImport) {
        // Uses the scanner's cached courses, not a new scan; isImport tells groupData to drop
        // stored subjects that end up with no courses.
        subjects.clear();
        groupData(isImport, scanner.getLocalCourses());
    }

    /**
     * Sorts the given courses into stored subjects by id. A probe Subject carrying only the
     * course's subject id is found with contains and indexOf; courses that match no stored subject
     * go to the uncategorized entry, and all of them go to the all-courses entry. Example: stored
     * subjects 5 and 7 with courses in 5, 9 and 9 gives all with 3 added, uncategorized with 2, 5
     * with 1, 7 with none, then add. The first entry becomes current at the end, so any earlier
     * selection is replaced.
     */
    private void groupData(boolean isImport, List<Course> scan) {
        List<Subject> allSubjects = subjectManager.getAllSubjects();
        List<Course> uncategory = new ArrayList<>();
        Subject allSubject = new Subject();//全部课程
        allSubject.setSubjectId(-2);
        allSubject.getCourses().addAll(scan);
        if (currentSubject == null) {
            currentSubject = allSubject;
        }
        allSubject.setSubjectName("全部");
        for (Course c : scan) {
            Subject sub = new Subject();
            sub.setSubjectId(c.getSubjectId());
            if (allSubjects.contains(sub)) {
                Subject subject = allSubjects.get(allSubjects.indexOf(sub));
                subject.getCourses().add(c);
            } else {
                uncategory.add(c);
            }
        }
        Subject uncategorySubject = new Subject();//未分类
        uncategorySubject.setSubjectId(-1);
        uncategorySubject.getCourses().addAll(uncategory);
        uncategorySubject.setSubjectName("未分类");

        List<Subject> temp = new ArrayList<>();
        // On import, stored subjects whose course list is null or empty are collected into temp
        // and removed, so in the example above subject 7 would vanish.
        if (isImport) {
            for (Subject s : allSubjects) {
                List<Course> courses = s.getCourses();
                if (courses != null && !courses.isEmpty()) {
                    continue;
                }
                temp.add(s);
            }
            allSubjects.removeAll(temp);
        }
        // Both are inserted at index 0, uncategorized first, so all-courses ends up first and
        // uncategorized second.
        allSubjects.add(0, uncategorySubject);
        allSubjects.add(0, allSubject);
        subjects.addAll(allSubjects);
        if (subjects.size() > 0) {
            currentSubject = subjects.get(0);
            courseList = currentSubject.getCourses();
        }
        // Trailing entry with id -3 acts as the add button: the subject adapter treats its last
        // row as add, and the reclassify dialog leaves it out.
        Subject subject = new Subject();
        subject.setSubjectId(-3);
        subject.setSubjectName("添加");
        subjects.add(subject);
        getUploadedData();
    }

    /**
     * Loads every upload record through OrmLite into uploadRecordMap, adding or replacing by local
     * id. An exception is printed and ends the load early, and the helper is closed either way.
     */
    private void getUploadedData() {
        DataBaseHelper helper = new DataBaseHelper(getContext());
        try {
            Dao<UploadRecord, String> userDao = helper.getDao(UploadRecord.class);
            if (userDao == null) return;
            List<UploadRecord> userInfoList = userDao.queryForAll();
            for (UploadRecord info : userInfoList) {
                uploadRecordMap.put(info.getLocalId(), info);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
    }

    protected Subject getCurrentSubject() {
        return currentSubject;
    }

    /**
     * Offers subjects from index 1 up to the one before the add entry, leaving out all-courses and
     * add. Example: [all, uncategorized, A, add] offers [uncategorized, A], and choice which maps
     * back to subjects index which + 1.
     */
    public void showPlaceCouseToSubjectDialog(Course course) {
        removeSelect(course);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("将课件归类到科目");
        String[] subName = new String[subjects.size() - 2];
        for (int i = 1; i < subjects.size() - 1; i++) {
            subName[i - 1] = subjects.get(i).getSubjectName();
        }
        dialog.setItems(subName, (dialog1, which) -> {
            int index = courseList.indexOf(course);
            // Removes the course from every subject except all-courses before adding it to the
            // chosen one, so it ends up in exactly that category. The grid row is removed only
            // when a single subject is shown, since the all-courses list still holds the course.
            for (Subject s : subjects.subList(1, subjects.size())) {
                s.getCourses().remove(course);
            }
            if (currentSubject != subjects.get(0)) {
                courseListAdapter.notifyItemRemoved(index);
            }
            Subject subject = subjects.get(which + 1);
            subject.getCourses().add(course);
            course.setSubjectId(subject.getSubjectId());
            // Saves the new subject id through the scanner's local course cache.
            scanner.updateLocalCourse(course);
        });
        dialog.create().show();
    }

    /**
     * Case-sensitive substring match on course names over the all-courses entry; returns a new
     * list, empty when nothing matches.
     */
    public Collection<? extends Course> getCourseByKey(String key) {
        List<Course> courseList = new ArrayList<>();
        List<Course> courses = subjects.get(0).getCourses();
        for (Course c : courses) {
            String courseName = c.getCourseName();
            if (courseName.contains(key)) {
                courseList.add(c);
            }
        }
        return courseList;
    }

    /**
     * Redraws the course's row only when the shown list contains it; binding recomputes the row
     * background from the activity's long-clicked course.
     */
    public void removeSelect(Course course) {
        int i = courseList.indexOf(course);
        if (i != -1)
            courseListAdapter.notifyItemChanged(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new subject goes just before the trailing add entry, which then sits at size - 1, so
        // the new row is at size - 2. Example: 4 entries become 5 and the new row is at 3.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SUBJECT) {
            Subject subject = data.getParcelableExtra("answerTouchEvents");
            subjectManager.insertSubject(subject);
            subjects.add(subjects.size() - 1, subject);
            subjectAdapter.notifyItemInserted(subjects.size() - 2);
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ADD_COURSE) {
            getRealData(false);
            courseListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true after asking the user to complete their profile when there is no current user,
     * and false when a user exists.
     */
    boolean checkUserInfo() {
        if (UserManager.getInstance(getActivity()).getCurrentUser() == null) {
            createUserInfo();
            return true;
        }
        return false;
    }

    private void createUserInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("当前未完善资料，需完善资料才可创建课程，是否现在完善资料？");
        builder.setPositiveButton("确定", (dialog, which) -> {
            EBEvent.UserInfoUncompleteEvent event = new EBEvent.UserInfoUncompleteEvent();
            EventBus.getDefault().post(event);
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Switches the grid to the given subject's courses; the caller redraws the affected subject
     * rows.
     */
    protected void changeSubject(Subject currentSubject) {
        this.currentSubject = currentSubject;
        courseList = currentSubject.getCourses();
        courseListAdapter.notifyDataSetChanged();
    }

    protected void addSubject() {
        startActivityForResult(new Intent(getActivity(), DialogSubjectInputActivity.class), REQUEST_SUBJECT);
    }

    /**
     * Reloads the upload records first so the rebind picks up a new last tag, then swaps the
     * changed course into the shown list. Courses not in the shown list are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseNameChanged(EBEvent.CourseChangedEvent courseChange) {
        Course course = courseChange.course;
        getUploadedData();//刷新上传的状态
        int index = courseList.indexOf(course);
        if (index == -1) return;
        courseList.set(index, course);
        courseListAdapter.notifyItemChanged(index, null);
    }

    /**
     * Rescans on the main thread and redraws the course grid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseAdded(EBEvent.CourseAddEvent courseAdd) {
        scannAllData();
        courseListAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoverImageChanged(EBEvent.CoverImageChangedEvent changedEvent) {
        int i = courseList.indexOf(changedEvent.course);
        if (i != -1)
            courseListAdapter.notifyItemChanged(i);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onHttpStateError(String msg, int code) {
    }

    /**
     * Keeps only the file name of the stored cover path and loads it from the img folder under the
     * course's folder. Example: a cover ending in a.png for course folder /x loads /x/img/a.png,
     * fitted inside 100 by 100 dp; with no cover path nothing is loaded and the view is left as it
     * was.
     */
    static void loadCover(Context context, Course course, ImageView coverImageView) {
        String path = course.getCoverPath();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            path = course.getFilePath() + "/img/" + file.getName();
        }
        if (!TextUtils.isEmpty(path)) {
            Picasso.get()
                    .load(new File(path))
                    .resize(com.dorvivia.baseframe.common.Utils.dip2px(context, 100), com.dorvivia.baseframe.common.Utils.dip2px(context, 100))
                    .centerInside()
                    .into(coverImageView);
        }
    }

    /**
     * Draws subjects one row per entry; a row is checked when its subject equals the current
     * subject.
     */
    class SubjectAdapter extends RecyclerView.Adapter<SubjectHolder> {
        LayoutInflater layoutInflater;

        @NonNull
        @Override
        public SubjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflater created on first use and reused for later rows.
            if (layoutInflater == null) {
                layoutInflater = LayoutInflater.from(getContext());
            }
            View view = layoutInflater.inflate(R.layout.item_subject_list_in_main, parent, false);
            return new SubjectHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubjectHolder holder, int position) {
            Subject s = subjects.get(position);
            holder.subject = s;
            holder.subjectText.setText(s.getSubjectName());
            holder.subjectText.setChecked(s.equals(currentSubject));
            // The click looks its index up again from holder.subject, so the add entry is still
            // recognised as the last row. Picking a subject redraws both the old checked row and
            // this one.
            holder.itemView.setOnClickListener(v -> {
                int index = subjects.indexOf(holder.subject);
                if (index == (getItemCount() - 1)) {
                    addSubject();
                } else {
                    final Subject oldSubject = currentSubject;
                    changeSubject(s);
                    int i = subjects.indexOf(oldSubject);
                    notifyItemChanged(i);
                    notifyItemChanged(position);
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                // Negative ids mark the built-in all-courses, uncategorized and add entries, which
                // cannot be deleted; the long click is still consumed.
                if (holder.subject.getSubjectId() < 0) return true;
                showDeleteDialog(holder.subject);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return subjects.size();
        }
    }

    /**
     * One subject row; subjectText is filled by the generated view binding, and subject holds the
     * entry the row currently shows.
     */
    class SubjectHolder extends RecyclerView.ViewHolder {

        @BindView(com.chuanjieguodu.studyroom.student.R.id.subject_name)
        AppCompatCheckedTextView subjectText;
        Subject subject;

        public SubjectHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Draws courseList as cards and routes open and long-click selection through the hosting
     * NewHomeActivity, which every handler reaches by casting getActivity().
     */
    class CourseListAdapter extends RecyclerView.Adapter<CourseListHolder> {

        /**
         * Formats a course's creation time as year and month.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月");

        public CourseListAdapter() {
        }

        @Override
        public CourseListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_list, parent, false);
            return new CourseListHolder(view);
        }

        /**
         * Returns 0 for a course recorded by the current user with no last tag, 2 when it has a
         * tag, and 1 for other courses or when there is no current user; onCreateViewHolder
         * inflates the same layout for every type.
         */
        @Override
        public int getItemViewType(int position) {
            Course course = courseList.get(position);
            if (UserManager.getInstance(getActivity()).getCurrentUser() != null
                    && course.getRecorderId().equals(UserManager.getInstance(getActivity()).getCurrentUser().getUserId())) {
                if (TextUtils.isEmpty(course.getLastTag())) {
                    return 0;
                }
                return 2;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(CourseListHolder holder, int position) {
            Course course = courseList.get(position);
            // The new-download flag is read once through Utils.getSpBoolean under COURSE_STATE and
            // the course id, then kept on the course.
            if (course.isNewDownlad() == null) {
                course.setNewDownload(com.dorvivia.drawpanel.common.Utils.getSpBoolean("COURSE_STATE", course.getCourseId()));
            }
            // Copies the upload record's last tag onto the course, which getItemViewType also
            // reads.
            UploadRecord record = uploadRecordMap.get(course.getCourseId());
            if (record != null) {
                course.setLastTag(record.getLastTag());
            }
            holder.course = courseList.get(position);
            // The activity's long-clicked course gets the highlight colour and every other row the
            // default background.
            if (holder.course.equals(((NewHomeActivity) getActivity()).longClickedLocalCourse)) {
                holder.itemView.setBackgroundColor(Color.parseColor("#ddee00"));
            } else
                holder.itemView.setBackgroundColor(Color.parseColor("#dedede"));
            holder.newView.setVisibility(course.isNewDownlad() ? View.VISIBLE : View.INVISIBLE);
            holder.recDuration.setText("共" + course.getPageSize() + "页," + TimeUtils.convertMilliSecondToMinute2(course.getDuration()) + "分钟");
            holder.recorder.setText("作者：" + course.getRecorderName());
            holder.recTime.setText(dateFormat.format(course.getRecTime()) + "创建");
            holder.courseName.setText(String.format("主题：%s", course.getCourseName()));

            // Clears the activity's selection and redraws the previously selected row, then clears
            // the new-download mark and opens the course in EditAndPlayPortritActivity.
            holder.itemView.setOnClickListener(v -> {
                int index = courseList.indexOf(((NewHomeActivity) getActivity()).longClickedLocalCourse);
                ((NewHomeActivity) getActivity()).onLocalCourseLongClicked(null);
                notifyItemChanged(index);
                Course c = holder.course;
                Intent intent = new Intent(getActivity(), EditAndPlayPortritActivity.class);
                holder.course.setNewDownload(false);
                notifyItemChanged(position);
                intent.putExtra("answerTouchEvents", (Parcelable) c);
                startActivity(intent);
            });
            // Moves the selection to this course; the previously selected row, if any, and this
            // row are both redrawn so the highlight follows the selection.
            holder.itemView.setOnLongClickListener(v -> {
                int index = -1;
                if (((NewHomeActivity) getActivity()).longClickedLocalCourse != null) {
                    Course localCourse = ((NewHomeActivity) getActivity()).longClickedLocalCourse;
                    index = courseList.indexOf(localCourse);
                }
                ((NewHomeActivity) getActivity()).onLocalCourseLongClicked(holder.course);
                notifyItemChanged(index);
                notifyItemChanged(position);
                return true;
            });
            loadCover(getActivity(), course, holder.coverImageView);

        }

        @Override
        public int getItemCount() {
            // Zero until courseList is first set.
            return courseList == null ? 0 : courseList.size();
        }
    }

    /**
     * Looks up the card's child views once per holder; course is the entry the card currently
     * shows.
     */
    class CourseListHolder extends RecyclerView.ViewHolder {

        TextView recTime;
        TextView recorder;
        TextView recDuration;
        TextView courseName;
        TextView unsave;
        ImageView coverImageView;
        View newView;
        Course course;

        public CourseListHolder(View itemView) {
            super(itemView);
            recTime = itemView.findViewById(R.id.rec_time);
            unsave = itemView.findViewById(R.id.unsave);
            recDuration = itemView.findViewById(R.id.rec_duration);
            recorder = itemView.findViewById(R.id.recorder);
            courseName = itemView.findViewById(R.id.course_name);
            coverImageView = itemView.findViewById(R.id.course_image);
            newView = itemView.findViewById(R.id.is_new_download);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }
}
