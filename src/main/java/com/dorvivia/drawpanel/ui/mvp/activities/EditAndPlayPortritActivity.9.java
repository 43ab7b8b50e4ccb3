package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.BindView;
import com.androidleaf.audiorecord.TimeUtils;
import com.j256.ormlite.dao.DaoManager;
import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.baseframe.common.ThreadPoolManager;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.CoursePlayComponent;
import com.dorvivia.drawpanel.common.CourseRecordeComponent;
import com.dorvivia.drawpanel.common.CourseUtil;
import com.dorvivia.drawpanel.common.PagesCache;
import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.common.WeakHandler;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.CoursesWriter;
import com.dorvivia.drawpanel.db.StudentNoteManager;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.Direction;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.modules.VideoProfile;
import com.dorvivia.drawpanel.ui.widget.ColorWidthChooserDialog;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.TimerText;
import com.dorvivia.drawpanel.ui.widget.layers.AbsWidget;
import com.dorvivia.drawpanel.ui.widget.layers.HandWritingLayer;
import com.dorvivia.drawpanel.ui.widget.layers.InfoWindowAdapter;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItem;
import com.dorvivia.drawpanel.ui.widget.layers.RecognizeWidget;
import com.dorvivia.drawpanel.ui.widget.view.ViewHelper;
import com.alvovan.android.WritePadManager;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Activity for editing, recording and playing a portrait course on a DrawPanelView, with an answer
 * panel alongside it.
 */
public class EditAndPlayPortritActivity extends AppBaseActivity implements  HandWritingLayer.DataPersistantObserver {
    @BindView(R.id.draw_panel_view)
    DrawPanelView drawPanelView;
    boolean isRecording = false;
    protected Course course;

    protected CourseRecordeComponent recordeComponent;
    @BindView(R.id.timer_text)
    TimerText timerText;
    @BindView(R.id.popup_view)
    FrameLayout popuoWindowContainer;
    protected boolean hasPermission = false;
    protected int penColor = Color.BLACK;
    private int highlightPenColor = 0x66ffff00;
    private int penWidth = 3;
    private int highlightPenWidth = 19;
    private int eraserWidth = 49;
    //默认画笔
    private int currentOperator = 0;
    protected boolean isEdit = false;
    private boolean isNewCourse = false;
    private PopupMenu addPagePopupMenu;

    //页面索引
    private int pageIndexX = 1;
    private int pageIndexY = 1;

    private List<OperatorItem> operatorItems = new ArrayList<>();
    private boolean hasDestroyed = true;
    private Map<OperatorItem, AudioProfile> btnAudioMap = new HashMap<>();
    private Map<OperatorItem, SpeakScore> btnSpeakScoreMap = new HashMap<>();
    protected AudioProfile currentRecordAudio;
    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;
    OperatorItem needLinkOperatorItem;
    protected int voiceLength;
    protected Handler timingHandler;
    protected Runnable timingRunnable;
    private AbsWidget absWidget;
    private ServiceConnection mConnection;
    private HandlerThread autoCommitThread;
    WeakHandler playTimeHandler;
    private MediaPlayer mediaPlayer;

    @BindView(R.id.answer_edit_view)
    DrawPanelView answerView;
    protected CoursePlayComponent coursePlayComponent;
    protected CoursesReader coursesReader;
    protected CoursesWriter coursesWriter;
    private StudentNoteManager studentNoteManager;
    @BindView(R.id.time_view)
    TextView timeView;

