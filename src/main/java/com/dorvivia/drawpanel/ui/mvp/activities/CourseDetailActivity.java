/*
 * Shows one store course's detail screen and runs its buy, download, open and delete actions.
 * onCreate reads the course item from the intent, restores any stored Pump download state, loads
 * the thumbnails and requests the course detail, which then fills the name, author and image
 * fragment. A numeric status on the shared courseItem decides which buttons setOptionsBtn shows.
 * Clicks, order and payment callbacks and download events change that status and call
 * setOptionsBtn again; network errors just call it again. Paid courses go through an order and
 * QR-code dialog, after which the presenter fetches a download URL that startDownLoad hands to
 * Pump. The EventBus registration made in onCreate is undone in onDestroy, which also releases the
 * presenters and the download listener.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.huxq17.download.DownloadDetailsInfo;
import com.huxq17.download.Pump;
import com.huxq17.download.message.DownloadListener;
import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.baseframe.common.PathUtil;
import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.CourseScanner;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.downloader.DownloadListenerWrap;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.Course;
import com.dorvivia.drawpanel.modules.CourseDetail;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.modules.OrderResult;
import com.dorvivia.drawpanel.modules.OrderState;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.modules.Snap;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.presenter.CourseOrderPresenter;
import com.dorvivia.drawpanel.ui.mvp.presenter.QiniuPresenter;
import com.dorvivia.drawpanel.ui.mvp.presenter.StorePresenter;
import com.dorvivia.drawpanel.ui.mvp.views.CourseOrderView;
import com.dorvivia.drawpanel.ui.mvp.views.QiniuView;
import com.dorvivia.drawpanel.ui.mvp.views.StoreView;
import com.dorvivia.drawpanel.ui.widget.OrderQrCodeDialog;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Implements the store, order and Qiniu view interfaces so the three presenters created in
 * onCreate can report back to this screen.
 */
public class CourseDetailActivity extends AppBaseActivity implements StoreView, CourseOrderView, QiniuView {

    /**
     * Intent extra key for the shared-element transition name that onCreate applies to the cover
     * image.
     */
    public static final String TRANSITION_NAME = "TRANSITION_NAME";
    @BindView(R.id.image_view)
    ImageView bgImageView;
    @BindView(R.id.cover_img_view)
    ImageView coverImgView;
    @BindView(R.id.download_btn)
    TextView buyAndDownloadBtn;
    @BindView(R.id.progressBar)
    ProgressBar progressView;
    @BindView(R.id.open_btn)
    View openBtn;
    @BindView(R.id.delete_btn)
    View deleteBtn;
    @BindView(R.id.cancel_btn)
    View cancelBtn;
    @BindView(R.id.opt_des_view)
    TextView optDesView;
    @BindView(R.id.course_name)
    TextView courseName;
    @BindView(R.id.author_view)
    TextView authorView;
    @BindView(com.chuanjieguodu.studyroom.student.R.id.toolbar)
    Toolbar toolbar;

    /**
     * Looked up by id in onCreate. setDataToView fills it, and setOptionsBtn moves its top
     * constraint, so its view must exist before any button update.
     */
    private FragmentCourseImgs fragmentCourseImgs;
    StorePresenter storePresenter;
    QiniuPresenter qiniuPresenter;
    CourseOrderPresenter courseOrderPresenter;

    /**
     * The course being shown, read from the intent in onCreate. Every callback reads and changes
     * its status, so it is the single source for the button state.
     */
    private RequestCourseItem courseItem;
    private CourseScanner courseScanner;
    private OrderQrCodeDialog orderQrCodeDialog;

