package com.dorvivia.drawpanel.ui.mvp.activities;

import android.animation.ObjectAnimator;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.BindView;

import com.androidleaf.audiorecord.Player;
import com.dorvivia.baseframe.common.Utils;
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
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.LayerProfile;
import com.dorvivia.drawpanel.modules.RecoRegionAnswerMap;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.TouchEvent;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.layers.CheckedOperatorItemOption;
import com.dorvivia.drawpanel.ui.widget.layers.HandWritingLayer;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItem;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItemOption;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits and plays a course. It is also the stroke observer while pre-data is recorded for an audio
 * button.
 */
public class EditAndPlayPortritActivity extends AppBaseActivity implements HandWritingLayer.DataPersistantObserver {

    @BindView(R.id.draw_panel_view)
    DrawPanelView drawPanelView;

    protected Course course;


    @BindView(R.id.time_view)
    TextView timeView;

    @BindView(R.id.seekbar)
    AppCompatSeekBar seekbar;

    protected CoursesReader coursesReader;
    protected CoursesWriter coursesWriter;
    protected Runnable timingRunnable;
    protected Handler timingHandler;
    protected int voiceLength;
    protected CourseRecordeComponent recordeComponent;
    protected boolean hasPermission = false;
    protected int penColor = 0xFF000000;
    /**
     * The alpha is 0x66 = 102 of 255, so the highlighter is about 40% opaque yellow.
     */
    private int highlightPenColor = 0x66FFFF00;
    private int penWidth = 3;
    private int highlightPenWidth = 19;
    private int eraserWidth = 49;

    protected CoursePlayComponent coursePlayComponent;
    /**
     * 0 is the pen, 1 the highlighter and 2 the eraser, as read by showAnswerEditView.
     */
    private int currentOperator = 0;
    protected boolean isEdit = false;
    protected AudioProfile currentRecordAudio;
    protected boolean isPlaying;
    boolean isRecording = false;
    /**
     * Reset each time recording starts.
     */
    protected long startRecTime = System.currentTimeMillis();
    private boolean isNewCourse = false;
    private List<OperatorItem> operatorItems = new ArrayList<>();
    List<RecoRegionAnswerMap> answerPathsIds = new ArrayList<>();
    List<TouchEvent> answerTouchEvents = new ArrayList<>();
    /**
     * Keyed by the operate id of the first profile in each saved answer batch.
     */
    Map<String, List<TouchEvent>> opratorTouchEvents = new HashMap<>();
    @BindView(R.id.answer_area)
    LinearLayout answerLayout;
    @BindView(R.id.answer_edit_view)
    DrawPanelView answerView;
    private boolean isAnswerEdit = false;
    private Map<OperatorItem, AudioProfile> btnAudioMap = new HashMap<>();

