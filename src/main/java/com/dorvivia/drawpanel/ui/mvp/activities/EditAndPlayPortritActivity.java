/*
 * Runs one course, a grid of pages addressed by column, row and layer, on a DrawPanelView, both
 * for authoring (isEdit or isNewCourse) and for a student working through it. onResume calls
 * loadData, which imports a PDF into a new course, reads a passed course or asks for a title;
 * initPlayAndRecComp then waits for the panel's surface before initAllComp builds the reader,
 * writer, recording and playback components, sizes the canvas and attaches the listeners. Page
 * moves run on a pool thread in notifyPagerView and preparePage, and widget loading is posted back
 * to the UI thread. Each widget's confirm option turns its absolute canvas position into a page id
 * plus fractions of that page; teacher data goes to CoursesWriter and student answers to
 * StudentNoteManager, with a HandlerThread delaying and committing the student's answers.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;
import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.alvovan.android.WritePadFlagManager;
import com.alvovan.android.WritePadManager;
import com.alvovan.android.recotest.RecognizerService;
import com.androidleaf.audiorecord.Player;
import com.androidleaf.audiorecord.TimeUtils;
import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.baseframe.common.ThreadPoolManager;
import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.CoursePlayComponent;
import com.dorvivia.drawpanel.common.CourseRecordeComponent;
import com.dorvivia.drawpanel.common.CourseUtil;
import com.dorvivia.drawpanel.common.PagesCache;
import com.dorvivia.drawpanel.common.PicassoImageLoader;
import com.dorvivia.drawpanel.common.UriUtils;
import com.dorvivia.drawpanel.common.WeakHandler;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.CoursesWriter;
import com.dorvivia.drawpanel.db.StudentNoteManager;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.CheckPoint;
import com.dorvivia.drawpanel.modules.ChoiceItem;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.CourseTime;
import com.dorvivia.drawpanel.modules.Direction;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.modules.ImageProfile;
import com.dorvivia.drawpanel.modules.LayerProfile;
import com.dorvivia.drawpanel.modules.OperatorOnPage;
import com.dorvivia.drawpanel.modules.RecoRegionAnswerMap;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.modules.TextRegion;
import com.dorvivia.drawpanel.modules.TouchEvent;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.modules.VideoProfile;
import com.dorvivia.drawpanel.service.RecoHelper;
import com.dorvivia.drawpanel.ui.widget.AudioWaveView;
import com.dorvivia.drawpanel.ui.widget.ChoosePdfPageDialog;
import com.dorvivia.drawpanel.ui.widget.ColorWidthChooserDialog;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.InputDialog;
import com.dorvivia.drawpanel.ui.widget.TimerText;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;
import com.dorvivia.drawpanel.ui.widget.layers.AbsWidget;
import com.dorvivia.drawpanel.ui.widget.layers.CheckPointLayer;
import com.dorvivia.drawpanel.ui.widget.layers.CheckPointWidget;
import com.dorvivia.drawpanel.ui.widget.layers.CheckedOperatorItemOption;
import com.dorvivia.drawpanel.ui.widget.layers.ChooseLayer;
import com.dorvivia.drawpanel.ui.widget.layers.ChooseWidget;
import com.dorvivia.drawpanel.ui.widget.layers.CoverWidget;
import com.dorvivia.drawpanel.ui.widget.layers.HandWritingLayer;
import com.dorvivia.drawpanel.ui.widget.layers.InfoWindowAdapter;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItem;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItemOption;
import com.dorvivia.drawpanel.ui.widget.layers.PageRender;
import com.dorvivia.drawpanel.ui.widget.layers.PageThumbLoader;
import com.dorvivia.drawpanel.ui.widget.layers.RecognizeLayer;
import com.dorvivia.drawpanel.ui.widget.layers.RecognizeWidget;
import com.dorvivia.drawpanel.ui.widget.layers.SpeakExamLayer;
import com.dorvivia.drawpanel.ui.widget.layers.SpeakScoreWidget;
import com.dorvivia.drawpanel.ui.widget.layers.TextLayer;
import com.dorvivia.drawpanel.ui.widget.layers.TextWidget;
import com.dorvivia.drawpanel.ui.widget.layers.TouchImageLayer;
import com.dorvivia.drawpanel.ui.widget.layers.TouchImageWidget;
import com.dorvivia.drawpanel.ui.widget.layers.VideoLayer;
import com.dorvivia.drawpanel.ui.widget.layers.VideoWidget;
import com.dorvivia.drawpanel.ui.widget.view.ViewHelper;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.ise.result.Result;
import com.iflytek.ise.result.xml.XmlResultParser;
import com.j256.ormlite.dao.DaoManager;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides being the screen, the activity is the panel's DataPersistantObserver: finished strokes
 * arrive in save(), which rewrites their coordinates and timing before writing them to the teacher
 * or the student store.
 */
public class EditAndPlayPortritActivity extends AppBaseActivity implements HandWritingLayer.DataPersistantObserver {

    /**
     * The what code of a delayed choice-group commit on autoCommitHandler. Region commits use 0,
     * and the handler treats any what other than 0 as a choice commit, so a new message type needs
     * its own branch there.
     */
    public static final int CHOOSE_MSG = 1;
    /**
     * Bundle keys. onSaveInstanceState and onRestoreInstanceState write the same strings as
     * literals, so a changed value here has to be changed there as well.
     */
    public static final String KEY_COURSE_DATA = "course";
    public static final String KEY_CUR_PAGE_ID = "curPageId";
    private static final String KEY_IS_EDIT = "isEdit";
    public static final String KEY_IS_NEW_COURSE = "isNewCourse";
    private static final String KEY_NEED_CREATE_NEW_COURSE = "needCreateNewCourse";
    private static final int OPT_HEIGHT = 40;
    private static final int OPT_WIDTH = 60;
    /**
     * Permission request code matched in onRequestPermissionsResult; checkPermission passes the
     * same number as a literal.
     */
    private static final int PERMISSIONS_REQUEST_RECORD = 2354;
    /**
     * Delay of a choice-group commit. saveRecoRegion uses the same 3000 ms as a literal for region
     * commits.
     */
    public static final int RECO_DELAY_MILLIS = 3000;
    public static final int RECO_MSG = 0;
    /**
     * Request codes for startActivityForResult. onActivityResult and the callers compare against
     * the same numbers written as literals, so each pair must stay equal.
     */
    private static final int REQUEST_AUDIO_CODE = 9358;
    private static final int REQUEST_CODE_PICKER = 158;
    private static final int REQUEST_COVER_AUDIO_CODE = 9698;
    private static final int REQUEST_PDF_CODE = 5847;
    private static final int REQUEST_SPEAK_AUDIO_CODE = 8597;
    private static final int REQUEST_VIDEO_CODE = 7858;
    public static final int SHOW_ANSWER_COUNT = 1;

    /**
     * Holds the info window of a recognise region or check point. Its translation and scale come
     * from the panel's layer matrix and its tag holds the widget it belongs to.
     */
    @BindView(R.id.popup_view)
    FrameLayout popuoWindowContainer;

    @BindView(R.id.edit_view)
    ImageView editView;

    /**
     * Second panel shown by showAnswerEditView, where a teacher draws the handwritten answer of a
     * region that needs no text recognition.
     */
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

    /**
     * Set by checkPermission and onRequestPermissionsResult; addOperatorLayer refuses to add an
     * audio button while it is false.
     */
    protected boolean hasPermission = false;
    private DrawPanel drawPanel;
    protected int penColor = Color.BLACK;
    /**
     * Highlighter colour as ARGB: alpha 0x66 over yellow, so strokes stay see-through.
     * choosePenColor rebuilds it with the same alpha whatever colour is picked.
     */
    private int highlightPenColor = 0x66FFFF00;
    private int penWidth = 3;
    private int highlightPenWidth = 19;
    private int eraserWidth = 49;
    /**
     * Current tool: 0 pen, 1 highlighter, 2 eraser, 4 writing disabled so taps only play or
     * answer. resetPen and showAnswerEditView restore paint from it, and a student can type into a
     * region only while it is 4.
     */
    private int currentOperator = 0;

    protected CoursesWriter coursesWriter;
    protected CourseRecordeComponent recordeComponent;
    protected CoursePlayComponent coursePlayComponent;
    protected CoursesReader coursesReader;
    protected Course course;

    /**
     * isPlaying follows course playback; playCompleted is set by the play listener so that the
     * next tap on the same audio button only clears the drawn strokes instead of replaying.
     */
    protected boolean isPlaying;
    protected boolean playCompleted = false;
    protected boolean isEdit = false;
    boolean isRecording = false;
    /**
     * Strokes saved while recording store their time relative to this moment, so it is reset
     * whenever a recording or path recording starts.
     */
    protected long startRecTime = System.currentTimeMillis();
    private boolean isNewCourse = false;
    /**
     * One-based column and row shown in pageView and pageYView. notifyPagerView moves them with
     * each direction; values that fall to 0 or below are recomputed from the play component.
     */
    private int pageIndexX = 1;
    private int pageIndexY = 1;
    private List<OperatorItem> operatorItems = new ArrayList<>();

    /**
     * Page to open once setup is done. onRestoreInstanceState fills it, but initDrawerDimen sets
     * it to null, so the delayed restore in setlisteners falls back to the read_history
     * preference.
     */
    private String savedPageId = "";
    /**
     * True while a new course still has to be written. The saved instance state stores false, so a
     * recreated activity does not save the course again.
     */
    private boolean needCreateNewCourse = true;
    /**
     * Starts true so the first onResume loads the course; onDestroy sets it true again. While true
     * the auto-commit handler drops region commits.
     */
    private boolean hasDestroyed = true;

    private RecognizerService mBoundService;
    private ServiceConnection mConnection;

    private AbsWidget absWidget;
    private PopupMenu addPagePopupMenu;
    /**
     * Delayed student commits run on this handler's own looper thread; initAutoSaveRegionThread
     * creates both and saveRecoRegion recreates them if the thread has died.
     */
    private Handler autoCommitHandler;
    private HandlerThread autoCommitThread;
    /**
     * Group id to the choice widget whose commit is queued, so a later toggle in the same group
     * can remove that message before queuing its own.
     */
    private final Map<String, ChooseWidget> pendingChoices = new HashMap<>();
    private CourseThumbAdapter courseThumbAdapter;
    private OperatorItem currentOperatorItem;
    protected AudioProfile currentRecordAudio;
    private SpeakScore currentSpeak;
    private SpeakScoreWidget currentSpeakWidget;
    private SpeakScore lastPlayed;
    private MediaController mediaController;
    private MediaPlayer mediaPlayer;
    /**
     * Audio button whose pre-data option is checked. While set, save() marks new strokes with type
     * 6 and this button's id, and the eraser deletes on the record layer.
     */
    OperatorItem needLinkOperatorItem;
    private PdfDocument pdfDocument;
    private PdfiumCore pdfiumCore;
    WeakHandler playTimeHandler;
    private OperatorItem playingOperator;
    private SpeechEvaluator speechEvaluator;
    private StudentNoteManager studentNoteManager;
    protected Runnable timingRunnable;

    /**
     * Maps except_info codes of a speech evaluation result to the toast text shown in
     * recordUserSpeakAudio; a code not in the map gives null to the toast.
     */
    static Map<String, String> excptInfo;

    static {
        excptInfo = new HashMap<>();
        excptInfo.put("28673", "音量太小");
        excptInfo.put("28676", "检测到乱读");
        excptInfo.put("28680", "检测到噪声过大，无法评分");
        excptInfo.put("28690", "音频数据出现截幅");
    }

    private ClassPage selectedPage = null;
    /**
     * Buffers of answer editing in answerView: which strokes belong to which region, the strokes
     * themselves, and strokes per operate id for deletion. The confirm button writes the first two
     * and clears all three.
     */
    List<RecoRegionAnswerMap> answerPathsIds = new ArrayList<>();
    List<TouchEvent> answerTouchEvents = new ArrayList<>();
    Map<String, List<TouchEvent>> opratorTouchEvents = new HashMap<>();

    private boolean isAnswerEdit = false;
    private OperatorOnPage currentOperatorOnPage = null;
    /**
     * Every audio button on the current page and its profile. clearOpratorLayer empties it with
     * operatorItems, and saveAudios walks it to store each button's position.
     */
    private Map<OperatorItem, AudioProfile> btnAudioMap = new HashMap<>();
    private Map<OperatorItem, SpeakScore> btnSpeakScoreMap = new HashMap<>();
    boolean editPreData = false;
    /**
     * Which media the shared mediaPlayer was last started for; playSpeakUserAudio uses it to
     * decide whether a tap pauses or starts a take.
     */
    private PlayType playType = PlayType.NORMAL;
    /**
     * Set by deleteCurrentPage; from then on a RIGHT move in notifyPagerView leaves pageIndexX as
     * it is.
     */
    private boolean isDeletePage = false;

    /**
     * Hides the seek bar; posted 3000 ms after the user lets go of it and removed when a new drag
     * starts.
     */
    private Runnable progressRunnable = () -> hideSeekBar();
    private Handler progresshandler = new Handler();
    /**
     * Length in ms counted by timing() in 100 ms steps and shown in timeView; stopTiming resets it
     * to 0.
     */
    protected int voiceLength = 0;
    protected Handler timingHandler = new Handler();
    /**
     * Image path picked before recordeComponent existed. loadData hands it to addImage on the next
     * resume, which clears it.
     */
    private String resultImage = null;