    /**
     * Enabled with the course create id in onCreate and disabled in onDestroy, so it only reports
     * while this screen lives.
     */
    private DownloadListener downloadObserver = new DownloadListener() {
        @Override
        public void onSuccess() {
            System.out.println("onSuccess-------------------------------------");
            // After success the bar spins indeterminately until a CourseDownloadedEvent sets
            // status 2 and setOptionsBtn hides it.
            progressView.setIndeterminate(true);
        }

        @Override
        public void onProgress(int progress) {
            System.out.println("onProgress-------------------------------------" + progress);
            // updateView posts to the UI thread itself, so this works whichever thread the
            // download library calls from.
            updateView(progress);
        }

        @Override
        public void onFailed() {
            super.onFailed();
            showShortToast(courseItem.getTopic() + "下载失败");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail, true);
        // Binding must happen before any @BindView field is touched below.
        ButterKnife.bind(this);
        // Needed for the @Subscribe methods to receive events; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        String transitionName = intent.getStringExtra(TRANSITION_NAME);
        coverImgView.setTransitionName(transitionName);

        fragmentCourseImgs = (FragmentCourseImgs) getSupportFragmentManager()
                .findFragmentById(R.id.course_images);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Posts this activity instance itself as an event, so subscribers that listen for this
        // activity type get a reference to it.
        EventBus.getDefault().post(this);
        storePresenter = new StorePresenter(this);
        qiniuPresenter = new QiniuPresenter(this);
        // The course item must be present, because every following step dereferences it.
        courseItem = intent.getParcelableExtra("answerTouchEvents");
        courseScanner = new CourseScanner(getApplicationContext());
        downloadObserver.enable(courseItem.getCourseCreateId());
        DownloadDetailsInfo downloadInfo = Pump.getDownloadInfoById(courseItem.getCourseCreateId());
        // Stored download info counts only while its file still exists. A finished file means
        // status 2 unless the intent carried an update (3); an unfinished one shows its progress.
        if (downloadInfo != null && downloadInfo.getDownloadFile().exists()) {
            if (downloadInfo.isFinished()) {
                courseItem.setStatus(courseItem.getStatus() == 3 ? 3 : 2);
                setOptionsBtn(courseItem);
            } else {
                // Called on the main thread here, so runOnUiThread applies the progress view at
                // once.
                updateView(downloadInfo.getProgress());
            }
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Both sizes come from the screen. For example, on a 1080x1920 display the background is
        // 480 px high and the cover is a 216x216 square.
        bgImageView.getLayoutParams().height = screenHeight / 4;
        bgImageView.invalidate();
        ViewGroup.LayoutParams layoutParams = coverImgView.getLayoutParams();
        layoutParams.width = layoutParams.height = screenWidth / 5;
        // The background is decoded at full screen width and 300 dp high with a center crop. The
        // cover is decoded at exactly its new square layout size.
        Picasso.get().load(courseItem.getThumbnail()).centerCrop()
                .resize(screenWidth, Utils.dip2px(this, 300)).into(bgImageView);
        Picasso.get().load(courseItem.getThumbnail()).centerCrop()
                .resize(layoutParams.width, layoutParams.height).into(coverImgView);
        courseOrderPresenter = new CourseOrderPresenter(this);
        // Sets the initial buttons from the intent status, or from status 2 or 3 if a finished
        // download was found above.
        setOptionsBtn(courseItem);

        // The courseware id is turned into a string by concatenation, and the request carries
        // signed headers. Only a success fills the views.
        doRequest(RetrofitManager.getCourseDetail("" + courseItem.getCourseWareId(),
                com.dorvivia.drawpanel.common.Utils.getSignHeaders(null, this)), new Callback<CourseDetail>(this) {
            @Override
            public void success(BaseResult<CourseDetail> result) {
                setDataToView(result.ReturnObject);
            }

            @Override
            public boolean failed(BaseResult<CourseDetail> result) {
                return false;
            }
        });
        // The teacher fragment is optional in the layout, so it gets the course only when it is
        // found.
        FragmentTeacherInfo info = (FragmentTeacherInfo) getSupportFragmentManager()
                .findFragmentById(R.id.teacher_info);
        if (info != null) {
            info.setData(courseItem);
        }

    }

    @Override
    public void onBackPressed() {
        // Finishing through the support transition plays the shared cover image animation in
        // reverse instead of closing at once.
        super.supportFinishAfterTransition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu item is handled anywhere else.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        storePresenter.destroy();
        courseOrderPresenter.destroy();
        qiniuPresenter.destroy();
        downloadObserver.disable();
    }

    /**
     * Maps the course status to button visibility. A free course with status 0 is shown as status
     * 1, so it gets a "下载" button instead of a price. For example, price 0.0 and status 0 gives
     * layout 1. Only the local copy changes; courseItem keeps status 0.
     */
    private void setOptionsBtn(RequestCourseItem courseItem) {
        int status = courseItem.getStatus();
        if (courseItem.getPrice() == 0.0 && status == 0) {
            status = 1;
        }
        // The fragment's existing layout params object is changed in place. Each case puts the
        // image fragment below either the cover image or the open button.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) fragmentCourseImgs.getView().getLayoutParams();
        // A status outside 0 to 5 matches no case and leaves every view as it was.
        switch (status) {
            case 0://购买
                deleteBtn.setVisibility(View.GONE);
                // The price is shown after a yuan sign; for example, 9.9 becomes "￥9.9".
                buyAndDownloadBtn.setText("￥" + courseItem.getPrice());
                openBtn.setVisibility(View.GONE);
                optDesView.setVisibility(View.GONE);
                buyAndDownloadBtn.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);
                lp.topToBottom = R.id.cover_img_view;
                break;
            case 1://下载
                deleteBtn.setVisibility(View.GONE);
                buyAndDownloadBtn.setText("下载");
                openBtn.setVisibility(View.GONE);
                optDesView.setVisibility(View.GONE);
                buyAndDownloadBtn.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);
                lp.topToBottom = R.id.cover_img_view;
                break;
            // Status 2 keeps the button text unchanged because the buy/download button is hidden.
            case 2://已下载
                deleteBtn.setVisibility(View.VISIBLE);
                openBtn.setVisibility(View.VISIBLE);
                optDesView.setVisibility(View.GONE);
                buyAndDownloadBtn.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);
                lp.topToBottom = R.id.open_btn;
                break;
            // Statuses 3 and 4 show the same layout as a course that can be downloaded.
            case 3:
            case 4:
                deleteBtn.setVisibility(View.GONE);
                buyAndDownloadBtn.setText("下载");
                openBtn.setVisibility(View.GONE);
                optDesView.setVisibility(View.GONE);
                buyAndDownloadBtn.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);
                lp.topToBottom = R.id.cover_img_view;
                break;
            case 5://已解压
                // Status 5 is trusted only if the scanner still finds the unpacked course.
                // Otherwise the download layout is shown again.
                Course localCourseById = courseScanner.getLocalCourseById(courseItem.getCourseCreateId());
                if (localCourseById != null) {
                    deleteBtn.setVisibility(View.VISIBLE);
                    openBtn.setVisibility(View.VISIBLE);
                    optDesView.setVisibility(View.GONE);
                    buyAndDownloadBtn.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.GONE);
                    lp.topToBottom = R.id.open_btn;
                } else {
                    deleteBtn.setVisibility(View.GONE);
                    buyAndDownloadBtn.setText("下载");
                    openBtn.setVisibility(View.GONE);
                    optDesView.setVisibility(View.GONE);
                    buyAndDownloadBtn.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.GONE);
                    lp.topToBottom = R.id.cover_img_view;
                }
                break;
        }

    }

    /**
     * Looks the course up among local courses by create id and, when found, opens it in
     * EditAndPlayPortritActivity. Nothing starts if no local copy exists.
     */
    private void openCourse(RequestCourseItem courseItem) {
        if (TextUtils.isEmpty(courseItem.getCourseCreateId())) {
            showShortToast("无法直接查看，请点击本地选择对应课程查看");
        }
        Course localCourse = courseScanner.getLocalCourseById(courseItem.getCourseCreateId());
        if (localCourse != null) {
            Intent intent = new Intent(mContext, EditAndPlayPortritActivity.class);
            // The cast picks the Parcelable overload of putExtra, so Course must implement
            // Parcelable.
            intent.putExtra("answerTouchEvents", (Parcelable) localCourse);
            startActivity(intent);
        }
    }

    /**
     * This screen shows a single course, so the list callback does nothing and the filter getters
     * return null.
     */
    @Override
    public void onGetCourseList(List<RequestCourseItem> data) {

    }

    @Override
    public String getPsId() {
        return null;
    }

    @Override
    public String getSuId() {
        return null;
    }

    @Override
    public String getGsId() {
        return null;
    }

    @Override
    public String getkeyword() {
        return null;
    }


    /**
     * Delivered on the main thread. Objects.equals compares the ids even when one of them is null,
     * and only an event for this course sets status 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadSuccess(EBEvent.CourseDownloadedEvent downloadedEvent) {
        if (Objects.equals(downloadedEvent.requestCourseItem.getCourseCreateId(), courseItem.getCourseCreateId())) {
            courseItem.setStatus(2);
            // Posting to the view runs the button update on a later pass of the main loop, not
            // inside the event dispatch.
            bgImageView.post(() -> setOptionsBtn(courseItem));
        }
    }

    /**
     * Fills the header texts and hands the intro and snapshots to the image fragment; the detail
     * must not be null.
     */
    private void setDataToView(CourseDetail detail) {
        courseName.setText(detail.getTopic());
        authorView.setText(detail.getNickname());
        toolbar.setTitle(detail.getTopic());

        fragmentCourseImgs.setCourseIntro(detail.getIntro());
        List<Snap> snaps = detail.getSnaps();
        fragmentCourseImgs.setImages(snaps);
    }

    @Override
    public void onGetQiniuPrivateUrl(String url, RequestCourseItem courseItem) {
        // The courseItem parameter is not used; startDownLoad builds the request from the field.
        startDownLoad(url);
        System.out.println("url:" + url);
    }

    /**
     * The target file is the download directory plus an MD5 of the course file name, so the same
     * file name always lands on the same path. The id is the course create id that onCreate and
     * cancel use to find this task, and the tag holds the course as JSON. forceReDownload fetches
     * the file again even if it is already there.
     */
    private void startDownLoad(String url) {
        Pump.newRequest(url, PathUtil.getDownloadPath() + Utils.encryptMD5(courseItem.getFile()))
                .setId(courseItem.getCourseCreateId())
                .tag(new Gson().toJson(courseItem))
                .forceReDownload(true)
                .setOnDownloadSuccessListener(DownloadListenerWrap.getInstance())
                .submit();
    }

    /**
     * 解压文件
     */
    private void unzipFile() {

        // Needs a stored download record for this id. The steps run in order: remove an older
        // local version, clear the cache directory, unpack, set status 5, post the events, and
        // update the buttons on the UI thread.
        DownloadDetailsInfo downloadDetailsInfo = Pump.getDownloadInfoById(courseItem.getCourseCreateId());
        String filePath = downloadDetailsInfo.getDownloadFile().getAbsolutePath();
        LogUtil.d("unzip", filePath);
        //移除原有的缓存课程目录,移除缓存信息

        if (ZipUtil.containsEntry(new File(filePath), "course.properties")) {
            byte[] bytes = ZipUtil.unpackEntry(new File(filePath), "course.properties");
            new ByteArrayInputStream(bytes);

            List<Course> localCourses = courseScanner.getLocalCourses();
            // Only the first local course with the same id is removed, from disk and from the
            // scanner cache.
            for (Course localCourse : localCourses) {
                if (localCourse.getCourseId().equals(courseItem.getCourseCreateId())) {
                    LogUtil.d("containsEntry", "" + courseItem.getCourseCreateId());
                    deleteOldVersion(localCourse);
                    break;
                }
            }

            com.dorvivia.drawpanel.common.Utils.addSpBoolean("COURSE_STATE", courseItem.getCourseCreateId(), true);
        }
        // The unpack target is the course cache directory plus the create id. An existing file
        // there is deleted, or an existing directory is emptied, so no stale entries mix with the
        // new content.
        File courseCache = new File(PathUtil.getCourseCache() + courseItem.getCourseCreateId());
        if (courseCache.exists()) {
            if (courseCache.isFile()) {
                courseCache.delete();
            } else {
                com.dorvivia.drawpanel.common.Utils.deleteAllFiles(courseCache);
            }
        }
        ZipUtil.unpack(new File(filePath), courseCache);
        courseItem.setStatus(5);
        EBEvent.CourseAddEvent courseAddEvent = new EBEvent.CourseAddEvent();
        courseAddEvent.requestCourseItem = courseItem;
        // The add event is a normal post. The downloaded event is sticky, so sticky subscribers
        // that register later still receive the last one.
        EventBus.getDefault().post(courseAddEvent);
        EBEvent.CourseDownloadedEvent event = new EBEvent.CourseDownloadedEvent();
        event.requestCourseItem = courseItem;
        EventBus.getDefault().postSticky(event);
        // runOnUiThread lets this method be called from a background thread.
        runOnUiThread(() -> setOptionsBtn(courseItem));
    }

    /**
     * Deletes the old course's files first and then its scanner cache entry.
     */
    private void deleteOldVersion(Course temp) {
        com.dorvivia.drawpanel.common.Utils.deleteAllFiles(new File(temp.getFilePath()));
        courseScanner.deleteFromLocalCache(temp);
    }

    /**
     * Shows the progress bar with its value and the cancel button, and hides the buy, open and
     * delete buttons. It posts to the UI thread so download callbacks can call it from any thread.
     */
    private void updateView(int progress) {
        runOnUiThread(() -> {
            progressView.setIndeterminate(false);
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(progress);
            buyAndDownloadBtn.setVisibility(View.GONE);
            openBtn.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
        });
    }

    public void showBitImage(int bimapId) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-applies the current status whenever the screen comes back to the front.
        if (courseItem != null) {
            setOptionsBtn(courseItem);
        }
    }

    @OnClick({R.id.cancel_btn, R.id.download_btn, R.id.open_btn, R.id.delete_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn://取消下载
                // Removes the Pump task and its record for this course, then shows the download
                // button again through status 1.
                Pump.deleteById(courseItem.getCourseCreateId());
                courseItem.setStatus(1);
                setOptionsBtn(courseItem);
                break;
            case R.id.download_btn://购买或下载
                // Status 0 starts a purchase; any other status asks the presenter for a download
                // URL. A free course with status 0 shows "下载" but still goes through buyCourse
                // first.
                if (courseItem.getStatus() == 0) {
                    buyCourse();
                } else {
                    qiniuPresenter.getCourseDownloadUrl("" + courseItem.getCourseWareId());
                }
                break;
            case R.id.open_btn://打开
                openCourse(courseItem);
                // The buy/download button stays hidden after opening, whatever the status layout
                // showed.
                buyAndDownloadBtn.setVisibility(View.GONE);
                break;
            case R.id.delete_btn://删除
                deleteCourse(courseItem);
                break;
        }
    }

    /**
     * Asks for confirmation first. On confirm it drops the local course from the scanner cache,
     * posts DeleteCourseEvent for other screens, removes the Pump record and returns to status 1.
     */
    private void deleteCourse(RequestCourseItem courseItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("将删除课件" + courseItem.getTopic())
                .setPositiveButton("确定", (dialog, which) -> {
                    Course localCourse = courseScanner.getLocalCourseById(courseItem.getCourseCreateId());
                    courseScanner.deleteFromLocalCache(localCourse);
                    EBEvent.DeleteCourseEvent deleteCourseEvent = new EBEvent.DeleteCourseEvent();
                    deleteCourseEvent.course = localCourse;
                    EventBus.getDefault().post(deleteCourseEvent);
                    Pump.deleteById(courseItem.getCourseCreateId());
                    courseItem.setStatus(1);
                    setOptionsBtn(courseItem);
                })
                .setNegativeButton("取消", null);
        builder.create()
                .show();
    }

    private void buyCourse() {
        // A non-zero price opens the WeChat order dialog unless the current user is the course's
        // author. Every other case, free courses included, registers the purchase directly
        // through byCourse.
        if (!UserManager.getInstance().getCurrentUser().getUserId().equals(courseItem.getRecorderId()) && courseItem.getPrice() != 0) {
            showWechatPayDialog();
        } else {
            doRequest(RetrofitManager.byCourse("" + courseItem.getCourseWareId(),
                    com.dorvivia.drawpanel.common.Utils.getSignHeaders(null, this)), new Callback<Object>(this, true) {
                @Override
                public void success(BaseResult<Object> result) {
                    // A successful purchase marks the course bought with status 1. For a free
                    // course, the click that follows now sees status 1 and requests the download
                    // URL, so buying and downloading happen in one tap.
                    courseItem.setBuy(1);
                    courseItem.setStatus(1);
                    setOptionsBtn(courseItem);
                    if (courseItem.getPrice() == 0) {
                        buyAndDownloadBtn.performClick();
                    }
                }

                @Override
                public boolean failed(BaseResult<Object> result) {
                    return false;
                }
            },true);
        }
    }

    /**
     * Maps the list index to a pay type: 0 is "b", 1 is "a" and 2 is "w". Any other index returns
     * without placing an order.
     */
    private void showPayWayChooseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = new String[]{"余额", "支付宝", "微信"};
        builder.setTitle("选择支付方式")
                .setItems(items, (dialog, which) -> {
                    String payType = "b";
                    switch (which) {
                        case 0:
                            payType = "b";
                            break;
                        case 1:
                            payType = "a";
                            break;
                        case 2:
                            payType = "w";
                            break;
                        default:
                            return;
                    }

                    courseOrderPresenter.orderCourse("" + courseItem.getCourseWareId(), payType);
                });
        builder.create()
                .show();
    }

    /**
     * Offers only WeChat; index 0 orders with pay type "w".
     */
    private void showWechatPayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = new String[]{"微信"};
        builder.setTitle("选择支付方式")
                .setItems(items, (dialog, which) -> {
                    String payType = "w";
                    switch (which) {
                        case 0:
                            payType = "w";
                            break;
                        default:
                            return;
                    }

                    courseOrderPresenter.orderCourse("" + courseItem.getCourseWareId(), payType);
                });
        builder.create()
                .show();
    }

    @Override
    public void onGetOrderSuccess(OrderResult order) {

        // Any earlier QR dialog is closed first, so at most one is showing.
        if (orderQrCodeDialog != null && orderQrCodeDialog.isShowing()) {
            orderQrCodeDialog.dismiss();
        }
        if (order == null) {
            showShortToast("请选择其他支付方式");
        } else {
            // An order with an empty remark shows no QR dialog; the course moves straight to
            // status 1 and its download button.
            if (TextUtils.isEmpty(order.remark)) {
                courseItem.setStatus(1);
                setOptionsBtn(courseItem);
                return;
            }
            orderQrCodeDialog = new OrderQrCodeDialog(this, order.remark);
            // The QR bitmap is built at 300x300 from the order's QR URL. The pay-success button
            // then asks the presenter to check that order number.
            orderQrCodeDialog.setQrCodeImage(com.dorvivia.drawpanel.common.Utils.generateBitmap(order.qrCodeUrl, 300, 300));
            orderQrCodeDialog.setOnPaySuccessListener(new OrderQrCodeDialog.OnPaySuccessListener() {
                @Override
                public void onClickPaySuccess() {
                    courseOrderPresenter.checkCourseOrder(order.orderNo);
                }
            });
            orderQrCodeDialog.show();
        }
    }

    @Override
    public void onGetOrderStatus(OrderState orderState) {
        // Status 1 means paid, 2 means cancelled and anything else unpaid. The paid branch only
        // acts while the QR dialog is showing, so a repeated paid result after it closes does not
        // request a second download.
        if (orderState.orderStatus == 1) {
            if (orderQrCodeDialog != null && orderQrCodeDialog.isShowing()) {
                orderQrCodeDialog.dismiss();
                courseItem.setBuy(1);
                courseItem.setStatus(1);
                setOptionsBtn(courseItem);
                qiniuPresenter.getCourseDownloadUrl("" + courseItem.getCourseWareId());
            }
        } else if (orderState.orderStatus == 2) {
            if (orderQrCodeDialog != null && orderQrCodeDialog.isShowing()) {
                orderQrCodeDialog.dismiss();
            }
            showShortToast("订单已取消");
        } else {
            showShortToast("订单还未支付");
        }
    }

    /**
     * Same path as a paid order status. The dialog check keeps this event and a manual order check
     * from both starting a download.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(EBEvent.WXPaySuccessEvent wxPaySuccessEvent) {
        if (orderQrCodeDialog != null && orderQrCodeDialog.isShowing()) {
            orderQrCodeDialog.dismiss();
            courseItem.setBuy(1);
            courseItem.setStatus(1);
            setOptionsBtn(courseItem);
            qiniuPresenter.getCourseDownloadUrl("" + courseItem.getCourseWareId());
        }
    }

    @Override
    public void onCourseDownloadUrlGet(String downloadUrl) {
        // String.valueOf turns a null URL into the text "null".
        startDownLoad(String.valueOf(downloadUrl));
    }

    /**
     * The server reports the course as not bought, so the purchase flow starts again.
     */
    @Override
    public void notBuy() {
        buyCourse();
    }


    @Override
    public void onConnectionFailed(Exception exception) {
        // Each network failure first restores the buttons for the current status, so a progress
        // view does not stay in place of them, then lets the base class report the error.
        setOptionsBtn(courseItem);
        super.onConnectionFailed(exception);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        setOptionsBtn(courseItem);
        super.onError(errorCode, errorMsg);
    }

    @Override
    public void onHttpStateError(String msg, int errorCode) {
        setOptionsBtn(courseItem);
        super.onHttpStateError(msg, errorCode);
    }
}
