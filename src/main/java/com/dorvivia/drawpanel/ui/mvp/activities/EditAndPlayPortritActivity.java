package com.dorvivia.drawpanel.ui.mvp.activities;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.iflytek.cloud.SpeechEvaluator;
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
import com.dorvivia.drawpanel.modules.ChoiceItem;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.OperatorOnPage;
import com.dorvivia.drawpanel.modules.RecoRegionAnswerMap;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.modules.TouchEvent;
import com.dorvivia.drawpanel.ui.widget.AudioWaveView;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.TimerText;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;
import com.dorvivia.drawpanel.ui.widget.layers.AbsWidget;
import com.dorvivia.drawpanel.ui.widget.layers.ChooseLayer;
import com.dorvivia.drawpanel.ui.widget.layers.ChooseWidget;
import com.dorvivia.drawpanel.ui.widget.layers.HandWritingLayer;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItem;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItemOption;
import com.dorvivia.drawpanel.ui.widget.layers.SpeakScoreWidget;
import com.alvovan.android.WritePadFlagManager;
import com.alvovan.android.WritePadManager;
import com.alvovan.android.recotest.RecognizerService;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows a course for authoring when isEdit or isNewCourse is set, and for student playback
 * otherwise. Most listeners below branch on that pair of flags.
 */
public class EditAndPlayPortritActivity extends AppBaseActivity implements HandWritingLayer.DataPersistantObserver {

    public static final int CHOOSE_MSG = 1;
    public static final String KEY_COURSE_DATA = "course";
    public static final String KEY_CUR_PAGE_ID = "curPageId";
    private static final String KEY_IS_EDIT = "isEdit";
    public static final String KEY_IS_NEW_COURSE = "isNewCourse";
    private static final String KEY_NEED_CREATE_NEW_COURSE = "needCreateNewCourse";
    private static final int OPT_HEIGHT = 40;
    private static final int OPT_WIDTH = 60;
    private static final int PERMISSIONS_REQUEST_RECORD = 2354;
    /**
     * Delay in milliseconds, 3000, before a queued CHOOSE_MSG is delivered on autoCommitHandler.
     */
    public static final int RECO_DELAY_MILLIS = 3000;
    public static final int RECO_MSG = 0;
    private static final int REQUEST_AUDIO_CODE = 9358;
    private static final int REQUEST_CODE_PICKER = 158;
    private static final int REQUEST_COVER_AUDIO_CODE = 9698;
    private static final int REQUEST_PDF_CODE = 5847;
    private static final int REQUEST_SPEAK_AUDIO_CODE = 8597;
    private static final int REQUEST_VIDEO_CODE = 7858;
    public static final int SHOW_ANSWER_COUNT = 1;

    @BindView(R.id.popup_view)
    FrameLayout popuoWindowContainer;

    @BindView(R.id.edit_view)
    ImageView editView;

    @BindView(R.id.answer_edit_view)
    DrawPanelView answerView;

    @BindView(R.id.draw_panel_view)
    DrawPanelView drawPanelView;

    @BindView(R.id.answer_area)
    LinearLayout answerLayout;

    @BindView(R.id.time_view)
    TextView timeView;

    @BindView(R.id.menu_switcher)
    ImageView menuSwitcher;

    @BindView(R.id.pen_operator)
    RadioGroup penOperator;

    @BindView(R.id.thumb_list_view)
    RecyclerView thumbListView;

    @BindView(R.id.seekbar)
    AppCompatSeekBar seekbar;

    @BindView(R.id.timer_text)
    TimerText timerText;

    @BindView(R.id.pen_controll_switcher)
    AppCompatCheckBox penControllSwitcher;

    @BindView(R.id.progress_layout)
    View progressLayout;

    @BindView(R.id.page_view)
    TextView pageView;

    @BindView(R.id.page_y_view)
    TextView pageYView;

    @BindView(R.id.btn_insert_img)
    AppCompatImageView insertImgView;

    @BindView(R.id.audioWave)
    AudioWaveView audioWave;

    @BindView(R.id.video_view)
    VideoView videoView;

    @BindView(R.id.video_container)
    View videoParent;

