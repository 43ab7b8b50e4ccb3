package com.dorvivia.drawpanel.ui.mvp.activities;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.androidleaf.audiorecord.Player;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.CoursePlayComponent;
import com.dorvivia.drawpanel.common.CourseRecordeComponent;
import com.dorvivia.drawpanel.common.CourseUtil;
import com.dorvivia.drawpanel.common.PagesCache;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.CoursesWriter;
import com.dorvivia.drawpanel.db.StudentNoteManager;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.CheckPoint;
import com.dorvivia.drawpanel.modules.ChoiceItem;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.Direction;
import com.dorvivia.drawpanel.modules.ImageProfile;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.modules.TouchEvent;
import com.dorvivia.drawpanel.modules.VideoProfile;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.TimerText;
import com.dorvivia.drawpanel.ui.widget.layers.AbsWidget;
import com.dorvivia.drawpanel.ui.widget.layers.CheckPointWidget;
import com.dorvivia.drawpanel.ui.widget.layers.HandWritingLayer;
import com.dorvivia.drawpanel.ui.widget.layers.InfoWindowAdapter;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItem;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItemOption;
import com.dorvivia.drawpanel.ui.widget.layers.RecognizeWidget;
import com.dorvivia.drawpanel.ui.widget.layers.TouchImageLayer;
import com.dorvivia.drawpanel.ui.widget.layers.TouchImageWidget;
import com.dorvivia.drawpanel.ui.widget.view.ViewHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Activity that both edits and plays a course in portrait layout. It hosts the draw panel,
 * seekbar, page thumbnails, timer and pen selector, and is the persistence observer for the
 * handwriting layers.
 */
public class EditAndPlayPortritActivity extends AppBaseActivity implements HandWritingLayer.DataPersistantObserver {
    protected int penColor = Color.BLACK;
    /**
     * ARGB colour: alpha 0x66 (about 40% opacity) over yellow, so highlighter strokes stay
     * see-through.
     */
    private int highlightPenColor = 0x66FFFF00;
    private int currentOperator = 0;
    protected boolean playCompleted = false;
    protected boolean isEdit = false;
    private CourseThumbAdapter courseThumbAdapter;
    protected Course course;
    private boolean isNewCourse = false;
    private String savedPageId = "";
    private boolean needCreateNewCourse = true;
    private ClassPage selectedPage = null;
    @BindView(R.id.draw_panel_view)
    DrawPanelView drawPanelView;
    private StudentNoteManager studentNoteManager;
    private MediaPlayer mediaPlayer;
    private AbsWidget absWidget;
    protected CoursePlayComponent coursePlayComponent;
    protected CoursesReader coursesReader;
    protected CoursesWriter coursesWriter;
    protected CourseRecordeComponent recordeComponent;

    @BindView(R.id.video_container)
    View videoParent;

