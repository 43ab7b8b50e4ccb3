package com.dorvivia.drawpanel.ui.mvp.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.BindView;
import com.androidleaf.audiorecord.TimeUtils;
import com.dorvivia.baseframe.common.ThreadPoolManager;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.CoursePlayComponent;
import com.dorvivia.drawpanel.common.CourseRecordeComponent;
import com.dorvivia.drawpanel.common.PagesCache;
import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.CoursesWriter;
import com.dorvivia.drawpanel.db.StudentNoteManager;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.ChoiceItem;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.CourseTime;
import com.dorvivia.drawpanel.modules.Direction;
import com.dorvivia.drawpanel.modules.LayerProfile;
import com.dorvivia.drawpanel.modules.OperatorOnPage;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.TextRegion;
import com.dorvivia.drawpanel.modules.TouchEvent;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.TimerText;
import com.dorvivia.drawpanel.ui.widget.layers.HandWritingLayer;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Screen for editing, recording and playing back a course in portrait. It receives finished
 * strokes from the handwriting layer through save().
 */
public class EditAndPlayPortritActivity extends AppBaseActivity implements HandWritingLayer.DataPersistantObserver {

    @BindView(R.id.draw_panel_view)
    DrawPanelView drawPanelView;
    /**
     * 课程回放对象
     */
    protected CoursePlayComponent coursePlayComponent;
    /**
     * 是否处于编辑状态
     */
    protected boolean isEdit = false;

    @BindView(R.id.edit_view)
    ImageView editView;

    /**
     * 课程录制对象
     */
    protected CourseRecordeComponent recordeComponent;

    boolean isRecording = false;
    protected long startRecTime = System.currentTimeMillis();//开始录制的时间；
    protected AudioProfile currentRecordAudio;//当前录制的音频

    @BindView(R.id.time_view)
    TextView timeView;
    @BindView(R.id.seekbar)
    AppCompatSeekBar seekbar;
    @BindView(R.id.video_view)
    VideoView videoView;
    @BindView(R.id.page_view)
    TextView pageView;
    @BindView(R.id.page_y_view)
    TextView pageYView;
    @BindView(R.id.timer_text)
    TimerText timerText;
    @BindView(R.id.pen_operator)
    RadioGroup penOperator;

    /**
     * 课程对象，包含课件的总信息
     */
    protected Course course;
    /**
     * 表示回放状态
     */
    protected boolean isPlaying;
    /**
     * 课程数据读取对象
     */
    protected CoursesReader coursesReader;
    /**
     * 课程数据写入对象
     */
    protected CoursesWriter coursesWriter;

    private StudentNoteManager studentNoteManager;
    private boolean isNewCourse = false;//是否是新录制的课程；
    private CourseThumbAdapter courseThumbAdapter;

    private int pageIndexX = 1;
    private int pageIndexY = 1;
    private boolean needCreateNewCourse = true;
    private boolean hasDestroyed = true;//第一次进入

    /**
     * 是否处于答案编辑状态
     */
    private boolean isAnswerEdit = false;

    private OperatorOnPage currentOperatorOnPage = null;//当前点击的操作
    OperatorItem needLinkOperatorItem;
    /**
     * 当前选中的Page
     */
    private ClassPage selectedPage = null;

    /**
     * 保存的是按钮-音频；
     */
    private Map<OperatorItem, AudioProfile> btnAudioMap = new HashMap<>();

    /**
     * 是否删除page；（如果删除page，向右翻页时就不需要对pageIndexX进行++了）
     */
    private boolean isDeletePage = false;//默认不是删除的page；

    private Handler progresshandler;
    private Runnable progressRunnable;
    private String resultImage;

