package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.CoursePlayComponent;
import com.dorvivia.drawpanel.common.PagesCache;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.CoursesWriter;
import com.dorvivia.drawpanel.db.StudentNoteManager;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.CheckPoint;
import com.dorvivia.drawpanel.modules.ChoiceItem;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.modules.VideoProfile;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.InputDialog;
import com.dorvivia.drawpanel.ui.widget.layers.CheckPointLayer;
import com.dorvivia.drawpanel.ui.widget.layers.CheckPointWidget;
import com.dorvivia.drawpanel.ui.widget.layers.CheckedOperatorItemOption;
import com.dorvivia.drawpanel.ui.widget.layers.HandWritingLayer;
import com.dorvivia.drawpanel.ui.widget.layers.InfoWindowAdapter;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItemOption;
import com.dorvivia.drawpanel.ui.widget.layers.RecognizeLayer;
import com.dorvivia.drawpanel.ui.widget.layers.RecognizeWidget;
import com.dorvivia.drawpanel.ui.widget.layers.VideoLayer;
import com.dorvivia.drawpanel.ui.widget.layers.VideoWidget;
import com.dorvivia.drawpanel.ui.widget.view.ViewHelper;
import java.util.List;
import java.util.UUID;

/**
 * Serves both authoring and playback of a portrait course. Region, check point and video widgets
 * get edit-only options and click handlers here.
 */
public class EditAndPlayPortritActivity extends AppBaseActivity implements HandWritingLayer.DataPersistantObserver {

    @BindView(R.id.draw_panel_view) DrawPanelView drawPanelView;
    @BindView(R.id.popup_view)
    FrameLayout popuoWindowContainer;                           //子项浮窗
    /**
     * Starts at 0. Student answer input is only allowed when it equals 4.
     */
    private int currentOperator = 0;
    protected CoursePlayComponent coursePlayComponent;          //播放组件

    protected Course course;
    protected CoursesReader coursesReader;
    protected CoursesWriter coursesWriter;
    private StudentNoteManager studentNoteManager;              //批注管理器

    /**
     * isEdit and isNewCourse together switch the screen between authoring and playback. Most
     * handlers check both.
     */
    protected boolean isEdit = false;
    private boolean isNewCourse = false;