    protected void setlisteners() {
        drawPanelView.setTitle(course.getCourseName());
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Player player = coursePlayComponent.getPlayer();
                if (player != null) {
                    MediaPlayer mediaPlayer = player.mediaPlayer;
                }
                if (fromUser) {
                    coursePlayComponent.changePlayPosition(progress, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the progress updater during a drag so it does not move the thumb under the
                // finger.
                progresshandler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The updater resumes 3000 ms after release. Drag moves call changePlayPosition
                // with false; the release calls it once with true at the final position.
                progresshandler.postDelayed(progressRunnable, 3000);
                coursePlayComponent.changePlayPosition(seekBar.getProgress(), true);
            }
        });
        drawPanelView.setOnChangePageGuestureTiggeredListner(new DrawPanelView.OnChangePageGuestureTiggeredListner() {
            @Override
            public void onChangePageGuestureTiggered(View view, Direction direction) {
                changePage(direction);
            }

            @Override
            public void onPageChanged(DrawPanelView view, int selectedPosition, int pageId) {
                courseThumbAdapter.notifyItemChanged(selectedPosition);
                List<ClassPage> classPages = PagesCache.getInstance().getClassPageList(course);
                if (classPages.isEmpty()) {
                    return;
                }
                // pageId is used as a list index into the cached pages. An empty cache returns
                // above, before any get.
                selectedPage = classPages.get(pageId);
                recordeComponent.setPage(classPages.get(pageId));
                coursePlayComponent.setCurrentPage(classPages.get(pageId));
                courseThumbAdapter.notifyItemChanged(pageId);
                thumbListView.scrollToPosition(pageId);
                setZbtnsState();
            }

            @Override
            public void onNochange() {

            }

            @Override
            public void startChange(DrawPanelView view, Direction direction) {
                // Saves a screenshot of the current page before switching. The next page's bitmap
                // is its cached screenshot, or a blank white view-sized bitmap if no file exists
                // yet.
                saveScreenShot(view);
                // Shrinks the video container so it does not stay over the page being left.
                resetVideoPosition();
                ClassPage classPage = coursesReader.getPage(coursePlayComponent.getCurrentPage(), direction);
                String imagePath = CourseUtil.getPageScreenshotFilePath(course, classPage);
                if (new File(imagePath).exists()) {
                    view.setNextBitmap(BitmapFactory.decodeFile(imagePath));
                } else {
                    Bitmap renderBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
                    renderBitmap.eraseColor(Color.parseColor("#ffffff"));
                    view.setNextBitmap(renderBitmap);
                }
            }
        });
        // Reaching the bottom appends a new page below, and only outside student mode. orderY can
        // be negative, so its absolute value is the thumbnail insert position.
        drawPanelView.setOnReachBottomListener(() -> {
            if (!coursePlayComponent.isStudentMode()) {
                alertSave();
                recordeComponent.setPage(selectedPage);
                ClassPage classPage = recordeComponent.createNewPageOnY(false);
                initDrawerDimen(false);
                coursePlayComponent.changePage(coursePlayComponent.getCurrentPage());
                preparePage();
                int orderY = (int) Math.abs(classPage.getOrderY());
                courseThumbAdapter.notifyItemInserted(orderY);
            }

        });
        drawPanelView.setImageOcrResultListener((String result, int retCode) -> {
            showInputSpeakExamContentDialog(result, currentSpeak);
        });
        drawPanelView.setRecordLeyerDeleteTrigger(new HandWritingLayer.OnDeleteTrigeredListner() {
            @Override
            public void onDeleteTiggered(String pathId) {
                // Thumbnails are refreshed first, while the paths can still be looked up by id to
                // find their pages.
                List<String> pathIds = new ArrayList<>();
                pathIds.add(pathId);
                notifyDeleteLines(pathIds);
                recordeComponent.deleteLine(pathId);
                coursePlayComponent.deleteLine(pathId);
            }

            @Override
            public void onDeletePaths(List<String> pathIds) {
                notifyDeleteLines(pathIds);
                recordeComponent.deleteLines(pathIds);
                coursePlayComponent.deleteLines(pathIds);
            }
        });
        drawPanelView.setTeacherLeyerDeleteTrigger(new HandWritingLayer.OnDeleteTrigeredListner() {
            @Override
            public void onDeleteTiggered(String pathId) {
                List<String> pathIds = new ArrayList<>();
                pathIds.add(pathId);
                notifyDeleteLines(pathIds);
                recordeComponent.deleteLine(pathId);
                coursePlayComponent.deleteLine(pathId);
            }

            @Override
            public void onDeletePaths(List<String> pathIds) {
                notifyDeleteLines(pathIds);
                recordeComponent.deleteLines(pathIds);
                coursePlayComponent.deleteLines(pathIds);
            }
        });