    @BindView(R.id.search_key_view)
    EditText searchKeyView;

    @BindView(R.id.add_selector_choice)
    View addChoiceItemView;

    @BindView(R.id.add_audio)
    View addAudioView;

    @BindView(R.id.add_pdf)
    View addPDFView;

    @BindView(R.id.menu_add_tapread)
    View addTapReadView;

    @BindView(R.id.menu_add_speak_score)
    View addSpeackScoreView;

    @BindView(R.id.add_reco_region)
    View addRecoRegion;

    @BindView(R.id.add_page_btn)
    View addPageBtn;

    protected boolean hasPermission = false;
    private DrawPanel drawPanel;
    protected int penColor = Color.BLACK;
    private int highlightPenColor = 0x66FFFF00;
    private int penWidth = 3;
    private int highlightPenWidth = 19;
    private int eraserWidth = 49;
    private int currentOperator = 0;

    protected CoursesWriter coursesWriter;
    protected CourseRecordeComponent recordeComponent;
    protected CoursePlayComponent coursePlayComponent;
    protected CoursesReader coursesReader;
    protected Course course;

    protected boolean isPlaying;
    protected boolean playCompleted = false;
    protected boolean isEdit = false;
    boolean isRecording = false;
    protected long startRecTime = System.currentTimeMillis();
    private boolean isNewCourse = false;
    private int pageIndexX = 1;
    private int pageIndexY = 1;
    private List<OperatorItem> operatorItems = new ArrayList<>();

    private String savedPageId = "";
    private boolean needCreateNewCourse = true;
    private boolean hasDestroyed = true;

    private RecognizerService mBoundService;
    private ServiceConnection mConnection;

    private AbsWidget absWidget;
    private PopupMenu addPagePopupMenu;
    private Handler autoCommitHandler;
    private HandlerThread autoCommitThread;
    private CourseThumbAdapter courseThumbAdapter;
    private OperatorItem currentOperatorItem;
    protected AudioProfile currentRecordAudio;
    private SpeakScore currentSpeak;
    private SpeakScoreWidget currentSpeakWidget;
    private SpeakScore lastPlayed;
    private MediaController mediaController;
    private MediaPlayer mediaPlayer;
    OperatorItem needLinkOperatorItem;
    private PdfDocument pdfDocument;
    private PdfiumCore pdfiumCore;
    WeakHandler playTimeHandler;
    private OperatorItem playingOperator;
    private SpeechEvaluator speechEvaluator;
    private StudentNoteManager studentNoteManager;
    protected Runnable timingRunnable;

    static Map<String, String> excptInfo;

    static {
        excptInfo = new HashMap<>();
        excptInfo.put("28673", "音量太小");
        excptInfo.put("28676", "检测到乱读");
        excptInfo.put("28680", "检测到噪声过大，无法评分");
        excptInfo.put("28690", "音频数据出现截幅");
    }

    private ClassPage selectedPage = null;
    List<RecoRegionAnswerMap> answerPathsIds = new ArrayList<>();
    List<TouchEvent> answerTouchEvents = new ArrayList<>();
    Map<String, List<TouchEvent>> opratorTouchEvents = new HashMap<>();

    private boolean isAnswerEdit = false;
    private OperatorOnPage currentOperatorOnPage = null;
    private Map<OperatorItem, AudioProfile> btnAudioMap = new HashMap<>();
    private Map<OperatorItem, SpeakScore> btnSpeakScoreMap = new HashMap<>();
    boolean editPreData = false;
    private PlayType playType = PlayType.NORMAL;
    private boolean isDeletePage = false;

    private Runnable progressRunnable = () -> hideSeekBar();
    private Handler progresshandler = new Handler();
    protected int voiceLength = 0;
    protected Handler timingHandler = new Handler();
    private String resultImage = null;