    protected void stopEdit() {

        isEdit = false;
        editView.setImageResource(R.drawable.src_edit);
        coursePlayComponent.pause();
        drawPanelView.setDoublePointTouchPageEnbabled(true);
        videoView.pause();
        saveRecognizeRegion();
        drawPanelView.exitRecoRegionEditMode(null); //退出编辑状态；
        drawPanelView.stopEditCoverAudios();//退出重新编辑状态；

        if (!isNewCourse) {
            if (!isEdit) {
                coursePlayComponent.setStudentMode(true);
                drawPanelView.setLayerEnabled(DrawPanelView.OperatorType.STUDENT, true);
                changeVisibility(View.INVISIBLE);
            }
        }
        isPlaying = false;
        clearOpratorLayer(false);
        List<AudioProfile> audios = coursesReader.getAudios(coursePlayComponent.getCurrentPage());
        showAudioBtns(audios);
        removeAllAnswerAudios();
        showSpeakCoreBtns();
        drawPanelView.setChoiceItemsStudentMode();
        drawPanelView.showRecoResult(true);//重新显示；

        // A course with a time limit leaves the panel accepting gestures only.
        if (course.getTimeLimit() > 0) {
            drawPanelView.setOnlyEnableGeusture(true);
        }

        drawPanelView.setDrawCoverBoarder(false);
        drawPanelView.clearPlayLayer();
        resetPen();


        // Timer rules: no record and no limit gives 0; no record with a limit gives the limit in
        // seconds (20 min gives 1200 s); a stored record gives its remaining seconds, clamped at
        // 0. The timer is hidden in every branch.
        CourseTime timeLeft = studentNoteManager.getTimeLeft(course);
        if (timeLeft == null && course.getTimeLimit() == 0) {//不限时
            timerText.setVisibility(View.GONE);//不限时没有倒计时；
            timerText.setTime(0, TimeUnit.SECONDS);
        } else if (timeLeft == null && course.getTimeLimit() != 0) {//未第一次做作业，之前老师设置为多少分钟，就是多少；

            int timeCount = course.getTimeLimit() * 60;
            timerText.setVisibility(View.GONE);
            timerText.setTime(timeCount, TimeUnit.SECONDS);
        } else if (timeLeft != null) {
            int timeCount = timeLeft.timeLeft > 0 ? timeLeft.timeLeft : 0;
            timerText.setVisibility(View.GONE);
            timerText.setTime(timeCount, TimeUnit.SECONDS);
        }
    }

    /**
     * Removes from the panel every button whose audio type is not 0. The map entries stay, and
     * every key must map to an audio.
     */
    private void removeAllAnswerAudios() {
        List<OperatorItem> operatorItems = new ArrayList<>(btnAudioMap.keySet());
        for (OperatorItem operator : operatorItems) {//移除所有的答案语音；
            if ((btnAudioMap.get(operator).getAudioType() != 0)) {
                drawPanelView.removeOperator(operator);
            }
        }
    }

    private void showAllAnswers() {
        //显示所有答案的语音图标；
        List<RecognizeRegion> recognizeRegion = drawPanelView.getRecognizeRegion();
        List<AudioProfile> audios = coursePlayComponent.getAudios(recognizeRegion);
        showAudioBtns(audios);
        List<ChoiceItem> allChooseItems = drawPanelView.getAllChooseItems();
        List<AudioProfile> chooseItemsAudios = coursesReader.getAudiosByChoiceItems(allChooseItems, coursePlayComponent.getCurrentPage());
        showAudioBtns(chooseItemsAudios);
    }

    /**
     * Rules: forced regions are always shown and unsubmitted ones never. A submitted wrong or
     * empty answer is shown only after at least one error, and a correct one always. Choice items
     * need more than one error.
     */
    private void showAllAnswersExceptLowErrorStart() {
        List<RecognizeRegion> recognizeRegion = drawPanelView.getRecognizeRegion();
        List<RecognizeRegion> recognizeRegion_t = new ArrayList<>();
        for (RecognizeRegion region : recognizeRegion) {

            if (region.forceShowAnswer) {
                recognizeRegion_t.add(region);
                continue;
            }

            if (!region.isSubmit()) continue;

            if (TextUtils.isEmpty(region.userAnswer) || !region.userAnswer.equals(region.answer)) {//错误
                if (region.errorCount >= 1) {//至少错过一次
                    recognizeRegion_t.add(region);
                }
            } else {
                recognizeRegion_t.add(region);
            }

        }

        List<ChoiceItem> allChooseItems = drawPanelView.getAllChooseItems();
        List<ChoiceItem> allChooseItems_t = new ArrayList<>();
        for (ChoiceItem item : allChooseItems) {//非绝对弱项不展示
            if (item.errorCount > 1) allChooseItems_t.add(item);
        }

        List<AudioProfile> audiosByRecoRegions = coursePlayComponent.getAudios(recognizeRegion_t);
        List<AudioProfile> chooseItemsAudios = coursesReader.getAudiosByChoiceItems(allChooseItems_t, coursePlayComponent.getCurrentPage());
        audiosByRecoRegions.addAll(chooseItemsAudios);
        showAudioBtns(audiosByRecoRegions);
    }