        drawPanelView.setStudentLayerDeleteTrigger(new HandWritingLayer.OnDeleteTrigeredListner() {
            @Override
            public void onDeleteTiggered(String pathId) {
                List<String> pathIds = new ArrayList<>();
                pathIds.add(pathId);
                notifyDeleteLines(pathIds);
                // In the student layer a single delete goes through judgeTrigerToDelete, and the
                // recording component is not touched.
                coursePlayComponent.judgeTrigerToDelete(pathId);
            }

            @Override
            public void onDeletePaths(List<String> pathIds) {
                notifyDeleteLines(pathIds);
                coursePlayComponent.deleteLines(pathIds);
            }
        });


        coursePlayComponent.setPlayListener(new CoursePlayComponent.PlayListener() {
            @Override
            public void playCompleted() {
                isPlaying = false;
                playCompleted = true;
                if (playingOperator != null) {
                    // A play button resource of 0 means none was set, so the default icon is used.
                    int playResId = currentRecordAudio.getPlayBtnResId() == 0 ? R.drawable.ic_jiang : currentRecordAudio.getPlayBtnResId();
                    playingOperator.setResIndex(0, playResId);
                }
                drawPanelView.invalidateNew();

                // Redraws at once and again after 1000 ms.
                drawPanelView.postDelayed(() -> {
                    drawPanelView.invalidateNew();
                }, 1000);
            }

            @Override
            public void next() {

            }

            @Override
            public void pre() {

            }
        });
        penOperator.setOnCheckedChangeListener((radioGroup, id) -> {
            // Every selection first re-enables writing; the no-writing option turns it back off.
            drawPanelView.enableWriting();
            switch (id) {
                case R.id.btn_highlight_pen:
                    changeBackground((AppCompatRadioButton) findViewById(id), highlightPenColor);
                    break;
                case R.id.btn_pen:
                    changeBackground((AppCompatRadioButton) findViewById(id), penColor);
                    break;

                case R.id.enable_wrinte_view:
                    currentOperator = 4;
                    //不能写字 只能点击播放
                    drawPanelView.disableWriting();
                    break;

            }


        });
        // Only a new course that still has to be created starts with the pen. Any other course
        // opens in tap-to-play mode.
        if (isNewCourse && needCreateNewCourse) {
            penOperator.check(R.id.btn_pen);
        } else {
            currentOperator = 4;
            penOperator.check(R.id.enable_wrinte_view);
        }
        setImgLayerOpts();
        List<String> operatorItems = new ArrayList<>();
        operatorItems.add("删除");
        operatorItems.add("确认");
        // The video container consumes every touch, so touches on it are not passed on.
        videoParent.setOnTouchListener((view, motionEvent) -> true);
        // Runs 500 ms after setup. If no page id was passed in, the last page read for this course
        // is taken from "read_history". savedPageId is nulled after the jump, and
        // TextUtils.isEmpty treats null and "" alike.
        pageView.postDelayed(() -> {
            if (TextUtils.isEmpty(savedPageId)) {
                SharedPreferences sharedPreferences = getSharedPreferences("read_history", MODE_PRIVATE);
                savedPageId = sharedPreferences.getString(course.getCourseId(), "");
                if (!TextUtils.isEmpty(savedPageId)) {
                    changePageById(savedPageId);
                    savedPageId = null;
                } else {
                    notifyPagerView(null, false);
                }
            } else {
                changePageById(savedPageId);
                savedPageId = null;
            }


        }, 500);