    private void setRectRegionOpts() {
        OperatorItemOption.OnClickListener listener = (operatorItemWidget, option) -> {
            RecognizeWidget absWidget = (RecognizeWidget) operatorItemWidget;
            RecognizeRegion recognizeRegion = absWidget.getRecognizeRegion();
            switch (option.getId()) {
                case R.id.confirm:
                    // Edit mode is left only when the region was saved, so a failed save keeps the
                    // widget editable.
                    if (saveRecognizeRegion(recognizeRegion)) {
                        drawPanelView.exitRecoRegionEditMode(absWidget);
                    }
                    break;
                case R.id.delete:
                    // Delete removes the region from the course data, from the panel, and from
                    // student notes for this course, in that order.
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
        noMarkOption.setOnCheckedChangedListener((operatorItemWidget, option, checked) -> {
            RecognizeWidget absWidget = (RecognizeWidget) operatorItemWidget;
            // The checked state is copied straight into needRecognize and the panel is redrawn to
            // show it.
            absWidget.getRecognizeRegion().needRecognize = checked;
            drawPanelView.invalidateNew();
        });
        drawPanelView.addRecognizeLayerItemOption(noMarkOption);

        drawPanelView.setRegionClickListener(new RecognizeLayer.OnRegionClickListener() {

            @Override
            public void onRegionClick(DrawPanelView drawPanelView, RecognizeWidget absWidget) {
                // A tap opens answer entry. A long press shows the teacher's answer instead.
                showCrectRecoAnswerAlert(drawPanelView, absWidget);
            }

            @Override
            public void onRegionLongClick(DrawPanelView drawPanelView, RecognizeWidget absWidget) {
                forceShowTeacherAnswer(absWidget);
            }
        });
    }

    private void addCheckPoint() {
        CheckPoint checkPoint = new CheckPoint();
        float[] screenCenterPosition = drawPanelView.getScreenCenterPosition();
        checkPoint.setLeft((int) screenCenterPosition[0]);
        checkPoint.setTop((int) screenCenterPosition[1]);
        // A new check point starts as a 150 by 150 box with its top-left corner at the screen
        // centre.
        checkPoint.setWidth(150);
        checkPoint.setHeight(150);
        // The id is an MD5 of a random UUID plus the current time, so two check points added in
        // the same millisecond still get different ids.
        checkPoint.setId(com.dorvivia.baseframe.common.Utils.encryptMD5(UUID.randomUUID().toString() + System.currentTimeMillis()));
        drawPanelView.addCheckPoint(checkPoint);
    }

    private void showCheckPointPop(CheckPointWidget absWidget) {
        InfoWindowAdapter windowAdapter = drawPanelView.getWindowAdapter();
        if (windowAdapter == null) return;

        // Widget coordinates are in layer space. The layer matrix maps them to view space so the
        // popup sits on the widget after panning or zooming.
        Matrix layerMatrix = drawPanelView.getLayerMatrix();
        float[] p = new float[]{absWidget.left(), absWidget.top()};
        layerMatrix.mapPoints(p);

        // Old contents are cleared before the null check, so a null adapter view leaves the popup
        // empty rather than stale.
        popuoWindowContainer.removeAllViews();

        View contents = windowAdapter.getWindowContents(absWidget);
        if (contents == null) return;
        popuoWindowContainer.addView(contents);
        // The tag records which widget the popup currently belongs to.
        popuoWindowContainer.setTag(absWidget);
        ViewHelper.setTranslationX(popuoWindowContainer, p[0]);
        ViewHelper.setTranslationY(popuoWindowContainer, p[1]);
    }

    // 显示检查点
    private void showCheckPoints() {
        // Check points are loaded for every cached page of the course, not just the current page.
        List<ClassPage> passedPageList = PagesCache.getInstance().getClassPageList(course);
        List<CheckPoint> checkPoints = coursesReader.getAllCheckPoints(passedPageList);
        drawPanelView.showCheckPoints(checkPoints);
    }

    private void setCheckPointOptions() {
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
                        // A check point opens its own sub-course, found by the check point id, in
                        // a new instance of this activity.
                        CheckPoint checkPoint = absWidget.getCheckPoint();
                        List<Course> courses = coursesReader.getCheckPointsById(checkPoint.getId());
                        Course course;
                        // In playback the sub-course must already exist, so an empty lookup is
                        // reported and nothing opens.
                        if (!isNewCourse && !isEdit) {
                            if (courses.isEmpty()) {
                                showShortToast("数据损坏");
                                return;
                            }
                            course = courses.get(0);
                        } else {
                            // While editing, the first click creates the sub-course. It takes the
                            // check point id as course id, shares the parent's file path, is
                            // portrait and is not a main course. Later clicks reuse the stored
                            // one.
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
                        Intent intent = new Intent(mContext, EditAndPlayPortritActivity.class);
                        // The cast picks the Parcelable overload of putExtra, so the course
                        // travels as a parcel under this key.
                        intent.putExtra("answerTouchEvents", (Parcelable) course);
                        startActivity(intent);
                    }

                    @Override
                    public void onCheckPointWidgetLongClick(DrawPanelView drawPanelView, CheckPointWidget absWidget) {
                        CheckPoint checkPoint = absWidget.getCheckPoint();
                        // Long click makes a check point editable only in edit or new-course mode.
                        // Otherwise it only shows its info.
                        if (isNewCourse || isEdit) {
                            absWidget.setEdit(true);
                        } else {
                            showCheckPointInfo(checkPoint);
                        }
                    }
                }

        );
    }

    private void saveCheckPoint(CheckPoint checkPoint) {
        CanvasProerties canvasProperty = drawPanelView.getCanvasProperty();
        if (canvasProperty == null) return;

        List<RectF> rectFList = drawPanelView.getPageRectsWithoutOffset();
        List<ClassPage> passedPageList = coursesReader.getClassPagesY(coursePlayComponent.getCurrentPage());

        // Pages are stacked vertically, so the heights of the pages above the hit page add up to
        // its offset. With two 1000-high pages and a top of 1500, the offset is 1000 and topFloat
        // is 500 / 1000 = 0.5.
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

        // Assumes passedPageList lists the same pages in the same order as rectFList, so index i
        // names the same page in both.
        checkPoint.setPageId(passedPageList.get(i).getPageId());
        checkPoint.setLeftFloat(checkPoint.getLeft() / (float) pageWidth);
        // Left and width are fractions of the canvas width, while top and height are fractions of
        // the hit page's own height. This keeps the saved position valid when pages differ in
        // height.
        checkPoint.setTopFloat((checkPoint.getTop() - pageOffset) / rectFList.get(i).height());

        float checkWidth = checkPoint.getWidth();
        float checkHeight = checkPoint.getHeight();
        checkPoint.setWidthFloat(checkWidth / (float) canvasProperty.getWidth());
        checkPoint.setHeightFloat(checkHeight / rectFList.get(i).height());
        coursesWriter.saveCheckPoint(checkPoint);
    }