    //除去低错误的所有音频
    private void showAllAnswersExceptLowError() {

        // Iterates a copy, so removals inside the loop never act on the list being walked.
        List<OperatorItem> allOperatorItems = new ArrayList<>(drawPanelView.getAllOperatorItems());
        List<RecognizeRegion> recognizeRegion = drawPanelView.getRecognizeRegion();
        List<RecognizeRegion> recognizeRegion_t = new ArrayList<>();
        for (RecognizeRegion region : recognizeRegion) {

            if (region.forceShowAnswer) continue;

            if (region.isSubmit()) {
                if (!TextUtils.isEmpty(region.userAnswer) && region.userAnswer.equals(region.answer)) continue;//正确
                if (region.errorCount >= 1) continue;
            }
            recognizeRegion_t.add(region);//需要去除的音频

        }

        List<ChoiceItem> allChooseItems = drawPanelView.getAllChooseItems();
        List<ChoiceItem> allChooseItems_t = new ArrayList<>();
        for (ChoiceItem item : allChooseItems) {//非绝对弱项不展示
            if (item.errorCount < 1) allChooseItems_t.add(item);
        }

        for (OperatorItem operator : allOperatorItems) {
            // extraStr ties a button to a region id or a choice group id; buttons without it are
            // never removed here.
            if (TextUtils.isEmpty(operator.extraStr)) continue;
            for (RecognizeRegion region : recognizeRegion_t) {
                if (operator.extraStr.equals(region.regionId)) {
                    drawPanelView.removeOperator(operator);
                    btnAudioMap.remove(operator);
                }
            }

            for (ChoiceItem item : allChooseItems_t) {
                if (operator.extraStr.equals(item.groupId)) {
                    drawPanelView.removeOperator(operator);
                    btnAudioMap.remove(operator);
                }
            }
        }

        // One redraw after all removals.
        drawPanelView.invalidateNew();
    }

    @Override
    public void onBackPressed() {
        if (isPlaying) {
            coursePlayComponent.pause();
            coursePlayComponent.stopPlay();
        }

        if (recordeComponent != null) {
            recordeComponent.saveCoverImage();
        }

        if (isEdit || isNewCourse) {
            saveRecognizeRegion();
        }

        drawPanelView.setSpeakExamLayerEdit(false, null);
        drawPanelView.chooseTextMode(false);
        if (recordeComponent.isRecordRadio()) {
            isRecording = false;
            findViewById(R.id.btn_insert_img).setEnabled(true);
            alertSave();
        } else {
            // Duration and page count are recomputed from stored data before the course is
            // written.
            course.setDuration(coursesReader.getSumDuration());
            course.setPageSize(coursesReader.getAllPages().size());
            coursesWriter.updateCourse(course);
            setResult(RESULT_OK);
            // The current page id is stored under the course id in "read_history", and the
            // activity finishes 100 ms later on the panel's queue.
            drawPanelView.postDelayed(() -> {
                SharedPreferences readHistory = getSharedPreferences("read_history", MODE_PRIVATE);
                readHistory.edit().putString(course.getCourseId(), coursePlayComponent.getCurrentPage().getPageId()).apply();
                finish();
            }, 100);
        }
    }

