/*
 * Collects upload details for a locally recorded course and then hands the course to an upload
 * presenter. The details are difficulty, colleges, price, grade, subject and unit, project and
 * subject, an intro and snapshot images. Three presenters fill the choosers' data through view
 * callbacks: difficulties, colleges, grades and projects at start, and subjects and units later,
 * on demand. The upload presenter reads the user's choices back through getters such as
 * getCourseUnit, getSelectedColleges and getSnaps. Each chooser keeps its choice in index fields
 * and current objects, and resets the lower levels when a higher level changes. On success the
 * local upload record is created or updated, a course-changed event is posted and the screen
 * closes.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.j256.ormlite.dao.Dao;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.PicassoImageLoader;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.CoursesWriter;
import com.dorvivia.drawpanel.db.DataBaseHelper;
import com.dorvivia.drawpanel.modules.College;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.Difficulty;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.modules.Grade;
import com.dorvivia.drawpanel.modules.Project;
import com.dorvivia.drawpanel.modules.Subject;
import com.dorvivia.drawpanel.modules.Unit;
import com.dorvivia.drawpanel.modules.UploadRecord;
import com.dorvivia.drawpanel.ui.mvp.presenter.CollegePresenter;
import com.dorvivia.drawpanel.ui.mvp.presenter.SubjectPresenter;
import com.dorvivia.drawpanel.ui.mvp.presenter.UploadCoursePresenter;
import com.dorvivia.drawpanel.ui.mvp.views.CollegeView;
import com.dorvivia.drawpanel.ui.mvp.views.SubjectView;
import com.dorvivia.drawpanel.ui.mvp.views.UploadCourseView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the view for the upload, subject and college presenters, so their callbacks and
 * getters all read and write the fields of this one activity.
 */
public class DialogUploadCourse extends AppBaseActivity implements UploadCourseView, SubjectView, CollegeView {
    /**
     * Its my-colleges result arrives in onMyCollegeListFetched and fills myColleges.
     */
    CollegePresenter collegePresenter;
    @BindView(R.id.coverimg_view)
    ImageView coverimgView;
    @BindView(R.id.diff_view)
    TextView diffView;
    @BindView(R.id.college_view)
    TextView collegeView;
    @BindView(R.id.name_view)
    TextView nameView;
    @BindView(R.id.page_and_time_view)
    TextView pageAndTimeView;
    @BindView(R.id.recorder_view)
    TextView recorderView;
    @BindView(R.id.create_time_view)
    TextView createTimeView;
    @BindView(R.id.info_layout)
    LinearLayout infoLayout;
    @BindView(R.id.intro_view)
    EditText introView;
    @BindView(R.id.snapshots_view)
    RecyclerView snapshotsView;
    @BindView(R.id.subject_view)
    TextView subjectView;
    @BindView(R.id.grade_view)
    TextView gradeView;
    @BindView(R.id.unit_view)
    TextView unitView;
    @BindView(R.id.project_view)
    TextView projectView;
    @BindView(R.id.project_subject_view)
    TextView projectSubjectView;
    /**
     * The text of this view holds the price set in showPriceDialog, and getPrice parses it back at
     * upload time.
     */
    @BindView(R.id.author_view)
    TextView priceView;
    /**
     * Tags the image-picker launch so that onActivityResult only handles picks made from the
     * snapshot list.
     */
    private static final int REQUEST_CODE_PICKER = 456;
    /**
     * Holds the colleges the user belongs to and is refilled on each fetch; the college chooser
     * shows a toast instead of a dialog while it is empty.
     */
    private List<College> myColleges = new ArrayList<>();
    /**
     * Holds the colleges ticked in the multi-choice dialog; the upload presenter receives this
     * same list through getSelectedColleges.
     */
    private List<College> selectedCollege = new ArrayList<>();
    private List<Difficulty> diffs = new ArrayList<>();
    /**
     * Stays "1" until the difficulty list arrives; onGetDifficultyList then replaces it with the
     * first difficulty's key.
     */
    private String selectedDif = "1";

