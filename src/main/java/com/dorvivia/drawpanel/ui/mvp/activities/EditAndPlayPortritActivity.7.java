package com.dorvivia.drawpanel.ui.mvp.activities;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import com.androidleaf.audiorecord.TimeUtils;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.CoursePlayComponent;
import com.dorvivia.drawpanel.common.CourseRecordeComponent;
import com.dorvivia.drawpanel.common.PagesCache;
import com.dorvivia.drawpanel.common.WeakHandler;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.CoursesWriter;
import com.dorvivia.drawpanel.db.StudentNoteManager;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.Direction;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.InputDialog;
import com.dorvivia.drawpanel.ui.widget.TimerText;
import com.dorvivia.drawpanel.ui.widget.layers.CheckedOperatorItemOption;
import com.dorvivia.drawpanel.ui.widget.layers.HandWritingLayer;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItem;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItemOption;
import com.dorvivia.drawpanel.ui.widget.layers.SpeakExamLayer;
import com.dorvivia.drawpanel.ui.widget.layers.SpeakScoreWidget;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// This file is an excerpt of the activity class: it holds a section of its members that handle
// page creation and deletion, speak-score editing, and audio saving and playback. The members
// listed below are declared in other sections and are used by the code here:
//   void hideInfoWindow()
//   private void saveTimeLeft()
//   protected void stopEdit()
//   private void showAllAnswers()
//   protected void notifyPagerView(Direction direction, boolean isCreatePage)
//   private void showAudioBtns(Collection<AudioProfile> collection)
//   private void clearOpratorLayer(boolean z)
//   private void setZbtnsState()
//   protected void resetPen()
//   private void displayPages()
//   private boolean stopRecordSpeakAudio(SpeakScore score)
//   private boolean recordUserSpeakAudio(SpeakScore speakScore)
//   private void fullyPlayUserSpeak(SpeakScore score)
//   private void saveSpeakScores()
//   private class CourseThumbAdapter extends RecyclerView.Adapter<CourseThumbViewHolder>
public class EditAndPlayPortritActivity extends AppBaseActivity
        implements HandWritingLayer.DataPersistantObserver {


    protected CoursePlayComponent coursePlayComponent;

    protected CoursesReader coursesReader;

    protected CoursesWriter coursesWriter;

    protected CourseRecordeComponent recordeComponent;

    protected AudioProfile currentRecordAudio;
    private StudentNoteManager studentNoteManager;
    private SpeakScore currentSpeak;
    private SpeakScoreWidget currentSpeakWidget;
    private PlayType playType = PlayType.NORMAL;
    protected Course course;
    protected boolean isEdit = false;
    boolean isRecording = false;
    @BindView(R.id.video_view)
    VideoView videoView;
    @BindView(R.id.timer_text)
    TimerText timerText;
    @BindView(R.id.draw_panel_view)
    DrawPanelView drawPanelView;
    @BindView(R.id.edit_view)
    ImageView editView;
    @BindView(R.id.time_view)
    TextView timeView;

    protected long startRecTime = System.currentTimeMillis();
    private CourseThumbAdapter courseThumbAdapter;
    private MediaPlayer mediaPlayer;
    private boolean isNewCourse = false;
    private ClassPage selectedPage = null;

    /**
     * Audio buttons on the canvas, keyed to their audio. saveAudios writes every entry.
     */
    private Map<OperatorItem, AudioProfile> btnAudioMap = new HashMap<>();
    private SpeakScore lastPlayed;

    protected boolean isPlaying;

    @BindView(R.id.add_reco_region)
    View addRecoRegion;

    @BindView(R.id.add_selector_choice)
    View addChoiceItemView;
    @BindView(R.id.menu_add_speak_score)
    View addSpeackScoreView;
    @BindView(R.id.menu_add_tapread)
    View addTapReadView;
    @BindView(R.id.add_pdf)
    View addPDFView;
    @BindView(R.id.add_audio)
    View addAudioView;
    private boolean isDeletePage = false;
    WeakHandler playTimeHandler;
    private OperatorItem currentOperatorItem;
    protected Runnable timingRunnable;
    protected int voiceLength;
    protected Handler timingHandler;

    /**
     * Decides how playSpeakUserAudio reacts to a play request.
     */
    enum PlayType {
        NORMAL,
        SAMPLE_SPEAK,
        USER_SPEAK
    }

    /**
     * Plays the stored audio for audioProfile and records drawing in step with it. The path is
     * course folder / page sound folder / file name.
     */
    private void recordPathToAudio(AudioProfile audioProfile) {
        this.currentRecordAudio = audioProfile;
        if (this.mediaPlayer == null) this.mediaPlayer = new MediaPlayer();
        // Listeners are attached before prepare(), because onPrepared is what starts the timing
        // and the drawing recording.
        setRecordToPathListener();
        this.drawPanelView.clearPlayLayer();
        voiceLength = 0;
        this.isRecording = true;
        findViewById(R.id.btn_insert_img).setEnabled(false);
        String mediaPath = course.getFilePath() + "/" + recordeComponent.getCurrentPage().getSoundPath() + "/" + audioProfile.getFileName();
        // Without a file nothing plays and neither listener fires. The flags and the disabled
        // button set above keep their values.
        if (!new File(mediaPath).exists()) return;
        try {
            // NORMAL makes playSpeakUserAudio refuse while isPlaying is set.
            this.playType = PlayType.NORMAL;

            // reset() returns the player to the idle state from wherever the last play left it,
            // which setDataSource requires.
            this.mediaPlayer.reset();
            this.mediaPlayer.setDataSource(mediaPath);
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // Returns to idle so the next call can set a new data source.
            this.mediaPlayer.reset();
        }
    }

    private void setRecordToPathListener() {
        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Drops every pending callback and message on timingHandler, not only
                // timingRunnable.
                timingHandler.removeCallbacksAndMessages(null);
                drawPanelView.stopRedord();
                isRecording = false;

                // Once the audio has played through, slot 1 of the operator item switches to the
                // re-record icon.
                currentOperatorItem.setResIndex(1, R.drawable.src_rerecord);
                mediaPlayer.reset();
                EditAndPlayPortritActivity.this.drawPanelView.invalidateNew();
            }
        });
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                EditAndPlayPortritActivity.this.initPlayTiming();
                playTimeHandler.sendEmptyMessage(0);
                // Drawing timestamps are measured from this moment, when the audio actually
                // starts.
                startRecTime = System.currentTimeMillis();
                drawPanelView.startRedord(EditAndPlayPortritActivity.this);
                EditAndPlayPortritActivity.this.resetPen();
            }
        });
    }

    /**
     * Builds the handler only once; later calls reuse it.
     */
    private void initPlayTiming() {
        if (playTimeHandler == null)
            playTimeHandler = new WeakHandler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // Remaining time is duration minus position, e.g. 65000 - 5000 = 60000 ms.
                    String formatMsg = TimeUtils.convertMilliSecondToMinute2(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition());
                    timeView.setText(formatMsg);
                    // Re-posts itself every 200 ms. Nothing in this callback ends the loop, so it
                    // runs until its messages are removed.
                    playTimeHandler.sendEmptyMessageDelayed(0, 200);
                    return true;
                }
            });
    }

    /**
     * Stores each audio button's position and size as fractions of the page it sits on, then
     * writes each one.
     */
    private void saveAudios() {
        Set<OperatorItem> btns = this.btnAudioMap.keySet();
        CanvasProerties canvasProerties = this.drawPanelView.getCanvasProperty();
        if (canvasProerties == null) return;
        List<RectF> rectFS = this.drawPanelView.getPageRectsWithoutOffset();
        List<ClassPage> classPages = this.coursesReader.getClassPagesY(this.coursePlayComponent.getCurrentPage());

        for (OperatorItem operatorItem : btns) {
            AudioProfile audioProfile = (AudioProfile) this.btnAudioMap.get(operatorItem);
            // Uses the single-page width when it is set, otherwise the whole canvas width.
            int canvasW = canvasProerties == null ? this.drawPanelView.getMeasuredWidth() : canvasProerties.getSingleWidth() == 0 ? canvasProerties.getWidth() : canvasProerties.getSingleWidth();
            int totalHeight = 0;
            int index = 0;
            // Finds the page rect holding the button's top-left corner and sums the heights of the
            // rects before it, so the top can be stored relative to its own page. RectF.contains
            // excludes the right and bottom edges, so a point exactly on a page's bottom edge
            // counts toward the next page.
            for (RectF rect : rectFS) {
                if (rect.contains(operatorItem.realLeft(), operatorItem.realTop())) {
                    index = rectFS.indexOf(rect);
                    break;
                }
                totalHeight = (int) (((float) totalHeight) + rect.height());
            }
            // If no rect contains the point, index stays 0 and the first page's id is used.
            // classPages must be in the same order as rectFS for the index to pick the matching
            // page.
            audioProfile.setPageId(((ClassPage) classPages.get(index)).getPageId());
            // Example: two pages 1000 high, canvas 600 wide, button at (300, 1500). It falls in
            // the second rect, so totalHeight is 1000, left is 300/600 = 0.5 and top is 500/1000 =
            // 0.5.
            audioProfile.setBtnLeftFloat(((float) operatorItem.realLeft()) / ((float) canvasW));
            audioProfile.setBtnTopFloat(((float) (operatorItem.realTop() - totalHeight)) / ((RectF) rectFS.get(index)).height());
            audioProfile.setBtnLeft(operatorItem.realLeft());
            // The width ratio divides by the full canvas width, even when the left position used
            // the single-page width.
            float ratorWidth = ((float) operatorItem.getWidth()) / ((float) canvasProerties.getWidth());
            float ratorHeight = operatorItem.getHeight() / ((RectF) rectFS.get(index)).height();
            audioProfile.setWidthFloat(ratorWidth);
            audioProfile.setHeightFloat(ratorHeight);
            audioProfile.setBtnTop(operatorItem.realTop());
            long lastRecordDuration = this.recordeComponent.getRecordDuration();
            // A zero or negative duration from the recorder leaves the stored duration as it was.
            if (lastRecordDuration > 0) audioProfile.setDuration(lastRecordDuration);
            this.coursesWriter.updateAudio(audioProfile);
        }
    }

    /**
     * Same fractional layout as saveAudios, for a single audio.
     */
    private void saveAudio(AudioProfile audioProfile) {
        CanvasProerties canvasProerties = this.drawPanelView.getCanvasProperty();
        if (canvasProerties == null) return;
        List<RectF> rectFS = this.drawPanelView.getPageRectsWithoutOffset();
        List<ClassPage> classPages = this.coursesReader.getClassPagesY(this.coursePlayComponent.getCurrentPage());

        int canvasW = canvasProerties.getSingleWidth() == 0 ? canvasProerties.getWidth() : canvasProerties.getSingleWidth();
        int totalHeight = 0;
        int index = 0;
        // Same page lookup as saveAudios, but from the stored btnLeft/btnTop. Duration and
        // absolute position are left untouched.
        for (RectF rect : rectFS) {
            if (rect.contains(audioProfile.getBtnLeft(), audioProfile.getBtnTop())) {
                index = rectFS.indexOf(rect);
                break;
            }
            totalHeight = (int) (((float) totalHeight) + rect.height());
        }
        audioProfile.setPageId(((ClassPage) classPages.get(index)).getPageId());
        audioProfile.setBtnLeftFloat(((float) audioProfile.getBtnLeft()) / ((float) canvasW));
        audioProfile.setBtnTopFloat(((float) (audioProfile.getBtnTop() - totalHeight)) / ((RectF) rectFS.get(index)).height());
        float ratorWidth = ((float) audioProfile.getWidth()) / ((float) canvasProerties.getWidth());
        float ratorHeight = audioProfile.getHeight() / ((RectF) rectFS.get(index)).height();
        audioProfile.setWidthFloat(ratorWidth);
        audioProfile.setHeightFloat(ratorHeight);
        this.coursesWriter.updateAudio(audioProfile);
    }

    protected void changePageZ(Direction direction) {
        stopEdit();
        // The selected page and the recorder's page change only when the component actually moved.
        // The thumbnails are refreshed either way.
        if (this.coursePlayComponent.changePageWithoutResetPosition(direction)) {
            this.selectedPage = (ClassPage) this.coursePlayComponent.getCurrentPage();
            this.recordeComponent.setPage(this.selectedPage);
        }
        this.courseThumbAdapter.notifyDataSetChanged();
        setZbtnsState();
    }

    protected void changePage(Direction direction) {
        stopEdit();
        notifyPagerView(direction, false);
    }

    /**
     * Removes only timingRunnable; other messages on timingHandler stay queued.
     */
    protected void stopTiming() {
        this.timingHandler.removeCallbacks(this.timingRunnable);
        voiceLength = 0;
    }

    private void createPageBottom() {
        // Saves the current recording and releases the recorder before the new page is created.
        alertSave();
        // The new page is placed relative to the selected page.
        this.recordeComponent.setPage(this.selectedPage);
        ClassPage classPage = this.recordeComponent.createNewPageOnY(false);
        displayPages();
        // The thumbnail position is the magnitude of orderY, e.g. orderY -3 gives position 3.
        int toPosition = (int) Math.abs(classPage.getOrderY());
        this.courseThumbAdapter.notifyItemInserted(toPosition);
        this.drawPanelView.selectPage(toPosition);
    }

    private void createPageOnTop() {
        this.recordeComponent.setPage(this.selectedPage);
        // The base page cannot get a page above it. This check runs before anything is saved.
        if (this.recordeComponent.getCurrentPage().isBasePage()) {
            showShortToast("已经是最顶页");
            return;
        }
        // Saving happens before the dialog, so it also happens when the user cancels.
        alertSave();
        // stopTiming inside alertSave has just set voiceLength to 0, so this shows zero.
        timeView.setText(TimeUtils.convertMilliSecondToMinute2(voiceLength));
        AlertDialog.Builder builder = new AlertDialog.Builder(EditAndPlayPortritActivity.this);
        builder.setMessage("是否在当前页上层新增一页？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialog, which) -> {
            ClassPage classPage = EditAndPlayPortritActivity.this.recordeComponent.createNewPageOnY(true);
            EditAndPlayPortritActivity.this.displayPages();
            int toPosition = (int) Math.abs(classPage.getOrderY());
            EditAndPlayPortritActivity.this.courseThumbAdapter.notifyItemInserted(toPosition);
            EditAndPlayPortritActivity.this.drawPanelView.selectPage(toPosition);

        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void alertSave() {
        // Stops the voice timer and resets voiceLength before saving.
        stopTiming();
        new AlertDialog.Builder(this).setTitle("是否保存");
        // save() must run before releaseRecorder().
        this.recordeComponent.save();

        this.recordeComponent.releaseRecorder();
    }


    /**
     * The page is deleted only after the user confirms.
     */
    public void deleteCurrentPage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditAndPlayPortritActivity.this);
        builder.setMessage("是否删除当前页？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialog, which) -> {

            List<ClassPage> classPages = PagesCache.getInstance().getClassPageList(course);
            // The index is taken before deletion and is the thumbnail position removed later.
            int old = classPages.indexOf(EditAndPlayPortritActivity.this.selectedPage);
            EditAndPlayPortritActivity.this.isDeletePage = true;
            EditAndPlayPortritActivity.this.recordeComponent.setPage(EditAndPlayPortritActivity.this.selectedPage);
            EditAndPlayPortritActivity.this.recordeComponent.deletePage();
            EditAndPlayPortritActivity.this.displayPages();
            // With a single page the list keeps its size: the page the recorder now holds takes
            // slot 0, and that thumbnail is redrawn.
            if (classPages.size() == 1) {
                EditAndPlayPortritActivity.this.selectedPage = recordeComponent.getCurrentPage();
                classPages.set(0, recordeComponent.getCurrentPage());
                EditAndPlayPortritActivity.this.courseThumbAdapter.notifyItemChanged(0);
                EditAndPlayPortritActivity.this.drawPanelView.selectPage(0);
            } else {
                classPages.remove(EditAndPlayPortritActivity.this.selectedPage);
                // Selects the page before the deleted one, or the new first page when the first
                // was deleted. Deleting B from A,B,C selects A at 0; deleting A selects B, now at
                // 0.
                if (old > 0) {
                    int page = old - 1;
                    EditAndPlayPortritActivity.this.selectedPage = (ClassPage) classPages.get(page);

                    EditAndPlayPortritActivity.this.drawPanelView.selectPage(page);
                } else {
                    EditAndPlayPortritActivity.this.selectedPage = (ClassPage) classPages.get(0);

                    EditAndPlayPortritActivity.this.drawPanelView.selectPage(0);
                }

                EditAndPlayPortritActivity.this.courseThumbAdapter.notifyItemRemoved(old);
                // Redraws the thumbnail of the newly selected page.
                int changeItem = PagesCache.getInstance().getClassPageList(course).indexOf(selectedPage);
                EditAndPlayPortritActivity.this.courseThumbAdapter.notifyItemChanged(changeItem);
            }
            // Leaves student mode after any deletion.
            EditAndPlayPortritActivity.this.coursePlayComponent.setStudentMode(false);
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void toggleEdit() {
        if (this.isEdit) {
            this.isEdit = false;
            this.editView.setImageResource(R.drawable.src_edit);
            stopEdit();
        } else {
            this.isEdit = true;
            this.editView.setImageResource(R.drawable.src_stop_edit);
            startEdit();
        }
    }

    /**
     * Pauses both playback sources, switches the panel to teacher editing, resets the countdown to
     * the course time limit in minutes and shows the editing buttons.
     */
    private void startEdit() {
        if (this.coursePlayComponent != null) {
            this.coursePlayComponent.pause();
        }
        findViewById(R.id.head_options_layout).invalidate();
        this.videoView.pause();
        this.drawPanelView.clearPlayLayer();
        this.isEdit = true;
        this.drawPanelView.setLayerEnabled(DrawPanelView.OperatorType.STUDENT, false);
        this.editView.setImageResource(R.drawable.src_stop_edit);
        if (this.coursePlayComponent != null) {
            this.coursePlayComponent.setStudentMode(false);
        }
        this.drawPanelView.setDoublePointTouchPageEnbabled(false);
        this.drawPanelView.showRecoResult(false);
        clearOpratorLayer(false);
        this.isPlaying = false;
        showAudioBtns(this.coursesReader.getAudios(this.coursePlayComponent.getCurrentPage()));
        showSpeakCoreBtns();
        this.drawPanelView.setChoiceItemsTeacherMode();
        hideInfoWindow();
        showAllAnswers();
        this.timerText.pause();
        this.timerText.setTime(this.course.getTimeLimit(), TimeUnit.MINUTES);
        saveTimeLeft();
        this.timerText.setVisibility(View.GONE);
        this.drawPanelView.setOnlyEnableGeusture(false);
        this.drawPanelView.setDrawCoverBoarder(true);
        changeVisibility(View.VISIBLE);
        this.drawPanelView.clearPlayLayer();
        resetPen();
    }

    private void showSpeakCoreBtns() {
        // Clears the existing widgets first, so repeated calls do not stack duplicates.
        this.drawPanelView.clearSpeakScores();
        List<SpeakScore> speakCores = this.coursesReader.getSpeakCores(this.coursePlayComponent.getCurrentPage(), true);
        // Merges the stored speak scores with this course's student notes.
        List<SpeakScore> speakScores = this.studentNoteManager.getSpeakScores(speakCores, this.course);
        this.drawPanelView.addSpeakExam(speakScores);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveRecoResult(EBEvent.ChangedRecoResultEvent event) {
        this.studentNoteManager.saveRecoRegions(event.recognizeRegion, this.course);
    }

    /**
     * Builds the four option buttons on speak-score widgets and the listener for region play,
     * record and long press.
     */
    private void setSpeakExamOptions() {
        OperatorItemOption.OnClickListener listener = (operatorItem, clickedOption) -> {
            SpeakScore speakScore = ((SpeakScoreWidget) operatorItem).getSpeakScore();
            int id = clickedOption.getId();
            // Options are told apart by id. Content edits the text, delete removes the score from
            // the view and the database, and ok leaves text mode and saves. Choose has no click
            // action here; its checked listener handles it.
            if (id != R.id.content) {
                if (id != R.id.delete) {
                    if (id == R.id.ok) {
                        drawPanelView.chooseTextMode(false);
                        saveSpeakScores();
                        drawPanelView.setSpeakExamLayerEdit(false, speakScore);
                    }
                } else {
                    drawPanelView.removeSpeakScore(speakScore);
                    coursesWriter.deleteSpeak(speakScore);
                }
            } else {
                currentSpeak = speakScore;
                showInputSpeakExamContentDialog(speakScore.text, currentSpeak);
            }
        };
        OperatorItemOption okOption = new OperatorItemOption(R.id.ok);
        okOption.setDrawable(getResources().getDrawable(R.drawable.ic_opt_confirm, null));
        okOption.setOnClickListener(listener);
        OperatorItemOption deleteOption = new OperatorItemOption(R.id.delete);
        deleteOption.setDrawable(getResources().getDrawable(R.drawable.ic_opt_delete, null));
        deleteOption.setOnClickListener(listener);
        CheckedOperatorItemOption chooseOption = new CheckedOperatorItemOption(R.id.choose);
        chooseOption.setText("选取");
        chooseOption.setOnClickListener(listener);
        chooseOption.setBgDrawable(getDrawable(R.drawable.selector_no_mark));
        OperatorItemOption contentOption = new OperatorItemOption(R.id.content);
        contentOption.setText("内容");
        contentOption.setOnClickListener(listener);
        chooseOption.setOnCheckedChangedListener((operatorItem, checkedOption, isChecked) -> {
            SpeakScoreWidget widget = (SpeakScoreWidget) operatorItem;
            SpeakScore speakScore = widget.getSpeakScore();
            drawPanelView.chooseTextMode(isChecked);
            SpeakScoreWidget lastWidget = this.currentSpeakWidget;
            // Only one speak widget can be in choose mode at a time
            if (lastWidget != null && lastWidget != widget) {
                ((CheckedOperatorItemOption) lastWidget.findOptionsById(R.id.choose)).setChecked(false);
            }
            // Unchecking leaves currentSpeak and currentSpeakWidget unchanged.
            if (isChecked) {
                currentSpeak = speakScore;
                this.currentSpeakWidget = widget;
            }
        });
        this.drawPanelView.addSpeakExamOptions(okOption);
        this.drawPanelView.addSpeakExamOptions(deleteOption);
        this.drawPanelView.addSpeakExamOptions(chooseOption);
        this.drawPanelView.addSpeakExamOptions(contentOption);
        this.drawPanelView.setSpeakExamLayerRegionClickListener(new SpeakExamLayer.OnRegionClickListener() {
            @Override
            public boolean playStateChanged(SpeakScore score, boolean isPlay) {
                // Answers are played and recorded only in play mode on an existing course.
                // Otherwise false is returned and nothing happens.
                if (!EditAndPlayPortritActivity.this.isEdit && !EditAndPlayPortritActivity.this.isNewCourse) {
                    return EditAndPlayPortritActivity.this.playSpeakUserAudio(score, isPlay);
                }
                return false;
            }

            @Override
            public boolean recordStateChanged(SpeakScore score, boolean isRecord) {
                if (!EditAndPlayPortritActivity.this.isEdit && !EditAndPlayPortritActivity.this.isNewCourse) {
                    if (isRecord) {
                        return EditAndPlayPortritActivity.this.recordUserSpeakAudio(score);
                    }
                    return EditAndPlayPortritActivity.this.stopRecordSpeakAudio(score);
                }
                return false;
            }

            @Override
            public void regionLongClickListener(SpeakScore score, int position) {
                // A long press opens editing only in edit mode or for a new course.
                if (EditAndPlayPortritActivity.this.isNewCourse || EditAndPlayPortritActivity.this.isEdit) {
                    EditAndPlayPortritActivity.this.drawPanelView.setSpeakExamLayerEdit(true, score);
                }
            }
        });
    }

    private void showInputSpeakExamContentDialog(String text, SpeakScore speakScore) {
        if (speakScore == null) {
            return;
        }
        InputDialog.Builder builder = new InputDialog.Builder();
        builder.setHint("输入内容");
        builder.setInputText(text);
        builder.setListener(new InputDialog.Listener() {
            @Override
            public void onPositive(CharSequence sequence) {
                String content = sequence.toString().trim();
                EditAndPlayPortritActivity.this.drawPanelView.chooseTextMode(false);
                if (EditAndPlayPortritActivity.this.currentSpeakWidget != null) {
                    ((CheckedOperatorItemOption) EditAndPlayPortritActivity.this.currentSpeakWidget.findOptionsById(R.id.choose))
                            .setChecked(false);
                }
                // An empty or whitespace-only entry shows a toast and reopens the dialog.
                // Cancelling leaves the text unchanged.
                if (TextUtils.isEmpty(content)) {
                    EditAndPlayPortritActivity.this.showToast("内容不可为空");
                    EditAndPlayPortritActivity.this.showInputSpeakExamContentDialog(content, speakScore);
                } else {
                    // The text is set on the object only; nothing here writes it to the database.
                    speakScore.text = content;
                    EditAndPlayPortritActivity.this.drawPanelView.invalidateNew();
                }
            }

            @Override
            public void onNegative() {
            }
        }).create().showNow(getSupportFragmentManager(), "InputSpeakExam");
    }

    private boolean playSpeakUserAudio(SpeakScore score, boolean isPlay) {
        // Refused while course audio is playing or a recording is running.
        if (this.isPlaying && this.playType == PlayType.NORMAL) {
            return false;
        }
        if (this.isRecording) {
            return false;
        }
        // Only in USER_SPEAK mode does isPlay choose between start and stop. In the other modes
        // every call starts playback.
        if (this.playType == PlayType.USER_SPEAK) {
            if (isPlay) {
                stopTiming();
                this.lastPlayed = score;
                fullyPlayUserSpeak(score);
            } else {
                stopTiming();
                // After stop() the player must be reset or prepared again before it can play.
                this.mediaPlayer.stop();
                this.drawPanelView.stopPlayUserSpeak();
            }
        } else {
            this.lastPlayed = score;
            fullyPlayUserSpeak(score);
        }
        return true;
    }

    private void changeVisibility(int visibility) {
        // Anything other than VISIBLE hides the editing buttons
        if (visibility != View.VISIBLE) {
            visibility = View.GONE;
        }
        findViewById(R.id.search_btn).setVisibility(visibility);
        findViewById(R.id.btn_delete_page).setVisibility(visibility);
        findViewById(R.id.btn_insert_img).setVisibility(visibility);
        // addRecoRegion below is bound to this same id, so its later call decides the final
        // visibility.
        findViewById(R.id.add_reco_region).setVisibility(View.GONE);
        findViewById(R.id.add_page_btn).setVisibility(visibility);
        findViewById(R.id.add_checkpoint).setVisibility(visibility);
        findViewById(R.id.add_video).setVisibility(visibility);
        this.addPDFView.setVisibility(visibility);
        this.addAudioView.setVisibility(visibility);
        this.addChoiceItemView.setVisibility(visibility);
        this.addSpeackScoreView.setVisibility(visibility);
        this.addTapReadView.setVisibility(visibility);
        this.addRecoRegion.setVisibility(visibility);
    }
}