    // Option index 0 plays the audio, 1 records it, 2 picks an audio file.
    final OperatorItem.OnDrawPanelOperatorItemClickedListner audioOperatorListner = new OperatorItem.OnDrawPanelOperatorItemClickedListner() {
        @Override
        public void onDrawPanelOperatorItemClicked(OperatorItem item, String text, int index, int state) {
            // The tapped button is remembered for the activity results of audio picking, and
            // playingOperator is only moved when nothing is playing.
            currentOperatorItem = item;
            AudioProfile profile = btnAudioMap.get(item);
            if (!isPlaying) playingOperator = item;
            // Student playback: every index plays. A tap after playback finished on the same
            // profile just clears the drawn strokes; otherwise the other buttons get their play
            // icon back and this one plays.
            if (!isEdit && !isNewCourse) {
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
                        if (profile.isRecorded()) {
                            showAlertToRerecord(item, profile);
                            return;
                        }
                        if (profile.getSource() == 1) {
                            profile.setRecorded(true);
                            item.setResIndex(1, R.drawable.src_stop_record);
                            if (!TextUtils.isEmpty(item.extraStr)) {
                                // A button created for a region or choice group carries its id in
                                // extraStr; the profile keeps it and type 2 marks it as an answer
                                // audio.
                                profile.setRelatedRecoRegionId(item.extraStr);
                                profile.setAudioType(2);
                            }
                            recordPathToAudio(profile);
                            return;
                        }
                    }
                    // The insert icon goes away once recording starts, since the button then has
                    // its own audio.
                    item.removeResId(R.drawable.ic_opt_insert_audio);
                    AudioProfile previousProfile = btnAudioMap.get(item);
                    // startRecord is keyed by the button id, and the returned profile replaces
                    // whatever the map held for this button.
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
                    // Second tap while recording: recordAudio below stops it, and the icon offers
                    // a rerecord next time.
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
                Intent intent = new Intent("android.intent.action.PICK");
                intent.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_AUDIO_CODE);
            }
        }

        @Override
        public void onDrawPanelOperatorItemLongClicked(OperatorItem item, String text, int index, int state) {
            // In playback a long press on the play icon draws all strokes of the audio at once; in
            // edit mode it opens the button's option bar.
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

    /**
     * NORMAL covers course audio and path recording, SAMPLE_SPEAK the teacher sample of a speak
     * item, USER_SPEAK the student's own take.
     */
    enum PlayType {
        NORMAL,
        SAMPLE_SPEAK,
        USER_SPEAK,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any widget exists; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_portriat);
        // The handler must exist before any widget listener can queue a commit, so it is built
        // before the views are bound.
        initAutoSaveRegionThread();
        ButterKnife.bind(this);
        checkPermission();
        headView.setVisibility(View.GONE);

        // Rebinds the same view that ButterKnife set, then makes the activity receive finished
        // strokes.
        drawPanelView = (DrawPanelView) findViewById(R.id.draw_panel_view);
        drawPanelView.setDataPersistantObserver(this);
        drawPanelView.setPaintColor(penColor);
        audioWave.setAlphaByVolume(true);
        initImagePicker();
        // Option sets of every widget layer are registered once here, before any page is loaded,
        // so widgets created later already have their buttons.
        setRectRegionOpts();
        setSpeakExamOptions();
        setChoosLayerOptions();
        setTextLayerOptions();
        setCoverLayerOptions();
        setCheckPointOptions();
        setVideoLayerOptions();
        initAddPageMenu();
        speechEvaluator = SpeechEvaluator.createEvaluator(EditAndPlayPortritActivity.this, null);

        // Layout errors of the thumbnail list, such as an index that went away while pages were
        // being deleted or inserted, are printed and skipped instead of crashing.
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
        // Checked lets both finger and pen draw, unchecked only the pen; it starts checked.
        penControllSwitcher.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                drawPanelView.setInputSwitch(DrawPanelView.InputSwitCh.BOTH);
            } else {
                drawPanelView.setInputSwitch(DrawPanelView.InputSwitCh.PEN);
            }
        });
        penControllSwitcher.setChecked(true);
        setSearchKeyViewListener();
        // Handwriting recogniser setup, then binding of the recognition service used by
        // notifyServiceEvent.
        WritePadFlagManager.initialize(this);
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
                // An empty key clears the highlighted results; otherwise every widget whose
                // content contains the key is marked.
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
        // Shared click handler of the four choice options; each branch updates the store and the
        // widget together so the two stay in step.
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
                // In edit mode only a widget opened for editing can change the correct answer; a
                // toggle on any other widget is undone at once.
                if (isEdit || isNewCourse) {
                    if (widget.isEdit()) {
                        chooseItem.isChecked = isChecked;
                    } else {
                        widget.setChecked(!isChecked);
                    }
                } else {
                    // In playback a toggle is saved at once as the student's selection. A
                    // CHOOSE_MSG is then queued RECO_DELAY_MILLIS later. The pending CHOOSE_MSG of
                    // the same group is removed first, so a burst of toggles in a group leaves one
                    // message, carrying the last widget; other groups keep theirs.
                    chooseItem.studentSelected = isChecked;
                    ChooseWidget pending = pendingChoices.put(chooseItem.groupId, widget);
                    if (pending != null) autoCommitHandler.removeMessages(CHOOSE_MSG, pending);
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
                if (isEdit || isNewCourse) {
                    operatorItem.setEdit(true);
                }
            }


        });
    }

    /**
     * Finds the page under the item's top-left among the stacked page rectangles, adding the
     * heights of pages above. Example: heights 1000 and 1200, width 800, item at (200, 1300): page
     * 1, leftFloat 0.25, topFloat (1300−1000)/1200 = 0.25. If no page holds the point the
     * fractions stay as they were.
     */
    private void saveChoiceItem(ChoiceItem choiceItem) {
        List<RectF> rectFs = drawPanelView.getPageRectsWithoutOffset();
        int pageIndex = 0;
        int y = 0;
        while (pageIndex < rectFs.size()) {
            RectF frame = rectFs.get(pageIndex);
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
        // Teachers write the course's answer key; students write their own selection under the
        // course.
        if (isNewCourse || isEdit) {
            coursesWriter.saveChoiceItem(choiceItem);
        } else {
            studentNoteManager.saveChoiceItem(choiceItem, course);
        }
    }

    private void setCoverLayerOptions() {
        // Shared handler of the cover-widget options; every branch acts on the widget's own audio
        // profile.
        OperatorItemOption.OnClickListener clickedListener = (opt, v) -> {
            CoverWidget coverP = (CoverWidget) opt;
            final AudioProfile audioProfile = coverP.getAudioProfile();
            switch (v.getId()) {
                case R.id.rerecord:
                    showAlertToRerecord(audioProfile);
                    break;
                case R.id.record:
                    AudioProfile recordProfile = audioProfile;
                    // Record starts only on an unrecorded profile. A profile from a picked file
                    // (source 1) is played while strokes are recorded; otherwise a microphone
                    // recording starts and the label switches to stop.
                    if (!isRecording) {
                        if (audioProfile.isRecorded()) {
                            showToast("已录制，请先选择重录删除原数据");
                            return;
                        }
                        if (audioProfile.getSource() == 1) {
                            audioProfile.setRecorded(true);
                            recordPathToAudio(audioProfile);
                            return;
                        } else {
                            recordProfile = recordeComponent.startRecord(audioProfile, this);
                            resetPen();
                            if (recordProfile == null) return;
                            v.setText("停止");
                        }
                    } else {
                        // A stop request is ignored unless the audio being recorded belongs to a
                        // cover widget, so a cover button cannot end another kind of recording.
                        if (!drawPanelView.getAllCoverLayerAudios().contains(currentRecordAudio)) {
                            return;
                        }
                        v.setText("录制");
                    }
                    currentRecordAudio = recordProfile;
                    recordAudio(recordProfile);

                    break;
                case R.id.add_tag:
                    InputDialog.Builder inputDlg = new InputDialog.Builder();
                    inputDlg.setHint("输入标签");
                    inputDlg.setInputText(audioProfile.tag);
                    inputDlg.setListener(new InputDialog.Listener() {
                        @Override
                        public void onPositive(CharSequence text) {
                            audioProfile.tag = text.toString();
                            coursesWriter.updateAudio(audioProfile);
                        }

                        @Override
                        public void onNegative() {

                        }
                    }).create().showNow(getSupportFragmentManager(), "tag");
                    break;
                case R.id.confirm:
                    saveAudio(audioProfile);
                    coverP.setEdit(false);
                    break;
                case R.id.delete:
                    recordeComponent.deleteCurrentRecord(audioProfile, true);
                    coverP.remove();
                    break;
                case R.id.color:
                    ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                            .setShowAlphaSlider(true)
                            .setColor(audioProfile.getBgColor())
                            .setColorShape(1)
                            .setAllowCustom(true)
                            .setShowColorShades(false)
                            .create();
                    dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                        @Override
                        public void onColorSelected(int dialogId, int color) {
                            // A colour with alpha below 255 has its alpha byte removed and gets
                            // black text, e.g. 0x80FF0000 becomes 0x00FF0000; an opaque colour is
                            // kept and gets white text.
                            int alpha = color >>> 24;
                            if (alpha != 255) {
                                audioProfile.setBgColor(color - (alpha << 24));
                                audioProfile.setFgColor(Color.BLACK);

                            } else {
                                audioProfile.setBgColor(color);
                                audioProfile.setFgColor(Color.WHITE);
                            }

                            coursesWriter.updateAudio(audioProfile);
                        }

                        @Override
                        public void onDialogDismissed(int dialogId) {

                        }
                    });
                    dialog.show(getSupportFragmentManager(), "color-picker-dialog");
                    break;
                case R.id.insert:
                    // The picked file arrives in onActivityResult as the cover request and is
                    // bound to this profile through currentRecordAudio.
                    currentRecordAudio = audioProfile;
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 9698);
                    break;
                default:
            }
        };

        /*
         * 添加几个操作Item到CoverWidget的操作集合中，以便在长按CoverWidget之后使用
         */
        OperatorItemOption option1 = new OperatorItemOption(R.id.confirm);
        option1.setDrawable(getDrawable(R.drawable.ic_opt_confirm));
        option1.setOnClickListener(clickedListener);
        drawPanelView.addCoverLayerOption(option1);

        OperatorItemOption option2 = new OperatorItemOption(R.id.delete);
        option2.setDrawable(getResources().getDrawable(R.drawable.ic_opt_delete, null));
        option2.setOnClickListener(clickedListener);
        drawPanelView.addCoverLayerOption(option2);

        OperatorItemOption option3 = new OperatorItemOption(R.id.color);
        option3.setDrawable(getDrawable(R.drawable.ic_opt_color));
        option3.setOnClickListener(clickedListener);
        drawPanelView.addCoverLayerOption(option3);

        OperatorItemOption option4 = new OperatorItemOption(R.id.add_tag);
        option4.setDrawable(getDrawable(R.drawable.ic_opt_tag));
        option4.setOnClickListener(clickedListener);
        drawPanelView.addCoverLayerOption(option4);

        OperatorItemOption option5 = new OperatorItemOption(R.id.record);
        option5.setDrawable(getDrawable(R.drawable.ic_opt_record_tap_read));
        option5.setOnClickListener(clickedListener);
        drawPanelView.addCoverLayerOption(option5);

        OperatorItemOption option6 = new OperatorItemOption(R.id.insert);
        option6.setDrawable(getDrawable(R.drawable.ic_opt_insert_audio));
        option6.setOnClickListener(clickedListener);
        drawPanelView.addCoverLayerOption(option6);

        OperatorItemOption option7 = new OperatorItemOption(R.id.rerecord);
        option7.setDrawable(getDrawable(R.drawable.ic_opt_rerecord));
        option7.setOnClickListener(clickedListener);
        drawPanelView.addCoverLayerOption(option7);

        // In edit mode a cover tap needs a player and page-wide play mode, which initAllComp may
        // not have set for this case; any running playback is paused before the cover audio
        // starts.
        drawPanelView.setCoverLayerClickListener(new CoverWidget.OnCoverWidgetClickedListener() {
            @Override
            public void onCoverWidgetClicekd(CoverWidget widget, DrawPanelView panel) {
                if (isNewCourse || isEdit) {
                    if (coursePlayComponent.getPlayer() == null) {
                        coursePlayComponent.setPlayer(new Player(null, timeView));
                    }
                    coursePlayComponent.setPlayMode(CoursePlayComponent.PlayMode.CURRENT_PAGE);
                }
                currentRecordAudio = widget.getAudioProfile();
                coursePlayComponent.pause();
                panel.clearPlayLayer();
                startPlay();
            }

            @Override
            public void onCoverWidgetLongClick(CoverWidget widget, DrawPanelView panel) {
                if (isEdit || isNewCourse) {
                    widget.setEdit(true);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyServiceEvent(EBEvent.DataNotifyEvent event) {
        // mBoundService is null until the service connects and after it disconnects.
        mBoundService.dataNotify(event.notifyEvent);
    }

    private void bindRecService() {

        mConnection = new ServiceConnection() {

            public void onServiceConnected(ComponentName className,
                                           IBinder service) {

                // The bound service's messages are routed to the RecoHelper handler.
                mBoundService = ((RecognizerService.RecognizerBinder) service).getService();

                //Route recognizer messages to the RecoHelper handler
                RecoHelper recoHelper = RecoHelper.getInstance();
                mBoundService.mHandler = recoHelper.getHandler();
            }

            public void onServiceDisconnected(ComponentName className) {
                mBoundService = null;
            }
        };

        // BIND_AUTO_CREATE starts the service if needed; onDestroy unbinds with the same
        // connection.
        bindService(new Intent(this, RecognizerService.class),
                mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called once from initAllComp, after the components exist, since every listener here uses
     * them.
     */
    protected void setlisteners() {
        drawPanelView.setTitle(course.getCourseName());
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Player player = coursePlayComponent.getPlayer();
                if (player != null) {
                    MediaPlayer mediaPlayer = player.mediaPlayer;
                }
                // While dragging the position moves without commit (false); letting go commits it
                // and schedules the bar to hide after 3 s.
                if (fromUser) {
                    coursePlayComponent.changePlayPosition(progress, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progresshandler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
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
                // pageId indexes the page list of the course, the same list the thumbnails use, so
                // the old and new rows are redrawn and the row is scrolled into view.
                courseThumbAdapter.notifyItemChanged(selectedPosition);
                List<ClassPage> classPages = PagesCache.getInstance().getClassPageList(course);
                if (classPages.isEmpty()) {
                    return;
                }
                selectedPage = classPages.get(pageId);
                recordeComponent.setPage(classPages.get(pageId));
                coursePlayComponent.setCurrentPage(classPages.get(pageId));
                // A swipe or a thumbnail moves within the column, so only the Y label changes.
                pageIndexY = coursePlayComponent.fixPageIndexY();
                pageYView.setText(pageIndexY + "/" + coursesReader.pageSizeOfY(classPages.get(pageId)));
                courseThumbAdapter.notifyItemChanged(pageId);
                thumbListView.scrollToPosition(pageId);
                setZbtnsState();
            }

            @Override
            public void onNochange() {

            }

            @Override
            public void startChange(DrawPanelView view, Direction direction) {
                // Before a swipe the leaving page is saved as a screenshot, and the next page's
                // screenshot, or a white bitmap when none exists, is shown during the transition.
                saveScreenShot(view);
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
        // Scrolling past the last page in authoring creates a page under the selected one and
        // reloads the canvas; in student mode nothing happens.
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
        // OCR of a chosen text area opens the content dialog of the speak item that the choose
        // option selected.
        drawPanelView.setImageOcrResultListener((String result, int retCode) -> {
            showInputSpeakExamContentDialog(result, currentSpeak);
        });
        // Deleting on the record layer removes the lines from both components and refreshes the
        // affected thumbnails.
        drawPanelView.setRecordLeyerDeleteTrigger(new HandWritingLayer.OnDeleteTrigeredListner() {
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

        // Student deletions are checked by the play component before lines are removed.
        drawPanelView.setStudentLayerDeleteTrigger(new HandWritingLayer.OnDeleteTrigeredListner() {
            @Override
            public void onDeleteTiggered(String pathId) {
                List<String> pathIds = new ArrayList<>();
                pathIds.add(pathId);
                notifyDeleteLines(pathIds);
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
                    int playResId = currentRecordAudio.getPlayBtnResId() == 0 ? R.drawable.ic_jiang : currentRecordAudio.getPlayBtnResId();
                    playingOperator.setResIndex(0, playResId);
                }
                drawPanelView.invalidateNew();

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
            // Writing is enabled first, so only the disable option ends with writing off; the pen
            // options tint their icon with the current colour.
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
        // A course being created starts with the pen; otherwise taps only play or answer.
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
        // Touches on the video container are consumed so they do not reach the panel below.
        videoParent.setOnTouchListener((view, motionEvent) -> true);
        // Runs 500 ms later, after the canvas has been sized. Because initDrawerDimen has already
        // cleared savedPageId, the first branch normally runs and opens the page that
        // onBackPressed stored under the course id; with none stored the first page is loaded.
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
                // For a region this reads the absWidget field, which forceShowTeacherAnswer sets
                // before showAnswerPop asks for contents.
                if (absWidget instanceof RecognizeWidget) {
                    RecognizeRegion recognizeRegion = ((RecognizeWidget) EditAndPlayPortritActivity.this.absWidget).getRecognizeRegion();
                    Bitmap bitmap = coursesReader.getAnswerImage(recognizeRegion);
                    if (bitmap != null) {
                        ImageView imageView = new ImageView(mContext);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // The answer image is scaled to the region's height. Example: height 120,
                        // image 240×480: ratio 0.25, giving 60×120.
                        int maxWidth = recognizeRegion.height;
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
                        // With no image, a region that needs recognition shows its text answer in
                        // red.
                        if (recognizeRegion.needRecognize && !TextUtils.isEmpty(recognizeRegion.answer)) {
                            TextView textView = new TextView(mContext);
                            textView.setText(recognizeRegion.answer);
                            textView.setTextColor(Color.RED);
                            return textView;
                        }

                    }
                } else if (absWidget instanceof CheckPointWidget) {
                    CheckPointWidget mCheckPointWidget = (CheckPointWidget) absWidget;
                    View view = View.inflate(getBaseContext(), R.layout.layout_checkpoint_progress, null);
                    CheckPoint checkPoint = coursesReader.getCheckPointData(mCheckPointWidget.getCheckPoint());
                    if (checkPoint != null) {
                        TextView progressView = view.findViewById(R.id.progressView);
                        TextView correctView = view.findViewById(R.id.correctView);
                        progressView.setText("已完成：" + checkPoint.getCompleteCount() + "%");
                        correctView.setText("正确率：" + checkPoint.getCorrectRate() + "%");
                        return view;
                    }
                }

                // Null means there is nothing to show, and callers then leave the popup empty.
                return null;
            }
        });

        // Keeps an open popup on its widget while the panel moves: the widget's corner is mapped
        // through the layer matrix, and matrix values 0 and 4 are the X and Y scale.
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
                // When the countdown ends, the remaining time is saved and every answer is graded.
                if (state == TimerText.State.FINISH) {
                    saveTimeLeft();
                    submitAllResult();
                }
            }
        });

        // A long press in student mode ends the countdown at once and submits.
        timerText.setOnLongClickListener(v -> {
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
            // Shared handler of the image options: confirm stores the image, delete removes it
            // from the panel and the store.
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
                // Images rendered from PDF pages cannot be opened for editing.
                if (!absWidget.getImageProfile().isPdfImage) {
                    if (isEdit) {
                        absWidget.setEdit(true);
                    }
                }

            }
        });
    }

    /**
     * Works on a clone so the widget keeps its pixel position. Example: single width 1080, page
     * heights 1440 and 1440, image at (540, 1800): startX 0.5, startY (1800−1440)/1440 = 0.25 on
     * page 1.
     */
    private void saveImageProfile(ImageProfile profile) {
        ImageProfile newImgaeProfile = null;
        try {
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
        // A zero single width falls back to the whole canvas width.
        int widthInPx = canvasProerties == null ? drawPanelView.getMeasuredWidth() : canvasProerties.getSingleWidth();
        if (widthInPx == 0) {
            widthInPx = canvasProerties.getWidth();
        }
        int pageIndex = 0;
        for (RectF rect : pageRects) {
            if (rect.contains(newImgaeProfile.startX, newImgaeProfile.startY)) {
                pageIndex = pageRects.indexOf(rect);
                break;
            }
            offsetY += rect.height();
        }
        newImgaeProfile.startX /= widthInPx;
        newImgaeProfile.startY = (float) (newImgaeProfile.startY - offsetY) / pageRects.get(pageIndex).height();
        coursesWriter.saveImageProfile(newImgaeProfile);
    }

    /**
     * Grades everything at once. Regions with fewer than 3 errors whose answer is not the user's
     * get an error count of 4; regions at 3 or more keep theirs. Then choices are grouped by group
     * id.
     */
    private void submitAllResult() {
        List<RecognizeRegion> recognizeRegions = drawPanelView.getRecognizeRegion();
        if (recognizeRegions == null) {
            return;
        }
        for (RecognizeRegion recognizeRegion : recognizeRegions) {
            recognizeRegion.setSubmit(true);
            if (recognizeRegion.errorCount < 3) {
                if (!recognizeRegion.answer.equals(recognizeRegion.userAnswer)) {
                    recognizeRegion.errorCount = 4;
                }
            }
        }
        saveRecognizeRegion();
        List<ChoiceItem> choiceItems = drawPanelView.getAllChooseItems();
        if (choiceItems == null) {
            return;
        }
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
            for (ChoiceItem choiceItem : choiceItems1) {
                choiceItem.hasSubmit = true;
                // A group is right only if every item's selection matches its key; otherwise each
                // item in the group gets one more error and is saved.
                if (choiceItem.isChecked != choiceItem.studentSelected) {
                    allCorrect = false;
                    break;
                }

            }
            if (!allCorrect) {
                for (ChoiceItem item : choiceItems1) {
                    item.errorCount++;
                    saveChoiceItem(item);
                }

            }
        }
        // The panel then marks the choice groups with their result.
        drawPanelView.setChooseLayerAlert();
    }

    void hideInfoWindow() {
        popuoWindowContainer.removeAllViews();
    }

    /**
     * Collects the pages of the deleted lines from teacher and student paths and refreshes those
     * thumbnails; a bare ClassPage carrying only the id is used for the indexOf lookup.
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
            int pagerIndex = coursesReader.getClassPagesY(coursePlayComponent.getCurrentPage()).indexOf(classPage);
            courseThumbAdapter.notifyItemChanged(pagerIndex);
        }
    }

    private void doneEditVideo() {
        setVideoViewPosition(drawPanelView.getVideoProfiles().get(0));
        recordeComponent.saveVideos();
    }

    private void deleteVideo(int pageIndex) {
        resetVideoPosition();
        VideoProfile videoProfile = drawPanelView.deleteVideo(pageIndex);
        recordeComponent.deleteVideo(videoProfile);
    }

    /**
     * The video container is shrunk to 1×1 at the origin, which takes it off screen until it is
     * placed again.
     */
    private void resetVideoPosition() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(1, 1);
        layoutParams.setMargins(0, 0, 0, 0);
        videoParent.setLayoutParams(layoutParams);
    }

  /**
   * Asks again until a non-blank title is given; cancel closes the activity.
   */
  public void alertToSetTitle() {
    InputDialog.Builder builder = new InputDialog.Builder();
    builder.setHint("输入课程标题");
    builder.setTitle("课件命名");
    builder.setListener(new InputDialog.Listener() {
          @Override
          public void onPositive(CharSequence input) {
            String s = input.toString().trim();
            if (TextUtils.isEmpty(s)) {
              showToast("课程标题不可为空");
              alertToSetTitle();
            } else {
              // The course object must exist before the components read it.
              createNewCourse(s);
              initPlayAndRecComp();
            }
          }

          @Override
          public void onNegative() {
            EditAndPlayPortritActivity.this.finish();
          }
        })
        .create()
        .showNow(getSupportFragmentManager(), "setTitle");
  }

  protected void initPlayAndRecComp() {
    // Components need the panel's surface; without it the setup waits for the surface callback,
    // which also fetches the panel object.
    if (drawPanelView.isSurfaceTextureAvailable()) {
      initAllComp();
    } else {
      drawPanelView.addOnSurfaceCreatedListener((v, s) -> {
        initAllComp();
        drawPanel = drawPanelView.getDrawPanelObject();
      });
    }
  }

  private void initAllComp() {
    // The reader and writer are built first because both components take them.
    studentNoteManager = StudentNoteManager.getInstance(getApplicationContext());

    coursesReader = new CoursesReader(course);
    coursesWriter = new CoursesWriter(course, mContext);

    recordeComponent = new CourseRecordeComponent(
        mContext, course, coursesWriter, coursesReader, isNewCourse && needCreateNewCourse,
        drawPanelView
    );
    recordeComponent.setDrawPanelView(drawPanelView);
    coursePlayComponent = new CoursePlayComponent(course, coursesReader, studentNoteManager,
        needCreateNewCourse);
    coursePlayComponent.setDrawPanelView(drawPanelView);
    coursePlayComponent.setPlayer(new Player(seekbar, timeView));
    coursePlayComponent.setPlayMode(CoursePlayComponent.PlayMode.CURRENT_PAGE);
    // A new course is written and announced once; otherwise writing stays off until edit mode.
    if (isNewCourse && needCreateNewCourse) {
      // 保存课程
      coursesWriter.saveCourse();
      EventBus.getDefault().post(new EBEvent.CourseAddEvent());
      drawPanelView.enableWriting();
    } else {
      drawPanelView.disableWriting();
    }
    // The canvas is sized before listeners attach, since the delayed page restore in setlisteners
    // relies on its size.
    initDrawerDimen(true);

    setlisteners();

    courseThumbAdapter = new CourseThumbAdapter();
    // The first page is selected before any page move sets it.
    selectedPage = (ClassPage) PagesCache.getInstance().getClassPageList(course).get(0);
    thumbListView.setAdapter(courseThumbAdapter);
    // Only the recorder of an existing course sees the edit toggle.
    if (course.getRecorderId().equals(UserManager.getInstance().getCurrentUser().getUserId()) && !isNewCourse) {
      editView.setVisibility(View.VISIBLE);
    } else {
      editView.setVisibility(View.GONE);
    }
    // Student mode unless editing or creating.
    if (!isNewCourse && !isEdit) {
      coursePlayComponent.setStudentMode(true);
      stopEdit();
    } else {
      coursePlayComponent.setStudentMode(false);
      startEdit();
    }
  }

  /**
   * Rescales each page to the screen width and stores the new size. Example: a 1200×1600 page on a
   * 1080-wide screen gives ratio 0.9, so 1080×1440. The ratio also goes to the writer for that
   * class, and the summed heights size the panel.
   */
  private void initDrawerDimen(boolean deep) {
    // A missing course closes the screen; damaged data only skips the sizing.
    if (!coursesReader.checkExists()) {
      showShortToast("课件不存在或者课件数据受损");
      finish();
      return;
    }

    if (!coursesReader.checkData()) {
      return;
    }

    // 读取已阅读到的页码
    SharedPreferences sp = getSharedPreferences("read_history", Context.MODE_PRIVATE);
    savedPageId = sp.getString(course.getCourseId(), "");
    // 暂不使用读取到的页码
    savedPageId = null;
    List<CanvasProerties> beans = coursesReader.getCanvasProperties(PagesCache
        .getInstance().getClassPageList(course));
    int displayWidth = getResources().getDisplayMetrics().widthPixels;
    CanvasProerties allSize = new CanvasProerties();
    int totalHeight = 0;
    for (CanvasProerties properties : beans) {
      float originalWidth = properties.getSingleWidth() == 0
          ? properties.getWidth() : properties.getSingleWidth();
      int originalHeight = properties.getSingleHeight() == 0
          ? properties.getHeight() : properties.getSingleHeight();
      float ratio = displayWidth / originalWidth;
      int width = (int) (originalWidth * ratio);
      int height = (int) (originalHeight * ratio);
      properties.setSingleWidth(width);
      properties.setSingleHeight(height);
      properties.setWidth(width);
      properties.setHeight(height);
      totalHeight += properties.getHeight();

      allSize.addHeight(properties.getHeight());
      allSize.setWidth(width);
      coursesWriter.updateAllProperties(ratio, properties.getClassId());
      coursesWriter.updateProperties(properties);
    }
    allSize.setHeight(totalHeight);
    drawPanelView.setCanvasDimension(allSize, deep);
  }

  private void checkPermission() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
        PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this,
          new String[]{Manifest.permission.RECORD_AUDIO},
          2354);
      hasPermission = false;
    } else {
      hasPermission = true;
    }
  }

  /**
   * Tints the drawable above the button's text (index 1 of the compound drawables); a button
   * without one throws, and that is printed.
   */
  public void changeBackground(AppCompatRadioButton v, int color) {
    try {
      Drawable drawable = v.getCompoundDrawables()[1];
      drawable.setTint(color);
      drawable.invalidateSelf();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @OnClick({R.id.timer_text, R.id.edit_view, R.id.up, R.id.down, R.id.left, R.id.right,
      R.id.btn_highlight_pen, R.id.btn_insert_img,
      R.id.btn_eraser, R.id.btn_pen, R.id.enable_wrinte_view, R.id.btn_delete_page,
      R.id.search_btn, R.id.close, R.id.next_result, R.id.last_result, R.id.confirm, R.id.add_video, R.id.time_view,
      R.id.add_checkpoint,
      R.id.menu_switcher,
      R.id.menu_add_speak_score,
      R.id.add_audio,
      R.id.add_reco_region,
      R.id.z_left, R.id.z_right,
      R.id.menu_add_tapread, R.id.add_pdf,
      R.id.add_selector_choice
  })
  public void onViewClicked(View view) {

    switch (view.getId()) {
      case R.id.add_pdf:
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        startActivityForResult(intent, 5847);
        break;
      case R.id.menu_add_tapread:
        addTapReadArea();
        break;
      case R.id.timer_text:
        // Teachers set the limit; students start or pause the countdown. While it counts, the
        // panel accepts more than gestures; paused, only gestures, and the time left is saved.
        if (isEdit || isNewCourse) {
          setTimeLimit();
        } else {
          if (!timerText.isCounting()) {
            timerText.start();
            drawPanelView.setOnlyEnableGeusture(false);
          } else {
            timerText.pause();
            saveTimeLeft();
            drawPanelView.setOnlyEnableGeusture(true);
          }
        }

        break;
      case R.id.add_selector_choice:
        showItemsCountSelector();
        break;
      case R.id.add_reco_region:
        addRecognizeRegion();
        break;
      case R.id.menu_add_speak_score:
        addSpeakScore();
        break;
      case R.id.menu_switcher:
        if (findViewById(R.id.menu_layout).getVisibility() == View.VISIBLE) {
          showMenuBar(view, false);
          menuSwitcher.setImageResource(R.drawable.menu_show);
        } else {
          showMenuBar(view, true);
          menuSwitcher.setImageResource(R.drawable.menu_hide);
        }
        break;
      case R.id.add_video:
        startActivityForResult(new Intent(Intent.ACTION_PICK,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI),
            7858);
        break;
      // Confirm of answer editing: the buffered strokes and region links are written, then the
      // buffers are cleared.
      case R.id.confirm:
        answerLayout.setVisibility(View.GONE);
        coursesWriter.saveTouchPaths(answerTouchEvents);
        coursesWriter.saveRecoAnswers(answerPathsIds);
        opratorTouchEvents.clear();
        answerPathsIds.clear();
        answerTouchEvents.clear();
        break;
      case R.id.next_result:
        drawPanelView.nextResult();
        break;
      case R.id.last_result:
        drawPanelView.lastResult();
        break;
      case R.id.enable_wrinte_view:
        currentOperator = 4;

        break;
      case R.id.search_btn:
        findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
        drawPanelView.showSearchResult();
        break;
      case R.id.add_audio:
      case R.id.btn_start_rec:
        if (isEdit || isNewCourse) {

          // The new button is placed 50 px up and left of the screen centre.
          float[] centerPosition = drawPanelView.getScreenCenterPosition();
          addOperatorLayer(
              new float[]{centerPosition[0] - 50, centerPosition[1] - 50}, null
          );
        }
        break;
      case R.id.close:
        findViewById(R.id.search_layout).setVisibility(View.GONE);
        drawPanelView.hideSearchResult();
        break;
      case R.id.add_checkpoint:
        addCheckPoint();
        break;
      case R.id.btn_delete_page:
        deleteCurrentPage();
        break;
      // Each arrow saves the current page's screenshot before moving, so its thumbnail shows the
      // latest content.
      case R.id.up:
        saveScreenShot(drawPanelView);
        changePage(Direction.UP);
        break;
      case R.id.down:
        saveScreenShot(drawPanelView);
        changePage(Direction.DOWN);
        break;
      case R.id.left:
        saveScreenShot(drawPanelView);
        changePage(Direction.LEFT);
        break;
      case R.id.right:
        saveScreenShot(drawPanelView);
        changePage(Direction.RIGHT);
        break;
      case R.id.z_left:
        changePageZ(Direction.OUTER);
        break;
      case R.id.z_right:
        changePageZ(Direction.INNER);
        break;
      case R.id.edit_view:
        toggleEdit();
        break;
      case R.id.btn_pen:
        // First tap selects the pen and sets both panels; a tap on the selected pen opens the
        // colour and width dialog.
        if (currentOperator != 0) {
          currentOperator = 0;
          drawPanelView.drawLine();
          drawPanelView.setPaintColor(penColor);
          drawPanelView.setStrokeWidth(penWidth);
          answerView.drawLine();
          answerView.setPaintColor(penColor);
          answerView.setStrokeWidth(penWidth);
        } else {
          choosePenColor(view, penColor, penWidth);
        }

        break;
      case R.id.btn_insert_img:
        pickImage();
        break;
      case R.id.btn_highlight_pen:
        if (currentOperator != 1) {
          currentOperator = 1;
          drawPanelView.drawLine();
          answerView.drawLine();
          drawPanelView.setPaintColor(highlightPenColor);
          drawPanelView.setStrokeWidth(highlightPenWidth);
          answerView.setPaintColor(highlightPenColor);
          answerView.setStrokeWidth(highlightPenWidth);
        } else {
          choosePenColor(view, highlightPenColor, highlightPenWidth);
        }

        break;
      case R.id.btn_eraser:
        // First tap selects the eraser on both panels; a second tap opens the dialog only while
        // recording.
        if (currentOperator != 2) {
          currentOperator = 2;
          drawPanelView.ereaseWith(eraserWidth);
          answerView.ereaseWith(eraserWidth);
          drawPanelView.erase();
          answerView.erase();
          if (needLinkOperatorItem != null) {
            drawPanelView.setRecordLayerDeleteLine();
          }
        } else if (isRecording) {
          choosePenColor(view, Color.TRANSPARENT, eraserWidth);
        }

        break;
      default:
        break;
    }
  }

  /**
   * Copies the picked video into the course's video folder as pageId_time, then adds a 50×50
   * widget at the screen centre with a random MD5 id.
   */
  private void addVideo(Intent data) {
    String videoPath = UriUtils.getPath(this,
        data.getData());
    String id = coursePlayComponent.getCurrentPage().getPageId() + "_" + System.currentTimeMillis();
    File destFile = new File(course.getFilePath() + "/video/" + id);
    if (!destFile.getParentFile().exists()) {
      destFile.getParentFile().mkdirs();
    }
    com.dorvivia.drawpanel.common.Utils.nioTransferCopy(new File(videoPath), destFile);

    VideoProfile videoProfile = new VideoProfile();
    float[] centerPosition = drawPanelView.getScreenCenterPosition();
    videoProfile.setLeft((int) centerPosition[0]);
    videoProfile.setTop((int) centerPosition[1]);
    videoProfile.setWidth(50);
    videoProfile.setHeight(50);
    videoProfile.setPath(destFile.getName());
    videoProfile.setId(com.dorvivia.baseframe.common.Utils.encryptMD5(UUID.randomUUID().toString()
        + System.currentTimeMillis()));
    drawPanelView.addVideo(videoProfile);
  }

  /**
   * Animates the menu width in steps from the animated fraction. Example: a frame at 0.3 after 0.1
   * adds 0.2 × panel width. Width stays between 40 dp and the panel width, and the menu hides only
   * at the final frame.
   */
  private void showMenuBar(View view, boolean isShow) {
    View headMenuLayout = findViewById(R.id.head_menu_layout);

    if (isShow) {
      findViewById(R.id.menu_layout).setVisibility(View.VISIBLE);
    }
    final int factWidth = drawPanelView.getMeasuredWidth();

    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.f, 1.f);
    valueAnimator.setDuration(500);

    int deltaWidth = isShow ? factWidth : -factWidth;
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      private float lastFloat = 0.f;

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();
        float delta = value - lastFloat;
        float deltaWidthF = deltaWidth * delta;

        int newWidth = Math.max(Math.min((int) (headMenuLayout.getWidth() + deltaWidthF), factWidth),
            com.dorvivia.baseframe.common.Utils.dip2px(mContext, 40.0F));
        ViewGroup.LayoutParams layoutParams1 = headMenuLayout.getLayoutParams();
        layoutParams1.width = newWidth;
        headMenuLayout.setLayoutParams(layoutParams1);
        if (!isShow && value == 1.f) {
          findViewById(R.id.menu_layout).setVisibility(View.INVISIBLE);
        }
        lastFloat = value;
      }
    });
    valueAnimator.start();
  }

  /**
   * Sums heights and top margins of visible leaf views, descending into nested groups.
   */
  private int getMenuHeight(ViewGroup menuLayout) {
    int menuHeight = 0;
    for (int i = 0; i < menuLayout.getChildCount(); i++) {
      View childAt = menuLayout.getChildAt(i);
      if (childAt instanceof ViewGroup) {
        menuHeight += getMenuHeight((ViewGroup) childAt);
      } else {
        if (childAt.getVisibility() == View.GONE) {
          continue;
        }
        menuHeight += childAt.getMeasuredHeight();
        menuHeight += ((ViewGroup.MarginLayoutParams) childAt.getLayoutParams()).topMargin;
      }
    }
    return menuHeight;
  }

  public List<AbsWidget> getWidgetsContainsKey() {
    String key = searchKeyView.getText().toString();
    return drawPanelView.getAllWidgetContainsKey(key);
  }

  public List<SpeakScoreWidget> getSpeakScoreWidgets() {
    ArrayList<SpeakScoreWidget> widgets = new ArrayList<>(drawPanelView.getSpeakScoreWidgets());
    // Sorted by top so widgets run from page top to bottom.
    Collections.sort(widgets, (o1, o2) -> o1.top() - o2.top());
    return widgets;
  }

  /**
   * 存储剩余时间
   */
  private void saveTimeLeft() {
    long lastTime = timerText.getTimeLeft();
    // Before initAllComp there is no note manager and nothing is saved.
    if (studentNoteManager != null) {
      studentNoteManager.saveTimeLeft(lastTime, course);
    }
  }

  /**
   * 显示答案音频
   */
  private void showAnswerAudio(RecognizeRegion recognizeRegion, boolean disappear) {
    // A wrong or empty answer counts an error and is marked submitted when disappear is true; its
    // audio shows after at least one error. A right answer shows its audio at once.
    boolean display = false;
    if (TextUtils.isEmpty(recognizeRegion.userAnswer) ||
        !recognizeRegion.userAnswer.equals(recognizeRegion.answer)) {
      if (disappear) {
        recognizeRegion.errorCount++;
        recognizeRegion.setSubmit(true);
      }
      if (recognizeRegion.errorCount >= 1) {
        display = true;
      }
    } else if (TextUtils.isEmpty(recognizeRegion.userAnswer)
        || recognizeRegion.userAnswer.equals(recognizeRegion.answer)) {
      display = true;
    }
    if (display) {
      showAudioOperatorItems(coursesReader.getAudio(recognizeRegion, coursePlayComponent.getCurrentPage()));
    }
    drawPanelView.invalidateNew();
  }

  /**
   * 添加识别区
   */
  private void addRecognizeRegion() {
    // selectedPage is set in initAllComp, so regions can only be added after setup.
    drawPanelView.addRecognizeRegion(selectedPage.getPageId());
  }

    private void setRectRegionOpts() {
        // Shared handler of the region options. Confirm leaves edit mode only if the region lies
        // on a page.
        OperatorItemOption.OnClickListener listener = (operatorItemWidget, option) -> {
            RecognizeWidget absWidget = (RecognizeWidget) operatorItemWidget;
            RecognizeRegion recognizeRegion = absWidget.getRecognizeRegion();
            switch (option.getId()) {
                case R.id.confirm:
                    if (saveRecognizeRegion(recognizeRegion)) {
                        drawPanelView.exitRecoRegionEditMode(absWidget);
                    }
                    break;
                case R.id.delete:
                    // A deleted region is removed from the course and from the student's notes.
                    coursesWriter.deleteRecoRegion(recognizeRegion);
                    drawPanelView.removeRecoRegion(absWidget);
                    drawPanelView.invalidateNew();

                    studentNoteManager.deleteRecoRegion(recognizeRegion, course);
                    break;
                case R.id.checkPoint:
                    addCheckPoint();
                    break;
                case R.id.answer:
                    addAnswerAudio(recognizeRegion);
                    break;
            }
        };
        OperatorItemOption confirmOption = new OperatorItemOption(R.id.confirm);
        confirmOption.setDrawable(getDrawable(R.drawable.ic_opt_confirm));
        confirmOption.setOnClickListener(listener);
        drawPanelView.addRecognizeLayerItemOption(confirmOption);

        OperatorItemOption answerOption = new OperatorItemOption(R.id.answer);
        answerOption.setDrawable(getResources().getDrawable(R.drawable.ic_opt_record_expain, null));
        answerOption.setOnClickListener(listener);
        drawPanelView.addRecognizeLayerItemOption(answerOption);

        OperatorItemOption checkPointOption = new OperatorItemOption(R.id.checkPoint);
        checkPointOption.setDrawable(getResources().getDrawable(R.drawable.ic_checkpoint, null));
        checkPointOption.setOnClickListener(listener);
        drawPanelView.addRecognizeLayerItemOption(checkPointOption);

        OperatorItemOption deleteOption = new OperatorItemOption(R.id.delete);
        deleteOption.setDrawable(getResources().getDrawable(R.drawable.ic_opt_delete, null));
        deleteOption.setOnClickListener(listener);
        drawPanelView.addRecognizeLayerItemOption(deleteOption);

        // 此框选不需要识别
        CheckedOperatorItemOption noMarkOption = new CheckedOperatorItemOption(R.id.no_mark);
        noMarkOption.setDrawable(getDrawable(R.drawable.selector_opt_correct_state));
        noMarkOption.setOnClickListener(listener);
        // The toggle writes its checked state straight into needRecognize.
        noMarkOption.setOnCheckedChangedListener((operatorItemWidget, option, checked) -> {
            RecognizeWidget absWidget = (RecognizeWidget) operatorItemWidget;
            absWidget.getRecognizeRegion().needRecognize = checked;
            drawPanelView.invalidateNew();
        });
        drawPanelView.addRecognizeLayerItemOption(noMarkOption);

        drawPanelView.setRegionClickListener(new RecognizeLayer.OnRegionClickListener() {

            @Override
            public void onRegionClick(DrawPanelView drawPanelView, RecognizeWidget absWidget) {
                showCrectRecoAnswerAlert(drawPanelView, absWidget);
            }

            @Override
            public void onRegionLongClick(DrawPanelView drawPanelView, RecognizeWidget absWidget) {
                forceShowTeacherAnswer(absWidget);
            }
        });
    }

    /**
     * New check point: 150×150 at the screen centre, with an MD5 id of a random UUID and the time.
     */
    private void addCheckPoint() {
        CheckPoint checkPoint = new CheckPoint();
        float[] screenCenterPosition = drawPanelView.getScreenCenterPosition();
        checkPoint.setLeft((int) screenCenterPosition[0]);
        checkPoint.setTop((int) screenCenterPosition[1]);
        checkPoint.setWidth(150);
        checkPoint.setHeight(150);
        checkPoint.setId(com.dorvivia.baseframe.common.Utils.encryptMD5(UUID.randomUUID().toString() + System.currentTimeMillis()));
        drawPanelView.addCheckPoint(checkPoint);
    }

    /**
     * Places the check point's info window at its mapped corner; without an adapter or contents
     * nothing is shown.
     */
    private void showCheckPointPop(CheckPointWidget absWidget) {
        InfoWindowAdapter windowAdapter = drawPanelView.getWindowAdapter();
        if (windowAdapter == null) return;

        Matrix layerMatrix = drawPanelView.getLayerMatrix();
        float[] p = new float[]{absWidget.left(), absWidget.top()};
        layerMatrix.mapPoints(p);

        popuoWindowContainer.removeAllViews();

        View contents = windowAdapter.getWindowContents(absWidget);
        if (contents == null) return;
        popuoWindowContainer.addView(contents);
        popuoWindowContainer.setTag(absWidget);
        ViewHelper.setTranslationX(popuoWindowContainer, p[0]);
        ViewHelper.setTranslationY(popuoWindowContainer, p[1]);
    }

    // 显示检查点
    private void showCheckPoints() {
        List<ClassPage> passedPageList = PagesCache.getInstance().getClassPageList(course);
        List<CheckPoint> checkPoints = coursesReader.getAllCheckPoints(passedPageList);
        drawPanelView.showCheckPoints(checkPoints);
    }

    private void setCheckPointOptions() {
        // Delete asks first, since the check point's content goes with it.
        OperatorItemOption.OnClickListener listener = (operatorItemWidget, option) -> {
            CheckPointWidget absWidget = (CheckPointWidget) operatorItemWidget;
            CheckPoint checkPoint = absWidget.getCheckPoint();
            switch (option.getId()) {
                case R.id.confirm:
                    saveCheckPoint(checkPoint);
                    absWidget.setEdit(false);
                    break;
                case R.id.delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditAndPlayPortritActivity.this);
                    builder.setMessage("删除节点及节点内容，执行请按确认");
                    builder.setPositiveButton("确认", (dialog, which) -> {
                        coursesWriter.deleteCheckPoint(checkPoint);
                        absWidget.remove();
                    }).setNegativeButton("取消", null).create().show();
                    break;
            }
        };
        OperatorItemOption confirmOption = new OperatorItemOption(R.id.confirm);
        confirmOption.setDrawable(getDrawable(R.drawable.ic_opt_confirm));
        confirmOption.setOnClickListener(listener);
        drawPanelView.addCheckPointLayerOption(confirmOption);

        OperatorItemOption deleteOption = new OperatorItemOption(R.id.delete);
        deleteOption.setDrawable(getResources().getDrawable(R.drawable.ic_opt_delete, null));
        deleteOption.setOnClickListener(listener);
        drawPanelView.addCheckPointLayerOption(deleteOption);

        drawPanelView.setCheckPointWidgetClickListener(new CheckPointLayer.OnCheckPointWidgetClickListner() {
                    @Override
                    public void onCheckPointWidgetClick(DrawPanelView drawPanelView, CheckPointWidget absWidget) {
                        CheckPoint checkPoint = absWidget.getCheckPoint();
                        // Each check point is its own course whose id is the check point id.
                        // Students need it to exist; in edit mode a missing one is created as a
                        // sub-course in the parent's folder, owned by the current user.
                        List<Course> courses = coursesReader.getCheckPointsById(checkPoint.getId());
                        Course course;
                        if (!isNewCourse && !isEdit) {
                            if (courses.isEmpty()) {
                                showShortToast("数据损坏");
                                return;
                            }
                            course = courses.get(0);
                        } else {
                            if (courses.isEmpty()) {
                                course = new Course();
                                course.setCourseId(checkPoint.getId());
                                course.setLandscape(false);
                                course.setFilePath(EditAndPlayPortritActivity.this.course.getFilePath());
                                course.setCourseName("checkPoint:" + checkPoint.getId());
                                course.setRecTime(System.currentTimeMillis());
                                User currentUser = UserManager.getInstance(EditAndPlayPortritActivity.this).getCurrentUser();
                                course.setRecorderName(currentUser.getNickName());
                                course.setRecorderId(currentUser.getUserId());
                                course.setMainCourse(false);
                                coursesWriter.addNewCheckPoint(course);
                            } else {
                                course = courses.get(0);
                            }
                        }
                        // A new instance of this activity opens it; loadData reads the course from
                        // the "answerTouchEvents" extra.
                        Intent intent = new Intent(mContext, EditAndPlayPortritActivity.class);
                        intent.putExtra("answerTouchEvents", (Parcelable) course);
                        startActivity(intent);
                    }

                    @Override
                    public void onCheckPointWidgetLongClick(DrawPanelView drawPanelView, CheckPointWidget absWidget) {
                        CheckPoint checkPoint = absWidget.getCheckPoint();
                        // Long click makes a check point editable only in edit or new-course mode.
                        // Otherwise it shows its progress in the popup.
                        if (isNewCourse || isEdit) {
                            absWidget.setEdit(true);
                        } else {
                            showCheckPointPop(absWidget);
                        }
                    }
                }

        );
    }

    /**
     * Same page mapping as for videos. Example: check point at (300, 2000), pages 1440 high, width
     * 1080: page 1, leftFloat ≈ 0.278, topFloat (2000−1440)/1440 ≈ 0.389.
     */
    private void saveCheckPoint(CheckPoint checkPoint) {
        CanvasProerties canvasProperty = drawPanelView.getCanvasProperty();
        if (canvasProperty == null) return;

        List<RectF> rectFList = drawPanelView.getPageRectsWithoutOffset();
        List<ClassPage> passedPageList = coursesReader.getClassPagesY(coursePlayComponent.getCurrentPage());

        int pageWidth = canvasProperty.getSingleWidth() == 0 ? canvasProperty.getWidth() : canvasProperty.getSingleWidth();
        int pageOffset = 0;
        int i = 0;
        for (RectF rect : rectFList) {
            if (rect.contains(checkPoint.getLeft(), checkPoint.getTop())) {
                i = rectFList.indexOf(rect);
                break;
            }
            pageOffset += rect.height();
        }

        checkPoint.setPageId(passedPageList.get(i).getPageId());
        checkPoint.setLeftFloat(checkPoint.getLeft() / (float) pageWidth);
        checkPoint.setTopFloat((checkPoint.getTop() - pageOffset) / rectFList.get(i).height());

        float checkWidth = checkPoint.getWidth();
        float checkHeight = checkPoint.getHeight();
        checkPoint.setWidthFloat(checkWidth / (float) canvasProperty.getWidth());
        checkPoint.setHeightFloat(checkHeight / rectFList.get(i).height());
        coursesWriter.saveCheckPoint(checkPoint);
    }

    private void setVideoLayerOptions() {
        // Confirm needs a chosen video; the edit option has no branch here.
        OperatorItemOption.OnClickListener listener = (operatorItemWidget, option) -> {
            VideoWidget absWidget = (VideoWidget) operatorItemWidget;
            VideoProfile video = absWidget.getVideo();
            switch (option.getId()) {
                case R.id.confirm:
                    if (TextUtils.isEmpty(video.getPath())) {
                        showShortToast("未选择任何视频材料");
                        return;
                    }
                    saveVideo(video);
                    absWidget.setEdit(false);
                    break;
                case R.id.delete:
                    coursesWriter.deleteVideo(video);
                    absWidget.remove();
                    break;
            }
        };

        OperatorItemOption confirmOption = new OperatorItemOption(R.id.confirm);
        confirmOption.setDrawable(getDrawable(R.drawable.ic_opt_confirm));
        confirmOption.setOnClickListener(listener);
        drawPanelView.addVideoLayerOption(confirmOption);

        OperatorItemOption editOption = new OperatorItemOption(R.id.edit_checkPoint);
        editOption.setDrawable(getDrawable(R.drawable.ic_edit_black_24dp));
        editOption.setOnClickListener(listener);
        drawPanelView.addVideoLayerOption(editOption);

        OperatorItemOption deleteOption = new OperatorItemOption(R.id.delete);
        deleteOption.setDrawable(getResources().getDrawable(R.drawable.ic_opt_delete, null));
        deleteOption.setOnClickListener(listener);
        drawPanelView.addVideoLayerOption(deleteOption);

        drawPanelView.setVideoWidgetClickListener(new VideoLayer.OnVideoWidgetClickListener() {
            @Override
            public void onVideoWidgetClick(DrawPanelView drawPanelView, VideoWidget absWidget) {
                // Any tap plays the video full screen in another activity.
                playVideo(absWidget.getVideo());
            }

            @Override
            public void onVideoWidgetLongClick(DrawPanelView drawPanelView, VideoWidget absWidget) {
                if (isEdit || isNewCourse) {
                    absWidget.setEdit(true);
                    drawPanelView.invalidateNew();
                }
            }
        });
    }

    /**
     * Video paths are stored relative to the course's video folder.
     */
    private void playVideo(VideoProfile video) {
        String videoPath = course.getFilePath() + "/video/" + video.getPath();
        Intent playIntent = new Intent(EditAndPlayPortritActivity.this, VideoPlayActivity.class);
        playIntent.putExtra("uri", videoPath);
        startActivity(playIntent);
    }

    /**
     * Maps the video to the page under its corner; width is a fraction of the canvas, height of
     * that page.
     */
    private void saveVideo(VideoProfile video) {
        CanvasProerties canvasProperty = drawPanelView.getCanvasProperty();
        if (canvasProperty == null) return;

        List<RectF> rectFList = drawPanelView.getPageRectsWithoutOffset();
        List<ClassPage> passedPageList = coursesReader.getClassPagesY(coursePlayComponent.getCurrentPage());

        int pageWidth = canvasProperty.getSingleWidth() == 0 ? canvasProperty.getWidth() : canvasProperty.getSingleWidth();
        int pageOffset = 0;
        int i = 0;
        for (RectF rect : rectFList) {
            if (rect.contains(video.getLeft(), video.getTop())) {
                i = rectFList.indexOf(rect);
                break;
            }
            pageOffset += rect.height();
        }

        video.setPageId(passedPageList.get(i).getPageId());
        video.setLeftFloat(video.getLeft() / (float) pageWidth);
        video.setTopFloat((video.getTop() - pageOffset) / rectFList.get(i).height());

        float videoWidth = video.getWidth();
        float videoHeight = video.getHeight();
        video.setWidthFloat(videoWidth / (float) canvasProperty.getWidth());
        video.setHeightFloat(videoHeight / rectFList.get(i).height());
        coursesWriter.saveVideo(video);
    }

    private void addAnswerAudio(RecognizeRegion recognizeRegion) {
        // The answer button sits at the item's right edge, 50 px above its top; its id link lets
        // the audio be tied to the region.
        float[] xy = new float[]{recognizeRegion.left + recognizeRegion.width + 50 - 50, recognizeRegion.top - 50};
        addOperatorLayer(xy, recognizeRegion.regionId);
    }

    private void addAnswerAudio(ChoiceItem choiceItem) {
        float[] xy = new float[]{choiceItem.leftInt + choiceItem.width + 50 - 50, choiceItem.topInt - 50};
        // For choices the button links to the whole group.
        addOperatorLayer(xy, choiceItem.groupId);
    }

    /**
     * 识别区域点击响应
     */
    private void showCrectRecoAnswerAlert(DrawPanelView drawPanelView, RecognizeWidget absWidget) {
        // The popup is closed first. In edit mode only an opened region reacts: recognised regions
        // get a text answer, others the handwriting answer panel.
        final RecognizeRegion tappedRegion = absWidget.getRecognizeRegion();
        hideInfoWindow();
        if (isEdit || isNewCourse) {
            if (!absWidget.isEdit()) return;
            if (tappedRegion.needRecognize) {
                showInputAnserDialog(drawPanelView, tappedRegion);
            } else {
                showAnswerEditView(tappedRegion);
            }
        } else {
            // 学生端批注状态只能显示输入框
            if (currentOperator != 4) return;
            if (!tappedRegion.needRecognize) return;

            InputDialog.Builder builder = new InputDialog.Builder();
            InputDialog inputDialog;
            builder.setTitle("请输入答案");
            builder.setHint("答案");
            builder.setListener(new InputDialog.Listener() {
                @Override
                public void onPositive(CharSequence input) {
                    // Blank or whitespace-only input leaves the previous user answer unchanged.
                    // Accepted input is trimmed, marked with source 1 and, like a recognised
                    // answer, graded and kept after the pause.
                    String answer = input.toString().trim();
                    if (!TextUtils.isEmpty(answer)) {
                        tappedRegion.userAnswer = answer;
                        tappedRegion.userAnswerSource = 1;
                        drawPanelView.invalidateNew();
                        EBEvent.SaveRecoRegionEvent saveEvent = new EBEvent.SaveRecoRegionEvent();
                        saveEvent.recognizeRegion = tappedRegion;
                        EventBus.getDefault().post(saveEvent);
                    }
                }

                @Override
                public void onNegative() {

                }
            });
            inputDialog = builder.create();
            inputDialog.showNow(getSupportFragmentManager(), "answer");
        }
    }

    private void showInputAnserDialog(DrawPanelView drawPanelView, RecognizeRegion tappedRegion) {
        InputDialog inputDialog;
        InputDialog.Builder builder = new InputDialog.Builder();
        builder.setHint("输入正确答案");
        // Tapping outside no longer closes the activity while the answer is asked.
        setFinishOnTouchOutside(false);
        builder.setInputText(tappedRegion.answer);
        builder.setListener(new InputDialog.Listener() {
            @Override
            public void onPositive(CharSequence input) {
                String answer = input.toString().trim();
                // Blank input keeps the previous answer.
                if (!TextUtils.isEmpty(answer)) {
                    tappedRegion.answer = answer;
                    drawPanelView.invalidateNew();
                }
            }

            @Override
            public void onNegative() {
            }
        });
        inputDialog = builder.create();
        inputDialog.showNow(getSupportFragmentManager(), "inputAnswer");
    }

    private void showAnswerEditView(RecognizeRegion tappedRegion) {
        answerLayout.setVisibility(View.VISIBLE);
        // The buffers start empty for each region; the tool in use is copied to the answer panel.
        answerPathsIds.clear();
        answerTouchEvents.clear();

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

        // Existing answer strokes are drawn after 100 ms, once the cleared panel has settled.
        answerView.postDelayed(() -> {
            List<TouchEvent> answerPaths = coursesReader.getAnswerPaths(tappedRegion);
            answerView.drawPath(answerPaths, DrawPanelView.OperatorType.TEACHER);
        }, 100);
        answerView.setDataPersistantObserver(new HandWritingLayer.DataPersistantObserver() {
            @Override
            public void save(ArrayList<LayerProfile> arrayList) {
                // The first event's operate id links the stroke to the region. Only touch events
                // (profile type 2) are kept, scaled back to pixels of this panel and typed 4 as
                // answer strokes.
                CanvasProerties canvasProerties = answerView.getCanvasProperty();
                RecoRegionAnswerMap recoRegionAnswerMap = new RecoRegionAnswerMap();
                recoRegionAnswerMap.recoRegionId = tappedRegion.regionId;
                TouchEvent first = (TouchEvent) arrayList.get(0);
                recoRegionAnswerMap.touchEventOptId = first.getOperateId();
                answerPathsIds.add(recoRegionAnswerMap);
                List<TouchEvent> touchEvents = new ArrayList<>();
                for (LayerProfile layerProfile : arrayList) {
                    if (layerProfile.getProfileType() == 2) {
                        TouchEvent touchEvent = (TouchEvent) layerProfile;
                        touchEvent.setType(4);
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
                // Deleted strokes leave the buffers and the store, and their region links are
                // dropped.
                List<RecoRegionAnswerMap> deleteAnswerMaps = new ArrayList<>();
                for (String trigeredOperatorId : trigeredOperatorIds) {
                    List<TouchEvent> touchEvents = opratorTouchEvents.get(trigeredOperatorId);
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
        // Releasing a touch on the dim backdrop closes the panel without saving.
        answerLayout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setVisibility(View.GONE);
            }
            return true;
        });
    }

    /**
     * Saves a page-relative clone so the widget keeps canvas coordinates; returns false when no
     * page holds its corner.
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

    /**
     * Maps every region to its page the same way; regions on no page are removed from the list the
     * panel returned.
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
        recognizeRegions.removeAll(needDelRegions);

        // Teachers store the page-relative clones, students the region objects themselves.
        if (isNewCourse || isEdit) {
            coursesWriter.saveRecoRegions(regions);
        } else {
            studentNoteManager.saveRecoRegions(recognizeRegions, course);
        }
    }

    private void showAlertToDeleteAudio(OperatorItem btn, AudioProfile recordAudio) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("将会清空对应的录制的数据，确定删除？");
        builder.setNegativeButton("取消", null);
        // Confirming deletes the strokes and recording, removes the button, and resets the tool.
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

    private void recordAudio(AudioProfile audioProfile) {
        // Start: playback pauses, orientation is locked, the existing strokes are drawn, and the
        // 100 ms timer starts.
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
            // Stop ignores any profile but the one being recorded, so another button cannot end
            // it.
            if (((audioProfile != null) && !audioProfile.equals(currentRecordAudio)) || (audioProfile == null)) {
                return;
            }
            if (currentRecordAudio == null) {
                currentRecordAudio = audioProfile;
            }
            findViewById(R.id.btn_insert_img).setEnabled(true);

            lockScreen(false);

            isRecording = false;

            if (isAnswerEdit) {
                currentRecordAudio.setAudioType(1);
            }
            // Microphone recordings (source 0) stop the timer; a path recording stops its file
            // playback instead. Both then save positions and the recording.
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

    private void playAudioAndPath(OperatorItem audioOperator) {
        // Edit mode has no player from setup, so one without views is made and the current page is
        // played.
        if (isNewCourse||isEdit) {
            if (coursePlayComponent.getPlayer() == null) {
                coursePlayComponent.setPlayer(new Player(null, null));
            }

            coursePlayComponent.setPlayMode(CoursePlayComponent.PlayMode.CURRENT_PAGE);
        }
        if (!isPlaying) {
            // Nothing is played when no profile has been chosen.
            if(currentRecordAudio == null){
                return;
            }

            drawPanelView.clearPlayLayer();
            audioOperator.setResIndex(0, R.drawable.src_audio_pause);
            currentRecordAudio = btnAudioMap.get(audioOperator);

            startPlay();
        } else {
            // Tapping the playing button pauses it; another button stops the first, restores its
            // icon and starts.
            boolean isSameOne = audioOperator.equals(playingOperator);
            if (isSameOne) {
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
        // playingOperator changes 20 ms later on timeView's queue, so during this call it still
        // names the previous button, which the else branch uses.
        timeView.postDelayed(() -> playingOperator = audioOperator, 20);
    }

    private void startPlay() {
        seekbar.setProgress(0);
        isPlaying = true;
        coursePlayComponent.startPlay(currentRecordAudio);
        drawPanelView.invalidateNew();
    }

    private void addOperatorLayer(float[] position, String recognizeRegionId) {
        // Without the record permission no button is added.
        if (!hasPermission) {
            Toast.makeText(this, "无录音权限，无法录制", Toast.LENGTH_SHORT).show();
            return;
        }
        // Icon indexes: 0 play, 1 record, 2 insert, as the click listener reads them.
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
        audioOperator.width = audioOperator.singleWidth;

        // The id is the page id plus an MD5 of the current time, and the recording component makes
        // the matching profile.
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
        // Shared handler of the audio button options; delete confirms first through
        // deleteOperator.
        OperatorItemOption.OnClickListener listener = (view, option) -> {
            OperatorItem audioOperator1 = (OperatorItem) view;
            switch (option.getId()) {
                case R.id.add_audio:
                    addOperatorLayer(drawPanelView.getScreenCenterPosition(), audioOperator.extraStr);
                    break;
                case R.id.ok:
                    // OK stores every button's position, leaves the option bar and, if this button
                    // was linking strokes, ends that.
                    saveAudios();
                    saveOperators();
                    drawPanelView.clearPlayLayer();
                    drawPanelView.editOperatorLayer(audioOperator1, false);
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
                            ImageView imageView = convertView instanceof ImageView
                                    ? (ImageView) convertView : new ImageView(EditAndPlayPortritActivity.this);
                            imageView.setImageResource(resIds.get(position));
                            return imageView;
                        }
                    };

                    // The chosen icon is stored on the profile, creating one if the button has
                    // none, and a recorded file gets its position saved.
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
        preDataOption.setOnCheckedChangedListener((view, optionItem, isCheck) -> {
            OperatorItem audioOperator1 = (OperatorItem) view;
            // Checking pre-data unchecks the previous linked button, draws this button's strokes
            // and starts recording strokes for it.
            if (isCheck) {
                if (needLinkOperatorItem != null) {
                    CheckedOperatorItemOption checkedOperatorItemOption = (CheckedOperatorItemOption) needLinkOperatorItem.findOptionsById(R.id.pre_data);
                    checkedOperatorItemOption.setChecked(false);
                }

                drawPanelView.clearPlayLayer();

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

    /**
     * Plays an existing audio file while the user draws strokes that are tied to it. The countdown
     * and stroke recording start once the player is prepared.
     */
    private void recordPathToAudio(AudioProfile audioProfile) {
        this.currentRecordAudio = audioProfile;
        if (this.mediaPlayer == null) this.mediaPlayer = new MediaPlayer();
        setRecordToPathListener();
        this.drawPanelView.clearPlayLayer();
        voiceLength = 0;
        this.isRecording = true;
        findViewById(R.id.btn_insert_img).setEnabled(false);
        String mediaPath = course.getFilePath() + "/" + recordeComponent.getCurrentPage().getSoundPath() + "/" + audioProfile.getFileName();
        if (!new File(mediaPath).exists()) return;
        try {
            this.playType = PlayType.NORMAL;

            this.mediaPlayer.reset();
            this.mediaPlayer.setDataSource(mediaPath);
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            this.mediaPlayer.reset();
        }
    }

    /**
     * On completion the stroke recording and countdown stop and the player is reset for reuse.
     */
    private void setRecordToPathListener() {
        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                timingHandler.removeCallbacksAndMessages(null);
                drawPanelView.stopRedord();
                isRecording = false;

                if (currentOperatorItem != null) {
                    currentOperatorItem.setResIndex(1, R.drawable.src_rerecord);
                }
                if (playTimeHandler != null) {
                    playTimeHandler.removeCallbacksAndMessages(null);
                }
                mediaPlayer.reset();
                EditAndPlayPortritActivity.this.drawPanelView.invalidateNew();
            }
        });
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                EditAndPlayPortritActivity.this.initPlayTiming();
                playTimeHandler.sendEmptyMessage(0);
                startRecTime = System.currentTimeMillis();
                drawPanelView.startRedord(EditAndPlayPortritActivity.this);
                EditAndPlayPortritActivity.this.resetPen();
            }
        });
    }

    /**
     * Ticks every 200 ms with the time left in the file.
     */
    private void initPlayTiming() {
        if (playTimeHandler == null)
            playTimeHandler = new WeakHandler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    String formatMsg = TimeUtils.convertMilliSecondToMinute2(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition());
                    timeView.setText(formatMsg);
                    playTimeHandler.sendEmptyMessageDelayed(0, 200);
                    return true;
                }
            });
    }

    /**
     * For each button, finds its page, then stores its position as fractions: left over page
     * width, top over that page's height. Example: button at (540, 1600), pages 1440 high: page 1,
     * top 160/1440 ≈ 0.111.
     */
    private void saveAudios() {
        Set<OperatorItem> btns = this.btnAudioMap.keySet();
        CanvasProerties canvasProerties = this.drawPanelView.getCanvasProperty();
        if (canvasProerties == null) return;
        List<RectF> rectFS = this.drawPanelView.getPageRectsWithoutOffset();
        List<ClassPage> classPages = this.coursesReader.getClassPagesY(this.coursePlayComponent.getCurrentPage());

        for (OperatorItem operatorItem : btns) {
            AudioProfile audioProfile = (AudioProfile) this.btnAudioMap.get(operatorItem);
            int canvasW = canvasProerties == null ? this.drawPanelView.getMeasuredWidth() : canvasProerties.getSingleWidth() == 0 ? canvasProerties.getWidth() : canvasProerties.getSingleWidth();
            int totalHeight = 0;
            int index = 0;
            for (RectF rect : rectFS) {
                if (rect.contains(operatorItem.realLeft(), operatorItem.realTop())) {
                    index = rectFS.indexOf(rect);
                    break;
                }
                totalHeight = (int) (((float) totalHeight) + rect.height());
            }
            audioProfile.setPageId(((ClassPage) classPages.get(index)).getPageId());
            audioProfile.setBtnLeftFloat(((float) operatorItem.realLeft()) / ((float) canvasW));
            audioProfile.setBtnTopFloat(((float) (operatorItem.realTop() - totalHeight)) / ((RectF) rectFS.get(index)).height());
            audioProfile.setBtnLeft(operatorItem.realLeft());
            float ratorWidth = ((float) operatorItem.getWidth()) / ((float) canvasProerties.getWidth());
            float ratorHeight = operatorItem.getHeight() / ((RectF) rectFS.get(index)).height();
            audioProfile.setWidthFloat(ratorWidth);
            audioProfile.setHeightFloat(ratorHeight);
            audioProfile.setBtnTop(operatorItem.realTop());
            long lastRecordDuration = this.recordeComponent.getRecordDuration();
            if (lastRecordDuration > 0) audioProfile.setDuration(lastRecordDuration);
            this.coursesWriter.updateAudio(audioProfile);
        }
    }

    /**
     * Same mapping for one profile, from its own button position.
     */
    private void saveAudio(AudioProfile audioProfile) {
        CanvasProerties canvasProerties = this.drawPanelView.getCanvasProperty();
        if (canvasProerties == null) return;
        List<RectF> rectFS = this.drawPanelView.getPageRectsWithoutOffset();
        List<ClassPage> classPages = this.coursesReader.getClassPagesY(this.coursePlayComponent.getCurrentPage());

        int canvasW = canvasProerties.getSingleWidth() == 0 ? canvasProerties.getWidth() : canvasProerties.getSingleWidth();
        int totalHeight = 0;
        int index = 0;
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
        // A layer change keeps the scroll position, and the selected page follows it.
        stopEdit();
        if (this.coursePlayComponent.changePageWithoutResetPosition(direction)) {
            this.selectedPage = (ClassPage) this.coursePlayComponent.getCurrentPage();
            this.recordeComponent.setPage(this.selectedPage);
        }
        this.courseThumbAdapter.notifyDataSetChanged();
        setZbtnsState();
    }

    protected void changePage(Direction direction) {
        // Edit mode ends before any move, so edits are saved first.
        stopEdit();
        notifyPagerView(direction, false);
    }

    /**
     * Only the timer stops; voiceLength returns to 0.
     */
    protected void stopTiming() {
        this.timingHandler.removeCallbacks(this.timingRunnable);
        voiceLength = 0;
    }

    /**
     * Adds a page below the selected one, reloads, and selects its row (orderY's absolute value).
     */
    private void createPageBottom() {
        alertSave();
        this.recordeComponent.setPage(this.selectedPage);
        ClassPage classPage = this.recordeComponent.createNewPageOnY(false);
        displayPages();
        int toPosition = (int) Math.abs(classPage.getOrderY());
        this.courseThumbAdapter.notifyItemInserted(toPosition);
        this.drawPanelView.selectPage(toPosition);
    }

    private void createPageOnTop() {
        this.recordeComponent.setPage(this.selectedPage);
        // The base page cannot get a page above it.
        if (this.recordeComponent.getCurrentPage().isBasePage()) {
            showShortToast("已经是最顶页");
            return;
        }
        alertSave();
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

    /**
     * Stops the timer, saves the screenshot and the recording, then releases the recorder.
     */
    protected void alertSave() {
        stopTiming();
        // The course's cover is the first page's screenshot; a page left by adding one is kept too.
        saveScreenShot(drawPanelView);
        new AlertDialog.Builder(this).setTitle("是否保存");
        this.recordeComponent.save();

        this.recordeComponent.releaseRecorder();
    }

    public void deleteCurrentPage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditAndPlayPortritActivity.this);
        builder.setMessage("是否删除当前页？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialog, which) -> {

            // The only page is replaced by the new current page; otherwise the previous page, or
            // the first, is selected.
            List<ClassPage> classPages = PagesCache.getInstance().getClassPageList(course);
            int old = classPages.indexOf(EditAndPlayPortritActivity.this.selectedPage);
            EditAndPlayPortritActivity.this.isDeletePage = true;
            EditAndPlayPortritActivity.this.recordeComponent.setPage(EditAndPlayPortritActivity.this.selectedPage);
            EditAndPlayPortritActivity.this.recordeComponent.deletePage();
            EditAndPlayPortritActivity.this.displayPages();
            if (classPages.size() == 1) {
                EditAndPlayPortritActivity.this.selectedPage = recordeComponent.getCurrentPage();
                classPages.set(0, recordeComponent.getCurrentPage());
                EditAndPlayPortritActivity.this.courseThumbAdapter.notifyItemChanged(0);
                EditAndPlayPortritActivity.this.drawPanelView.selectPage(0);
            } else {
                classPages.remove(EditAndPlayPortritActivity.this.selectedPage);
                if (old > 0) {
                    int page = old - 1;
                    EditAndPlayPortritActivity.this.selectedPage = (ClassPage) classPages.get(page);

                    EditAndPlayPortritActivity.this.drawPanelView.selectPage(page);
                } else {
                    EditAndPlayPortritActivity.this.selectedPage = (ClassPage) classPages.get(0);

                    EditAndPlayPortritActivity.this.drawPanelView.selectPage(0);
                }

                EditAndPlayPortritActivity.this.courseThumbAdapter.notifyItemRemoved(old);
                int changeItem = PagesCache.getInstance().getClassPageList(course).indexOf(selectedPage);
                EditAndPlayPortritActivity.this.courseThumbAdapter.notifyItemChanged(changeItem);
            }
            // After a deletion the play component leaves student mode.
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
     * Switches to authoring: playback pauses, student notes are disabled, all answer audios and
     * editing buttons show, and the countdown stops at the course limit.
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

    /**
     * Teacher speak items merged with the student's scores.
     */
    private void showSpeakCoreBtns() {
        this.drawPanelView.clearSpeakScores();
        List<SpeakScore> speakCores = this.coursesReader.getSpeakCores(this.coursePlayComponent.getCurrentPage(), true);
        List<SpeakScore> speakScores = this.studentNoteManager.getSpeakScores(speakCores, this.course);
        this.drawPanelView.addSpeakExam(speakScores);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveRecoResult(EBEvent.ChangedRecoResultEvent event) {
        this.studentNoteManager.saveRecoRegions(event.recognizeRegion, this.course);
    }

    /**
     * Shared handler of the speak options: ok saves and closes, delete removes, content edits the
     * text.
     */
    private void setSpeakExamOptions() {
        OperatorItemOption.OnClickListener listener = (operatorItem, clickedOption) -> {
            SpeakScore speakScore = ((SpeakScoreWidget) operatorItem).getSpeakScore();
            int id = clickedOption.getId();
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
                // The layer uses the boolean result to decide whether to change its state; in edit
                // mode nothing plays.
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
                if (EditAndPlayPortritActivity.this.isNewCourse || EditAndPlayPortritActivity.this.isEdit) {
                    EditAndPlayPortritActivity.this.drawPanelView.setSpeakExamLayerEdit(true, score);
                }
            }
        });
    }

    /**
     * Blank content reopens the dialog; choose mode ends either way.
     */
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
                if (TextUtils.isEmpty(content)) {
                    EditAndPlayPortritActivity.this.showToast("内容不可为空");
                    EditAndPlayPortritActivity.this.showInputSpeakExamContentDialog(content, speakScore);
                } else {
                    speakScore.text = content;
                    EditAndPlayPortritActivity.this.drawPanelView.invalidateNew();
                }
            }

            @Override
            public void onNegative() {
            }
        }).create().showNow(getSupportFragmentManager(), "InputSpeakExam");
    }

    /**
     * Busy playback or recording refuses. A tap during a take pauses it; otherwise the take starts
     * and becomes lastPlayed.
     */
    private boolean playSpeakUserAudio(SpeakScore score, boolean isPlay) {
        if (this.isPlaying && this.playType == PlayType.NORMAL) {
            return false;
        }
        if (this.isRecording) {
            return false;
        }
        // Before the first take there is nothing to play.
        if (isPlay && TextUtils.isEmpty(score.userAudioPath)) {
            return false;
        }
        if (this.playType == PlayType.USER_SPEAK) {
            if (isPlay) {
                stopTiming();
                this.lastPlayed = score;
                fullyPlayUserSpeak(score);
            } else {
                stopTiming();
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
        // The same view is set GONE, then set again below, so it ends with the given visibility.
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

    /**
     * Switches to playback: regions are saved, answer audios and edit buttons hide, and the
     * countdown is restored.
     */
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

        // With a limit, only gestures work until the countdown starts.
        if (course.getTimeLimit() > 0) {
            drawPanelView.setOnlyEnableGeusture(true);
        }

        drawPanelView.setDrawCoverBoarder(false);
        drawPanelView.clearPlayLayer();
        resetPen();


        CourseTime timeLeft = studentNoteManager.getTimeLeft(course);
        // No saved time and no limit hides the timer; with no saved time it starts at the limit;
        // otherwise the saved time, not below 0.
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
     * Removes answer audios (any type but 0) from the panel but keeps them in btnAudioMap.
     */
    private void removeAllAnswerAudios() {
        List<OperatorItem> operatorItems = new ArrayList<>(btnAudioMap.keySet());
        for (OperatorItem operator : operatorItems) {//移除所有的答案语音；
            if ((btnAudioMap.get(operator).getAudioType() != 0)) {
                drawPanelView.removeOperator(operator);
            }
        }
    }

    /**
     * Shows the audios of all regions and choice groups.
     */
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
     * Keeps forced regions, then among submitted ones right answers and those wrong at least once;
     * choices only after more than one error.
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

        // Removes audio buttons of regions that are unforced and unsubmitted, and of choices
        // without errors.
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

        drawPanelView.invalidateNew();
    }

    @Override
    public void onBackPressed() {
        // Stops playback, saves the cover, and in authoring saves regions.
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
        // A recording still open is saved instead of leaving.
        if (recordeComponent.isRecordRadio()) {
            isRecording = false;
            findViewById(R.id.btn_insert_img).setEnabled(true);
            alertSave();
        } else {
            course.setDuration(coursesReader.getSumDuration());
            course.setPageSize(coursesReader.getAllPages().size());
            coursesWriter.updateCourse(course);
            setResult(RESULT_OK);
            // Saves course totals and, 100 ms later, the current page id under the course id
            // before closing.
            drawPanelView.postDelayed(() -> {
                SharedPreferences readHistory = getSharedPreferences("read_history", MODE_PRIVATE);
                readHistory.edit().putString(course.getCourseId(), coursePlayComponent.getCurrentPage().getPageId()).apply();
                finish();
            }, 100);
        }
    }

    @Override
    protected void onPause() {
        // Saves the screenshot and the centre page index, which changePageById reads back.
        savePosition();
        saveScreenShot(drawPanelView);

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

        // The first touch event's X and Y carry the column and row index of the page, so they are
        // subtracted to leave page-relative fractions. Example: Y 2.35 means page 2, stored as
        // 0.35.
        if (layerProfiles == null) return;
        List<TouchEvent> courseCmds = new ArrayList<>();
        List<ClassPage> classPageList = PagesCache.getInstance().getClassPageList(course);
        for (LayerProfile layerProfile : layerProfiles) {
            if (layerProfile.getProfileType() != 2) continue;
            courseCmds.add((TouchEvent) layerProfile);
        }
        if (courseCmds.isEmpty()) return;

        int pageIndexX = (int) courseCmds.get(0).getX();
        int pageIndexY = (int) courseCmds.get(0).getY();

        if (pageIndexY >= classPageList.size()) return;
        ClassPage page = classPageList.get(pageIndexY);
        // Students store their strokes under the course and page.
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
                // Teacher strokes are typed: 1 during recording, 4 for answers, 6 when linked to a
                // button; time is relative to startRecTime.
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
                path.setTime(path.getTime() - startRecTime);//操作在课时的哪里；
            }
            coursesWriter.saveTouchPaths(courseCmds);
        }



        // The page's thumbnail is redrawn.
        courseThumbAdapter.notifyItemChanged(pageIndexY);
    }

    private void pickImage(){
        Intent intent = new Intent(EditAndPlayPortritActivity.this, ImageGridActivity.class);
        startActivityForResult(intent, 158);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Loads once per creation. A PDF intent creates a course named from the document title and
     * opens page choice.
     */
    private void loadData() {
        if (hasDestroyed) {
            Intent intent = getIntent();
            if (intent.getBooleanExtra("isPdf", false)) {
                Uri data = intent.getData();
                String pdfName = "导入pdf课件";
                try (ParcelFileDescriptor fd = mContext.getContentResolver().openFileDescriptor(Objects.requireNonNull(data), "r")) {
                    PdfiumCore pdfiumCore = new PdfiumCore(mContext);
                    PdfDocument pdfDocument = pdfiumCore.newDocument(fd, null);
                    PdfDocument.Meta meta = pdfiumCore.getDocumentMeta(pdfDocument);
                    pdfName = meta.getTitle();
                    pdfiumCore.closeDocument(pdfDocument);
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
                hasDestroyed = false;
                return;
            }
            // A passed course is read; none asks for a title.
            if (course == null) {
                course = intent.getParcelableExtra("answerTouchEvents");
            }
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

        // An image picked before setup is added now.
        if(!TextUtils.isEmpty(this.resultImage)){
            addImage(this.resultImage);
        }
        drawPanelView.postDelayed(()-> drawPanelView.invalidateNew(),200);

        hasDestroyed = false;
    }

    /**
     * Reads a course into playback: clears the panel, marks its state, and builds the components.
     */
    private void readCourse() {
        drawPanelView.clearAll();
        com.dorvivia.drawpanel.common.Utils.addSpBoolean("COURSE_STATE", course.getCourseId(), false);
        boolean isOwner = course.getRecorderId().equals(UserManager.getInstance().getCurrentUser().getUserId());
        isEdit = false;
        editView.setImageResource(R.drawable.src_edit);
        changeVisibility(View.GONE);

        initPlayAndRecComp();
    }

    /**
     * Slides the seek bar off to the left, then hides it.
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

    /**
     * Runs on a pool thread. The page changes first; with no move it resets the view and reports
     * the end.
     */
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

                // Rows and columns move with direction; left and right start at row 1.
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
                // Indexes at 0 or below are recomputed.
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
     * Runs on the calling thread for reads; views change on the UI thread.
     */
    public void preparePage() {
        drawPanelView.setDrawCoverBoarder(isEdit || isNewCourse);//编辑状态下显示封面边框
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
        if (!isNewCourse && !isEdit) {
            choiceItems = studentNoteManager.getChoiceItemResult(choiceItems, course);
            CourseTime timeLeft = studentNoteManager.getTimeLeft(course);

            // Without a saved time the limit (minutes × 60) is used; negatives become 0.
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
        drawPanelView.addChooseItems(choiceItems, !isNewCourse && !isEdit, false);
    }

    /**
     * Regions merged with the student's answers; owners see all answer audios.
     */
    private void showRecoRegion() {
        List<RecognizeRegion> allRecRegions = coursesReader.getAllRecRegions(PagesCache.getInstance().getClassPageList(course));
        List<RecognizeRegion> recognizeRegions = studentNoteManager.getRecognizeRegion(allRecRegions, course);
        drawPanelView.showRecRegions(recognizeRegions);
        if(course.getRecorderId().equals(UserManager.getInstance().getCurrentUser().getUserId()))showAllAnswers();
    }

    /**
     * Authoring opens the region; students see the answer only if not under a running limit.
     */
    private void forceShowTeacherAnswer(RecognizeWidget widget) {
        RecognizeRegion recognizeRegion = widget.getRecognizeRegion();
        removeAllAnswerAudios();
        if (isEdit || isNewCourse) {
            drawPanelView.setRecoRegionEditMode(widget);
        } else {
            if (!timerText.isCounting() || course.getTimeLimit() <= 0) {
                recognizeRegion.forceShowAnswer = true;
                showAnswerAudio(recognizeRegion, true);

                drawPanelView.invalidateNew();
                absWidget = widget;
                coursesWriter.saveRecoRegions(drawPanelView.getRecognizeRegion());
                showAnswerPop(widget);
            }
        }
    }

    /**
     * Places the answer popup at the widget's mapped corner, scaled like the panel.
     */
    private void showAnswerPop(RecognizeWidget widget) {
        InfoWindowAdapter windowAdapter = drawPanelView.getWindowAdapter();
        if (windowAdapter == null) {
            return;
        }
        Matrix matrix = drawPanelView.getLayerMatrix();
        float fs[] = new float[]{widget.left(), widget.top()};
        matrix.mapPoints(fs);
        popuoWindowContainer.removeAllViews();
        View view = windowAdapter.getWindowContents(widget);
        if (view == null) {
            return;
        }

        popuoWindowContainer.addView(view);
        popuoWindowContainer.setTag(widget);
        int width = view.getLayoutParams().width;
        ViewHelper.setTranslationX(popuoWindowContainer, fs[0]);
        ViewHelper.setTranslationY(popuoWindowContainer, fs[1]);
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
        recordeComponent.setPage(coursePlayComponent.getCurrentPage());
        preparePage();
        SharedPreferences preferences = getSharedPreferences("position_history", MODE_PRIVATE);
        int lastIndex = preferences.getInt(course.getCourseId(), 0);
        drawPanelView.selectPage(lastIndex);
    }

    private void showAudioBtns(Collection<AudioProfile> collection) {
        showAudioOperatorItems(collection);
    }

    /**
     * Clears buttons and the map together so they stay in step.
     */
    private void clearOpratorLayer(boolean clearAudio) {
        operatorItems.clear();
        btnAudioMap.clear();
        drawPanelView.clearOperators(clearAudio);
    }

    /**
     * Builds a button for each audio from its stored position; edit mode adds a rerecord icon.
     */
    private void showAudioOperatorItems(Collection<AudioProfile> it) {

        for (AudioProfile p : it) {
            int res = p.getPlayBtnResId() == 0 ? R.drawable.ic_jiang : p.getPlayBtnResId();
            OperatorItem operatorItem = new OperatorItem(drawPanelView.getAudioLayer());
            operatorItem.setId(p.getId());
            operatorItem.addImageResId(res);

            if (isEdit) {
                operatorItem.addImageResId(R.drawable.src_rerecord);
            }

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

    /**
     * Stores speak buttons as fractions of the whole canvas, not of one page.
     */
    private void saveOperators() {
        Set<OperatorItem> set = btnSpeakScoreMap.keySet();
        CanvasProerties canvasProerties = drawPanelView.getCanvasProperty();
        for (OperatorItem operatorItem : set) {
            SpeakScore speakScore = btnSpeakScoreMap.get(operatorItem);
            int pageHeight = canvasProerties == null ? drawPanelView.getMeasuredHeight() : canvasProerties.getHeight();
            int pageWdith = canvasProerties == null ? drawPanelView.getMeasuredWidth() : canvasProerties.getWidth();
            speakScore.btnLeftFloat = (float) operatorItem.realLeft() / pageWdith;
            speakScore.btnTopFloat = (float) operatorItem.realTop() / pageHeight;
            speakScore.btnLeft = operatorItem.realLeft();
            speakScore.btnTop = operatorItem.realTop();
        }

    }

    /**
     * Audio and speak buttons confirm first; any other is removed at once.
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
     * Every other button gets its play icon back.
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

    /**
     * Maps the video to its page and saves it.
     */
    private void setVideoViewPosition(VideoProfile profile) {
        CanvasProerties styles = drawPanelView.getCanvasProperty();
        if (styles == null) {
            return;
        }
        List<RectF> pages = drawPanelView.getPageRectsWithoutOffset();
        List<ClassPage> classPages = coursesReader.getClassPagesY(coursePlayComponent.getCurrentPage());
        int width = styles.getSingleWidth() == 0 ? styles.getWidth() : styles.getSingleWidth();
        int heightOffset = 0;
        int findIndex = 0;
        for (RectF rectF : pages) {
            if (rectF.contains(profile.getLeft(), profile.getTop())) {
                findIndex = pages.indexOf(rectF);
                break;
            }
            heightOffset += rectF.height();
        }

        profile.setPageId(classPages.get(findIndex).getPageId());
        profile.setLeftFloat((float) profile.getLeft() / width);
        profile.setTopFloat((float) (profile.getTop() - heightOffset) / pages.get(findIndex).height());
        float btnWidth = profile.getWidth();
        float withdHeight = profile.getHeight();
        profile.setWidthFloat(btnWidth / styles.getWidth());
        profile.setHeightFloat(withdHeight / pages.get(findIndex).height());
        coursesWriter.saveVideo(profile);
    }

    /**
     * Each arrow is enabled if a page exists that way; dragging is allowed in the opposite
     * direction.
     */
    protected void setPageBtns() {
        ClassPage currentPage = coursePlayComponent.getCurrentPage();

        if (currentPage == null) {
            currentPage = recordeComponent.getCurrentPage();
            coursePlayComponent.setCurrentPage(currentPage);
        }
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

    /**
     * Layer buttons follow the play component; adding a page above is off on the first layer
     * (orderZ 0).
     */
    private void setZbtnsState() {
        findViewById(R.id.z_left).setEnabled(coursePlayComponent.hasZLeft());
        findViewById(R.id.z_right).setEnabled(coursePlayComponent.hasZRight());
        MenuItem item = addPagePopupMenu.getMenu().findItem(R.id.page_up);
        boolean isOriginPage = coursePlayComponent.getCurrentPage().getOrderZ() == 0;
        item.setEnabled(!isOriginPage);
    }

    /**
     * Clears the button's recording and re-adds it to refresh its icons.
     */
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
     * Clears a cover recording and marks it unrecorded.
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

    /**
     * Highlighter colour keeps alpha 0x66.
     */
    private void choosePenColor(View btn, int mWidth, int mColor) {
        ColorWidthChooserDialog dialog = new ColorWidthChooserDialog(this, currentOperator, mWidth, mColor);
        dialog.setListener((width1, color1) -> {
            if (currentOperator == 0) {
                penWidth = width1;
                penColor = color1;
                changeBackground((AppCompatRadioButton) btn, color1);
                drawPanelView.setPaintColor(color1);
                drawPanelView.setStrokeWidth(width1);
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
        // Stores the grant, and shows a toast when refused.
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
        // The bitmap and its page are taken on the calling thread. Only the file write runs on the pool.
        // Before the panel's surface has made the play component there is no page: nothing is saved.
        if (coursePlayComponent == null) return;
        Bitmap bitmap = view.getBitmap();
        ClassPage page = coursePlayComponent.getCurrentPage();

        ThreadPoolManager.getInstance().push(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failed write is ignored.
                    com.dorvivia.drawpanel.common.Utils.saveFile(bitmap, CourseUtil.getPageScreenshotFilePath(course, page));

                } catch (Exception e) {

                }
                ThreadPoolManager.getInstance().didComplete(this);
            }
        });
    }

    /**
     * Counts up in 100 ms steps.
     */
    protected void timing() {
        stopTiming();
        timingRunnable = new Runnable() {
            @Override
            public void run() {
                voiceLength += 100;
                timeView.setText(TimeUtils.convertMilliSecondToMinute2(voiceLength));
                timingHandler.postDelayed(this, 100);
            }
        };
        timingHandler.postDelayed(timingRunnable, 100);
    }

    /**
     * Builds a course with an MD5 id from device serial, user and time, stored under the cache
     * path.
     */
    protected void createNewCourse(String courseName) {
        Intent intent = getIntent();
        changeVisibility(View.VISIBLE);
        int subject = intent.getIntExtra("subject", -1);
        course = new Course();
        course.setLandscape(false);
        course.setSubjectId(subject);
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
        // Stops the commit thread first, then unregisters and unbinds.
        autoCommitThread.quitSafely();
        EventBus.getDefault().unregister(this);
        unbindService(mConnection);
        hasDestroyed = true;
        if (!isNewCourse && !isEdit) {
            saveTimeLeft();
        }
        // Only a main course releases the shared components.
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
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;

        }

        try {
            if (pdfiumCore != null && pdfDocument != null) {
                pdfiumCore.closeDocument(pdfDocument);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DaoManager.clearDaoCache();
            PagesCache.getInstance().getClassPageList(course).clear();
        } catch (Exception e) {
        }
        WritePadManager.recoFree();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each result is routed by request code.
        if (requestCode == 158 && ImagePicker.RESULT_CODE_ITEMS == resultCode && data != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (!images.isEmpty()) {
                ImageItem imageItem = images.get(0);
                addImage(imageItem.path);
            }
        }

        if (requestCode == 7858) {
            if (data == null) {
                //用户未选择任何文件，直接返回
                return;
            }
            addVideo(data);
        }

        if (requestCode == 5847 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            choosePdfPages(uri);
        }

        if (requestCode == 9358 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            getAudioFile(uri);
        }

        if (requestCode == 8597 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            getSpeakOriginAudioFile(uri);
        }

        if (requestCode == 9698 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            getCoverAudioFile(uri);
        }


    }

    private void getCoverAudioFile(Uri uri) {
        String filePath = getFilePathFromUri(uri);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        recordeComponent.saveCoverAudioFile(filePath, currentRecordAudio);

        coursesWriter.updateAudio(currentRecordAudio);
    }

    /**
     * Reads the DATA column; null without a cursor.
     */
    private String getFilePathFromUri(Uri uri) {
        String filePath = null;
        String[] filePathColumn = {MediaStore.Video.Media.DATA};
        Cursor cursor = this.getContentResolver().query(uri,filePathColumn, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
            cursor.close();
        }
        return filePath;
    }

    /**
     * The speak origin file goes to currentOperatorItem.
     */
    private void getSpeakOriginAudioFile(Uri uri) {

        String filePath = getFilePathFromUri(uri);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        currentOperatorItem.setResIndex(1, R.drawable.src_start_record);
        currentOperatorItem.setResIndex(0, R.drawable.src_start_play);

        SpeakScore speakScore = recordeComponent.saveSpeakOriginAudioFile(filePath);

        btnSpeakScoreMap.put(currentOperatorItem, speakScore);
        drawPanelView.invalidateNew();
    }

    private void getAudioFile(Uri uri) {
        String filePath = getFilePathFromUri(uri);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        currentOperatorItem.removeResIndex(2);

        AudioProfile audioProfile = recordeComponent.saveChosedAudioFile(filePath);
        // The button takes the audio profile's id, which ties it to the saved audio. Its id is its
        // hash, so it leaves btnAudioMap before the id changes, and the unrecorded profile it had
        // (saved when the button was confirmed) is deleted with it.
        AudioProfile unrecorded = btnAudioMap.remove(currentOperatorItem);
        if (unrecorded != null) coursesWriter.deleteRecordData(unrecorded, false);
        currentOperatorItem.setId(audioProfile.getId());

        btnAudioMap.put(currentOperatorItem, audioProfile);
        coursesWriter.saveAudio(audioProfile);
        saveAudios();

    }

    /**
     * Keeps one open document; the previous one is closed.
     */
    private void choosePdfPages(Uri uri) {
        ChoosePdfPageDialog dialog = new ChoosePdfPageDialog(mContext);
        if (pdfiumCore == null) {
            pdfiumCore = new PdfiumCore(mContext);
        }
        try {
            if (pdfDocument != null) {
                pdfiumCore.closeDocument(pdfDocument);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(uri, "r");
            pdfDocument = pdfiumCore.newDocument(fd, null);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        dialog.setPdfUri(uri, pdfiumCore, pdfDocument);
        dialog.setPositiveButton("确定", (dialog1, which) -> {
            List<Integer> selectedPosition = dialog.getSelectedPosition();
            savePdfPages(uri, selectedPosition);
        });
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    /**
     * Renders chosen pages on a worker. Example: panel 1080, page 612×792 gives scale ≈1.765,
     * 1080×1397.
     */
    private void savePdfPages(Uri uri, List<Integer> selectedPosition) {
        if (selectedPosition == null || selectedPosition.isEmpty()) {
            return;
        }
        showLoading();
        alertSave();
        // Read here on the UI thread: a layout pass under way can show the worker a width of 0.
        float panelWidth = drawPanelView.getMeasuredWidth();
        Executors.newCachedThreadPool().execute(() -> {
            try (ParcelFileDescriptor fd = mContext.getContentResolver().openFileDescriptor(uri, "r")) {
                PdfiumCore pdfiumCore = new PdfiumCore(mContext);
                PdfDocument pdfDocument = pdfiumCore.newDocument(fd, null);
                try {
                    for (int i = 0; i < selectedPosition.size(); i++) {
                        Integer pageIndex = selectedPosition.get(i);
                        Size size = pdfiumCore.getPageSize(pdfDocument, pageIndex);
                        pdfiumCore.openPage(pdfDocument, pageIndex);
                        float expectWidth = panelWidth;
                        int expectHeight;
                        float scale;
                        boolean isPdf = getIntent().getBooleanExtra("isPdf", false);
                        if (isPdf) {
                            CanvasProerties canvasProerties = null;
                            ClassPage currentPage = recordeComponent.getCurrentPage();
                            this.selectedPage = currentPage;
                            canvasProerties = coursesReader.getCanvasProperties(currentPage);
                            scale = expectWidth / size.getWidth();
                            int pdfWidth = (int) (size.getWidth() * scale);
                            expectHeight = (int) (size.getHeight() * scale);
                            canvasProerties.setWidth(pdfWidth);
                            canvasProerties.setSingleWidth(pdfWidth);
                            canvasProerties.setSingleHeight(expectHeight);
                            canvasProerties.setHeight(expectHeight);
                            coursesWriter.updateProperties(canvasProerties);
                        }

                        boolean addNewPge = false;
                        ClassPage page = this.selectedPage;
                        List<ImageProfile> images = coursesReader.getImgeProfile(page);
                        for (ImageProfile imageProfile : images) {
                            if (imageProfile.isPdfImage) {
                                addNewPge = true;
                                break;
                            }
                        }
                        // The first page goes to the current page if it has no PDF image; others
                        // get new pages.
                        if (i == 0 && !addNewPge) {
                            CanvasProerties canvasProerties = coursesReader.getCanvasProperties(page);
                            scale = (float) canvasProerties.getWidth() / size.getWidth();
                        } else {
                            scale = expectWidth / size.getWidth();
                            expectWidth = (int) (size.getWidth() * scale);
                            expectHeight = (int) (size.getHeight() * scale);
                            page = recordeComponent.createNewPageOnY(false, (int) expectWidth, (int) expectHeight);
                        }
                        ImageProfile pdfImage = new ImageProfile();
                        pdfImage.path = "pdf";
                        pdfImage.name = "pdf_img_" + UUID.randomUUID().toString();
                        pdfImage.isPdfImage = true;
                        pdfImage.scaleX = 1.0f;
                        pdfImage.scaleY = 1.0f;
                        pdfImage.imageType = ImageProfile.PDF;
                        pdfImage.classId = page.getPageId();
                        String path = course.getFilePath() + "/" + pdfImage.path + "/" + pdfImage.name;
                        Bitmap bitmap = Bitmap.createBitmap((int) (size.getWidth() * scale), (int) (size.getHeight() * scale), Bitmap.Config.ARGB_8888);
                        pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageIndex, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                        File file = new File(path);
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        if (file.exists()) {
                            file.delete();
                        }
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                        // Saved as JPEG at quality 100.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();
                        coursesWriter.saveImageProfile(pdfImage);
                    }
                } finally {
                    pdfiumCore.closeDocument(pdfDocument);
                }
                displayPages();
                runOnUiThread(() -> {
                    courseThumbAdapter.notifyDataSetChanged();
                });
                runOnUiThread(() -> {
                    int currenPageIndex = PagesCache.getInstance().getClassPageList(course).indexOf(recordeComponent.getCurrentPage());
                    drawPanelView.selectPage(currenPageIndex);
                    hideLoading();
                });
            } catch (IOException e) {
                e.printStackTrace();
            }

        });


    }

    /**
     * Resizes, reloads, and prepares the current page.
     */
    private void displayPages() {
        initDrawerDimen(true);
        coursePlayComponent.changePage(coursePlayComponent.getCurrentPage());
        preparePage();
    }

    private void addImage(String path) {
        // Before setup the path waits in resultImage.
        if (recordeComponent != null) {
            recordeComponent.addImage(path, needLinkOperatorItem);
            this.resultImage = null;
        } else {
            resultImage = path;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Single selection with rectangle crop at 800×800, output 1000×1000.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);        //允许裁剪
        imagePicker.setFixedAspectRatio(false);
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(9 * 2 - 2);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved without a course.
        if (course == null) {
            return;
        }
        if (coursePlayComponent != null) {
            outState.putString("curPageId", coursePlayComponent.getCurrentPage().getPageId());
        }
        outState.putParcelable("course", course);
        outState.putBoolean("isNewCourse", isNewCourse);
        outState.putBoolean("needCreateNewCourse", false);
        outState.putBoolean("isEdit", isEdit);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        course = savedInstanceState.getParcelable("course");
        if (course == null) {
            isNewCourse = true;
            needCreateNewCourse = true;
            return;
        }
        savedPageId = savedInstanceState.getString("curPageId");
        isNewCourse = savedInstanceState.getBoolean("isNewCourse", isNewCourse);
        isEdit = savedInstanceState.getBoolean("isEdit", isEdit);
        needCreateNewCourse = savedInstanceState.getBoolean("needCreateNewCourse", false);
    }

    /**
     * Locks orientation during recording.
     */
    private void lockScreen(boolean isLock) {
        if (isLock) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Tap-read areas are audio type 3, loaded by preparePage as cover audios.
     */
    private void addTapReadArea() {

        AudioProfile audioProfile = new AudioProfile();
        audioProfile.setAudioType(3);

        String pageId = recordeComponent.getCurrentPage().getPageId();
        String id = pageId + "-" + Utils.encryptMD5(System.currentTimeMillis() + "");

        float[] position = drawPanelView.getScreenCenterPosition();

        audioProfile.setId(id);
        audioProfile.setBtnLeft((int) position[0]);
        audioProfile.setBtnTop((int) position[1]);
        audioProfile.setWidth(200);
        audioProfile.setHeight(200);
        drawPanelView.addTapReadArea(audioProfile);

    }

    /**
     * Maps text to its page and stores size in dp.
     */
    private void saveText(TextRegion text) {
        List<RectF> rects = drawPanelView.getPageRectsWithoutOffset();
        int top = 0;
        for (int i = 0; i < rects.size(); i++) {
            RectF rect = rects.get(i);
            if (rect.contains(text.left, text.top)) {
                ClassPage page = PagesCache.getInstance().getPage(course, i);
                text.pageId = page.getPageId();
                text.leftFloat = (float) text.left / drawPanelView.getCanvasProperty().getWidth();
                text.topFloat = ((float) text.top - top) / drawPanelView.getCanvasProperty().getHeight(i);
                text.textSizeDp = Utils.px2dip(this, text.textSize);
                coursesWriter.saveTextRegion(text);
                break;
            }
            top += drawPanelView.getCanvasProperty().getHeight(i);
        }
    }

    private void setTimeLimit() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("选择时间(分钟)")
                .setItems(R.array.time_limit, (dialog1, which) -> {
                    // Items are minute counts.
                    String[] items = getResources().getStringArray(R.array.time_limit);
                    String timeStr = items[which];
                    int time = Integer.parseInt(timeStr);
                    course.setTimeLimit(time);
                    timerText.setTime(time, TimeUnit.MINUTES);
                    coursesWriter.updateCourse(course);
                })
                .create();
        dialog.show();

    }

    private void showItemsCountSelector() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择选项个数");
        String[] items = new String[]{"2", "3", "4", "5", "6"};
        builder.setItems(items, (dialog, which) -> {
            // The picked index plus 2 is the option count.
            int optionCount = which + 2;//真实选项个数
            addChoices(optionCount);
        });
        builder.create().show();
    }

    private void addChoices(int optionCount) {
        List<ChoiceItem> items = new ArrayList<>();
        String gId = Utils.encryptMD5(UUID.randomUUID().toString() + System.currentTimeMillis());
        for (int i = 0; i < optionCount; i++) {
            ChoiceItem item = new ChoiceItem();
            float[] position = drawPanelView.getScreenCenterPosition();
            item.groupId = gId;
            // Options are staggered 20 px apart.
            item.leftInt = (int) position[0] + i * 20;
            item.topInt = (int) position[1] + i * 20;
            items.add(item);
        }
        drawPanelView.addChooseItems(items, false, true);
    }

    private void addSpeakScore() {
        addSpeakScoreOpt();
    }

    /**
     * New speak item at the centre, saved then opened for editing.
     */
    private void addSpeakScoreOpt() {
        float[] position = drawPanelView.getScreenCenterPosition();
        SpeakScore speakScore = new SpeakScore();
        speakScore.btnRight = (int) position[0];
        speakScore.btnTop = (int) position[1];
        speakScore.btnLeft = (int) position[0] - speakScore.width;
        speakScore.isShow = false;
        if (TextUtils.isEmpty(speakScore.id)) {
            ClassPage page = recordeComponent.getCurrentPage();
            String pageId = page.getPageId();
            String id = pageId + "-" + Utils.encryptMD5(System.currentTimeMillis() + "");
            speakScore.id = id;
        }
        coursesWriter.saveSpeakScore(speakScore);

        drawPanelView.addSpeakExam(speakScore);
        drawPanelView.setSpeakExamLayerEdit(true, speakScore);
    }

    /**
     * Stops the take and saves.
     */
    private boolean stopRecordSpeakAudio(SpeakScore speakScore) {
        if (!isRecording) {
            return false;
        }
        stopTiming();
        speechEvaluator.stopEvaluating();
        coursesWriter.saveSpeakScore(speakScore);
        isRecording = false;
        return true;
    }

    private boolean recordUserSpeakAudio(SpeakScore speakScore) {
        if (isRecording) {
            return false;
        }
        if (speakScore == null) {
            return false;
        }

        voiceLength = 0;//清空录音长度
        isRecording = true;
        timing();

        if (TextUtils.isEmpty(speakScore.id)) {
            ClassPage page = coursePlayComponent.getCurrentPage();
            String pageId = page.getPageId();
            String id = pageId + "-" + Utils.encryptMD5(System.currentTimeMillis() + "");
            speakScore.id = id;
        }
        String fileName = "user_" + speakScore.id + ".wav";
        speakScore.folderName = "speak";
        String speakPath = course.getFilePath() + "/" + speakScore.folderName + "/" + fileName;

        File file = new File(speakPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }

        audioWave.startView();
        speakScore.userAudioPath = fileName;
        coursesWriter.saveSpeakScore(speakScore);
        initISE(speakPath);
        EvaluatorListener evaluatorListener = new EvaluatorListener() {
            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                ArrayList<Integer> list = audioWave.getRecList();
                // The wave keeps at most half the view width in points.
                if (list.size() >= audioWave.getMeasuredWidth() / 2) {
                    list.remove(0);
                }
                list.add(i);
            }

            @Override
            public void onBeginOfSpeech() {

            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onResult(EvaluatorResult evaluatorResult, boolean b) {
                audioWave.stopView(true);
                if (b) {
                    isRecording = false;
                    stopTiming();
                    String resultString = evaluatorResult.getResultString();
                    final Result result = new XmlResultParser().parse(resultString);
                    drawPanelView.stopRecordUserSpeak();
                    //计算得分
                    if (!"0".equals(result.except_info)) {//有异常
                        speakScore.score = 0;
                        if (!TextUtils.isEmpty(result.except_info)) {
                            runOnUiThread(() -> showShortToast(excptInfo.get(result.except_info)));
                        }
                    } else {
                        // Score is total_score × 20; e.g. 4.3 gives 86.
                        speakScore.score = (int) (result.total_score * 20);
                    }
                    speakScore.isScored = true;
                    studentNoteManager.saveSpeakScore(speakScore, course);
                    runOnUiThread(() -> {
                        drawPanelView.invalidateNew();
                    });
                }

            }

            @Override
            public void onError(SpeechError speechError) {
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }
        };
        speechEvaluator.startEvaluating(speakScore.text, null, evaluatorListener);

        return true;
    }

    /**
     * Removes the speak button after confirm.
     */
    private void alertToDeleteSpeak(OperatorItem operatorItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否删除该条目");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", (dialog, which) -> {
            SpeakScore speakScore = btnSpeakScoreMap.get(operatorItem);
            drawPanelView.removeOperator(operatorItem);
            operatorItems.remove(operatorItem);
            btnSpeakScoreMap.remove(operatorItem);
            if (speakScore == null) {
                return;
            }
            coursesWriter.deleteSpeak(speakScore);
            drawPanelView.invalidateNew();
        });
        builder.create().show();

    }

    /**
     * Plays the teacher sample of a speak button.
     */
    private void playSampleSpeak(OperatorItem operatorItem) {
        SpeakScore speakScore = btnSpeakScoreMap.get(operatorItem);
        if (speakScore == null) {
            return;
        }

        setSpeakerMediaListeners(operatorItem);

        operatorItem.setResIndex(0, R.drawable.src_pause);
        String filePath = course.getFilePath() + "/"
                + speakScore.folderName + "/" + speakScore.sampleAudioPath;
        playType = PlayType.SAMPLE_SPEAK;
        try {

            mediaPlayer.reset();

            mediaPlayer.setDataSource(filePath);

            mediaPlayer.prepare();

            timing();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.reset();

        }
    }

    /**
     * Plays the student take.
     */
    private void fullyPlayUserSpeak(SpeakScore speakScore) {
        playType = PlayType.USER_SPEAK;
        setUserSpeakerMediaListeners();

        //播放学生录音
        mediaPlayer.reset();
        String filePath = course.getFilePath() + "/"
                + speakScore.folderName + "/" + speakScore.userAudioPath;

        try {

            mediaPlayer.reset();

            mediaPlayer.setDataSource(filePath);

            mediaPlayer.prepare();

            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setSpeakerMediaListeners(final OperatorItem operatorItem) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                timing();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.reset();
                stopTiming();
                operatorItem.setResIndex(0, R.drawable.src_origin_speak);
                drawPanelView.invalidateNew();
            }
        });
    }

    private void setUserSpeakerMediaListeners() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }


        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                stopTiming();
                drawPanelView.stopPlayUserSpeak();

            }
        });
    }

    /**
     * Saves each item; students also store scores.
     */
    private void saveSpeakScores() {
        List<SpeakScore> scores = drawPanelView.getSpeakScores();

        for (SpeakScore speakScore : scores) {
            saveSpeakScore(speakScore);
        }
        if (!isEdit && !isNewCourse) {//学生模式
            studentNoteManager.saveSpeakScores(scores, course);
        }
    }

    private void saveSpeakScore(SpeakScore speakScore) {
        stopTiming();
        isRecording = false;

        List<RectF> pageRects = drawPanelView.getPageRectsWithoutOffset();
        int height = 0;
        for (int i = 0; i < pageRects.size(); i++) {
            RectF rectF = pageRects.get(i);
            if (rectF.contains(speakScore.btnLeft, speakScore.btnTop)) {
                speakScore.pageId = ((ClassPage) PagesCache.getInstance().getClassPageList(course)
                        .get(i)).getPageId();
                float btnTop = speakScore.btnTop - height;
                float btnLeft = speakScore.btnLeft;
                speakScore.btnLeftFloat = btnLeft / drawPanelView.getCanvasProperty().getWidth();
                speakScore.btnRightFloat =
                        (btnLeft + speakScore.width) / drawPanelView.getCanvasProperty().getWidth();
                speakScore.btnTopFloat =
                        btnTop / drawPanelView.getCanvasProperty().getHeight(i);
                speakScore.widthFloat = speakScore.width / drawPanelView.getCanvasProperty().getWidth();
                speakScore.heightFloat =
                        (int) ((float) speakScore.height / drawPanelView.getCanvasProperty().getHeight(i) * 100000);//保留5位小数
                speakScore.editUser = UserManager.getInstance().getCurrentUser().getUserId();
                break;
            }
            height += drawPanelView.getCanvasProperty().getHeight(i);
        }


        if (isEdit || isNewCourse) {
            coursesWriter.saveSpeakScore(speakScore);
        }

    }

    /**
     * Popup menu to add a page above or below.
     */
    private void initAddPageMenu() {
        addPageBtn.setVisibility(View.VISIBLE);
        addPagePopupMenu = new PopupMenu(mContext, addPageBtn);
        addPagePopupMenu.inflate(R.menu.add_page);

        addPageBtn.setOnClickListener(view -> {
            addPagePopupMenu.show();
        });


        setIconsVisible(addPagePopupMenu.getMenu());

        addPagePopupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.page_up:
                    createPageOnTop();
                    break;
                case R.id.page_down:
                    createPageBottom();
                    break;

            }
            return true;
        });
    }

    private void setIconsVisible(Menu menu) {
        if (menu != null) {
            try {
                // Reflection shows menu icons; failure is printed.
                Method method = menu.getClass()
                        .getDeclaredMethod("setOptionalIconsVisible", boolean.class);

                method.setAccessible(true);
                method.invoke(menu, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Debounce per region. A new answer replaces the region's pending one, so a region is committed
     * only after 3000 ms pass with no newer answer in it. Other regions' commits and choice messages
     * are kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveRecoRegion(EBEvent.SaveRecoRegionEvent event) {
        // The region's previous commit is replaced.
        autoCommitHandler.removeMessages(0, event.recognizeRegion);
        if (!autoCommitThread.isAlive()) {
            initAutoSaveRegionThread();
        }
        Message message = new Message();
        message.obj = event.recognizeRegion;
        message.what = 0;
        autoCommitHandler.sendMessageDelayed(message, 3000);
    }

    private void initAutoSaveRegionThread() {
        autoCommitThread = new HandlerThread("autoCommit");
        autoCommitThread.start();
        autoCommitHandler = new Handler(autoCommitThread.getLooper(), msg -> {
            // Commits are dropped while the countdown runs or in authoring.
            if (timerText.isCounting()) {
                return true;
            }
            if (isEdit || isNewCourse) {
                return true;
            }
            if (msg.what == 0) {
                if (hasDestroyed) {
                    return true;
                }
                final RecognizeRegion recognizeRegion = (RecognizeRegion) msg.obj;
                List<RecognizeRegion> recognizeRegions = new ArrayList<>();
                recognizeRegion.setSubmit(true);
                recognizeRegions.add(recognizeRegion);
                studentNoteManager.saveRecoRegions(recognizeRegions, course);
                drawPanelView.invalidateNew();

                runOnUiThread(() -> showAnswerAudio(recognizeRegion, true));


            } else {
                ChooseWidget chooseWidget = (ChooseWidget) msg.obj;
                runOnUiThread(() -> {
                    chooseWidget.subumitGroup();//有选项提交
                    chooseWidget.alertGroup();
                    ChoiceItem changedChoiceItem = chooseWidget.getChoiceItem();
                    List<ChoiceItem> allChoiceItems = drawPanelView.getAllChooseItems();
                    if (allChoiceItems == null) {
                        return;
                    }
                    // Group error count becomes the highest wrong item's count plus 1; e.g. counts
                    // 0 and 1 with the second wrong give 2.
                    int commonMaskErrorCount = changedChoiceItem.errorCount;
                    for (ChoiceItem choiceItem : allChoiceItems) {
                        if (choiceItem.groupId.equals(changedChoiceItem.groupId)) {
                            //只比较同组选项
                            if (choiceItem.isChecked != choiceItem.studentSelected
                                    && commonMaskErrorCount < choiceItem.errorCount) {
                                commonMaskErrorCount = choiceItem.errorCount;
                            }
                        }
                    }
                    commonMaskErrorCount++;
                    for (ChoiceItem choiceItem : allChoiceItems) {
                        if (choiceItem.groupId.equals(changedChoiceItem.groupId)) {
                            choiceItem.errorCount = commonMaskErrorCount;
                        }
                    }
                    studentNoteManager.saveChoiceItem(changedChoiceItem, course);
                    // More than one error shows the group's audio.
                    if (changedChoiceItem.errorCount > 1) {
                        //同组选项一次错误不明显。连续错误2次视为明显。播音
                        List<ChoiceItem> list = new ArrayList<>();
                        list.add(changedChoiceItem);
                        showAudioOperatorItems(coursesReader.getAudiosByChoiceItems(list,
                                coursePlayComponent.getCurrentPage()));
                    }
                });
            }
            return true;
        });
    }

    /**
     * Cancels only the pending commit of the event's region. Choice messages are unaffected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelSaveRecoRegion(EBEvent.CancelSaveRecoRegionEvent event) {
        autoCommitHandler.removeMessages(0, event.recognizeRegion);
    }

    private void initISE(String currentUserAudioPath) {
        // Evaluator settings: English sentence reading, long silence limits, no timeout, audio
        // saved as WAV to the path.
        speechEvaluator.setParameter("language",
                "en_us");
        speechEvaluator.setParameter("category", "read_sentence");
        speechEvaluator.setParameter("text_encoding",
                "utf-8");
        speechEvaluator.setParameter("vad_bos", "100000");

        speechEvaluator.setParameter(
                "vad_eos",
                "100000");

        speechEvaluator.setParameter(
                "speech_timeout"
                , "-1");
        speechEvaluator.setParameter("result_level",
                "complete");
        speechEvaluator.setParameter("audio_format",
                "wav");
        speechEvaluator.setParameter(
                "ise_audio_path",
                currentUserAudioPath);
    }

    private void setTextLayerOptions() {
        // Shared handler of text options: ok saves, delete removes, size and colour change.
        OperatorItemOption.OnClickListener onClickListener = (operatorItem, operatorItemOption) -> {
            TextWidget textWidget = (TextWidget) operatorItem;
            final TextRegion textRegion = textWidget.getTextRegion();
            switch (operatorItemOption.getId()) {
                case R.id.ok:
                    saveText(textRegion);
                    textWidget.setEdit(false);
                    break;
                case R.id.delete:
                    drawPanelView.removeTextRegion(textWidget);
                    coursesWriter.deleteTextRegion(textRegion);
                    break;
                case R.id.textColor:
                    ColorWidthChooserDialog textColorChooseDialog =
                            new ColorWidthChooserDialog(EditAndPlayPortritActivity.this, -1,
                                    textRegion.textColor, textRegion.textSize);
                    textColorChooseDialog.setListener((size, color) -> {
                        textWidget.setTextColor(color);
                        textWidget.setTextSize(size);
                    });
                    textColorChooseDialog.show();
                    break;
                case R.id.textSize:
                    new AlertDialog.Builder(EditAndPlayPortritActivity.this)
                            .setItems(R.array.text_size, (dialog, which) -> {
                                int size = getResources().getIntArray(R.array.text_size_integer)[which];
                                textWidget.setTextSize(size);
                            }).create().show();
                    break;

            }

        };
        OperatorItemOption resizeOption = new OperatorItemOption(R.id.ok);
        resizeOption.setDrawable(getResources().getDrawable(R.drawable.ic_opt_confirm, null));
        resizeOption.setOnClickListener(onClickListener);

        OperatorItemOption deleteOption = new OperatorItemOption(R.id.delete);
        deleteOption.setDrawable(getResources().getDrawable(R.drawable.ic_opt_delete, null));
        deleteOption.setOnClickListener(onClickListener);


        OperatorItemOption fontSizeOption = new OperatorItemOption(R.id.textSize);
        fontSizeOption.setText("字号");
        fontSizeOption.setOnClickListener(onClickListener);

        OperatorItemOption textColorOption = new OperatorItemOption(R.id.textColor);
        textColorOption.setText("颜色");
        textColorOption.setOnClickListener(onClickListener);


        drawPanelView.addTextlayerOptions(resizeOption);
        drawPanelView.addTextlayerOptions(deleteOption);
        drawPanelView.addTextlayerOptions(fontSizeOption);
        drawPanelView.addTextlayerOptions(textColorOption);


        drawPanelView.setOnTextWidgetClickListener(new TextLayer.OnTextWidgetClickListener() {
            @Override
            public void onTextWidgetClick(TextWidget operatorItem) {
                if (operatorItem.isEdit()) {
                    showTextInputDialog(operatorItem);
                }
            }

            @Override
            public void onTextWidgetLongClick(TextWidget operatorItem) {
                if (isEdit || isNewCourse) {
                    operatorItem.setEdit(true);
                }
                drawPanelView.invalidateNew();
            }
        });
    }

    /**
     * Edits the text in a dialog.
     */
    private void showTextInputDialog(TextWidget operatorItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditAndPlayPortritActivity.this);
        EditText editText = new EditText(EditAndPlayPortritActivity.this);
        editText.setText(operatorItem.getTextRegion().text);
        builder.setView(editText);
        builder.setPositiveButton("确定", (dialog, which) -> {
            operatorItem.getTextRegion().text = editText.getText().toString();
            drawPanelView.invalidateNew();
        });
        builder.setNegativeButton("取消", null).create().show();
    }

    private void savePosition() {

    }

    private void showCheckPointInfo(CheckPoint operatorItem) {

    }

    /**
     * Only batched strokes are saved.
     */
    @Override
    public void saveSingle(LayerProfile layerProfile) {

    }

    class CourseThumbViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_view)
        ImageView imageView;
        @BindView(R.id.menu_view)
        View menuView;

        CourseThumbViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private class CourseThumbAdapter extends RecyclerView.Adapter<CourseThumbViewHolder> {

        LayoutInflater layoutInflater;

        CourseThumbAdapter() {
            layoutInflater = LayoutInflater.from(mContext);
        }


        @Override
        public CourseThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_page_thumbnail,
                    parent, false);
            return new CourseThumbViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CourseThumbViewHolder holder, int position) {
            ImageView imageView = holder.imageView;
            List<ClassPage> classPageList = PagesCache.getInstance().getClassPageList(course);
            if (classPageList.get(position).equals(selectedPage)) {
                holder.itemView.setBackgroundColor(getResources()
                        .getColor(R.color.progress_bg));
                holder.menuView.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                holder.menuView.setVisibility(View.GONE);
            }


            PageRender pageRender =
                    PageThumbLoader.getLoader().classPage(classPageList.get(position), coursesReader,
                            studentNoteManager);
            pageRender.setPathPrefix(course.getFilePath());
            pageRender.loadToView(imageView);


            holder.itemView.setTag(classPageList.get(position));
            // A tap selects the page and scrolls to it.
            imageView.setOnClickListener(view -> {
                ClassPage classPage = (ClassPage) holder.itemView.getTag();
                notifyItemChanged(classPageList.indexOf(selectedPage));
                int index = classPageList.indexOf(classPage);
                notifyItemChanged(index);
                selectedPage = classPage;

                drawPanelView.selectPage(index);
                thumbListView.scrollToPosition(index);

            });


            holder.menuView.setTag(classPageList.get(position));
            holder.menuView.setOnClickListener(view -> {
                selectedPage = (ClassPage) view.getTag();

                PopupMenu popupMenu = new PopupMenu(mContext, view);
                popupMenu.inflate(R.menu.page_thumb_menu);

                popupMenu.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.delete_page:
                            EditAndPlayPortritActivity.this.deleteCurrentPage();
                            break;
                    }
                    return true;
                });

                popupMenu.show();
            });


        }

        @Override
        public int getItemCount() {
            return PagesCache.getInstance().getClassPageList(course).size();
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility {

    }
}
