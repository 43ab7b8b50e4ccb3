package com.dorvivia.drawpanel.ui.mvp.activities;

import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.iflytek.cloud.SpeechEvaluator;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.CoursePlayComponent;
import com.dorvivia.drawpanel.common.PagesCache;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.CoursesWriter;
import com.dorvivia.drawpanel.db.StudentNoteManager;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.CheckPoint;
import com.dorvivia.drawpanel.modules.ChoiceItem;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.modules.LayerProfile;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.SpeakScore;
import com.dorvivia.drawpanel.modules.TextRegion;
import com.dorvivia.drawpanel.ui.widget.ColorWidthChooserDialog;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.TimerText;
import com.dorvivia.drawpanel.ui.widget.layers.ChooseWidget;
import com.dorvivia.drawpanel.ui.widget.layers.HandWritingLayer;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItem;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItemOption;
import com.dorvivia.drawpanel.ui.widget.layers.PageRender;
import com.dorvivia.drawpanel.ui.widget.layers.PageThumbLoader;
import com.dorvivia.drawpanel.ui.widget.layers.TextLayer;
import com.dorvivia.drawpanel.ui.widget.layers.TextWidget;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity that edits and plays course pages in portrait mode.
 */
public class EditAndPlayPortritActivity extends AppBaseActivity implements
        HandWritingLayer.DataPersistantObserver {

    @BindView(R.id.draw_panel_view)
    DrawPanelView drawPanelView;
    @BindView(R.id.timer_text)
    TimerText timerText;
    @BindView(R.id.thumb_list_view)
    RecyclerView thumbListView;

    protected boolean isEdit = false;

    @BindView(R.id.add_page_btn)
    View addPageBtn;
    private PopupMenu addPagePopupMenu;


    protected CoursesReader coursesReader;

    protected CoursesWriter coursesWriter;
    private StudentNoteManager studentNoteManager;


    private MediaPlayer mediaPlayer;
    private Handler autoCommitHandler;
    private HandlerThread autoCommitThread;
    protected CoursePlayComponent coursePlayComponent;

    private SpeechEvaluator speechEvaluator;

    private boolean isNewCourse = false;
    protected Course course;

    private boolean hasDestroyed = true;
    private ClassPage selectedPage = null;

    private Map<OperatorItem, SpeakScore> btnSpeakScoreMap = new HashMap<>();
    private PlayType playType = PlayType.NORMAL;

    enum PlayType{
        NORMAL,
        SAMPLE_SPEAK,
        USER_SPEAK
    }

    /**
     * Buttons with no entry in btnSpeakScoreMap do nothing. The listeners are set first because
     * that call also creates the player on first use.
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

            // Reset puts the player back in the idle state. setDataSource is only valid there when
            // the player has been used before.
            mediaPlayer.reset();

            mediaPlayer.setDataSource(filePath);

            mediaPlayer.prepare();

            timing();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed load, the player is reset to idle so the next play can set a new
            // source.
            mediaPlayer.reset();

        }
    }

    /**
     * The completion listener is replaced here. The prepared listener from an earlier sample
     * playback stays attached.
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

        // On completion, the player is reset and the button icon goes back from pause to speak.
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
     * Each score is positioned and, in edit or new-course mode, written to the course. In student
     * mode the whole list is also stored in the student notes.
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

    /**
     * Converts the button's absolute canvas position into page-relative fractions. Pages are
     * stacked vertically, so height collects the heights of the pages above. For example, with
     * pages 1000 and 800 high and btnTop 1300, the button is on page 1 at local top 300, and
     * btnTopFloat = 300 / 800 = 0.375. If no page rect contains the button's top-left point,
     * pageId and the fractions keep their previous values.
     */
    private void saveSpeakScore(SpeakScore speakScore) {
        stopTiming();
        isRecording = false;

        List<RectF> pageRects = drawPanelView.getPageRectsWithoutOffset();
        int height = 0;
        for (int i = 0; i < pageRects.size(); i++) {
            RectF rectF = pageRects.get(i);
            if (rectF.contains(speakScore.btnLeft, speakScore.btnTop)) {
                // Page i in pageRects must be the same page as entry i in the cached page list, or
                // the score gets the wrong pageId.
                speakScore.pageId = ((ClassPage) PagesCache.getInstance().getClassPageList(course)
                        .get(i)).getPageId();
                float btnTop = speakScore.btnTop - height;
                float btnLeft = speakScore.btnLeft;
                // Horizontal values are divided by the single canvas width. Vertical values are
                // divided by the height of page i.
                speakScore.btnLeftFloat = btnLeft / drawPanelView.getCanvasProperty().getWidth();
                speakScore.btnRightFloat =
                        (btnLeft + speakScore.width) / drawPanelView.getCanvasProperty().getWidth();
                speakScore.btnTopFloat =
                        btnTop / drawPanelView.getCanvasProperty().getHeight(i);
                speakScore.widthFloat = speakScore.width / drawPanelView.getCanvasProperty().getWidth();
                // Stored as an int in units of 1/100000 of the page height, and truncated. A
                // height of 40 on an 800-high page gives 0.05 × 100000 = 5000.
                speakScore.heightFloat =
                        (int) ((float) speakScore.height / drawPanelView.getCanvasProperty().getHeight(i) * 100000);//保留5位小数
                speakScore.editUser = UserManager.getInstance().getCurrentUser().getUserId();
                break;
            }
            height += drawPanelView.getCanvasProperty().getHeight(i);
        }


        // Course data is written only in edit or new-course mode.
        if (isEdit || isNewCourse) {
            coursesWriter.saveSpeakScore(speakScore);
        }

    }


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

    /**
     * Uses reflection to call the menu's non-public setOptionalIconsVisible so popup items show
     * their icons. If the method is missing, the error is printed and the icons stay hidden.
     */
    private void setIconsVisible(Menu menu) {
        if (menu != null) {
            try {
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
     * Debounce. Each new region replaces the pending one, so a region is committed only after 3000
     * ms pass with no newer event. Only what == 0 is removed, so pending choice messages are kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveRecoRegion(EBEvent.SaveRecoRegionEvent event) {
        autoCommitHandler.removeMessages(0);
        // The thread is restarted if it has ended, so the handler must be rebuilt with the new
        // looper before posting.
        if (!autoCommitThread.isAlive()) {
            initAutoSaveRegionThread();
        }
        Message message = new Message();
        message.obj = event.recognizeRegion;
        message.what = 0;
        autoCommitHandler.sendMessageDelayed(message, 3000);
    }

    /**
     * The callback runs on the autoCommit looper, not the main thread. Returning true marks the
     * message as handled, including when it is dropped.
     */
    private void initAutoSaveRegionThread() {
        autoCommitThread = new HandlerThread("autoCommit");
        autoCommitThread.start();
        autoCommitHandler = new Handler(autoCommitThread.getLooper(), msg -> {
            // Messages are dropped while the timer is counting, in edit or new-course mode, and,
            // for what == 0, once hasDestroyed is set.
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

                showAnswerAudio(recognizeRegion, true);


            } else {
                // Any what other than 0 must carry a ChooseWidget in obj.
                ChooseWidget chooseWidget = (ChooseWidget) msg.obj;
                chooseWidget.subumitGroup();//有选项提交
                chooseWidget.alertGroup();
                ChoiceItem changedChoiceItem = chooseWidget.getChoiceItem();
                List<ChoiceItem> allChoiceItems = drawPanelView.getAllChooseItems();
                if (allChoiceItems == null) {
                    return true;
                }
                // Starts from the changed item's count and raises it to the highest errorCount
                // among items in the same group whose checked state differs from the student's
                // choice. The result plus one is then written to every item in the group. For
                // example, if the changed item has 1 and a wrong sibling has 2, the whole group
                // becomes 3. Every groupId must be non-null, because equals is called on it.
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
                // A group's first submission takes the count from 0 to 1 and stays silent. Audio
                // starts from the second one.
                if (changedChoiceItem.errorCount > 1) {
                    //同组选项一次错误不明显。连续错误2次视为明显。播音
                    List<ChoiceItem> list = new ArrayList<>();
                    list.add(changedChoiceItem);
                    showAudioOperatorItems(coursesReader.getAudiosByChoiceItems(list,
                            coursePlayComponent.getCurrentPage()));
                }
            }
            return true;
        });
    }

    /**
     * Cancels only a pending region commit (what == 0). Choice messages are unaffected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancelSaveRecoRegion(EBEvent.CancelSaveRecoRegionEvent event) {
        autoCommitHandler.removeMessages(0);
    }

    boolean isRecording = false;


    /**
     * Recorded audio is written as wav to currentUserAudioPath. This must run before evaluation
     * starts for the settings to apply.
     */
    private void initISE(String currentUserAudioPath) {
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
        OperatorItemOption.OnClickListener onClickListener = (operatorItem, operatorItemOption) -> {
            TextWidget textWidget = (TextWidget) operatorItem;
            final TextRegion textRegion = textWidget.getTextRegion();
            switch (operatorItemOption.getId()) {
                case R.id.ok:
                    saveText(textRegion);
                    textWidget.setEdit(false);
                    break;
                // The widget is removed from the view before the region is deleted from the
                // course.
                case R.id.delete:
                    drawPanelView.removeTextRegion(textWidget);
                    coursesWriter.deleteTextRegion(textRegion);
                    break;
                case R.id.textColor:
                    ColorWidthChooserDialog textColorChooseDialog =
                            new ColorWidthChooserDialog(EditAndPlayPortritActivity.this, -1,
                                    textRegion.textSize, textRegion.textColor);
                    textColorChooseDialog.setListener((size, color) -> {
                        textWidget.setTextColor(color);
                        textWidget.setTextSize(size);
                    });
                    textColorChooseDialog.show();
                    break;
                case R.id.textSize:
                    new AlertDialog.Builder(EditAndPlayPortritActivity.this)
                            .setItems(R.array.text_size, (dialog, which) -> {
                                // The index chosen in text_size is used to look up
                                // text_size_integer, so both arrays must have the same length and
                                // order.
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

            // Only edit or new-course mode can put a widget into edit state. The redraw always
            // happens.
            @Override
            public void onTextWidgetLongClick(TextWidget operatorItem) {
                if (isEdit || isNewCourse) {
                    operatorItem.setEdit(true);
                }
                drawPanelView.invalidateNew();
            }
        });
    }

    private void showTextInputDialog(TextWidget operatorItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditAndPlayPortritActivity.this);
        EditText editText = new EditText(EditAndPlayPortritActivity.this);
        editText.setText(operatorItem.getTextRegion().text);
        builder.setView(editText);
        builder.setPositiveButton("确定", (dialog, which) -> {
            // Changes the region text in memory only. It is stored when the ok option calls
            // saveText.
            operatorItem.getTextRegion().text = editText.getText().toString();
            drawPanelView.invalidateNew();
        });
        builder.setNegativeButton("取消", null).create().show();
    }


    private void savePosition() {

    }

    private void showCheckPointInfo(CheckPoint operatorItem) {

    }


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


            // The page is read back from the tag at click time, so the handler uses the page
            // currently bound to this recycled holder.
            holder.itemView.setTag(classPageList.get(position));
            imageView.setOnClickListener(view -> {
                ClassPage classPage = (ClassPage) holder.itemView.getTag();
                // Both the old and the new selected rows are rebound so the highlight moves.
                notifyItemChanged(classPageList.indexOf(selectedPage));
                int index = classPageList.indexOf(classPage);
                notifyItemChanged(index);
                selectedPage = classPage;

                drawPanelView.selectPage(index);
                thumbListView.scrollToPosition(index);

            });


            holder.menuView.setTag(classPageList.get(position));
            holder.menuView.setOnClickListener(view -> {
                // The page whose menu was tapped becomes selectedPage before the delete option
                // runs.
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

        /**
         * The count is read from the page cache on every call, so changes to the cache show after
         * a notify.
         */
        @Override
        public int getItemCount() {
            return PagesCache.getInstance().getClassPageList(course).size();
        }
    }


    /**
     * Source retention, so the annotation is not kept in class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility {

    }
}