    private void forceShowTeacherAnswer(RecognizeWidget widget) {
        RecognizeRegion recognizeRegion = widget.getRecognizeRegion();
        removeAllAnswerAudios();
        // In edit or new-course mode, a tap puts the region into edit mode instead of revealing
        // the answer.
        if (isEdit || isNewCourse) {
            drawPanelView.setRecoRegionEditMode(widget);
        } else {
            // In play mode, the teacher's answer is revealed only when the countdown is not
            // running or the course has no time limit, which is 0 or less.
            if (!timerText.isCounting() || course.getTimeLimit() <= 0) {
                recognizeRegion.forceShowAnswer = true;
                showAnswerAudio(recognizeRegion, true);

                drawPanelView.invalidateNew();
                absWidget = widget;
                // Saves the regions so that the forceShowAnswer flag set above is persisted.
                coursesWriter.saveRecoRegions(drawPanelView.getRecognizeRegion());
                showAnswerPop(widget);
            }
        }
    }


    private void showAnswerPop(RecognizeWidget widget) {
        InfoWindowAdapter windowAdapter = drawPanelView.getWindowAdapter();
        if (windowAdapter == null) {
            return;
        }
        // Maps the widget's top-left corner from layer coordinates into view coordinates, so the
        // popup follows the current pan and zoom.
        Matrix matrix = drawPanelView.getLayerMatrix();
        float fs[] = new float[]{widget.left(), widget.top()};
        matrix.mapPoints(fs);
        // The container is emptied before the null checks below. A previous popup is therefore
        // removed even when no new contents are shown.
        popuoWindowContainer.removeAllViews();
        View view = windowAdapter.getWindowContents(widget);
        if (view == null) {
            return;
        }

        popuoWindowContainer.addView(view);
        // The tag records which widget the popup currently belongs to.
        popuoWindowContainer.setTag(widget);
        int width = view.getLayoutParams().width;
        ViewHelper.setTranslationX(popuoWindowContainer, fs[0]);
        ViewHelper.setTranslationY(popuoWindowContainer, fs[1]);
        // Matrix values 0 and 4 are the x and y scale factors. They make the popup grow and shrink
        // with the canvas.
        float ms[] = new float[9];
        matrix.getValues(ms);
        ViewHelper.setScaleX(popuoWindowContainer, ms[0]);
        ViewHelper.setScaleY(popuoWindowContainer, ms[4]);
    }

    /**
     * 通过id切换页面
     */
    private void changePageById(String id) {
        coursePlayComponent.changePage(id);
        pageIndexX = coursePlayComponent.fixPageIndexX();
        pageIndexY = coursePlayComponent.fixPageIndexY();
        // The recorder is pointed at the same page before preparePage, so both components work on
        // one page.
        recordeComponent.setPage(coursePlayComponent.getCurrentPage());
        preparePage();
        // Restores the scroll position last stored for this course id. It starts at 0 when none is
        // stored.
        SharedPreferences preferences = getSharedPreferences("position_history", MODE_PRIVATE);
        int lastIndex = preferences.getInt(course.getCourseId(), 0);
        drawPanelView.selectPage(lastIndex);
    }

    private void showAudioBtns(Collection<AudioProfile> collection) {
        showAudioOperatorItems(collection);
    }


    private void clearOpratorLayer(boolean clearAudio) {
        operatorItems.clear();
        btnAudioMap.clear();
        drawPanelView.clearOperators(clearAudio);
    }


    private void showAudioOperatorItems(Collection<AudioProfile> it) {

        for (AudioProfile p : it) {
            // A resource id of 0 means no custom icon, so the default play icon is used.
            int res = p.getPlayBtnResId() == 0 ? R.drawable.ic_jiang : p.getPlayBtnResId();
            OperatorItem operatorItem = new OperatorItem(drawPanelView.getAudioLayer());
            operatorItem.setId(p.getId());
            operatorItem.addImageResId(res);

            // In edit mode the button gets a second image at index 1, the re-record icon. Index 0
            // stays the play icon.
            if (isEdit) {
                operatorItem.addImageResId(R.drawable.src_rerecord);
            }

            // A button is linked to a recognize region only when the region id is non-empty.
            if (!TextUtils.isEmpty(p.getRelatedRecoRegionId())) {
                operatorItem.extraStr = p.getRelatedRecoRegionId();
            }
            operatorItem.setOrientation(OperatorItem.Orientation.VERTICAL);

            operatorItem.startX = p.getBtnLeft();

            operatorItem.startY = p.getBtnTop();

            operatorItem.width = p.getWidth();
            operatorItem.height = p.getHeight();
            setOperterOptions(operatorItem);

            operatorItems.add(operatorItem);
            btnAudioMap.put(operatorItem, p);
            operatorItem.baseLayerModule = p;
            operatorItem.setOnDrawPanelOperatorItemClickedListner(audioOperatorListner);
            drawPanelView.addOperator(operatorItem);
            drawPanelView.editOperatorLayer(operatorItem, false);

        }
    }

