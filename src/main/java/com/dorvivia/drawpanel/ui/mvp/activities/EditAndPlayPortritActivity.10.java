package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.ise.result.Result;
import com.iflytek.ise.result.xml.XmlResultParser;
import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.CoursePlayComponent;
import com.dorvivia.drawpanel.common.CourseRecordeComponent;
import com.dorvivia.drawpanel.common.PagesCache;
import com.dorvivia.drawpanel.common.PicassoImageLoader;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.CoursesWriter;
import com.dorvivia.drawpanel.db.StudentNoteManager;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.ChoiceItem;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.ImageProfile;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.modules.TextRegion;
import com.dorvivia.drawpanel.ui.widget.AudioWaveView;
import com.dorvivia.drawpanel.ui.widget.ChoosePdfPageDialog;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.TimerText;
import com.dorvivia.drawpanel.ui.widget.layers.HandWritingLayer;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItem;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.CropImageView;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class EditAndPlayPortritActivity extends AppBaseActivity implements HandWritingLayer.DataPersistantObserver {
    protected Course course;

    protected boolean isEdit = false;
    boolean isRecording = false;
    private boolean isNewCourse = false;
    private List<OperatorItem> operatorItems = new ArrayList<>();

    private String savedPageId = "";

    /**
     * Cleared on restore once a course already exists, so the course is not created twice.
     */
    private boolean needCreateNewCourse = true;

    static Map<String, String> excptInfo;

    protected CoursePlayComponent coursePlayComponent;
    protected CourseRecordeComponent recordeComponent;
    protected CoursesReader coursesReader;
    protected CoursesWriter coursesWriter;
    protected AudioProfile currentRecordAudio;

    @BindView(R.id.draw_panel_view)
    DrawPanelView drawPanelView;

    private ClassPage selectedPage = null;
    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;
    private CourseThumbAdapter courseThumbAdapter;

    private String resultImage;
    /**
     * These maps link each button item to its audio or speak-score record, keyed by the item
     * object.
     */
    private Map<OperatorItem, AudioProfile> btnAudioMap = new HashMap<>();
    private Map<OperatorItem, SpeakScore> btnSpeakScoreMap = new HashMap<>();

    OperatorItem needLinkOperatorItem;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the first picked image is used, even when several are returned.
        if (requestCode == 158 && ImagePicker.RESULT_CODE_ITEMS == resultCode && data != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (!images.isEmpty()) {
                ImageItem imageItem = images.get(0);
                addImage(imageItem.path);
            }
        }

        // This request does not check resultCode. A null intent means the picker was cancelled,
        // and the method returns before the later checks run.
        if (requestCode == 7858) {
            if (data == null) {
                //用户未选择任何文件，直接返回
                return;
            }
            addVideo(data);
        }

        // A RESULT_OK reply here is expected to carry an intent with a data uri.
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
     * Reads the file path from the DATA column of the content provider. Returns null when the
     * query gives no cursor, and callers treat a null or empty path as nothing chosen.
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

    private void getSpeakOriginAudioFile(Uri uri) {

        String filePath = getFilePathFromUri(uri);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // Swaps the button's icons so that index 0 starts playback and index 1 starts recording,
        // once an origin audio is attached.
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

        // Removes index 2 from the button's resources before the chosen audio is attached.
        currentOperatorItem.removeResIndex(2);

        AudioProfile audioProfile = recordeComponent.saveChosedAudioFile(filePath);
        // The button takes the audio profile's id, which ties it to the saved audio.
        currentOperatorItem.setId(audioProfile.getId());

        btnAudioMap.put(currentOperatorItem, audioProfile);
        coursesWriter.saveAudio(audioProfile);
        saveAudios();

    }

    /**
     * Only one PdfiumCore is kept and reused. Any previously opened document is closed before a
     * new one is opened, and errors while closing are only logged. If the file cannot be opened,
     * no dialog is shown.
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
     * Splits the chosen PDF pages into course pages on a worker thread. An empty or null selection
     * does nothing and shows no loading indicator. The worker opens its own PdfiumCore and
     * document from the uri, separate from the ones the page chooser dialog holds.
     */
    private void savePdfPages(Uri uri, List<Integer> selectedPosition) {
        if (selectedPosition == null || selectedPosition.isEmpty()) {
            return;
        }
        showLoading();
        alertSave();
        Executors.newCachedThreadPool().execute(() -> {
            try {
                ParcelFileDescriptor fd = mContext.getContentResolver().openFileDescriptor(uri, "r");
                PdfiumCore pdfiumCore = new PdfiumCore(mContext);
                PdfDocument pdfDocument = pdfiumCore.newDocument(fd, null);
                for (int i = 0; i < selectedPosition.size(); i++) {
                    Integer pageIndex = selectedPosition.get(i);
                    Size size = pdfiumCore.getPageSize(pdfDocument, pageIndex);
                    pdfiumCore.openPage(pdfDocument, pageIndex);
                    float expectWidth = drawPanelView.getMeasuredWidth();
                    int expectHeight;
                    float scale;
                    boolean isPdf = getIntent().getBooleanExtra("isPdf", true);
                    if (isPdf) {
                        CanvasProerties canvasProerties = null;
                        ClassPage currentPage = recordeComponent.getCurrentPage();
                        this.selectedPage = currentPage;
                        canvasProerties = coursesReader.getCanvasProperties(currentPage);
                        // Scales the PDF page to the panel width. For example, a 1080 px panel and
                        // a 612 x 792 page give a scale of about 1.765, so the canvas becomes 1080
                        // x 1397.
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
                    // Only the first selected page, and only when the current page has no PDF
                    // image yet, is drawn onto the current page at that canvas's width. Every
                    // later page, or every page if a PDF image already exists, gets a new page
                    // created below it.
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
                    // The random name makes each saved file distinct, so the delete below seldom
                    // finds an existing file.
                    pdfImage.name = "pdf_img_" + UUID.randomUUID().toString();
                    pdfImage.isPdfImage = true;
                    pdfImage.scaleX = 1.0f;
                    pdfImage.scaleY = 1.0f;
                    pdfImage.imageType = ImageProfile.PDF;
                    pdfImage.classId = page.getPageId();
                    String path = course.getFilePath() + "/" + pdfImage.path + "/" + pdfImage.name;
                    // The bitmap matches the page size times the scale, so the saved image fills
                    // the page canvas width.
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
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                    coursesWriter.saveImageProfile(pdfImage);
                }
                displayPages();
                // The thumbnail refresh is posted before the page selection, and the UI thread
                // runs them in that order. The loading indicator is hidden only after the current
                // page is selected again.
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

    private void displayPages() {
        initDrawerDimen(true);
        coursePlayComponent.changePage(coursePlayComponent.getCurrentPage());
        preparePage();
    }

    /**
     * If the record component is not ready yet, the path is kept in resultImage for later use.
     * Otherwise it is added right away, linked to needLinkOperatorItem, and the pending path is
     * cleared.
     */
    private void addImage(String path) {
        if (recordeComponent != null) {
            recordeComponent.addImage(path, needLinkOperatorItem);
            this.resultImage = null;
        } else {
            resultImage = path;
        }
    }

    @BindView(R.id.audioWave)
    AudioWaveView audioWave;
    @BindView(R.id.timer_text)
    TimerText timerText;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);        //允许裁剪
        imagePicker.setFixedAspectRatio(false);
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        // 9 * 2 - 2 gives a limit of 16.
        imagePicker.setSelectLimit(9 * 2 - 2);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    /**
     * Nothing is saved when there is no course yet. needCreateNewCourse is always saved as false,
     * so a recreated activity reuses the saved course instead of creating another one.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (course == null) {
            return;
        }
        if (coursePlayComponent != null) {
            // The current page id is saved only when the play component exists.
            outState.putString("curPageId", coursePlayComponent.getCurrentPage().getPageId());
        }
        outState.putParcelable("course", course);
        outState.putBoolean("isNewCourse", isNewCourse);
        outState.putBoolean("needCreateNewCourse", false);
        outState.putBoolean("isEdit", isEdit);
        super.onSaveInstanceState(outState);
    }

    /**
     * With no saved course, the activity falls back to creating a new course.
     */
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

    private void lockScreen(boolean isLock) {
        if (isLock) {
            // LOCKED keeps the orientation the screen has now. SENSOR lets it follow the device
            // again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    private void addTapReadArea() {

        AudioProfile audioProfile = new AudioProfile();
        audioProfile.setAudioType(3);

        String pageId = recordeComponent.getCurrentPage().getPageId();
        // The id is the page id plus an MD5 of the current milliseconds. Two areas created in the
        // same millisecond on one page get the same id.
        String id = pageId + "-" + Utils.encryptMD5(System.currentTimeMillis() + "");

        float[] position = drawPanelView.getScreenCenterPosition();

        audioProfile.setId(id);
        audioProfile.setBtnLeft((int) position[0]);
        audioProfile.setBtnTop((int) position[1]);
        // A new tap-read area is 200 x 200, with its top-left at the screen centre.
        audioProfile.setWidth(200);
        audioProfile.setHeight(200);
        drawPanelView.addTapReadArea(audioProfile);

    }

    /**
     * Text coordinates are in the panel's stacked-page space. The loop finds the page whose rect
     * holds the text's top-left point and stores the position as fractions of that page. If no
     * rect contains the point, nothing is saved.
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
                // top is the total height of all earlier pages. For example, with page heights of
                // 1000 and 1200 and text.top 1500 on the second page, topFloat is 500 / 1200,
                // about 0.417.
                text.topFloat = ((float) text.top - top) / drawPanelView.getCanvasProperty().getHeight(i);
                text.textSizeDp = Utils.px2dip(this, text.textSize);
                coursesWriter.saveTextRegion(text);
                break;
            }
            // Adds this page's height so the next page's offset is correct.
            top += drawPanelView.getCanvasProperty().getHeight(i);
        }
    }

    private void setTimeLimit() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("选择时间(分钟)")
                .setItems(R.array.time_limit, (dialog1, which) -> {
                    String[] items = getResources().getStringArray(R.array.time_limit);
                    String timeStr = items[which];
                    // Each entry in the time_limit array must parse as a whole number of minutes.
                    // A non-numeric entry throws.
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
            // Item index 0 to 4 maps to 2 to 6 options.
            int optionCount = which + 2;//真实选项个数
            addChoices(optionCount);
        });
        builder.create().show();
    }

    /**
     * All options share one groupId. Each option is offset 20 px right and down from the one
     * before, so the third option (i = 2) sits 40 px from the centre.
     */
    private void addChoices(int optionCount) {
        List<ChoiceItem> items = new ArrayList<>();
        String gId = Utils.encryptMD5(UUID.randomUUID().toString() + System.currentTimeMillis());
        for (int i = 0; i < optionCount; i++) {
            ChoiceItem item = new ChoiceItem();
            float[] position = drawPanelView.getScreenCenterPosition();
            item.groupId = gId;
            item.leftInt = (int) position[0] + i * 20;
            item.topInt = (int) position[1] + i * 20;
            items.add(item);
        }
        drawPanelView.addChooseItems(items, false, true);
    }

    private void addSpeakScore() {
        addSpeakScoreOpt();
    }

    private void addSpeakScoreOpt() {
        float[] position = drawPanelView.getScreenCenterPosition();
        SpeakScore speakScore = new SpeakScore();
        speakScore.btnRight = (int) position[0];
        speakScore.btnTop = (int) position[1];
        // The button's right edge sits at the screen centre and its left edge is one width to the
        // left of it.
        speakScore.btnLeft = (int) position[0] - speakScore.width;
        speakScore.isShow = false;
        // An id is generated only when the item has none, using the same page-id-plus-MD5 pattern.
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

    private SpeechEvaluator speechEvaluator;
    private StudentNoteManager studentNoteManager;

    /**
     * Returns false when nothing is recording. Otherwise it stops the timer and the evaluator and
     * saves the item.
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

    /**
     * Returns false if a recording is already running or there is no item. Otherwise it resets the
     * length counter, starts the timer and begins evaluating into course/speak/user_<id>.wav.
     */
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
        // Any earlier recording for this item is deleted so the new take starts from an empty
        // file.
        if (file.exists()) {
            file.delete();
        }

        audioWave.startView();
        // Only the file name is stored. The folder comes from folderName and the course path.
        speakScore.userAudioPath = fileName;
        coursesWriter.saveSpeakScore(speakScore);
        // The evaluator is set up with the output path before evaluation starts.
        initISE(speakPath);
        EvaluatorListener evaluatorListener = new EvaluatorListener() {
            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                // The waveform keeps at most half the view's width in samples and drops the oldest
                // first. For example, a 600 px view holds 300 samples.
                ArrayList<Integer> list = audioWave.getRecList();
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
                // b marks the final result. The score is written only once, when the evaluation
                // ends.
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
                        // total_score is multiplied by 20. For example, 4.5 becomes 90.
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
     * On confirm, the item is always removed from the panel and the lists. The stored record is
     * deleted and the panel redrawn only when a SpeakScore was mapped to the item.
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

    private OperatorItem currentOperatorItem;

    protected int voiceLength;

}