    // Option index 0 plays the audio, 1 records it, 2 picks an audio file.
    final OperatorItem.OnDrawPanelOperatorItemClickedListner audioOperatorListner = new OperatorItem.OnDrawPanelOperatorItemClickedListner() {
        @Override
        public void onDrawPanelOperatorItemClicked(OperatorItem item, String text, int index, int state) {
            currentOperatorItem = item;
            AudioProfile profile = btnAudioMap.get(item);
            playingOperator = item;
            // In playback every option index plays the item's audio. The index only selects play,
            // record or pick while authoring or on a new course.
            if (!isEdit && !isNewCourse) {
                // Tapping the same audio again right after it finished only clears the play layer
                // and does not replay. Objects.equals also matches when both profiles are null.
                boolean wasCompleted = playCompleted;
                playCompleted = false;
                if (wasCompleted && Objects.equals(profile, currentRecordAudio)) {
                    drawPanelView.clearPlayLayer();
                    return;
                }
                resetOtherAudioBtns(item);
                currentRecordAudio = profile;
                playAudioAndPath(item);
            } else if (index == 1) {
                if (!isRecording) {
                    if (profile != null) {
                        // An already recorded profile is never overwritten silently. The user is
                        // asked first, and the recording state is left untouched.
                        if (profile.isRecorded()) {
                            showAlertToRerecord(item, profile);
                            return;
                        }
                        // A profile with source 1 does not start a new recording through
                        // recordeComponent. It is marked recorded and handed to recordPathToAudio
                        // instead.
                        if (profile.getSource() == 1) {
                            profile.setRecorded(true);
                            item.setResIndex(1, R.drawable.src_stop_record);
                            // A non-empty extraStr links the audio to that reco region id and sets
                            // audio type 2.
                            if (!TextUtils.isEmpty(item.extraStr)) {
                                currentRecordAudio.setRelatedRecoRegionId(item.extraStr);
                                currentRecordAudio.setAudioType(2);
                            }
                            recordPathToAudio(profile);
                            return;
                        }
                    }
                    item.removeResId(R.drawable.ic_opt_insert_audio);
                    AudioProfile previousProfile = btnAudioMap.get(item);
                    // The new profile from startRecord replaces the button's map entry, so later
                    // taps on this item use the new recording.
                    profile = recordeComponent.startRecord(item.getId(), EditAndPlayPortritActivity.this);
                    resetPen();
                    currentRecordAudio = profile;
                    if (!TextUtils.isEmpty(item.extraStr)) {
                        currentRecordAudio.setRelatedRecoRegionId(item.extraStr);
                        currentRecordAudio.setAudioType(2);
                    }
                    btnAudioMap.put(item, currentRecordAudio);
                    item.setResIndex(1, R.drawable.src_stop_record);
                } else {
                    // When already recording, only the icon changes here. recordAudio below then
                    // receives the profile currently mapped to the item.
                    item.setResIndex(1, R.drawable.src_rerecord);
                }
                recordAudio(profile);
            } else if (index == 0) {
                boolean wasCompleted = playCompleted;
                playCompleted = false;
                resetOtherAudioBtns(item);
                playCompleted = false;
                if (wasCompleted && Objects.equals(profile, currentRecordAudio)) {
                    drawPanelView.clearPlayLayer();
                    return;
                }
                currentRecordAudio = profile;
                playAudioAndPath(item);
            } else if (index == 2) {
                // The chosen file comes back through onActivityResult under REQUEST_AUDIO_CODE.
                Intent intent = new Intent("android.intent.action.PICK");
                intent.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_AUDIO_CODE);
            }
        }

