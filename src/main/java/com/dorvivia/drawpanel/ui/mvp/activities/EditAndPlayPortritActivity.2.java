package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.IBinder;
import android.provider.MediaStore;
import android.widget.TextView;

import butterknife.BindView;

import com.androidleaf.audiorecord.Player;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.CoursePlayComponent;
import com.dorvivia.drawpanel.common.CourseRecordeComponent;
import com.dorvivia.drawpanel.modules.AudioProfile;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.service.RecoHelper;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.InputDialog;
import com.dorvivia.drawpanel.ui.widget.layers.CoverWidget;
import com.dorvivia.drawpanel.ui.widget.layers.HandWritingLayer;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItemOption;
import com.alvovan.android.recotest.RecognizerService;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * 课件的阅读与编辑界面
 * 包含几个主要组件
 * 1.内容展示面板DrawPanelView
 * 2.录制功能（录制的内容对应AudioProfile对象）
 * </p>
 */
public class EditAndPlayPortritActivity extends AppBaseActivity
        implements HandWritingLayer.DataPersistantObserver {


    protected AudioProfile currentRecordAudio;
    @BindView(R.id.draw_panel_view)
    DrawPanelView drawPanelView;
    @BindView(R.id.time_view)
    TextView timeView;


    protected boolean isEdit = false;


    boolean isRecording = false;

    protected CoursePlayComponent coursePlayComponent;

    protected CourseRecordeComponent recordeComponent;

    private ServiceConnection mConnection;

    private RecognizerService mBoundService;


    /**
     * 用于标记该课件是否是新建的课件
     */
    private boolean isNewCourse = false;


    /**
     * Registers the long-press operator items for cover widgets, all sharing one click listener,
     * and sets tap-to-play and long-press-to-edit behavior.
     */
    private void setCoverLayerOptions() {
        OperatorItemOption.OnClickListener clickedListener = (opt, v) -> {
            CoverWidget coverP = (CoverWidget) opt;
            final AudioProfile audioProfile = coverP.getAudioProfile();
            switch (v.getId()) {
                case R.id.rerecord:
                    showAlertToRerecord(audioProfile);
                    break;
                case R.id.record:
                    AudioProfile recordProfile = audioProfile;
                    if (!isRecording) {
                        // A profile can only be recorded once. Rerecord must clear the old data
                        // first.
                        if (audioProfile.isRecorded()) {
                            showToast("已录制，请先选择重录删除原数据");
                            return;
                        }
                        // Profiles with source 1 are not recorded from the microphone. They are
                        // marked recorded and passed to recordPathToAudio, and the toggle logic
                        // below is skipped.
                        if (audioProfile.getSource() == 1) {
                            audioProfile.setRecorded(true);
                            recordPathToAudio(audioProfile);
                            return;
                        } else {
                            recordProfile = recordeComponent.startRecord(audioProfile, this);
                            resetPen();
                            // startRecord may return null. resetPen has already run by then, but
                            // the label and currentRecordAudio stay unchanged.
                            if (recordProfile == null) return;
                            v.setText("停止");
                        }
                    } else {
                        // Stopping is ignored when the audio being recorded is no longer on any
                        // cover layer. The button label and currentRecordAudio are then left as
                        // they are.
                        if (!drawPanelView.getAllCoverLayerAudios().contains(currentRecordAudio)) {
                            return;
                        }
                        v.setText("录制");
                    }
                    // When stopping, recordProfile is the tapped widget's profile, which the check
                    // above requires to still be on the panel.
                    currentRecordAudio = recordProfile;
                    recordAudio(recordProfile);

                    break;
                case R.id.add_tag:
                    InputDialog.Builder inputDlg = new InputDialog.Builder();
                    inputDlg.setHint("输入标签");
                    inputDlg.setInputText(audioProfile.tag);
                    inputDlg.setListener(new InputDialog.InputListener() {
                        @Override
                        public void confirm(String text) {
                            audioProfile.tag = text;
                            recordeComponent.updateAudio(audioProfile);
                        }

                        @Override
                        public void cancel() {

                        }
                    }).create().showNow(getSupportFragmentManager(), "tag");
                    break;
                case R.id.confirm:
                    // The audio is saved before the widget leaves edit mode.
                    saveAudio(audioProfile);
                    coverP.setEdit(false);
                    break;
                case R.id.delete:
                    // The stored recording is deleted first, then the widget is removed from the
                    // panel.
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
                            // The unsigned shift yields the alpha byte as 0 to 255, so a color
                            // with the top bit set never gives a negative alpha.
                            int alpha = color >>> 24;
                            if (alpha != 255) {
                                // Any color that is not fully opaque has its alpha byte cleared,
                                // so 0x80FF0000 (alpha 128) is stored as 0x00FF0000 with black
                                // text. Only fully opaque colors keep their value, and those get
                                // white text.
                                audioProfile.setBgColor(color - (alpha << 24));
                                audioProfile.setFgColor(Color.BLACK);

                            } else {
                                audioProfile.setBgColor(color);
                                audioProfile.setFgColor(Color.WHITE);
                            }

                            recordeComponent.updateAudio(audioProfile);
                        }

                        @Override
                        public void onDialogDismissed(int dialogId) {

                        }
                    });
                    dialog.show(getFragmentManager(), "color-picker-dialog");
                    break;
                case R.id.insert:
                    // currentRecordAudio is set before the picker opens so the audio chosen under
                    // request code 9698 can be attached to this profile.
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

        drawPanelView.setCoverLayerClickListener(new CoverWidget.OnCoverWidgetClickedListener() {
            @Override
            public void onCoverWidgetClicekd(CoverWidget widget, DrawPanelView panel) {
                // In edit or new-course mode a Player is created on first use, and playback is
                // limited to the current page.
                if (isNewCourse || isEdit) {
                    if (coursePlayComponent.getPlayer() == null) {
                        coursePlayComponent.setPlayer(new Player(null, timeView));
                    }
                    coursePlayComponent.setPlayMode(CoursePlayComponent.PlayMode.CURRENT_PAGE);
                }
                // Order matters here: set the target audio, pause any running playback, clear the
                // play layer, then start.
                currentRecordAudio = widget.getAudioProfile();
                coursePlayComponent.pause();
                panel.clearPlayLayer();
                startPlay();
            }

            @Override
            public void onCoverWidgetLongClick(CoverWidget widget, DrawPanelView panel) {
                // Long press only opens the operator items when the course is editable or new.
                if (isEdit || isNewCourse) {
                    widget.setEdit(true);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyServiceEvent(EBEvent.DataNotifyEvent event) {
        // This needs the recognizer service to be bound. mBoundService is null before
        // onServiceConnected and after onServiceDisconnected.
        mBoundService.dataNotify(event.notifyEvent);
    }

    private void bindRecService() {

        mConnection = new ServiceConnection() {

            public void onServiceConnected(ComponentName className,
                                           IBinder service) {

                mBoundService = ((RecognizerService.RecognizerBinder) service).getService();

                //Route recognizer messages to the RecoHelper handler
                RecoHelper recoHelper = RecoHelper.getInstance();
                // The recognizer's results are handled by the shared RecoHelper handler rather
                // than by this activity.
                mBoundService.mHandler = recoHelper.getHandler();
            }

            public void onServiceDisconnected(ComponentName className) {
                mBoundService = null;
            }
        };

        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(new Intent(this, RecognizerService.class),
                mConnection, Context.BIND_AUTO_CREATE);
    }

}