    private void saveOperators() {
        Set<OperatorItem> set = btnSpeakScoreMap.keySet();
        CanvasProerties canvasProerties = drawPanelView.getCanvasProperty();
        for (OperatorItem operatorItem : set) {
            SpeakScore speakScore = btnSpeakScoreMap.get(operatorItem);
            // Each speak-score button is stored both as a fraction of the page size and as
            // absolute pixels. The division is float division, so a zero size gives Infinity or
            // NaN rather than an exception.
            int pageHeight = canvasProerties == null ? drawPanelView.getMeasuredHeight() : canvasProerties.getWidth();
            int pageWdith = canvasProerties == null ? drawPanelView.getMeasuredWidth() : canvasProerties.getHeight();
            // Example: realLeft 150 divided by a pageWdith of 600 gives btnLeftFloat 0.25.
            speakScore.btnLeftFloat = (float) operatorItem.realLeft() / pageWdith;
            speakScore.btnTopFloat = (float) operatorItem.realTop() / pageHeight;
            speakScore.btnLeft = operatorItem.realLeft();
            speakScore.btnTop = operatorItem.realTop();
        }

    }

    final OperatorItem.OnDrawPanelOperatorItemClickedListner audioOperatorListner;

    /**
     * Audio and speak-score buttons are deleted only after a confirmation dialog. Any other
     * operator is removed at once, and the pending recorded audio is cleared.
     */
    private void deleteOperator(OperatorItem operatorItem) {
        if (btnAudioMap.containsKey(operatorItem)) {
            AudioProfile audioProfile = btnAudioMap.get(operatorItem);
            showAlertToDeleteAudio(operatorItem, audioProfile);
        } else if (btnSpeakScoreMap.containsKey(operatorItem)) {
            alertToDeleteSpeak(operatorItem);
        } else {
            operatorItems.remove(operatorItem);
            currentRecordAudio = null;
            drawPanelView.removeOperator(operatorItem);
            drawPanelView.invalidateNew();
        }
    }

    /**
     * Puts the play icon back on every audio button except the given one. Items with no audio
     * profile are skipped.
     */
    private void resetOtherAudioBtns(OperatorItem operatorItem) {
        for (OperatorItem item : operatorItems) {
            AudioProfile btnProfile = btnAudioMap.get(item);
            if (btnProfile == null) {
                continue;
            }
            int res = btnProfile.getPlayBtnResId() == 0 ? R.drawable.ic_jiang : btnProfile.getPlayBtnResId();
            if (item == null || !item.equals(operatorItem)) {
                if (isEdit || isNewCourse) {
                    if (item != null) {
                        item.setResIndex(0, res);
                    }
                } else {
                    if (item != null) {
                        item.setResIndex(0, res);
                    }
                }
            }
        }
        drawPanelView.invalidateNew();
    }