    private UploadCoursePresenter uploadCoursePresenter;
    private List<Grade> gradeList;
    private List<Project> projects;
    private SubjectPresenter subjectPresenter;
    private Subject currentSubject;
    private Unit currentUnit;
    /**
     * Points into gradeList; the subject and unit choosers read their lists through this index.
     */
    private int gradeIndex = 0;
    /**
     * A value of -1 means no subject is chosen for the current grade, which makes the unit chooser
     * return without a dialog.
     */
    private int gradeSubjectIndex = -1;
    /**
     * Points into projects; the project-subject chooser reads the subject list of this project.
     */
    private int projectIndex = 0;

    /**
     * Writes the intro back to the course's stored note when the course had none.
     */
    private CoursesWriter writer;

    private Course course;
    private CoursesReader coursesReader;
    private ImageAdapter imageAdapter;
    /**
     * Paths of the picked snapshot images; the adapter shows them followed by one add tile, and
     * getSnaps hands this list to the upload presenter.
     */
    private List<String> paths = new ArrayList<>();
    private ProgressDialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_upload_course);
        Intent intent = getIntent();
        progressdialog = new ProgressDialog(this, 1);
        // Horizontal, determinate style, so the percentages set in notifyProgress show as a filled
        // bar.
        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressdialog.setIndeterminate(false);
        progressdialog.setTitle("课件上传");
        setTitle("上传课程");
        // The lambda only runs on click, after onCreate has assigned course, so it may use course
        // even though it is registered first.
        setRightCustomBtn("上传", view -> {
            String intro = getIntro();
            // An empty intro stops the upload before the progress dialog appears.
            if(TextUtils.isEmpty(intro)){
                showShortToast("请添加课程简介");
                return;
            }
            showLoading();
            // The intro is saved into the course's note only when the note is still empty, so an
            // existing stored note is not overwritten here even if the user edited the text.
            if(TextUtils.isEmpty(course.getNote())){
                course.setNote(getIntro());
                writer.updateCourse(course);
            }
            uploadCoursePresenter.uploadCourse(course);
        });
        // Without a course in the intent the screen finishes at once, before any presenter or
        // reader is created.
        course = intent.getParcelableExtra("answerTouchEvents");
        if (course == null) {
            finish();
            return;
        }
        initImagePicker();
        imageAdapter = new ImageAdapter();
        subjectPresenter = new SubjectPresenter(this);
        // The presenter requests are fired without waiting on each other; results come back
        // through the on... callbacks below.
        subjectPresenter.getDiff();
        collegePresenter = new CollegePresenter(this);
        uploadCoursePresenter = new UploadCoursePresenter(this);
        collegePresenter.getMyCollege();
        subjectPresenter.getProject();
        writer = new CoursesWriter(course, this);
        subjectPresenter.getGradeList();
        snapshotsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        snapshotsView.setAdapter(imageAdapter);
        nameView.setText("主题：" + course.getCourseName());
        recorderView.setText("作者" + course.getRecorderName());
        // Opened here and released in onDestroy.
        coursesReader = new CoursesReader(course);
        // Duration is in milliseconds and is cut to whole minutes by integer division; for example
        // 150000 / 1000 = 150 s, and 150 / 60 = 2 minutes.
        pageAndTimeView.setText("共" + coursesReader.getAllPages().size() + "页，" + course.getDuration() / 1000L / 60L + "分钟");
        // Any exception from loading the cover is caught, so the screen still opens, without a
        // cover image.
        try {
            Picasso.get().load(new File(course.getCoverPath())).resize(100, 100).centerInside().into(coverimgView);
        } catch (Exception e) {
        }
        // Pre-fills the intro with the stored note, so a course that already has a note can be
        // uploaded without typing.
        introView.setText(course.getNote());
    }

    @Override
    public void showLoading() {
        try {
            // The isShowing check stops repeated upload clicks from showing the dialog again while
            // it is open.
            if (progressdialog != null && !progressdialog.isShowing()) {
                progressdialog.show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void hideLoading() {
        if (progressdialog != null && progressdialog.isShowing()) {
            progressdialog.dismiss();
        }
    }

    /**
     * Sends each clickable field to its chooser; most choosers return silently while their data
     * has not loaded yet.
     */
    @OnClick({R.id.project_subject_view, R.id.grade_view, R.id.author_view, R.id.college_view, R.id.subject_view, R.id.unit_view, R.id.project_view, R.id.diff_view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.diff_view:
                showDifficultyOptDialog();
                break;
            case R.id.college_view:
                showCollegeSelectDialog();
                break;
            case R.id.author_view:
                showPriceDialog();
                break;
            case R.id.grade_view:
                showGradeChooseDialog();
                break;
            case R.id.subject_view:
                showGradeSubjectChooseDialog();
                break;
            case R.id.unit_view:
                showUnitChooseDialog();
                break;
            case R.id.project_view:
                showProjectChooseDialog();
                break;
            case R.id.project_subject_view:
                showProjectSubjectChooseDialog();
                break;
        }
    }

    /**
     * Shows the difficulty values to the user but stores the key of the picked one, which
     * getCourseDifficulty returns.
     */
    private void showDifficultyOptDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] nameArray = new String[diffs.size()];
        for (int i = 0; i < diffs.size(); i++) {
            nameArray[i] = diffs.get(i).getValue();
        }
        builder.setTitle("选择难度");
        builder.setItems(nameArray, (dialog, which) -> {
                    selectedDif = diffs.get(which).getKey();
                    diffView.setText(diffs.get(which).getValue());
                }
        ).create().show();
    }

    /**
     * Multi-choice college picker that pre-ticks the colleges already in selectedCollege, matched
     * with contains, so it depends on College equality.
     */
    private void showCollegeSelectDialog() {
        if (myColleges.isEmpty()) {
            showToast("未加入任何书院");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] nameArray = new String[myColleges.size()];
        boolean[] picks = new boolean[myColleges.size()];
        for (int i = 0; i < myColleges.size(); i++) {
            nameArray[i] = myColleges.get(i).getAcademyName();
            picks[i] = selectedCollege.contains(myColleges.get(i));
        }
        // Each tick or untick changes selectedCollege at once, not on confirm.
        builder.setMultiChoiceItems(nameArray, picks, (dialog, which, isChecked) -> {
            if (isChecked) {
                selectedCollege.add(myColleges.get(which));
            } else {
                selectedCollege.remove(myColleges.get(which));
            }
        });
        // Because ticks already changed the list, cancel cannot restore the earlier choice; it
        // clears every selected college instead.
        builder.setNegativeButton("取消", (dialog, which) -> {
            selectedCollege.clear();
            setNamesToCollegeView();
        });
        builder.setPositiveButton("确定", (dialog, which) -> {
            setNamesToCollegeView();
        }).create().show();
    }

    /**
     * Joins names with a comma after each one, including the last; for example two colleges A and
     * B give "A,B,".
     */
    private void setNamesToCollegeView() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < selectedCollege.size(); i++) {
            stringBuilder.append(selectedCollege.get(i).getAcademyName());
            stringBuilder.append(",");
        }
        collegeView.setText(stringBuilder.toString());
    }

    /**
     * Numeric, decimal input; the value goes through Double, so "12" is shown as "12.0", and
     * unparsable or empty input leaves the old text.
     */
    private void showPriceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        builder.setView(editText);
        builder.setPositiveButton("确定", (dialog, which) -> {
            try {
                priceView.setText(Double.parseDouble(editText.getText().toString()) + "");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }).setNegativeButton("取消", null).setTitle("课程价格").create().show();
    }

    /**
     * Picking a grade clears the chosen subject and unit, because they belong to the previous
     * grade.
     */
    private void showGradeChooseDialog() {
        if (gradeList == null) {
            return;
        }
        final int len = gradeList.size();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] names = new String[len];
        for (int i = 0; i < len; i++) {
            names[i] = gradeList.get(i).getGradeName();
        }
        builder.setItems(names, (dialog, index) -> {
            gradeIndex = index;
            gradeSubjectIndex = -1;
            subjectView.setText("");
            gradeView.setText(names[index]);
            currentUnit = null;
            unitView.setText("");
            // Subjects are fetched only when this grade has none cached; the result is stored on
            // the grade by onGetSubjectList.
            if (gradeList.get(index).getSubjects().isEmpty()) {
                subjectPresenter.getSubjectByGrade(gradeList.get(index));
            }
        });
        builder.create().show();
    }

    /**
     * Lists the subjects of the grade at gradeIndex; before any subjects are loaded, the click
     * does nothing.
     */
    private void showGradeSubjectChooseDialog() {
        if (gradeList == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        List<Subject> subjects = gradeList.get(gradeIndex).getSubjects();
        if (subjects == null || subjects.isEmpty()) {
            return;
        }
        final int len = subjects.size();
        String[] names = new String[len];
        for (int i = 0; i < len; i++) {
            names[i] = subjects.get(i).getSubjectName();
        }
        builder.setItems(names, (dialog, index) -> {
            // A new subject invalidates the unit; units are fetched when the subject has none
            // cached, and onGetUnitList stores them.
            gradeSubjectIndex = index;
            subjectView.setText(names[index]);
            currentUnit = null;
            unitView.setText("");
            if (subjects.get(index).getUnitList().isEmpty()) {
                subjectPresenter.getUnitBySubject(subjects.get(index));
            }
        });
        builder.create().show();
    }

    /**
     * Needs both a loaded subject list and a chosen subject (gradeSubjectIndex not -1) before it
     * lists that subject's units.
     */
    private void showUnitChooseDialog() {
        if (gradeList == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        List<Subject> subjects = gradeList.get(gradeIndex).getSubjects();
        if (subjects == null || subjects.isEmpty() || gradeSubjectIndex == -1) {
            return;
        }
        final List<Unit> units = subjects.get(gradeSubjectIndex).getUnitList();
        final int len = units.size();
        String[] names = new String[len];
        for (int i = 0; i < len; i++) {
            names[i] = units.get(i).getUnitName();
        }
        builder.setItems(names, (dialog, index) -> {
            // The unit object itself is kept, because the upload presenter reads it through
            // getCourseUnit.
            currentUnit = units.get(index);
            unitView.setText(names[index]);
        });
        builder.create().show();
    }

    /**
     * Picking a project clears currentSubject, and subjects are fetched only when the project has
     * none cached.
     */
    private void showProjectChooseDialog() {
        if (projects == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final int len = projects.size();
        String[] names = new String[len];
        for (int i = 0; i < len; i++) {
            names[i] = projects.get(i).getProjectName();
        }
        builder.setItems(names, (dialog, index) -> {
            projectIndex = index;
            currentSubject = null;
            projectSubjectView.setText("");
            projectView.setText(names[index]);
            if (projects.get(index).getSubjectList().isEmpty()) {
                subjectPresenter.getSubjectByProject(projects.get(index));
            }
        });
        builder.create().show();
    }

    /**
     * Lists the subjects of the project at projectIndex; the picked one is what getCourseSubject
     * returns.
     */
    private void showProjectSubjectChooseDialog() {
        if (projects == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        List<Subject> subjects = projects.get(projectIndex).getSubjectList();
        if (subjects == null || subjects.isEmpty()) {
            return;
        }
        final int len = subjects.size();
        String[] names = new String[len];
        for (int i = 0; i < len; i++) {
            names[i] = subjects.get(i).getSubjectName();
        }
        builder.setItems(names, (dialog, index) -> {
            currentSubject = subjects.get(index);
            projectSubjectView.setText(names[index]);
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the early finish in onCreate, where the reader was never created.
        if (coursesReader != null) {
            coursesReader.release();
        }
    }


    /////////////////////////////////////////////////////////////////////////
    //上传介绍界面
    /////////////////////////////////////////////////////////////////////////
    @Override
    public String getIntro() {
        // Read again at upload time, so it reflects the latest typing.
        return introView.getText().toString();
    }

    @Override
    public List<String> getSnaps() {
        // Returns the live list of picked image paths; an empty list leads the upload presenter to
        // call noSnapError.
        return paths;
    }

    /////////////////////////////////////////////////////////////////////////
    //上传课程界面
    /////////////////////////////////////////////////////////////////////////

    @Override
    public float getPrice() {
        // Falls back to 0 when the price text is empty or not a number; for example, before any
        // price is set, the upload goes out with price 0.
        float price = 0;
        try {
            price = Float.parseFloat(priceView.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return price;
    }

    @Override
    public void onGetGradeList(List<Grade> gradeList) {
        // Replaces the whole list, so subjects and units cached on older grade objects are lost.
        this.gradeList = gradeList;
    }

    @Override
    public void onGetSubjectList(List<Subject> subjects, Grade grade) {
        // Finds the grade by equality in the current list and caches the subjects on it, which is
        // what the lazy fetch in showGradeChooseDialog checks.
        int index = gradeList.indexOf(grade);
        gradeList.get(index).setSubjects(subjects);
    }

    @Override
    public void onGetUnitList(List<Unit> result, Subject subject) {
        // Stores the units on the first grade whose subject list contains the subject, then stops
        // searching.
        for (Grade grade : gradeList) {
            if (grade.getSubjects() != null && grade.getSubjects().contains(subject)) {
                grade.getSubjects().get(grade.getSubjects().indexOf(subject)).setUnitList(result);
                return;
            }
        }
    }

    @Override
    public void onGetProjectList(List<Project> projects) {
        this.projects = projects;
    }

    @Override
    public void onGetSubjectList(List<Subject> result, Project project) {
        // Caches the subjects on the matching project, in the same way as the grade version above.
        int index = projects.indexOf(project);
        projects.get(index).setSubjectList(result);
    }

    @Override
    public void onGetDifficultyList(List<Difficulty> difficulties) {
        // Appends rather than replaces; the first difficulty of a non-empty result becomes the
        // default choice and label.
        diffs.addAll(difficulties);
        if(!difficulties.isEmpty()){
            Difficulty difficulty = diffs.get(0);
            selectedDif = difficulty.getKey();
            diffView.setText(difficulty.getValue());
        }
    }

    @Override
    public Unit getCourseUnit() {
        return currentUnit;
    }

    @Override
    public void onSubmitSuccess(int remoteId, int newVersion, String tag) {
        hideLoading();
        DataBaseHelper helper = new DataBaseHelper(this);
        try {
            // Both the local and the remote version are set to newVersion, marking the local copy
            // as in step with the server.
            Dao<UploadRecord, Integer> strokeDao = helper.getDao(UploadRecord.class);
            UploadRecord uploadRecord = new UploadRecord();
            uploadRecord.setLastTag(tag);
            uploadRecord.setLocalId(course.getCourseId());
            uploadRecord.setLocalVersion(newVersion);
            uploadRecord.setRemoteId("" + remoteId);
            uploadRecord.setRemoteVersion(newVersion);
            // Upsert keyed by localId: a new record is created when none exists, otherwise the
            // first match is overwritten by reusing its id.
            List<UploadRecord> list = strokeDao.queryForEq("localId", course.getCourseId());
            if (list.isEmpty()) {
                strokeDao.create(uploadRecord);
            } else {
                uploadRecord.setId(list.get(0).getId());
                strokeDao.update(uploadRecord);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // The helper is closed in finally, whether the write worked or threw.
            helper.close();
        }
        // The event and the success toast follow even when the database write failed, since the
        // SQLException is only printed.
        EBEvent.CourseChangedEvent event = new EBEvent.CourseChangedEvent();
        event.course = course;
        EventBus.getDefault().post(event);
        showShortToast("上传成功");
        finish();
    }

    @Override
    public Subject getCourseSubject() {
        return currentSubject;
    }

    @Override
    public void onMyCollegeListFetched(List<College> colleges) {
        // A null list from the presenter leaves myColleges empty rather than keeping stale
        // entries.
        myColleges.clear();
        if (colleges != null) myColleges.addAll(colleges);
    }

    /**
     * Empty: only the my-colleges result is used on this screen.
     */
    @Override
    public void onCollegeListFetched(List<College> colleges) {

    }

    @Override
    public void onCollegeDetailFetched(College college) {

    }

    @Override
    public void noSnapError() {
        // Stops the progress dialog so the user can add images and press upload again.
        hideLoading();
        showShortToast("请添加课程图片");
    }

    @Override
    public void onUpToDate(String msg) {
        hideLoading();
        showShortToast(msg);
    }

    @Override
    public void notifyProgress(String msg, double progress) {
        // Posted to the UI thread because progress may be reported from a worker thread; progress
        // is a fraction, so 0.42 shows as 42 on the dialog's default 0–100 scale.
        runOnUiThread(() -> {
            progressdialog.setMessage(msg);
            progressdialog.setProgress((int) (progress * 100));
        });
    }

    @Override
    public List<College> getSelectedColleges() {
        // Returns the live selection list, not a copy.
        return selectedCollege;
    }

    @Override
    public String getCourseDifficulty() {
        return selectedDif;
    }


    /////////////////////////////////////////////////////////////////////////
    //截图设置
    /////////////////////////////////////////////////////////////////////////

    class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {

        /**
         * Keeps no state of its own; it reads paths from the activity.
         */
        public ImageAdapter() {

        }

        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A bare ImageView is the whole item view, which ImageHolder casts back.
            ImageView imageView = new ImageView(mContext);
            return new ImageHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            // The position one past the last path is the add tile; for example with 2 paths,
            // positions 0 and 1 show images and position 2 shows the add icon.
            if (position == paths.size()) {
                Picasso.get().load(R.mipmap.add_image).resize(100, 200).centerInside().into(holder.imageView);
                holder.isAdd = true;
            } else {
                holder.isAdd = false;
                Picasso.get().load(new File(paths.get(position))).resize(100, 200).centerInside().into(holder.imageView);
            }
            // The listener is set again on each bind, and only the add tile opens the picker,
            // using the request code that onActivityResult checks.
            holder.itemView.setOnClickListener(v -> {
                if (holder.isAdd) {
                    Intent intent = new Intent(mContext, ImageGridActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_PICKER);
                }
            });
        }

        @Override
        public int getItemCount() {
            // One more than the path count, for the trailing add tile, so an empty list still
            // shows that tile.
            return paths.size() + 1;
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind so that the click listener knows whether this holder is currently the
         * add tile.
         */
        boolean isAdd;
        ImageView imageView;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }
    }

    /**
     * Sets up the shared picker before the add tile can open it: multi-select up to 16 images, no
     * camera button, no cropping.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(false);  //不显示拍照按钮
        imagePicker.setMultiMode(true);
        imagePicker.setCrop(false);        //不裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(16);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //添加图片返回
        if (requestCode == REQUEST_CODE_PICKER && ImagePicker.RESULT_CODE_ITEMS == resultCode && data != null) {
            // An empty result returns without touching the list or the adapter.
            ArrayList<ImageItem> addImages = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (addImages.isEmpty()) {
                return;
            }
            for (ImageItem item : addImages) {
                // New paths are appended after the existing ones, so repeated picks add up instead
                // of replacing earlier ones.
                paths.add(item.path);
            }
            // The insert starts at the old path count; for example 3 existing and 2 new give size
            // 5, so 2 items are inserted at position 3 and the add tile moves to 5.
            imageAdapter.notifyItemRangeInserted(paths.size() - addImages.size(), addImages.size());
        }
    }

}
