package com.dorvivia.drawpanel.ui.mvp.activities;
import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.androidleaf.audiorecord.Player;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.CoursePlayComponent;
import com.dorvivia.drawpanel.common.CourseRecordeComponent;
import com.dorvivia.drawpanel.common.PagesCache;
import com.dorvivia.drawpanel.common.UriUtils;
import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.db.CoursesReader;
import com.dorvivia.drawpanel.db.CoursesWriter;
import com.dorvivia.drawpanel.db.StudentNoteManager;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.CanvasProerties;
import com.dorvivia.drawpanel.modules.ClassPage;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.Direction;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.modules.RecoRegionAnswerMap;
import com.dorvivia.drawpanel.modules.RecognizeRegion;
import com.dorvivia.drawpanel.modules.TouchEvent;
import com.dorvivia.drawpanel.modules.VideoProfile;
import com.dorvivia.drawpanel.ui.widget.DrawPanelView;
import com.dorvivia.drawpanel.ui.widget.InputDialog;
import com.dorvivia.drawpanel.ui.widget.TimerText;
import com.dorvivia.drawpanel.ui.widget.interfaces.DrawPanel;
import com.dorvivia.drawpanel.ui.widget.layers.AbsWidget;
import com.dorvivia.drawpanel.ui.widget.layers.HandWritingLayer;
import com.dorvivia.drawpanel.ui.widget.layers.OperatorItem;
import com.dorvivia.drawpanel.ui.widget.layers.SpeakScoreWidget;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class EditAndPlayPortritActivity extends AppBaseActivity implements HandWritingLayer.DataPersistantObserver {

  @BindView(R.id.draw_panel_view)
  DrawPanelView drawPanelView;
  @BindView(R.id.edit_view)
  ImageView editView;
  @BindView(R.id.thumb_list_view)
  RecyclerView thumbListView;
  @BindView(R.id.time_view)
  TextView timeView;
  @BindView(R.id.seekbar)
  AppCompatSeekBar seekbar;
  @BindView(R.id.timer_text)
  TimerText timerText;
  @BindView(R.id.menu_switcher)
  ImageView menuSwitcher;
  @BindView(R.id.search_key_view)
  EditText searchKeyView;
  protected boolean hasPermission = false;
  protected Course course;
  protected CoursePlayComponent coursePlayComponent;
  protected int penColor = Color.BLACK;
  protected CourseRecordeComponent recordeComponent;
  protected CoursesWriter coursesWriter;
  protected CoursesReader coursesReader;
  /**
   * ARGB colour with alpha 0x66, so highlights stay translucent.
   */
  private int highlightPenColor = 0x66FFFF00;
  private int penWidth = 3;
  private int highlightPenWidth = 19;
  private int eraserWidth = 49;
  private int currentOperator = 0;
  protected boolean isEdit = false;
  private DrawPanel drawPanel;
  boolean isRecording = false;
  // 新建课程标志和保存的页ID
  private boolean isNewCourse = false;
  private String savedPageId = "";
  // 需要新建课程标志
  private boolean needCreateNewCourse = true;
  OperatorItem needLinkOperatorItem;
  @BindView(R.id.answer_area)
  LinearLayout answerLayout;
  // 答案作答的手势保存列表
  List<RecoRegionAnswerMap> answerPathsIds = new ArrayList<>();
  List<TouchEvent> answerTouchEvents = new ArrayList<>();
  Map<String, List<TouchEvent>> opratorTouchEvents = new HashMap<>();
  @BindView(R.id.answer_edit_view)
  DrawPanelView answerView;
  private StudentNoteManager studentNoteManager;

  /**
   * Re-shows itself until a non-empty title is entered. Cancelling closes the activity.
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
              // The course must exist before the play and record components are built from it.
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
    if (drawPanelView.isSurfaceTextureAvailable()) {
      initAllComp();
    } else {
      // The surface is not ready yet, so setup waits for the surface-created callback. drawPanel
      // is assigned only on this path.
      drawPanelView.addOnSurfaceCreatedListener((v, s) -> {
        initAllComp();
        drawPanel = drawPanelView.getDrawPanelObject();
      });
    }
  }

  private void initAllComp() {
    studentNoteManager = StudentNoteManager.getInstance(getApplicationContext());

    coursesReader = new CoursesReader(course);
    coursesWriter = new CoursesWriter(course, mContext);

    // The recorder is told to create a course only when this is a new course and creation is still
    // required.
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
    // A new course is saved and announced on the EventBus before writing is enabled. An existing
    // course opens read-only until editing starts.
    if (isNewCourse && needCreateNewCourse) {
      // 保存课程
      coursesWriter.saveCourse();
      EventBus.getDefault().post(new EBEvent.CourseAddEvent());
      drawPanelView.enableWriting();
    } else {
      drawPanelView.disableWriting();
    }
    initDrawerDimen(true);

    setlisteners();

    courseThumbAdapter = new CourseThumbAdapter();
    // Starts on the first cached page, so the page list must not be empty here.
    selectedPage = (ClassPage) PagesCache.getInstance().getClassPageList(course).get(0);
    thumbListView.setAdapter(courseThumbAdapter);
    // The edit button shows only to the user who recorded the course, and never for a course being
    // created.
    if (course.getRecorderId().equals(UserManager.getInstance().getCurrentUser().getUserId()) && !isNewCourse) {
      editView.setVisibility(View.VISIBLE);
    } else {
      editView.setVisibility(View.GONE);
    }
    // Student mode applies only when the course is neither new nor being edited.
    if (!isNewCourse && !isEdit) {
      coursePlayComponent.setStudentMode(true);
      stopEdit();
    } else {
      coursePlayComponent.setStudentMode(false);
      startEdit();
    }
  }

  private void initDrawerDimen(boolean deep) {
    // If the course files are missing the activity closes. If only checkData fails it returns
    // quietly and the canvas dimension is never set.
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
      // A single-page size of 0 means it is unset, so the full width and height are used instead.
      float originalWidth = properties.getSingleWidth() == 0
          ? properties.getWidth() : properties.getSingleWidth();
      int originalHeight = properties.getSingleHeight() == 0
          ? properties.getHeight() : properties.getSingleHeight();
      // Scale factor that stretches each page to the screen width. For example, a 720×1280 page on
      // a 1080-pixel-wide display gives ratio 1.5 and becomes 1080×1920.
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
      // Each page's ratio and scaled properties go to the writer, so the stored sizes change every
      // time this runs.
      coursesWriter.updateAllProperties(ratio, properties.getClassId());
      coursesWriter.updateProperties(properties);
    }
    // The height is set from the summed page heights, replacing whatever addHeight built up. The
    // width is the last page's width, and every page has been scaled to the display width.
    allSize.setHeight(totalHeight);
    drawPanelView.setCanvasDimension(allSize, deep);
  }

  private void checkPermission() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
        PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this,
          new String[]{Manifest.permission.RECORD_AUDIO},
          2354);
      // This method sets hasPermission to true only when the permission was already granted.
      hasPermission = false;
    } else {
      hasPermission = true;
    }
  }

  private CourseThumbAdapter courseThumbAdapter;
  private ClassPage selectedPage = null;

  public void changeBackground(AppCompatRadioButton v, int color) {
    try {
      // Index 1 is the top compound drawable. A missing drawable throws, and the exception is only
      // printed.
      Drawable drawable = v.getCompoundDrawables()[1];
      drawable.setTint(color);
      drawable.invalidateSelf();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @OnClick({R.id.timer_text, R.id.edit_view, R.id.up, R.id.down, R.id.left, R.id.right,
      R.id.btn_highlight_pen, R.id.btn_insert_img,
      R.id.btn_eraser, R.id.btn_pen, R.id.btn_start_rec, R.id.enable_wrinte_view, R.id.btn_delete_page,
      R.id.search_btn, R.id.close, R.id.next_result, R.id.confirm, R.id.add_video, R.id.rec_dots,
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
        // While editing or creating, the timer sets the time limit. In play mode, starting it
        // allows drawing, and pausing it stores the remaining time and allows only gestures.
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
          menuSwitcher.setImageResource(R.drawable.ic_expand_less_black_24dp);
        } else {
          showMenuBar(view, true);
          menuSwitcher.setImageResource(R.drawable.ic_expand_more_black_24dp);
        }
        break;
      case R.id.add_video:
        startActivityForResult(new Intent(Intent.ACTION_PICK,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI),
            7858);
        break;
      case R.id.confirm:
        answerLayout.setVisibility(View.GONE);
        // The answer strokes and region answers are saved first, then all three lists are cleared
        // so the next answer starts empty.
        coursesWriter.saveTouchPaths(answerTouchEvents);
        coursesWriter.saveRecoAnswers(answerPathsIds);
        opratorTouchEvents.clear();
        answerPathsIds.clear();
        answerTouchEvents.clear();
        break;
      case R.id.next_result:
        drawPanelView.nextResult();
        break;
      case R.id.enable_wrinte_view:
        // Operator codes in use: 0 pen, 1 highlighter, 2 eraser, 4 here.
        currentOperator = 4;

        break;
      case R.id.search_btn:
        findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
        drawPanelView.showSearchResult();
        break;
      case R.id.add_audio:
      case R.id.btn_start_rec:
        if (isEdit || isNewCourse) {

          // The new operator layer is placed 50px up and to the left of the screen centre. It is
          // added only while editing or creating.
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
      case R.id.up:
        // The screenshot is taken before the page changes, so it captures the page being left.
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
        // Tapping the tool that is already selected opens the colour and width chooser instead of
        // switching tools.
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
        if (currentOperator != 2) {
          currentOperator = 2;
          drawPanelView.ereaseWith(eraserWidth);
          answerView.ereaseWith(eraserWidth);
          drawPanelView.erase();
          answerView.erase();
          // When an operator item is waiting to be linked, erasing deletes lines on the record
          // layer.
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

  private void addVideo(Intent data) {
    String videoPath = UriUtils.getPath(this,
        data.getData());
    // The video file is named after the current page plus a millisecond timestamp. Only the file
    // name is stored in the profile, and it sits under the course's video folder.
    String id = coursePlayComponent.getCurrentPage().getPageId() + "_" + System.currentTimeMillis();
    File destFile = new File(course.getFilePath() + "/video/" + id);
    if (!destFile.getParentFile().exists()) {
      destFile.getParentFile().mkdirs();
    }
    Utils.nioTransferCopy(new File(videoPath), destFile);

    VideoProfile videoProfile = new VideoProfile();
    float[] centerPosition = drawPanelView.getScreenCenterPosition();
    videoProfile.setLeft((int) centerPosition[0]);
    videoProfile.setTop((int) centerPosition[1]);
    videoProfile.setWidth(50);
    videoProfile.setHeight(50);
    videoProfile.setPath(destFile.getName());
    // The widget id is an MD5 of a random UUID plus the current time.
    videoProfile.setId(com.dorvivia.baseframe.common.Utils.encryptMD5(UUID.randomUUID().toString()
        + System.currentTimeMillis()));
    drawPanelView.addVideo(videoProfile);
  }

  private void showMenuBar(View view, boolean isShow) {
    View headMenuLayout = findViewById(R.id.head_menu_layout);

    // When showing, the menu must be visible before it starts to widen.
    if (isShow) {
      findViewById(R.id.menu_layout).setVisibility(View.VISIBLE);
    }
    final int factWidth = drawPanelView.getMeasuredWidth();

    // Runs from 0 to 1 over 500 ms. Only the difference from the previous frame is applied.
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

        // Each frame adds its share of the full width change, clamped between 40dp and the panel
        // width. For example, with a 1000px panel, a frame moving from 0.2 to 0.3 adds 100px.
        int newWidth = Math.max(Math.min((int) (headMenuLayout.getWidth() + deltaWidthF), factWidth),
            com.dorvivia.baseframe.common.Utils.dip2px(mContext, 40.0F));
        ViewGroup.LayoutParams layoutParams1 = headMenuLayout.getLayoutParams();
        layoutParams1.width = newWidth;
        headMenuLayout.setLayoutParams(layoutParams1);
        // When hiding, the menu becomes invisible only on the final frame, so it stays visible
        // while it shrinks.
        if (!isShow && value == 1.f) {
          findViewById(R.id.menu_layout).setVisibility(View.INVISIBLE);
        }
        lastFloat = value;
      }
    });
    valueAnimator.start();
  }


  private int getMenuHeight(ViewGroup menuLayout) {
    int menuHeight = 0;
    for (int i = 0; i < menuLayout.getChildCount(); i++) {
      View childAt = menuLayout.getChildAt(i);
      // A nested group contributes only through its children. Its own visibility and margins are
      // not counted.
      if (childAt instanceof ViewGroup) {
        menuHeight += getMenuHeight((ViewGroup) childAt);
      } else {
        if (childAt.getVisibility() == View.GONE) {
          continue;
        }
        menuHeight += childAt.getMeasuredHeight();
        // Only the top margin is added, and the layout params must be margin params.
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
    // Ordered by top coordinate, from the top of the page downwards.
    Collections.sort(widgets, (o1, o2) -> o1.top() - o2.top());
    return widgets;
  }

  /**
   * 存储剩余时间
   */
  private void saveTimeLeft() {
    long lastTime = timerText.getTimeLeft();
    if (studentNoteManager != null) {
      studentNoteManager.saveTimeLeft(lastTime, course);
    }
  }

  /**
   * 显示答案音频
   */
  private void showAnswerAudio(RecognizeRegion recognizeRegion, boolean disappear) {
    boolean display = false;
    // An empty or wrong answer counts as an error only when disappear is set. The audio appears
    // once at least one error has been recorded.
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
    // The region goes on selectedPage, which is null until initAllComp has run.
    drawPanelView.addRecognizeRegion(selectedPage.getPageId());
  }
}