    private void setVideoViewPosition(VideoProfile profile) {
        CanvasProerties styles = drawPanelView.getCanvasProperty();
        if (styles == null) {
            return;
        }
        List<RectF> pages = drawPanelView.getPageRectsWithoutOffset();
        List<ClassPage> classPages = coursesReader.getClassPagesY(coursePlayComponent.getCurrentPage());
        // A single-page width of 0 falls back to the full canvas width for the horizontal
        // fraction.
        int width = styles.getSingleWidth() == 0 ? styles.getWidth() : styles.getSingleWidth();
        int heightOffset = 0;
        int findIndex = 0;
        // Finds the page rectangle that contains the video's top-left corner. heightOffset sums
        // the heights of the pages before it.
        for (RectF rectF : pages) {
            if (rectF.contains(profile.getLeft(), profile.getTop())) {
                findIndex = pages.indexOf(rectF);
                break;
            }
            heightOffset += rectF.height();
        }

        // This assumes the page rectangles and classPages are in the same order, so that one index
        // picks matching entries from both lists.
        profile.setPageId(classPages.get(findIndex).getPageId());
        profile.setLeftFloat((float) profile.getLeft() / width);
        // Example: with pages 800 tall and a video top of 1000, the second page matches,
        // heightOffset is 800, and topFloat is 200 / 800 = 0.25.
        profile.setTopFloat((float) (profile.getTop() - heightOffset) / pages.get(findIndex).height());
        float btnWidth = profile.getWidth();
        float withdHeight = profile.getHeight();
        profile.setWidthFloat(btnWidth / styles.getWidth());
        profile.setHeightFloat(withdHeight / pages.get(findIndex).height());
        coursesWriter.saveVideo(profile);
    }


    protected void setPageBtns() {
        ClassPage currentPage = coursePlayComponent.getCurrentPage();

        // With no page in the play component, the recorder's page is used, and the play component
        // is switched to it so both agree.
        if (currentPage == null) {
            currentPage = recordeComponent.getCurrentPage();
            coursePlayComponent.setCurrentPage(currentPage);
        }
        // Each drag permission follows the neighbour on the opposite side. A page above enables
        // dragging down, and a page on the left enables dragging right.
        ClassPage toUp = coursesReader.getPage(currentPage, Direction.UP);
        findViewById(R.id.up).setEnabled(toUp != null);
        drawPanelView.setCanDragToDown(toUp != null);
        ClassPage toDown = coursesReader.getPage(currentPage, Direction.DOWN);
        findViewById(R.id.down).setEnabled(toDown != null);
        drawPanelView.setCanDragToUp(toDown != null);
        ClassPage toLeft = coursesReader.getPage(currentPage, Direction.LEFT);
        findViewById(R.id.left).setEnabled(toLeft != null);
        drawPanelView.setCanDragToRight(toLeft != null);
        ClassPage toRight = coursesReader.getPage(currentPage, Direction.RIGHT);
        findViewById(R.id.right).setEnabled(toRight != null);
        drawPanelView.setCanDragToLeft(toRight != null);

        setZbtnsState();
    }

    private void setZbtnsState() {
        findViewById(R.id.z_left).setEnabled(coursePlayComponent.hasZLeft());
        findViewById(R.id.z_right).setEnabled(coursePlayComponent.hasZRight());
        MenuItem item = addPagePopupMenu.getMenu().findItem(R.id.page_up);
        // Moving a page up is disabled on the origin page, the one whose orderZ is 0.
        boolean isOriginPage = coursePlayComponent.getCurrentPage().getOrderZ() == 0;
        item.setEnabled(!isOriginPage);
    }