    private void setVideoLayerOptions() {
        OperatorItemOption.OnClickListener listener = (operatorItemWidget, option) -> {
            VideoWidget absWidget = (VideoWidget) operatorItemWidget;
            VideoProfile video = absWidget.getVideo();
            switch (option.getId()) {
                case R.id.confirm:
                    // A video widget cannot be confirmed until a file is chosen. It stays in edit
                    // mode with a toast.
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
                playVideo(absWidget.getVideo());
            }

            @Override
            public void onVideoWidgetLongClick(DrawPanelView drawPanelView, VideoWidget absWidget) {
                // Video widgets become editable only while editing. In playback a long press does
                // nothing.
                if (isEdit || isNewCourse) {
                    absWidget.setEdit(true);
                    drawPanelView.invalidateNew();
                }
            }
        });
    }

    private void playVideo(VideoProfile video) {
        // Video paths are stored relative to the course's video folder under its file path.
        String videoPath = course.getFilePath() + "/video/" + video.getPath();
        Intent playIntent = new Intent(EditAndPlayPortritActivity.this, VideoPlayActivity.class);
        playIntent.putExtra("uri", videoPath);
        startActivity(playIntent);
    }

    private void saveVideo(VideoProfile video) {
        CanvasProerties canvasProperty = drawPanelView.getCanvasProperty();
        if (canvasProperty == null) return;

        List<RectF> rectFList = drawPanelView.getPageRectsWithoutOffset();
        List<ClassPage> passedPageList = coursesReader.getClassPagesY(coursePlayComponent.getCurrentPage());

        // Same page lookup and fraction scheme as saveCheckPoint. A page at index i starts at the
        // summed height of pages 0 to i-1.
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
        // Width is divided by the full canvas width, not by pageWidth. Height is divided by the
        // height of the page that holds the top-left corner.
        video.setWidthFloat(videoWidth / (float) canvasProperty.getWidth());
        video.setHeightFloat(videoHeight / rectFList.get(i).height());
        coursesWriter.saveVideo(video);
    }

    private void addAnswerAudio(RecognizeRegion recognizeRegion) {
        // Places the audio control at the region's right edge, 50 above its top. Left 100, width
        // 200 and top 300 give (300, 250).
        float[] xy = new float[]{recognizeRegion.left + recognizeRegion.width + 50 - 50, recognizeRegion.top - 50};
        addOperatorLayer(xy, recognizeRegion.regionId);
    }

    private void addAnswerAudio(ChoiceItem choiceItem) {
        // Same placement as for a region, keyed by the choice group id instead of a region id.
        float[] xy = new float[]{choiceItem.leftInt + choiceItem.width + 50 - 50, choiceItem.topInt - 50};
        addOperatorLayer(xy, choiceItem.groupId);
    }

    /**
     * 识别区域点击响应
     */
    private void showCrectRecoAnswerAlert(DrawPanelView drawPanelView, RecognizeWidget absWidget) {
        final RecognizeRegion tappedRegion = absWidget.getRecognizeRegion();
        // Any open info window is closed before the tap is handled.
        hideInfoWindow();
        if (isEdit || isNewCourse) {
            // While editing, only a widget already in edit mode responds to taps.
            if (!absWidget.isEdit()) return;
            // Regions that need recognition take a typed answer. Others open the answer edit view.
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
                    // Accepted input is trimmed and marked with source 1.
                    String answer = input.toString().trim();
                    if (!TextUtils.isEmpty(answer)) {
                        tappedRegion.userAnswer = answer;
                        tappedRegion.userAnswerSource = 1;
                        drawPanelView.invalidateNew();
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
        setFinishOnTouchOutside(false);
        // The dialog is prefilled with the current correct answer. Blank input keeps that answer.
        builder.setInputText(tappedRegion.answer);
        builder.setListener(new InputDialog.Listener() {
            @Override
            public void onPositive(CharSequence input) {
                String answer = input.toString().trim();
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
}