        @Override
        public void onDrawPanelOperatorItemLongClicked(OperatorItem item, String text, int index, int state) {
            // In playback, a long press on option 0 redraws the strokes recorded with the item's
            // audio. It does nothing if the item has no audio. While authoring, a long press on
            // any option opens the item for editing.
            if (!isEdit && !isNewCourse) {
                if (index == 0) {
                    currentRecordAudio = btnAudioMap.get(item);
                    if (currentRecordAudio == null) {
                        return;
                    }
                    coursePlayComponent.drawCurrentRecords(currentRecordAudio);
                }
            } else {
                drawPanelView.editOperatorLayer(item, true);
            }
        }
    };

    enum PlayType {
        NORMAL,
        SAMPLE_SPEAK,
        USER_SPEAK,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus holds a reference to this instance from here until it is unregistered.
        EventBus.getDefault().register(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_portriat);
        initAutoSaveRegionThread();
        // Must run before any @BindView field is used. drawPanelView, audioWave and the other
        // views are still null until this call.
        ButterKnife.bind(this);
        checkPermission();
        headView.setVisibility(View.GONE);

        drawPanelView = (DrawPanelView) findViewById(R.id.draw_panel_view);
        drawPanelView.setDataPersistantObserver(this);
        drawPanelView.setPaintColor(penColor);
        audioWave.setAlphaByVolume(true);
        initImagePicker();
        setRectRegionOpts();
        setSpeakExamOptions();
        setChoosLayerOptions();
        setTextLayerOptions();
        setCoverLayerOptions();
        setCheckPointOptions();
        setVideoLayerOptions();
        initAddPageMenu();
        speechEvaluator = SpeechEvaluator.createEvaluator(EditAndPlayPortritActivity.this, null);

        // Exceptions thrown during layout are printed and swallowed. A failed layout pass leaves
        // the thumbnail list as it was instead of ending the activity.
        thumbListView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Checked accepts both pen and touch input; unchecked accepts pen input only.
        penControllSwitcher.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                drawPanelView.setInputSwitch(DrawPanelView.InputSwitCh.BOTH);
            } else {
                drawPanelView.setInputSwitch(DrawPanelView.InputSwitCh.PEN);
            }
        });
        // Set after the listener is attached, so the BOTH input mode is applied through it.
        penControllSwitcher.setChecked(true);
        setSearchKeyViewListener();
        WritePadFlagManager.initialize(this);
        // Runs after WritePadFlagManager.initialize.
        WritePadManager.setLanguage(WritePadManager.getLanguageName(), this);
        bindRecService();
    }

    private void setSearchKeyViewListener() {
        searchKeyView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query clears the search results with an empty list instead of searching
                // for an empty key.
                if (TextUtils.isEmpty(s)) {
                    drawPanelView.setSearchedResult(new ArrayList<>());
                    return;
                }
                List<AbsWidget> allWidgetContainsKey = drawPanelView.getAllWidgetContainsKey(s.toString());
                drawPanelView.setSearchedResult(allWidgetContainsKey);
            }
        });
    }

    private void setChoosLayerOptions() {
        // Shared by the four options added below, and the switch matches on their ids. The cast
        // holds because these options are registered only on the choose layer. delete_group
        // removes every item that shares the clicked item's groupId, both from storage and from
        // the view.
        OperatorItemOption.OnClickListener chooseEditOptionsClick = (operatorItem, option) -> {
            ChooseWidget widget = (ChooseWidget) operatorItem;
            final ChoiceItem choiceItem = widget.getChoiceItem();
            switch (option.getId()) {
                case R.id.confirm:
                    saveChoiceItem(choiceItem);
                    widget.setEdit(false);
                    break;
                case R.id.answer:
                    addAnswerAudio(choiceItem);
                    break;
                case R.id.delete:
                    coursesWriter.deleteChoiceItem(choiceItem);
                    widget.remove();
                    break;
                case R.id.delete_group:
                    coursesWriter.deleteChoiceItems(choiceItem.groupId);
                    widget.removeGroup();
                    break;
                default:
                    break;
            }
        };
        OperatorItemOption confirmOption = new OperatorItemOption(R.id.confirm);
        confirmOption.setDrawable(getDrawable(R.drawable.ic_opt_confirm));
        confirmOption.setOnClickListener(chooseEditOptionsClick);
        drawPanelView.addChooseLayerOption(confirmOption);
        OperatorItemOption answerOption = new OperatorItemOption(R.id.answer);
        answerOption.setDrawable(getResources().getDrawable(R.drawable.ic_opt_record_expain, null));
        answerOption.setOnClickListener(chooseEditOptionsClick);
        drawPanelView.addChooseLayerOption(answerOption);

        OperatorItemOption deleteOption = new OperatorItemOption(R.id.delete);
        deleteOption.setDrawable(getResources().getDrawable(R.drawable.ic_opt_delete, null));
        deleteOption.setOnClickListener(chooseEditOptionsClick);
        drawPanelView.addChooseLayerOption(deleteOption);

        OperatorItemOption deleteGroup = new OperatorItemOption(R.id.delete_group);
        deleteGroup.setDrawable(getResources().getDrawable(R.drawable.ic_opt_delete_group, null));
        deleteGroup.setOnClickListener(chooseEditOptionsClick);
        drawPanelView.addChooseLayerOption(deleteGroup);

        drawPanelView.setChooseItemCheckedListener(new ChooseLayer.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(ChooseWidget widget, boolean isChecked) {
                ChoiceItem chooseItem = widget.getChoiceItem();
                if (isEdit || isNewCourse) {
                    // While authoring, only a widget in edit state may change its correct answer.
                    // Otherwise the toggle is reverted on the widget, and the stored item stays
                    // unchanged.
                    if (widget.isEdit()) {
                        chooseItem.isChecked = isChecked;
                    } else {
                        widget.setChecked(!isChecked);
                    }
                } else {
                    // In playback a toggle is saved at once as the student's selection. A
                    // CHOOSE_MSG is then queued RECO_DELAY_MILLIS later. Earlier pending
                    // CHOOSE_MSGs are removed first, so a burst of toggles leaves one message,
                    // carrying the last widget.
                    chooseItem.studentSelected = isChecked;
                    autoCommitHandler.removeMessages(CHOOSE_MSG);
                    Message msg = new Message();
                    msg.what = CHOOSE_MSG;
                    msg.obj = widget;
                    studentNoteManager.saveChoiceItem(chooseItem, course);
                    autoCommitHandler.sendMessageDelayed(msg, RECO_DELAY_MILLIS);
                }
                drawPanelView.invalidateNew();
            }

            @Override
            public void onLongClick(ChooseWidget operatorItem) {
                // Long press enters edit state only while authoring or on a new course. In
                // playback it does nothing.
                if (isEdit || isNewCourse) {
                    operatorItem.setEdit(true);
                }
            }


        });
    }

    /**
     * Maps the item's pixel box on the stacked canvas to the page that contains its top-left
     * corner. Left and width become fractions of the canvas width; top and height become fractions
     * of that page's height, with top measured from that page's own top. Example: canvas width
     * 800, page heights 1000 and 1200, item at left 200 and top 1300: page 0 fails, y becomes
     * 1000, page 1 matches, so leftFloat is 200/800 = 0.25 and topFloat is 300/1200 = 0.25.
     */
    private void saveChoiceItem(ChoiceItem choiceItem) {
        List<RectF> rectFs = drawPanelView.getPageRectsWithoutOffset();
        int pageIndex = 0;
        int y = 0;
        // If no page rect contains the corner, pageId and the fractional fields keep their
        // previous values, and the item is still saved below.
        while (pageIndex < rectFs.size()) {
            RectF frame = rectFs.get(pageIndex);
            // RectF.contains includes the left and top edges but excludes the right and bottom
            // edges. A corner lying exactly on a page boundary therefore belongs to the next page.
            if (frame.contains(choiceItem.leftInt, choiceItem.topInt)) {
                ClassPage page = PagesCache.getInstance().getPage(course, pageIndex);
                choiceItem.pageId = page.getPageId();
                choiceItem.leftFloat = choiceItem.leftInt * 1.0f / drawPanelView.getCanvasProperty().getWidth();
                choiceItem.topFloat = (choiceItem.topInt - y) * 1.0f / drawPanelView.getCanvasProperty().getHeight(pageIndex);
                choiceItem.widthFloat = choiceItem.width * 1.0f / drawPanelView.getCanvasProperty().getWidth();
                choiceItem.heightFloat = choiceItem.height * 1.0f / drawPanelView.getCanvasProperty().getHeight(pageIndex);
                break;
            } else {
                y += drawPanelView.getCanvasProperty().getHeight(pageIndex);
                pageIndex++;
            }
        }
        // Authoring writes to the course itself. Playback stores the student's copy through
        // studentNoteManager.
        if (isNewCourse || isEdit) {
            coursesWriter.saveChoiceItem(choiceItem);
        } else {
            studentNoteManager.saveChoiceItem(choiceItem, course);
        }
    }

}