    @Override
    protected void onPause() {
        savePosition();
        saveScreenShot(drawPanelView);

        // The centre page index is stored under the course id. A failure is only logged, so
        // super.onPause() is still reached.
        SharedPreferences position = getSharedPreferences("position_history", MODE_PRIVATE);
        if (course != null) {
            try {
                int pageIndex = drawPanelView.getCenterPageIndex();
                position.edit().putInt(course.getCourseId(), pageIndex).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onPause();
    }

    @Override
    public void save(ArrayList<LayerProfile> layerProfiles) {

        if (layerProfiles == null) return;
        List<TouchEvent> courseCmds = new ArrayList<>();
        List<ClassPage> classPageList = PagesCache.getInstance().getClassPageList(course);
        for (LayerProfile layerProfile : layerProfiles) {
            if (layerProfile.getProfileType() != 2) continue;
            courseCmds.add((TouchEvent) layerProfile);
        }
        if (courseCmds.isEmpty()) return;

        // Coordinates become page-relative: on page index 3, y 3.4 becomes 0.4.
        int pageIndexX = (int) courseCmds.get(0).getX();
        int pageIndexY = (int) courseCmds.get(0).getY();

        // Strokes whose page index is past the cached page list are dropped.
        if (pageIndexY >= classPageList.size()) return;
        ClassPage page = classPageList.get(pageIndexY);
        // Outside edit and new-course mode, strokes are saved as student notes.
        if((!isEdit && !isNewCourse)){
            for (TouchEvent path : courseCmds) {
                path.setY(path.getY() - pageIndexY);
                path.setX(path.getX() - pageIndexX);
                path.setCourseId(page.getClassId());
                path.setPageId(page.getPageId());
            }
            studentNoteManager.saveTouchPaths(courseCmds);
        }else{
            for (TouchEvent path : courseCmds) {

                path.setY(path.getY() - pageIndexY);
                path.setX(path.getX() - pageIndexX);
                // While recording with an audio, strokes take that audio's id and type 1; in
                // answer edit the audio also becomes type 5. Without recording, answer edit links
                // strokes to the clicked operator with type 4. A pending link item overrides both
                // with type 6.
                if (isRecording && currentRecordAudio != null) {
                    path.setAudioId(currentRecordAudio.getId());
                    if (isAnswerEdit && currentOperatorOnPage != null) {
                        currentRecordAudio.setAudioType(5);
                    }
                    path.setType(1);
                } else if (isAnswerEdit && currentOperatorOnPage != null) {
                    path.setAudioId(currentOperatorOnPage.strId);
                    path.setType(4);
                }

                if (needLinkOperatorItem != null) {
                    path.setType(6);
                    path.setAudioId(needLinkOperatorItem.getId());
                }
                path.setPageId(page.getPageId());
                path.setCourseId(page.getClassId());
                // Stroke time becomes an offset from the start of recording.
                path.setTime(path.getTime() - startRecTime);//操作在课时的哪里；
            }
            coursesWriter.saveTouchPaths(courseCmds);
        }



        // Redraws only the thumbnail of the page that received the strokes.
        courseThumbAdapter.notifyItemChanged(pageIndexY);
    }

    private void pickImage(){
        Intent intent = new Intent(EditAndPlayPortritActivity.this, ImageGridActivity.class);
        // 158 is the request code the picked image comes back with.
        startActivityForResult(intent, 158);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; hasDestroyed limits the course setup to the first entry.
        loadData();
    }

    private void loadData() {
        if (hasDestroyed) {
            Intent intent = getIntent();
            // PDF import: the title defaults to the fixed name and is replaced by the document
            // title when the file opens. On IOException the default is kept.
            if (intent.getBooleanExtra("isPdf", false)) {
                Uri data = intent.getData();
                String pdfName = "导入pdf课件";
                try {
                    ParcelFileDescriptor fd = mContext.getContentResolver().openFileDescriptor(Objects.requireNonNull(data), "r");
                    PdfiumCore pdfiumCore = new PdfiumCore(mContext);
                    PdfDocument pdfDocument = pdfiumCore.newDocument(fd, null);
                    PdfDocument.Meta meta = pdfiumCore.getDocumentMeta(pdfDocument);
                    pdfName = meta.getTitle();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                createNewCourse(pdfName);
                initImagePicker();
                initPlayAndRecComp();
                isNewCourse = true;
                changeVisibility(View.VISIBLE);
                editView.setVisibility(View.INVISIBLE);
                drawPanelView.setDoublePointTouchPageEnbabled(false);
                choosePdfPages(data);
                return;
            }
            // A course already held is kept; otherwise it comes from the "answerTouchEvents"
            // extra.
            if (course == null) {
                course = intent.getParcelableExtra("answerTouchEvents");
            }
            // No course at all means a new one: ask for a title and show the editing controls.
            if (course == null) {
                isNewCourse = true;
                alertToSetTitle();
                changeVisibility(View.VISIBLE);
                editView.setVisibility(View.GONE);
                drawPanelView.setDoublePointTouchPageEnbabled(false);
            } else {
                readCourse();
            }
        }

        // A pending picked image path is added on each resume while it is set.
        if(!TextUtils.isEmpty(this.resultImage)){
            addImage(this.resultImage);
        }
        // Full redraw 200 ms after loading.
        drawPanelView.postDelayed(()-> drawPanelView.invalidateNew(),200);

        hasDestroyed = false;
    }

    /**
     * Opens an existing course in play mode: clears the panel, sets the course's COURSE_STATE flag
     * to false and hides the edit controls.
     */
    private void readCourse() {
        drawPanelView.clearAll();
        Utils.addSpBoolean("COURSE_STATE", course.getCourseId(), false);
        boolean isOwner = course.getRecorderId().equals(UserManager.getInstance().getCurrentUser().getUserId());
        isEdit = false;
        editView.setImageResource(R.drawable.src_edit);
        changeVisibility(View.GONE);

        initPlayAndRecComp();
    }

    /**
     * Stops progress updates and slides the seek bar left by the progress layout's measured width
     * over 200 ms, then hides it. The width is 0 before layout, so there is then no slide.
     */
    private void hideSeekBar() {
        progresshandler.removeCallbacks(progressRunnable);
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(seekbar, "x", 0, -(findViewById(R.id.progress_layout).getMeasuredWidth()));
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                seekbar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideAnimator.setInterpolator(new DecelerateInterpolator());
        hideAnimator.setDuration(200);
        hideAnimator.start();
    }

    protected void notifyPagerView(Direction direction, boolean isCreatePage) {

        ThreadPoolManager.getInstance().push(new Runnable() {
            @Override
            public void run() {
                if (isCreatePage) {
                    ClassPage editingPage = recordeComponent.getCurrentPage();
                    coursePlayComponent.changePage(editingPage);
                    runOnUiThread(() -> drawPanelView.pageChanged());

                    runOnUiThread(() -> resetVideoPosition());

                    isRecording = false;
                } else {
                    boolean hadChanged = coursePlayComponent.changePage(direction);
                    runOnUiThread(() -> {
                        drawPanelView.pageChanged();
                    });
                    // No page in that direction: refresh, show a toast and return with the indices
                    // unchanged.
                    if (!hadChanged) {//没有移动到
                        runOnUiThread(() -> {
                            drawPanelView.pageChanged();
                            hideLoading();
                            courseThumbAdapter.notifyDataSetChanged();
                            showShortToast("没有了");
                        });
                        ThreadPoolManager.getInstance().didComplete(this);
                        return;
                    }
                }

                // Index rules: UP lowers Y except when creating, DOWN raises Y, LEFT and RIGHT
                // reset Y to 1 and move X. RIGHT keeps X after a page deletion, and no direction
                // resets Y to 1.
                if (direction != null) {
                    switch (direction) {
                        case UP:
                            if(!isCreatePage) pageIndexY--;
                            break;
                        case DOWN:
                            pageIndexY++;
                            break;
                        case LEFT:
                            pageIndexY = 1;
                            pageIndexX--;
                            break;
                        case RIGHT:
                            pageIndexY = 1;
                            if (!isDeletePage) pageIndexX++;
                            break;
                    }
                } else {
                    pageIndexY = 1;
                }

                selectedPage = coursePlayComponent.getCurrentPage();
                // Indices at or below 0 are recomputed by the play component.
                if (pageIndexX <= 0) {
                    pageIndexX = coursePlayComponent.fixPageIndexX();
                }
                if (pageIndexY <= 0) {
                    pageIndexY = coursePlayComponent.fixPageIndexY();
                }

                if(!isCreatePage) recordeComponent.setPage(coursePlayComponent.getCurrentPage());
                initDrawerDimen(true);
                preparePage();
                ThreadPoolManager.getInstance().didComplete(this);
            }
        });

    }

    /**
     * Called from the worker thread: data is read here and views change only inside runOnUiThread.
     */
    public void preparePage() {
        drawPanelView.setDrawCoverBoarder(isEdit || isNewCourse);//编辑状态下显示封面边框
        // The title shows only on the first page, (1,1).
        boolean showTitle = (pageIndexY == 1 && pageIndexX == 1);
        drawPanelView.setShowTitle(showTitle);

        String xLabel = pageIndexX + "/" + coursesReader.pageSizeOfX();
        String yLabel = pageIndexY + "/" + coursesReader.pageSizeOfY(coursePlayComponent.getCurrentPage());

        ClassPage page = coursePlayComponent.getCurrentPage();
        //每页都要加载对应的AudioButton
        List<AudioProfile> audios = coursesReader.getAudios(page);
        List<ChoiceItem> choiceItems = coursesReader.getChoiceItems(PagesCache.getInstance().getClassPageList(course));
        List<TextRegion> categories = coursesReader.getTextRegions(PagesCache.getInstance().getClassPageList(course));
        List<AudioProfile> coverAudios = coursesReader.getAudios(page, 3);
        int timeCount = 0;
        // Student mode uses the remaining time, or the limit when no record exists; 15 min gives
        // 900 s. Negative values become 0, and any time left limits the panel to gestures.
        if (!isNewCourse && !isEdit) {
            choiceItems = studentNoteManager.getChoiceItemResult(choiceItems, course);
            CourseTime timeLeft = studentNoteManager.getTimeLeft(course);

            if (timeLeft == null) {
                timeCount = course.getTimeLimit() * 60;
            } else {
                timeCount = timeLeft.timeLeft;
            }
            if (timeCount < 0) timeCount = 0;
            if (timeCount > 0) {
                drawPanelView.setOnlyEnableGeusture(true);
            }
        } else {
            timeCount = course.getTimeLimit() * 60;
        }

        // Copies for the lambda, which needs effectively final values.
        List<ChoiceItem> finalChoiceItems = choiceItems;
        int finalTimeCount = timeCount;
        runOnUiThread(() -> {
            resetVideoPosition();
            setPageBtns();
            pageView.setText(xLabel);
            pageYView.setText(yLabel);
            showChoiceItems(finalChoiceItems);
            showTextRegions(categories);

            if (finalTimeCount > 0) {
                timerText.setVisibility(View.GONE);
                timerText.setTime(finalTimeCount, TimeUnit.SECONDS);
            } else if (!isEdit && !isNewCourse) {
                timerText.setVisibility(View.GONE);
            }
            clearOpratorLayer(false);
            showAudioBtns(audios);
            drawPanelView.showCoverAudios(coverAudios);
            showRecoRegion();
            showSpeakCoreBtns();
            showCheckPoints();
            // A new course still waiting to be created starts on the pen tool; otherwise writing
            // mode is chosen.
            if (isNewCourse && needCreateNewCourse) {
                penOperator.check(R.id.btn_pen);
            } else {
                penOperator.check(R.id.enable_wrinte_view);
            }
            timeView.setText(TimeUtils.convertMilliSecondToMinute2((int) page.getDuration()));
            hideLoading();
        });
    }

    private void showTextRegions(List<TextRegion> textRegions) {
        drawPanelView.addTextRegions(textRegions);
    }

    private void showChoiceItems(List<ChoiceItem> choiceItems) {
        // Choice items are shown in student mode only when neither a new course nor editing.
        drawPanelView.addChooseItems(choiceItems, !isNewCourse && !isEdit, false);
    }

    private void showRecoRegion() {
        // Regions from all cached pages are merged with the student's results. All answers show
        // only when the current user recorded the course.
        List<RecognizeRegion> allRecRegions = coursesReader.getAllRecRegions(PagesCache.getInstance().getClassPageList(course));
        List<RecognizeRegion> recognizeRegions = studentNoteManager.getRecognizeRegion(allRecRegions, course);
        drawPanelView.showRecRegions(recognizeRegions);
        if(course.getRecorderId().equals(UserManager.getInstance().getCurrentUser().getUserId()))showAllAnswers();
    }
}