    private void showAnswerEditView(RecognizeRegion tappedRegion) {
        answerLayout.setVisibility(View.VISIBLE);
        answerPathsIds.clear();
        answerTouchEvents.clear();

        // 0 is the pen, 1 the highlighter and 2 the eraser. Any other value leaves the answer
        // view's paint as it was.
        if (currentOperator == 2) {
            answerView.erase();
            answerView.ereaseWith(eraserWidth);
        } else if (currentOperator == 1) {
            answerView.setPaintColor(highlightPenColor);
            answerView.setStrokeWidth(highlightPenWidth);
        } else if (currentOperator == 0) {
            answerView.setPaintColor(penColor);
            answerView.setStrokeWidth(penWidth);
        }
        answerView.clearTeacherNote();
        answerView.invalidateNew();

        // The stored answer paths are drawn 100 ms later on the view's queue, after the reset
        // above has run.
        answerView.postDelayed(() -> {
            List<TouchEvent> answerPaths = coursesReader.getAnswerPaths(tappedRegion);
            answerView.drawPath(answerPaths, DrawPanelView.OperatorType.TEACHER);
        }, 100);
        answerView.setDataPersistantObserver(new HandWritingLayer.DataPersistantObserver() {
            @Override
            public void save(ArrayList<LayerProfile> arrayList) {
                CanvasProerties canvasProerties = answerView.getCanvasProperty();
                RecoRegionAnswerMap recoRegionAnswerMap = new RecoRegionAnswerMap();
                recoRegionAnswerMap.recoRegionId = tappedRegion.regionId;
                TouchEvent first = (TouchEvent) arrayList.get(0);
                recoRegionAnswerMap.touchEventOptId = first.getOperateId();
                answerPathsIds.add(recoRegionAnswerMap);
                List<TouchEvent> touchEvents = new ArrayList<>();
                for (LayerProfile layerProfile : arrayList) {
                    // Only profiles of type 2 are kept, and each is retagged as type 4 before it
                    // is collected.
                    if (layerProfile.getProfileType() == 2) {
                        TouchEvent touchEvent = (TouchEvent) layerProfile;
                        touchEvent.setType(4);
                        // Stored coordinates are multiplied by the canvas size, so x = 0.25 on an
                        // 800-wide canvas becomes 200.
                        touchEvent.setX(touchEvent.getX() * canvasProerties.getWidth());
                        touchEvent.setY(touchEvent.getY() * canvasProerties.getHeight());
                        answerTouchEvents.add(touchEvent);
                        touchEvents.add(touchEvent);
                    }
                }
                opratorTouchEvents.put(first.getOperateId(), touchEvents);
                answerView.invalidateNew();
            }

            @Override
            public void saveSingle(LayerProfile layerProfile) {

            }
        });
        answerView.setTeacherLeyerDeleteTrigger(new HandWritingLayer.OnDeleteTrigeredListner() {
            @Override
            public void onDeletePaths(List<String> trigeredOperatorIds) {
                List<RecoRegionAnswerMap> deleteAnswerMaps = new ArrayList<>();
                for (String trigeredOperatorId : trigeredOperatorIds) {
                    List<TouchEvent> touchEvents = opratorTouchEvents.get(trigeredOperatorId);
                    // Ids drawn before this overlay opened have no entry here, so only the stored
                    // rows are deleted for them.
                    if (touchEvents != null) {
                        answerTouchEvents.removeAll(touchEvents);
                    }
                    opratorTouchEvents.remove(trigeredOperatorId);
                    coursesWriter.deleteTouchPaths(trigeredOperatorId);
                    coursesWriter.deleteRecoAnswers(trigeredOperatorId);
                    for (RecoRegionAnswerMap answerPathsId : answerPathsIds) {
                        if (answerPathsId.touchEventOptId.equals(trigeredOperatorId)) {
                            deleteAnswerMaps.add(answerPathsId);
                            break;
                        }
                    }
                }
                // Matches are collected first and removed after the loop, because removing inside
                // the for-each would throw ConcurrentModificationException.
                answerPathsIds.removeAll(deleteAnswerMaps);
            }

            @Override
            public void onDeleteTiggered(String operatorId) {

            }
        });
        answerView.setPageIndexEnabled(false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(answerLayout.getChildAt(0), "alpha", 0f, 0.5f);
        animator.setDuration(500);
        animator.start();
        // Touches that reach the overlay itself are always consumed, so they never fall through to
        // the panel beneath. Lifting the finger hides the overlay.
        answerLayout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setVisibility(View.GONE);
            }
            return true;
        });
    }

    /**
     * The button whose pre-data is being recorded, or null. It is always set and cleared together
     * with editPreData.
     */
    OperatorItem needLinkOperatorItem;

    /**
     * Converts one region to page-relative fractions and saves a clone of it. The page is the
     * first one whose rect contains the region's top-left corner. Returns false and writes nothing
     * when no page contains that corner.
     */
    private boolean saveRecognizeRegion(RecognizeRegion recognizeRegion) {
        List<RectF> pageRects = drawPanelView.getPageRectsWithoutOffset();
        boolean saveSuccess = false;
        // accumulated height of the pages above the one holding the region
        int count = 0;
        for (int index = 0; index < pageRects.size(); index++) {
            if (pageRects.get(index).contains(recognizeRegion.left, recognizeRegion.top)) {
                RecognizeRegion region = (RecognizeRegion) recognizeRegion.clone();
                region.pageId = PagesCache.getInstance().getPage(course, index).getPageId();
                // With pages 1000 and 1200 high, a top of 1500 lands on page 1 as 500, so topFloat
                // is 500 / 1200 ≈ 0.417.
                region.top = region.top - count;
                region.leftFloat = ((float) region.left / (float) drawPanelView.getCanvasProperty().getWidth());
                region.topFloat = ((float) region.top / (float) drawPanelView.getCanvasProperty().getHeight(index));
                region.widthFloat = (float) region.width / (float) drawPanelView.getCanvasProperty().getWidth();
                region.heightFloat = (float) region.height / (float) drawPanelView.getCanvasProperty().getHeight(index);
                ArrayList<RecognizeRegion> recognizeRegions = new ArrayList<>();
                recognizeRegions.add(region);
                coursesWriter.saveRecoRegions(recognizeRegions);
                saveSuccess = true;
                break;
            }
            count += drawPanelView.getCanvasProperty().getHeight(index);
        }
        return saveSuccess;
    }

    private StudentNoteManager studentNoteManager;

    /**
     * Converts every region the same way as the single-region overload. Regions whose top-left
     * lies on no page are dropped from the list obtained above.
     */
    private void saveRecognizeRegion() {
        List<RecognizeRegion> recognizeRegions = drawPanelView.getRecognizeRegion();
        List<RecognizeRegion> regions = new ArrayList<>();

        List<RectF> pageRects = drawPanelView.getPageRectsWithoutOffset();
        List<RecognizeRegion> needDelRegions = new ArrayList<>();
        for (RecognizeRegion recognizeRegion : recognizeRegions) {

            int offset = 0;
            boolean hasSave = false;

            for (int pageIndex = 0; pageIndex < pageRects.size(); pageIndex++) {
                RectF pageRect = pageRects.get(pageIndex);
                if (pageRect.contains(recognizeRegion.left, recognizeRegion.top)) {
                    RecognizeRegion saveRegion = (RecognizeRegion) recognizeRegion.clone();
                    saveRegion.pageId = PagesCache.getInstance().getPage(course, pageIndex).getPageId();
                    saveRegion.top = saveRegion.top - offset;
                    saveRegion.leftFloat = ((float) saveRegion.left / (float) drawPanelView.getCanvasProperty().getWidth());
                    saveRegion.topFloat = ((float) saveRegion.top / (float) drawPanelView.getCanvasProperty().getHeight(pageIndex));
                    saveRegion.widthFloat = (float) saveRegion.width / (float) drawPanelView.getCanvasProperty().getWidth();
                    saveRegion.heightFloat = (float) saveRegion.height / (float) drawPanelView.getCanvasProperty().getHeight(pageIndex);
                    regions.add(saveRegion);
                    hasSave = true;
                    break;
                }
                offset += drawPanelView.getCanvasProperty().getHeight(pageIndex);
            }
            if (!hasSave) {
                needDelRegions.add(recognizeRegion);
            }
        }
        // Removal happens before saving, so the student-note branch never receives regions that
        // lie off every page.
        recognizeRegions.removeAll(needDelRegions);

        // Course editing stores the page-relative clones. Otherwise the unconverted originals go
        // to the student note manager.
        if (isNewCourse || isEdit) {
            coursesWriter.saveRecoRegions(regions);
        } else {
            studentNoteManager.saveRecoRegions(recognizeRegions, course);
        }
    }

    /**
     * On confirmation, removes the button's line data, its recording, the button itself and its
     * map entries, and clears the current audio.
     */
    private void showAlertToDeleteAudio(OperatorItem btn, AudioProfile recordAudio) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("将会清空对应的录制的数据，确定删除？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialog, which) -> {
            voiceLength = 0;
            isRecording = false;
            coursePlayComponent.deleteLineByIds(recordAudio.getId(), true);
            recordeComponent.deleteCurrentRecord(recordAudio, true);
            findViewById(R.id.btn_insert_img).setEnabled(false);
            drawPanelView.removeOperator(btn);
            resetPen();
            btnAudioMap.remove(btn);
            operatorItems.remove(btn);
            currentRecordAudio = null;
            drawPanelView.invalidateNew();
        });
        builder.create().show();
    }

    /**
     * Toggles recording. Starting pauses playback, locks the screen, draws the profile's pre-data
     * and starts the timer. Stopping saves the audio and asks to save the course.
     */
    private void recordAudio(AudioProfile audioProfile) {
        if (!isRecording) {
            coursePlayComponent.pause();
            lockScreen(true);
            currentRecordAudio = audioProfile;
            drawPanelView.clearPlayLayer();
            coursePlayComponent.drawPreData(currentRecordAudio);
            currentRecordAudio.setRecorded(true);
            voiceLength = 0;
            isRecording = true;
            timing();

            findViewById(R.id.btn_insert_img).setEnabled(false);
            startRecTime = System.currentTimeMillis();
            resetPen();
        } else {
            // When stopping, only the profile that is being recorded can end the recording; a null
            // or different profile returns before anything changes.
            if (((audioProfile != null) && !audioProfile.equals(currentRecordAudio)) || (audioProfile == null)) {
                return;
            }
            if (currentRecordAudio == null) {
                currentRecordAudio = audioProfile;
            }
            findViewById(R.id.btn_insert_img).setEnabled(true);

            lockScreen(false);

            isRecording = false;

            // Audio recorded while editing answers is saved as type 1.
            if (isAnswerEdit) {
                currentRecordAudio.setAudioType(1);
            }
            // Source 0 is the timed recording, so its timer is stopped. Other sources stop the
            // media player, but only once playTimeHandler exists.
            if (currentRecordAudio.getSource() == 0) {
                timingHandler.removeCallbacks(timingRunnable);
                drawPanelView.clearPlayLayer();
                stopTiming();
            } else if (playTimeHandler != null) {
                playTimeHandler.removeCallbacksAndMessages(null);
                mediaPlayer.stop();
            }
            saveAudios();
            resetPen();
            alertSave();
        }
        drawPanelView.invalidateNew();
    }

    private MediaPlayer mediaPlayer;
    WeakHandler playTimeHandler;
    private OperatorItem playingOperator;

    /**
     * Toggles playback for a button. A second tap on the playing button pauses it. A tap on
     * another button restores the old button's icon and starts the new one.
     */
    private void playAudioAndPath(OperatorItem audioOperator) {
        if (isNewCourse||isEdit) {
            if (coursePlayComponent.getPlayer() == null) {
                coursePlayComponent.setPlayer(new Player(null, null));
            }

            // While editing, playback is limited to the current page and a player is created on
            // demand.
            coursePlayComponent.setPlayMode(CoursePlayComponent.PlayMode.CURRENT_PAGE);
        }
        if (!isPlaying) {
            if(currentRecordAudio == null){
                return;
            }

            drawPanelView.clearPlayLayer();
            audioOperator.setResIndex(0, R.drawable.src_audio_pause);
            currentRecordAudio = btnAudioMap.get(audioOperator);

            startPlay();
        } else {
            boolean isSameOne = audioOperator.equals(playingOperator);
            if (isSameOne) {
                // The icon falls back to ic_jiang unless the profile has its own play button icon.
                int resId = R.drawable.ic_jiang;
                if (currentRecordAudio.getPlayBtnResId() != 0) {
                    resId = currentRecordAudio.getPlayBtnResId();
                }
                isPlaying = false;

                if (isEdit || isNewCourse) {
                    audioOperator.setResIndex(0, resId);
                } else {
                    audioOperator.setResIndex(0, resId);
                }
                drawPanelView.invalidateNew();
                coursePlayComponent.pause();
            } else {
                int resId = R.drawable.ic_jiang;
                currentRecordAudio = btnAudioMap.get(audioOperator);
                if (currentRecordAudio.getPlayBtnResId() != 0) {
                    resId = currentRecordAudio.getPlayBtnResId();
                }

                drawPanelView.clearPlayLayer();
                playingOperator.setResIndex(0, resId);
                coursePlayComponent.pause();

                audioOperator.setResIndex(0, R.drawable.src_audio_pause);

                startPlay();
            }
        }
        // playingOperator changes only after this 20 ms post, so any code that runs before then
        // still sees the previously playing button.
        timeView.postDelayed(() -> playingOperator = audioOperator, 20);
    }

    /**
     * The seek bar restarts at 0 and isPlaying is set before playback begins.
     */
    private void startPlay() {
        seekbar.setProgress(0);
        isPlaying = true;
        coursePlayComponent.startPlay(currentRecordAudio);
        drawPanelView.invalidateNew();
    }

    /**
     * Adds an audio button at the given position. Without record permission it only shows a toast.
     */
    private void addOperatorLayer(float[] position, String recognizeRegionId) {
        if (!hasPermission) {
            Toast.makeText(this, "无录音权限，无法录制", Toast.LENGTH_SHORT).show();
            return;
        }
        final OperatorItem audioOperator = new OperatorItem(drawPanelView.getAudioLayer());
        audioOperator.addImageResId(R.drawable.ic_jiang);
        audioOperator.addImageResId(R.drawable.src_start_record);
        audioOperator.addImageResId(R.drawable.ic_opt_insert_audio);
        audioOperator.setOrientation(OperatorItem.Orientation.VERTICAL);
        audioOperator.extraStr = recognizeRegionId;
        audioOperator.startX = (int) position[0];
        audioOperator.startY = (int) position[1];
        audioOperator.singleWidth = Utils.dip2px(mContext, 30);
        audioOperator.singleHeight = Utils.dip2px(mContext, 30);
        // The button is one 30 dp icon wide; image index 0 is the play icon that setResIndex(0,
        // ...) swaps.
        audioOperator.width = audioOperator.singleWidth;

        // The id is the page id plus a hash of the current time. It links the button, its audio
        // profile and the line data that is later deleted by this id.
        String profileId = recordeComponent.getCurrentPage().getPageId() + "-" + Utils.encryptMD5(System.currentTimeMillis() + "");
        audioOperator.setId(profileId);

        setOperterOptions(audioOperator);

        AudioProfile audioProfile = recordeComponent.obtainAudioProfile(profileId);
        currentRecordAudio = audioProfile;

        btnAudioMap.put(audioOperator, audioProfile);

        audioOperator.setOnDrawPanelOperatorItemClickedListner(audioOperatorListner);

        operatorItems.add(audioOperator);
        drawPanelView.addOperator(audioOperator);
        drawPanelView.invalidateNew();

    }

    /**
     * Builds the option bar of an audio button. Only the pre-data, confirm, delete and icon
     * options are attached, in that order. They all share one listener that dispatches on the
     * option id.
     */
    private void setOperterOptions(OperatorItem audioOperator) {
        OperatorItemOption addOption = new OperatorItemOption(R.id.ok);
        addOption.setWidth(60);
        addOption.setDrawable(getResources().getDrawable(R.drawable.ic_opt_confirm, null));
        addOption.setHeight(40);
        OperatorItemOption deleteOption = new OperatorItemOption(R.id.delete);
        deleteOption.setDrawable(getResources().getDrawable(R.drawable.ic_opt_delete, null));
        deleteOption.setWidth(60);
        deleteOption.setHeight(40);
        OperatorItemOption iconOption = new OperatorItemOption(R.id.change_ic);
        iconOption.setDrawable(getResources().getDrawable(R.drawable.ic_opts, null));
        iconOption.setWidth(60);
        iconOption.setHeight(40);
        OperatorItemOption okOption = new OperatorItemOption(R.id.add_audio);
        okOption.setWidth(60);
        okOption.setHeight(40);
        CheckedOperatorItemOption preDataOption = new CheckedOperatorItemOption(R.id.pre_data);
        preDataOption.setDrawable(getDrawable(R.drawable.ic_opt_pre_draw));
        preDataOption.setWidth(60);
        preDataOption.setHeight(40);
        preDataOption.setBgDrawable(getDrawable(R.drawable.selector_no_mark));
        okOption.setText("添加");
        OperatorItemOption.OnClickListener listener = (view, option) -> {
            OperatorItem audioOperator1 = (OperatorItem) view;
            switch (option.getId()) {
                case R.id.add_audio:
                    addOperatorLayer(drawPanelView.getScreenCenterPosition(), audioOperator.extraStr);
                    break;
                case R.id.ok:
                    saveAudios();
                    saveOperators();
                    drawPanelView.clearPlayLayer();
                    drawPanelView.editOperatorLayer(audioOperator1, false);
                    // Confirming the button that is linked for pre-data recording also ends that
                    // recording and unlinks it.
                    if (audioOperator1.equals(needLinkOperatorItem)) {
                        editPreData = false;
                        needLinkOperatorItem = null;
                        drawPanelView.stopRedord();
                        resetPen();
                    }
                    CheckedOperatorItemOption preData = (CheckedOperatorItemOption) audioOperator1.findOptionsById(R.id.pre_data);
                    preData.setChecked(false);
                    break;
                case R.id.delete:
                    deleteOperator(audioOperator1);
                    // Line data is removed both from playback and from the database under the
                    // button's id.
                    coursePlayComponent.deleteLineByIds(audioOperator1.getId(), true);
                    recordeComponent.deleteLineInSql(audioOperator1.getId());
                    if (audioOperator1.equals(needLinkOperatorItem)) {
                        editPreData = false;
                        needLinkOperatorItem = null;
                        drawPanelView.stopRedord();
                        resetPen();
                    }
                    break;
                case R.id.change_ic:
                    List<Integer> resIds = new ArrayList<>();
                    resIds.add(R.drawable.ic_si);
                    resIds.add(R.drawable.ic_jiang);
                    resIds.add(R.drawable.ic_tuo);

                    // lists the selectable play button icons
                    BaseAdapter iconAdapter = new BaseAdapter() {
                        @Override
                        public int getCount() {
                            return resIds.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return resIds.get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // convertView is reused only when it is already an ImageView.
                            ImageView imageView = convertView instanceof ImageView
                                    ? (ImageView) convertView : new ImageView(EditAndPlayPortritActivity.this);
                            imageView.setImageResource(resIds.get(position));
                            return imageView;
                        }
                    };

                    new AlertDialog.Builder(EditAndPlayPortritActivity.this).setSingleChoiceItems(iconAdapter, R.drawable.ic_si, (dialog, which) -> {
                        AudioProfile profile = btnAudioMap.get(audioOperator1);
                        if (profile != null) {
                            currentRecordAudio = profile;
                        } else {
                            String profileId = recordeComponent.getCurrentPage().getPageId() + "-" + Utils.encryptMD5(System.currentTimeMillis() + "");
                            AudioProfile audioProfile = recordeComponent.obtainAudioProfile(profileId);
                            currentRecordAudio = audioProfile;
                            btnAudioMap.put(audioOperator1, audioProfile);
                        }
                        currentRecordAudio.setPlayBtnResId(resIds.get(which));
                        if (profile != null) {
                            profile.setPlayBtnResId(resIds.get(which));
                        }
                        audioOperator1.setResIndex(0, resIds.get(which));

                        // The audio is rewritten with the new icon only when its recorded file
                        // exists under the course's sound path.
                        String path = course.getFilePath() + "/" + coursePlayComponent.getCurrentPage().getSoundPath() + "/" + currentRecordAudio.getFileName();
                        File audioFile = new File(path);
                        if (audioFile.exists()) {
                            saveAudio(currentRecordAudio);
                        }
                        dialog.dismiss();
                    }).create().show();

                    break;
                default:
                    break;
            }
        };
        // Only one button can be linked for pre-data recording at a time. Checking a button
        // unchecks the previous one and records strokes into this activity as the observer.
        preDataOption.setOnCheckedChangedListener((view, optionItem, isCheck) -> {
            OperatorItem audioOperator1 = (OperatorItem) view;
            if (isCheck) {
                if (needLinkOperatorItem != null) {
                    CheckedOperatorItemOption checkedOperatorItemOption = (CheckedOperatorItemOption) needLinkOperatorItem.findOptionsById(R.id.pre_data);
                    checkedOperatorItemOption.setChecked(false);
                }

                drawPanelView.clearPlayLayer();

                // A button without a profile gets a new one under a fresh page-scoped id before
                // its pre-data is drawn.
                AudioProfile profile = btnAudioMap.get(audioOperator1);
                if (profile != null) {
                    currentRecordAudio = profile;
                } else {
                    String profileId = recordeComponent.getCurrentPage().getPageId() + "-" + Utils.encryptMD5(System.currentTimeMillis() + "");
                    AudioProfile audioProfile = recordeComponent.obtainAudioProfile(profileId);
                    currentRecordAudio = audioProfile;
                    btnAudioMap.put(audioOperator1, audioProfile);
                }
                coursePlayComponent.drawPreData(currentRecordAudio);

                editPreData = true;
                needLinkOperatorItem = audioOperator1;
                drawPanelView.startRedord(this);

                resetPen();
            } else {
                drawPanelView.clearPlayLayer();
                drawPanelView.stopRedord();
                resetPen();
                editPreData = false;
                needLinkOperatorItem = null;
            }
            drawPanelView.invalidateNew();
        });

        preDataOption.setOnClickListener(listener);
        okOption.setOnClickListener(listener);
        addOption.setOnClickListener(listener);
        deleteOption.setOnClickListener(listener);
        iconOption.setOnClickListener(listener);
        audioOperator.addOperatorItemOption(preDataOption);
        audioOperator.addOperatorItemOption(addOption);
        audioOperator.addOperatorItemOption(deleteOption);
        audioOperator.addOperatorItemOption(iconOption);
    }

    boolean editPreData = false;

    final OperatorItem.OnDrawPanelOperatorItemClickedListner audioOperatorListner;
}