    protected void showAlertToRerecord(OperatorItem startRecordItem, AudioProfile audioProfile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("将会清空对应的录制的数据，确定重新录制？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialog, which) -> {
            voiceLength = 0;
            isRecording = false;
            findViewById(R.id.btn_insert_img).setEnabled(false);
            startRecordItem.setResIndex(1, R.drawable.src_start_record);
            startRecordItem.setResIndex(0, audioProfile.getPlayBtnResId() == 0 ? R.drawable.ic_jiang : audioProfile.getPlayBtnResId());
            startRecordItem.addImageResId(R.drawable.ic_opt_insert_audio);
            resetPen();
            coursePlayComponent.deleteLineByIds(audioProfile);
            recordeComponent.deleteCurrentRecord(audioProfile, false);
            // The button is taken out of btnAudioMap, so it is no longer treated as a playable
            // audio button. It is then removed and added again so the layer picks up the reset
            // icons.
            btnAudioMap.remove(startRecordItem);
            drawPanelView.removeOperator(startRecordItem);
            drawPanelView.addOperator(startRecordItem);
            drawPanelView.editOperatorLayer(startRecordItem, false);
            coursePlayComponent.deleteLineByIds(audioProfile);
            currentRecordAudio = null;
            drawPanelView.invalidateNew();
        });
        builder.create().show();
    }

    /**
     * Unlike the overload above, this keeps the button and only discards its recording, marking
     * the profile as not recorded.
     */
    protected void showAlertToRerecord(AudioProfile audioProfile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("将会清空对应的录制的数据，确定重新录制？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialog, which) -> {
            voiceLength = 0;
            isRecording = false;
            findViewById(R.id.btn_insert_img).setEnabled(false);
            resetPen();
            recordeComponent.deleteCurrentRecord(audioProfile, true);
            audioProfile.setRecorded(false);
            coursePlayComponent.deleteLineByIds(audioProfile);
            currentRecordAudio = null;
            drawPanelView.invalidateNew();
        });
        builder.create().show();
    }

    protected void resetPen() {
        // 0 画笔，1 荧光笔，2 橡皮擦
        if (currentOperator == 2) {
            drawPanelView.erase();
            drawPanelView.ereaseWith(eraserWidth);
            // While an operator item waits to be linked, the eraser deletes lines on the record
            // layer.
            if (needLinkOperatorItem != null) {
                drawPanelView.setRecordLayerDeleteLine();
            }
        } else if (currentOperator == 1) {
            drawPanelView.setPaintColor(highlightPenColor);
            drawPanelView.setStrokeWidth(highlightPenWidth);
        } else if (currentOperator == 0) {
            drawPanelView.setPaintColor(penColor);
            drawPanelView.setStrokeWidth(penWidth);
        }
    }

    private void choosePenColor(View btn, int mWidth, int mColor) {
        ColorWidthChooserDialog dialog = new ColorWidthChooserDialog(this, currentOperator, mWidth, mColor);
        dialog.setListener((width1, color1) -> {
            if (currentOperator == 0) {
                penWidth = width1;
                penColor = color1;
                changeBackground((AppCompatRadioButton) btn, color1);
                drawPanelView.setPaintColor(color1);
                drawPanelView.setStrokeWidth(width1);
                // Pen, highlighter and eraser settings are applied to the answer view as well, so
                // both panels draw alike.
                answerView.setPaintColor(color1);
                answerView.setStrokeWidth(width1);
                LogUtil.e("penWith", "penwith=" + width1);
            } else if (currentOperator == 2) {
                eraserWidth = width1;
                drawPanelView.ereaseWith(width1);
                answerView.ereaseWith(eraserWidth);
            } else if (currentOperator == 1) {
                changeBackground((AppCompatRadioButton) btn, color1);
                highlightPenWidth = width1;
                // The highlighter always uses alpha 0x66, about 40% opacity, whatever alpha was
                // picked. For example, 0xFF3366CC becomes 0x663366CC.
                highlightPenColor = Color.argb(0x66, Color.red(color1), Color.green(color1), Color.blue(color1));
                drawPanelView.setPaintColor(highlightPenColor);
                drawPanelView.setStrokeWidth(width1);
                answerView.setPaintColor(highlightPenColor);
                answerView.setStrokeWidth(highlightPenWidth);
            }
        });
        dialog.show();;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This request code must match the one used when asking for the audio permission. Only the
        // first result is checked.
        if (requestCode == 2354) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                hasPermission = true;
            } else {
                hasPermission = false;
                Toast.makeText(this, "读取声音权限被拒绝", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void saveScreenShot(DrawPanelView view) {
        // The bitmap is taken on the calling thread. Only the file write runs on the pool.
        Bitmap bitmap = view.getBitmap();

        ThreadPoolManager.getInstance().push(new Runnable() {
            @Override
            public void run() {
                try {
                    Utils.saveFile(bitmap, CourseUtil.getPageScreenshotFilePath(course, coursePlayComponent.getCurrentPage()));

                } catch (Exception e) {

                }
                // didComplete runs whether or not the save threw, because any exception is caught
                // and ignored.
                ThreadPoolManager.getInstance().didComplete(this);
            }
        });
    }

    protected void timing() {
        // Stops any running tick chain first, so that only one runnable keeps rescheduling itself.
        stopTiming();
        timingRunnable = new Runnable() {
            @Override
            public void run() {
                // voiceLength counts milliseconds in steps of 100. For example, 600 ticks give
                // 60000 ms. Delays between posts can stretch the real elapsed time.
                voiceLength += 100;
                timeView.setText(TimeUtils.convertMilliSecondToMinute2(voiceLength));
                timingHandler.postDelayed(this, 100);
            }
        };
        timingHandler.postDelayed(timingRunnable, 100);
    }


    protected void createNewCourse(String courseName) {
        Intent intent = getIntent();
        changeVisibility(View.VISIBLE);
        // The subject is -1 when the intent does not carry one.
        int subject = intent.getIntExtra("subject", -1);
        course = new Course();
        course.setLandscape(false);
        course.setSubjectId(subject);
        // The course id is the MD5 of the device serial, the user id and the current time. It also
        // names the course's cache directory below.
        course.setCourseId(com.dorvivia.baseframe.common.Utils.encryptMD5(Build.SERIAL + UserManager.getInstance(getApplicationContext()).getCurrentUser().getUserId() + System.currentTimeMillis()));
        course.setFilePath(PathUtil.getCourseCache() + course.getCourseId());
        course.setCourseName(TextUtils.isEmpty(courseName) ? "点击右侧按钮为课程命名" : courseName);
        course.setRecTime(System.currentTimeMillis());
        User user = UserManager.getInstance(this).getCurrentUser();
        course.setRecorderName(user.getNickName());
        course.setRecorderId(user.getUserId());
    }

    @Override
    protected void onDestroy() {
        Log.e("edit", "onDestroy");
        autoCommitThread.quitSafely();
        unbindService(mConnection);
        hasDestroyed = true;
        // The remaining time is saved only in play mode, not while editing or creating a course.
        if (!isNewCourse && !isEdit) {
            saveTimeLeft();
        }
        // The shared readers, writers and components are released only for a main course.
        if (course != null && course.getMainCourse()) {
            if (coursesWriter != null) {
                coursesWriter.release();
            }
            if (recordeComponent != null) {
                recordeComponent.release();
            }
            if (coursePlayComponent != null) {
                coursePlayComponent.release();
            }
            if (studentNoteManager != null) {
                studentNoteManager.release();
            }

        }

        drawPanelView.release();
        if (timingHandler != null) {
            timingHandler.removeCallbacks(timingRunnable);
        }

        if (playTimeHandler != null) {
            playTimeHandler.removeCallbacksAndMessages(null);
            mediaPlayer.reset();

        }

        try {
            if (pdfiumCore != null && pdfDocument != null) {
                pdfiumCore.closeDocument(pdfDocument);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Failures while clearing the DAO cache and the page cache are ignored, so shutdown
        // continues.
        try {
            DaoManager.clearDaoCache();
            PagesCache.getInstance().getClassPageList(course).clear();
        } catch (Exception e) {
        }
        WritePadManager.recoFree();
        super.onDestroy();
    }
}