        drawPanelView.setInfoWindowAdapter(new InfoWindowAdapter() {
            @Override
            public View getWindowContents(AbsWidget absWidget) {
                if (absWidget instanceof RecognizeWidget) {
                    RecognizeRegion recognizeRegion = ((RecognizeWidget) EditAndPlayPortritActivity.this.absWidget).getRecognizeRegion();
                    Bitmap bitmap = coursesReader.getAnswerImage(recognizeRegion);
                    if (bitmap != null) {
                        ImageView imageView = new ImageView(mContext);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        int maxWidth = recognizeRegion.height;
                        // Scales the answer image so its height equals the region height. Example:
                        // region height 100 and a 400x200 bitmap give ratio 0.5 and a 200x100
                        // image. A bitmap height of 0 would divide by zero.
                        float ratio = maxWidth / (float) bitmap.getHeight();

                        Matrix matrix = new Matrix();
                        matrix.postScale(ratio, ratio);

                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        bitmap = Bitmap.createBitmap(bitmap,
                                0, 0,
                                bitmap.getWidth(),
                                bitmap.getHeight(), matrix, true);
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(bitmap.getWidth(), maxWidth));
                        imageView.setImageBitmap(bitmap);
                        return imageView;
                    } else {
                        if (recognizeRegion.needRecognize && !TextUtils.isEmpty(recognizeRegion.answer)) {
                            TextView textView = new TextView(mContext);
                            textView.setText(recognizeRegion.answer);
                            textView.setTextColor(Color.RED);
                        }

                    }
                } else if (absWidget instanceof CheckPointWidget) {
                    CheckPointWidget mCheckPointWidget = (CheckPointWidget) absWidget;
                    View view = View.inflate(getBaseContext(), R.layout.layout_checkpoint_progress, null);
                    CheckPoint checkPoint = coursesReader.getCheckPointData(mCheckPointWidget.getCheckPoint());
                    if (checkPoint != null) {
                        TextView progressView = view.findViewById(R.id.progressView);
                        TextView correctView = view.findViewById(R.id.correctView);
                        // Both values are shown as returned, with a percent sign appended and no
                        // scaling.
                        progressView.setText("已完成：" + checkPoint.getCompleteCount() + "%");
                        correctView.setText("正确率：" + checkPoint.getCorrectRate() + "%");
                        return view;
                    }
                }

                return null;
            }
        });

        // Keeps an open popup pinned to its widget while the canvas moves. The widget's top-left
        // is mapped through the layer matrix, and values[0] and values[4] are the matrix's x and y
        // scale. Example: scale 2 with translation (10, 20) maps (5, 5) to (20, 30).
        drawPanelView.setFlingListener(() -> {
            if (popuoWindowContainer.getChildCount() > 0) {
                if (absWidget != null) {
                    Matrix matrix = drawPanelView.getLayerMatrix();
                    float[] values = new float[9];
                    matrix.getValues(values);
                    float[] dst = new float[]{absWidget.left(), absWidget.top()};
                    matrix.mapPoints(dst);
                    ViewHelper.setTranslationX(popuoWindowContainer, dst[0]);
                    ViewHelper.setTranslationY(popuoWindowContainer, dst[1]);
                    ViewHelper.setScaleX(popuoWindowContainer, values[0]);
                    ViewHelper.setScaleY(popuoWindowContainer, values[4]);
                }
            }
        });
        timerText.setOnStateChangedListener(new TimerText.OnStateChangedListener() {
            @Override
            public void counting(long timeMillis) {

            }

            @Override
            public void onStateChanged(TimerText timerText, TimerText.State state) {
                // When the countdown finishes, the remaining time is saved before all answers are
                // submitted.
                if (state == TimerText.State.FINISH) {
                    saveTimeLeft();
                    submitAllResult();
                }
            }
        });

        timerText.setOnLongClickListener(v -> {
            // A long press ends the test at once, and only when neither editing nor creating a
            // course. Returning true consumes the press either way.
            if (!isEdit && !isNewCourse) {
                timerText.setTime(0, TimeUnit.SECONDS);
                timerText.pause();
                saveTimeLeft();
                submitAllResult();
            }

            return true;
        });

    }

    /**
     * 图片操作设置
     */
    private void setImgLayerOpts() {
        //图片操作设置
        OperatorItemOption.OnClickListener op = (absWidget, operatorItemOption) -> {
            TouchImageWidget imageLayer = (TouchImageWidget) absWidget;
            ImageProfile profile = imageLayer.getImageProfile();
            switch (operatorItemOption.getId()) {
                case R.id.confirm:
                    imageLayer.setEdit(false);
                    // 保存绘制的图片
                    saveImageProfile(profile);
                    break;
                case R.id.delete:
                    imageLayer.delete();
                    recordeComponent.deleteImage(profile);
                    break;
            }
        };
        OperatorItemOption confirm = new OperatorItemOption(R.id.confirm);
        confirm.setDrawable(getDrawable(R.drawable.ic_opt_confirm));
        confirm.setOnClickListener(op);
        drawPanelView.addImageLayerOption(confirm);
        OperatorItemOption delete = new OperatorItemOption(R.id.delete);
        delete.setDrawable(getDrawable(R.drawable.ic_opt_delete));
        delete.setOnClickListener(op);
        drawPanelView.addImageLayerOption(delete);
        drawPanelView.setImageLayerClickListener(new TouchImageLayer.OnImageWidgetClickedListener() {
            @Override
            public void onImageWidgetClicekd(TouchImageWidget absWidget, DrawPanelView drawPanelView) {
            }

            @Override
            public void onImageWidgetLongClick(TouchImageWidget absWidget, DrawPanelView drawPanelView) {
                // Images from a PDF never enter edit mode. Other images do so only while editing.
                if (!absWidget.getImageProfile().isPdfImage) {
                    if (isEdit) {
                        absWidget.setEdit(true);
                    }
                }

            }
        });
    }


    private void saveImageProfile(ImageProfile profile) {
        ImageProfile newImgaeProfile = null;
        try {
            // Normalisation is applied to the clone, not to the profile the widget holds. A failed
            // clone skips saving.
            newImgaeProfile = (ImageProfile) profile.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (newImgaeProfile == null) {
            return;
        }
        CanvasProerties canvasProerties = drawPanelView.getCanvasProperty();
        if (canvasProerties == null) {
            return;
        }
        List<RectF> pageRects = drawPanelView.getPageRectsWithoutOffset();
        int offsetY = 0;
        coursesReader.getClassPagesY(coursePlayComponent.getCurrentPage());
        int widthInPx = canvasProerties == null ? drawPanelView.getMeasuredWidth() : canvasProerties.getSingleWidth();
        // A zero single-page width falls back to the full canvas width, so the division below is
        // not by zero.
        if (widthInPx == 0) {
            widthInPx = canvasProerties.getWidth();
        }
        int pageIndex = 0;
        // offsetY adds up the heights of every page above the one holding the image's start point.
        for (RectF rect : pageRects) {
            if (rect.contains(newImgaeProfile.startX, newImgaeProfile.startY)) {
                pageIndex = pageRects.indexOf(rect);
                break;
            }
            offsetY += rect.height();
        }
        newImgaeProfile.startX /= widthInPx;
        // Stores the image position relative to its page. startX is divided by the page width;
        // startY is taken from the page top and divided by that page's height. Example: pages 800
        // high, width 600, point (300, 1000) gives page 1, offsetY 800, startX 0.5, startY 0.25.
        newImgaeProfile.startY = (float) (newImgaeProfile.startY - offsetY) / pageRects.get(pageIndex).height();
        coursesWriter.saveImageProfile(newImgaeProfile);
    }

    private void submitAllResult() {
        List<RecognizeRegion> recognizeRegions = drawPanelView.getRecognizeRegion();
        if (recognizeRegions == null) {
            return;
        }
        for (RecognizeRegion recognizeRegion : recognizeRegions) {
            recognizeRegion.setSubmit(true);
            // A region with fewer than 3 errors and a wrong answer is forced to 4 errors. A region
            // already at 3 or more keeps its count. answer must not be null here.
            if (recognizeRegion.errorCount < 3) {
                if (!recognizeRegion.answer.equals(recognizeRegion.userAnswer)) {
                    recognizeRegion.errorCount = 4;
                }
            }
        }
        saveRecognizeRegion();
        List<ChoiceItem> choiceItems = drawPanelView.getAllChooseItems();
        // Without choice items the method returns after the regions are saved, so the choose-layer
        // alert is not shown.
        if (choiceItems == null) {
            return;
        }
        // Groups the choice items by groupId so each question is graded as a whole.
        Map<String, List<ChoiceItem>> choiceItemMap = new HashMap<>();
        for (ChoiceItem item : choiceItems) {
            if (choiceItemMap.containsKey(item.groupId)) {
                List<ChoiceItem> items = choiceItemMap.get(item.groupId);
                items.add(item);
            } else {
                List<ChoiceItem> items = new ArrayList<>();
                items.add(item);
                choiceItemMap.put(item.groupId, items);
            }
        }
        List<String> groupIds = new ArrayList<>(choiceItemMap.keySet());
        for (String groupId : groupIds) {
            List<ChoiceItem> choiceItems1 = choiceItemMap.get(groupId);
            boolean allCorrect = true;
            // A group counts as correct only if every item's checked flag matches the student's
            // selection. The scan stops at the first mismatch.
            for (ChoiceItem choiceItem : choiceItems1) {
                choiceItem.hasSubmit = true;
                if (choiceItem.isChecked != choiceItem.studentSelected) {
                    allCorrect = false;
                    break;
                }

            }
            // A wrong group increments and saves every item in it. Items in correct groups are not
            // saved here.
            if (!allCorrect) {
                for (ChoiceItem item : choiceItems1) {
                    item.errorCount++;
                    saveChoiceItem(item);
                }

            }
        }
        drawPanelView.setChooseLayerAlert();
    }

    void hideInfoWindow() {
        popuoWindowContainer.removeAllViews();
    }

    /**
     * Collects the deleted paths from both course data and student notes. Map keys remove
     * duplicate page ids, so each affected thumbnail is refreshed once.
     */
    public void notifyDeleteLines(List<String> ids) {
        List<TouchEvent> touchEvents = coursesReader.getPathById(ids);
        touchEvents.addAll(studentNoteManager.getPathById(ids));
        Map<String, Object> affectedPageIds = new HashMap<>();
        for (TouchEvent event : touchEvents) {
            affectedPageIds.put(event.getPageId(), null);
        }
        for (String pageId : new ArrayList<>(affectedPageIds.keySet())) {
            ClassPage classPage = new ClassPage();
            classPage.setPageId(pageId);
            // indexOf is given a ClassPage that carries only the page id.
            int pagerIndex = coursesReader.getClassPagesY(coursePlayComponent.getCurrentPage()).indexOf(classPage);
            courseThumbAdapter.notifyItemChanged(pagerIndex);
        }
    }

    private void doneEditVideo() {
        // Only the first video profile is positioned, so the list must not be empty.
        setVideoViewPosition(drawPanelView.getVideoProfiles().get(0));
        recordeComponent.saveVideos();
    }


    private void deleteVideo(int pageIndex) {
        resetVideoPosition();
        VideoProfile videoProfile = drawPanelView.deleteVideo(pageIndex);
        recordeComponent.deleteVideo(videoProfile);
    }

    private void resetVideoPosition() {
        // A 1x1 size with zero margins hides the video container without removing it from the
        // layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(1, 1);
        layoutParams.setMargins(0, 0, 0, 0);
        videoParent.setLayoutParams(layoutParams);
    }

    @BindView(R.id.timer_text)
    TimerText timerText;
    @BindView(R.id.seekbar)
    AppCompatSeekBar seekbar;
    @BindView(R.id.page_view)
    TextView pageView;
    @BindView(R.id.thumb_list_view)
    RecyclerView thumbListView;
    @BindView(R.id.popup_view)
    FrameLayout popuoWindowContainer;
    protected AudioProfile currentRecordAudio;
    protected boolean isPlaying;
    private OperatorItem playingOperator;
    private SpeakScore currentSpeak;
    private Runnable progressRunnable;
    private Handler progresshandler;

    @BindView(R.id.pen_operator)
    RadioGroup penOperator;
}
