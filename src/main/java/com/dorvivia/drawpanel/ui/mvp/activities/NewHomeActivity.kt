/*
 * Runs the main screen: a navigation drawer, a toolbar whose options menu changes with the current
 * selection, and four course-list fragments stacked in one container. The drawer handlers and the
 * back handler switch between those fragments by hiding the other three and showing one. When a
 * fragment reports a long-pressed course through onLocalCourseLongClicked, it is stored in
 * longClickedLocalCourse and the menu is rebuilt through invalidateOptionsMenu and
 * onPrepareOptionsMenu. Menu actions, back presses and the rename dialog clear that selection
 * again. The header shows the user held by UserManager, and a long press on the header picks and
 * uploads a new avatar. Two background tasks started from onCreate copy OCR training data into the
 * cache and prune unfinished course folders.
 */
package com.dorvivia.drawpanel.ui.mvp.activities

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.SearchView
import androidx.core.view.GravityCompat
import androidx.fragment.app.FragmentTransaction
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnLongClick
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.google.android.material.navigation.NavigationView
import com.dorvivia.baseframe.common.PathUtil
import com.dorvivia.drawpanel.AppBaseActivity
import com.dorvivia.drawpanel.R
import com.dorvivia.drawpanel.common.PicassoImageLoader
import com.dorvivia.drawpanel.common.RoundBitmapTransformer
import com.dorvivia.drawpanel.common.Utils
import com.dorvivia.drawpanel.db.CoursesWriter
import com.dorvivia.drawpanel.db.UserManager
import com.dorvivia.drawpanel.modules.Course
import com.dorvivia.drawpanel.modules.EBEvent
import com.dorvivia.drawpanel.modules.RequestCourseItem
import com.dorvivia.drawpanel.modules.User
import com.dorvivia.drawpanel.ui.mvp.presenter.ChangAvatarPresenter
import com.dorvivia.drawpanel.ui.mvp.presenter.UserInfoPresenter
import com.dorvivia.drawpanel.ui.mvp.views.UserInfoView
import com.dorvivia.drawpanel.ui.widget.InputDialog
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.Executors
import kotlinx.android.synthetic.main.activity_new_home.*
import org.greenrobot.eventbus.EventBus
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class NewHomeActivity : AppBaseActivity(), NavigationView.OnNavigationItemSelectedListener, UserInfoView {

    /**
     * Course actions go through this instance: clearing a selection, placing, deleting, uploading,
     * and the fab's subject check. The fragment transactions in this class never add or show it.
     */
    private var homeFragment: HomeFragment = HomeFragment.getInstance()
    /**
     * On recreation, onCreate replaces these four fields with the instances restored by the
     * fragment manager. That way the fields point at the attached fragments rather than at the
     * unattached ones built here.
     */
    private var userCourseFragment: UserCourseFragment = UserCourseFragment()
    private var downloadManagerFragment: DownloadManagerFragment = DownloadManagerFragment()
    private var uploadCouseFragment: UploadedCourseFragment = UploadedCourseFragment()
    private var boughtCourseFragment: BoughtCouseListFragment = BoughtCouseListFragment()

    /**
     * Flag for exiting with two back presses: the first press sets it, and a delayed runnable
     * clears it 2000 ms later.
     */
    public var isBackPressed = false
    /**
     * Set by initSearchView, so the query listener is attached only once. Without it,
     * onPrepareOptionsMenu would attach it again after every invalidateOptionsMenu.
     */
    public var searchViewInitialed = false
    /**
     * Stays null until onCreate builds it. onActivityResult checks it before uploading.
     */
    private var changAvatarPresenter: ChangAvatarPresenter? = null

    @JvmField
    public var longClickedLocalCourse: Course? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Starts a thread of its own and returns at once, so the asset copy runs alongside the
        // rest of onCreate.
        copyOcrDataFile()
        setContentView(R.layout.activity_new_home, true)
        ButterKnife.bind(this)

        setSupportActionBar(toolbar)
        changAvatarPresenter = ChangAvatarPresenter(this)
        // This presenter is not kept. Its result arrives through onGetUserInfo, which calls
        // setUserInfo again to refresh the header.
        UserInfoPresenter(this).getUserInfo()
        // Asks for storage permission. A denial, or "never ask again", finishes the activity.
        onNeedPermissionWithPermissionCheck()
        // Fragments are added only on the first creation. After recreation the fragment manager
        // restores them itself, and adding them again would stack duplicates in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, userCourseFragment)
                    .add(R.id.container, downloadManagerFragment)
                    .add(R.id.container, uploadCouseFragment)
                    .add(R.id.container, boughtCourseFragment)
                    .hide(boughtCourseFragment)
                    .hide(downloadManagerFragment)
                    .hide(uploadCouseFragment)
                    .show(userCourseFragment)
                    .commit()

            // The profile panel starts hidden. Clicking header_view toggles it against
            // common_layout.
            user_profile_layout.visibility = View.GONE
            // Runs only on the first creation, so a recreated activity does not forward the same
            // PDF intent again.
            getPdfIntent()
        } else {
            for (f in supportFragmentManager.fragments) {
                when (f) {
                    is UserCourseFragment -> userCourseFragment = f
                    is DownloadManagerFragment -> downloadManagerFragment = f
                    is UploadedCourseFragment -> uploadCouseFragment = f
                    is BoughtCouseListFragment -> boughtCourseFragment = f
                }
            }
        }
        supportActionBar?.setTitle("课程")
        setUserInfo()

        // The toggle ties the toolbar's drawer icon to the drawer. syncState, called after the
        // listener is added, sets the icon to the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        // The fab is created hidden. Its click listener is still set, in case it is shown later.
        initFab()
        deleteUnInitiedFiles()

        // Hides the "uploaded" drawer entry.
        nav_uploaded.visibility = View.GONE
    }

    // Removes cached course folders that have no course database
    private fun deleteUnInitiedFiles() {
        // A new cached thread pool is made on each call, so the disk scan runs off the main
        // thread. Each child of <main path>/cache is a course folder: if cache/abc has no
        // cache/abc/course.db, the whole of cache/abc is deleted. listFiles returns null when the
        // folder is missing or unreadable, and the null check covers that case.
        Executors.newCachedThreadPool().execute(Runnable {
            val file = File(PathUtil.getMainPath(), "cache")
            val files = file.listFiles()
            if (files != null) {
                for (f in files) {
                    val dbFile = File(f, "course.db")
                    if (!dbFile.exists()) {
                        Utils.deleteAllFiles(f)
                    }
                }
            }
        })
    }

    /**
     * Forwards the launch intent to EditAndPlayPortritActivity only when it carries isPdf=true,
     * copying its data URI and action. Any other launch returns before anything starts.
     */
    private fun getPdfIntent() {
        val intent = Intent(this, EditAndPlayPortritActivity::class.java)
        val pdfIntent = getIntent()

        if (!pdfIntent.getBooleanExtra("isPdf", false)) return
        intent.putExtra("isPdf", true)
        intent.setData(pdfIntent.data)
        intent.action = pdfIntent.action
        startActivity(intent)
    }


    /**
     * Returning true consumes the long press, so the header's click handler, which toggles the
     * profile panel, does not also fire.
     */
    @OnLongClick(R.id.header_view)
    fun onViewLongClick(view: View): Boolean {
        if (view.id == R.id.header_view) {
            initImagePicker()
            val intent = Intent(this, ImageGridActivity::class.java)
            startActivityForResult(intent, REQUEST_CODE_HEAD_IMG_PICKER)
        }
        return true
    }

    /**
     * Matches ImagePicker.RESULT_CODE_ITEMS rather than RESULT_OK. Only the first picked item is
     * used, because the picker runs in single mode. The new path is saved to the local user and
     * shown before the upload result is known.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_HEAD_IMG_PICKER && ImagePicker.RESULT_CODE_ITEMS == resultCode) {
            if (data != null) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (!images.isEmpty()) {
                    val manager = UserManager.getInstance()
                    val user = manager.currentUser
                    user.headImage = images[0].path
                    manager.update(user)

                    if (changAvatarPresenter != null) {
                        changAvatarPresenter?.uploadAvatar(images[0].path)
                    }


                    // The new avatar is loaded from the local file, without the round transform
                    // that setUserInfo applies.
                    Picasso.get().load(File(user.headImage)).into(header_view)
                }
            }
        }
        // super is called for every result, not only the picker's.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The click checks run in order, and each one stops the chain. First,
     * homeFragment.checkUserInfo() returning true ends it. Next, a visible college list opens
     * CreateCollegeActivity. Then a missing subject shows a toast. Only after all three does the
     * editor open with the current subject's id.
     */
    private fun initFab() {
        fab.visibility = View.GONE
        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (homeFragment.checkUserInfo()) {
                    return
                }
                if (!userCourseFragment.getCollegeHidden()) {
                    val intent = Intent(this@NewHomeActivity, CreateCollegeActivity::class.java)
                    // Started through the fragment, so the result with code 25 goes to that
                    // fragment's onActivityResult and not to this activity.
                    userCourseFragment.startActivityForResult(intent, 25)
                    return
                }
                if (homeFragment.currentSubject == null) {
                    Toast.makeText(this@NewHomeActivity, "请先创建所属科目", Toast.LENGTH_SHORT).show()
                    return
                }
                val intent = Intent(this@NewHomeActivity, EditAndPlayPortritActivity::class.java)
                val subject = homeFragment.currentSubject
                intent.putExtra("subject", subject.subjectId)

                homeFragment.startActivityForResult(intent, 25)
            }
        })
    }


    /**
     * Configures the shared picker instance before each launch. The fixed aspect ratio, the
     * 800×800 focus box and the 1000×1000 output give a square avatar.
     */
    private fun initImagePicker() {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = PicassoImageLoader()   //设置图片加载器
        imagePicker.isShowCamera = true  //显示拍照按钮
        imagePicker.isMultiMode = false
        imagePicker.isCrop = true        //允许裁剪（单选才有效）
        imagePicker.setFixedAspectRatio(true)
        imagePicker.isSaveRectangle = true //是否按矩形区域保存
        imagePicker.selectLimit = 16    //选中数量限制
        imagePicker.style = CropImageView.Style.RECTANGLE  //裁剪框的形状
        imagePicker.focusWidth = 800   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.focusHeight = 800  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.outPutX = 1000//保存文件的宽度。单位像素
        imagePicker.outPutY = 1000 //保存文件的高度。单位像素
    }

    /**
     * Counts the user as verified only when realName and identity are both non-empty. For example,
     * realName "A" with an empty identity shows vip_normal, and a click opens
     * VerifyIdentityActivity.
     */
    private fun setUserInfo() {

        val manager = UserManager.getInstance()
        val user = manager.currentUser

        var realName = user.realName
        var identity = user.identity
        if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(identity)) {
            vipView.setImageResource(R.mipmap.vip_checked)
        } else {
            vipView.setImageResource(R.mipmap.vip_normal)

        }
        // The listener captures realName and identity as they were at this call. A verification
        // done later shows up only after setUserInfo runs again, for example from onGetUserInfo.
        vipView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(identity)) {
                    showToast("已认证")
                } else {
                    val intent = Intent(this@NewHomeActivity, VerifyIdentityActivity::class.java)
                    startActivity(intent)
                }
            }
        })

        nick_name_view.text = user.nickName
        // The placeholder and error image keep a default avatar visible while loading, and also
        // when headImage is empty or fails to load.
        Picasso.get().load(user.headImage).transform(RoundBitmapTransformer()).error(R.mipmap.head_profile).placeholder(R.mipmap.head_profile).into(header_view)
        phone_view.text = "手机号：" + user.mobileNumber

        user_des_view.text = user.comment

    }


    /**
     * Called by the course fragments. invalidateOptionsMenu makes onPrepareOptionsMenu switch
     * between search mode and course-action mode.
     */
    public fun onLocalCourseLongClicked(course: Course?) {
        longClickedLocalCourse = course
        invalidateOptionsMenu()
    }

    /**
     * ButterKnife binds these view ids to this method. Each drawer entry hides the other three
     * fragments, shows its own, sets the matching toolbar title and closes the drawer.
     */
    @OnClick(R.id.header_view, R.id.settings, R.id.about, R.id.feedback, R.id.nav_user_course, R.id.nav_bought, R.id.nav_downloadManager, R.id.nav_uploaded, R.id.logout)
    fun onViewClicked(v: View) {
        when (v.id) {
            R.id.header_view -> {

                // isShown is false when the view or any ancestor is hidden. The two layouts are
                // always switched together, so one of them stays visible.
                if (!user_profile_layout.isShown) {
                    // 用户信息布局未显示
                    common_layout.visibility = View.GONE
                    user_profile_layout.visibility = View.VISIBLE
                } else {
                    user_profile_layout.visibility = View.GONE
                    common_layout.visibility = View.VISIBLE
                }
            }
            R.id.settings -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
            }
            R.id.about -> {
                val intent = Intent(this, AboutActivity::class.java)
                startActivity(intent)
            }
            R.id.feedback -> {
                FeedbackAPI.openFeedbackActivity()
                drawer_layout.closeDrawer(GravityCompat.START)
            }
            R.id.nav_user_course -> {
                supportActionBar?.setTitle("课程")
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.hide(downloadManagerFragment)
                        .hide(uploadCouseFragment)
                        .hide(boughtCourseFragment)
                        .show(userCourseFragment)
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                fragmentTransaction.commit()
                drawer_layout.closeDrawer(GravityCompat.START)
            }
            R.id.nav_downloadManager -> {
                supportActionBar?.setTitle("下载管理")
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.hide(userCourseFragment)
                        .hide(uploadCouseFragment)
                        .hide(boughtCourseFragment)
                        .show(downloadManagerFragment)
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                fragmentTransaction.commit()
                drawer_layout.closeDrawer(GravityCompat.START)
            }
            // The drawer is not closed here, because logout finishes the activity.
            R.id.logout -> {
                logout()
            }
            R.id.nav_bought -> {
                supportActionBar?.setTitle("我购买的")
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.hide(userCourseFragment)
                        .hide(uploadCouseFragment)
                        .show(boughtCourseFragment)
                        .hide(downloadManagerFragment)
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                fragmentTransaction.commit()
                drawer_layout.closeDrawer(GravityCompat.START)
            }
            R.id.nav_uploaded -> {
                supportActionBar?.setTitle("我上传的")
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.hide(userCourseFragment)
                        .hide(downloadManagerFragment)
                        .hide(boughtCourseFragment)
                        .show(uploadCouseFragment)

                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                fragmentTransaction.commit()
                drawer_layout.closeDrawer(GravityCompat.START)
            }
        }
    }


    /**
     * Back is handled in priority order. An open drawer is closed first. Otherwise a long-press
     * selection is cleared. Otherwise a hidden course list is shown again. Only after that does
     * the two-press exit apply.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            if (longClickedLocalCourse != null) {
                homeFragment!!.removeSelect(longClickedLocalCourse!!)
                longClickedLocalCourse = null
                invalidateOptionsMenu()
                return
            }
            // Any fragment other than the course list counts as a nested page: the first back
            // press returns to the course list instead of exiting.
            if (userCourseFragment != null && userCourseFragment.isHidden) {
                supportFragmentManager.beginTransaction()
                        .hide(boughtCourseFragment)
                        .hide(downloadManagerFragment)
                        .hide(uploadCouseFragment)
                        .show(userCourseFragment)
                        .commit()
                supportActionBar?.setTitle("课程")
                return
            }
            if (!isBackPressed) {
                isBackPressed = true
                showToast("再按一次退出应用")
                // Posted on the drawer view. Presses at 0 s and 1.5 s exit the app; presses at 0 s
                // and 2.5 s only show the toast again.
                drawer_layout!!.postDelayed({ isBackPressed = false }, 2000)
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.new_home, menu)
        return true
    }

    /**
     * With a selection, search is hidden and place and delete are shown. Rename appears only when
     * the course's recorderId equals the current user's userId: with userId 7, recorderId 7 shows
     * rename and recorderId 9 hides it. Upload is hidden in every branch.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (longClickedLocalCourse != null) {
            menu.findItem(R.id.ab_search).isVisible = false
            menu.findItem(R.id.ab_place).isVisible = true
            menu.findItem(R.id.ab_delete).isVisible = true
            var u = UserManager.getInstance().currentUser
            if (u.userId == longClickedLocalCourse!!.recorderId) {
                menu.findItem(R.id.ab_upload).isVisible = false
                menu.findItem(R.id.ab_rename).isVisible = true
            } else {
                menu.findItem(R.id.ab_upload).isVisible = false
                menu.findItem(R.id.ab_rename).isVisible = false

            }

        } else {
            menu.findItem(R.id.ab_search).isVisible = true
            menu.findItem(R.id.ab_place).isVisible = false
            menu.findItem(R.id.ab_delete).isVisible = false
            menu.findItem(R.id.ab_upload).isVisible = false
            menu.findItem(R.id.ab_rename).isVisible = false
        }
        // hide upload
        menu.findItem(R.id.ab_upload).isVisible = false
        // The search view is wired on the first prepare only, because the menu and its action view
        // must exist first.
        if (!searchViewInitialed) {
            initSearchView(menu.findItem(R.id.ab_search))
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * An empty query returns false, leaving the SearchView's own handling in place. Otherwise the
     * query is sent as "key", and the type comes from the course fragment's current page: page 0
     * sends type 0 and page 2 sends type 1.
     */
    private fun initSearchView(searchItem: MenuItem?) {
        searchViewInitialed = true
        // The !! means the menu must contain ab_search with a SearchView action view; otherwise
        // this throws.
        val searchView = searchItem!!.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                if (TextUtils.isEmpty(query)) {
                    return false
                }
                val intent = Intent(this@NewHomeActivity, SearchResultActivity::class.java)
                intent.putExtra("key", query)
                val currentPos = userCourseFragment.currentShowing()
                if (currentPos == 0) {
                    intent.putExtra("type", 0)
                    startActivity(intent)
                } else if (currentPos == 1) {

                } else if (currentPos == 2) {
                    intent.putExtra("type", 1)
                    startActivity(intent)
                }
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return true
            }
        })
    }


    /**
     * Up navigation goes through the same priority chain as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


    /**
     * Place and delete hand the selected course to homeFragment's dialogs and then clear the
     * selection. Rename keeps the selection until the dialog answers. invalidateOptionsMenu runs
     * after every item except search, so the menu follows the cleared selection. The method always
     * returns true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Returns early so that tapping search only expands its action view and does not
            // rebuild the menu.
            R.id.ab_search -> return true
            R.id.ab_place -> {
                homeFragment!!.showPlaceCouseToSubjectDialog(longClickedLocalCourse)
                longClickedLocalCourse = null
            }
            R.id.ab_delete -> {
                homeFragment!!.showDeleteCourseDialog(longClickedLocalCourse)
                longClickedLocalCourse = null
            }
            R.id.ab_upload -> {

                val manager = UserManager.getInstance()
                val user = manager.currentUser
                var realName = user.realName
                var identity = user.identity
                // Same verification rule as setUserInfo: a missing real name or identity sends the
                // user to VerifyIdentityActivity and keeps the selection.
                if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(identity)) {
                    startActivity(Intent(this, VerifyIdentityActivity::class.java))
                    showToast("请先进行实名认证")
                } else {
                    homeFragment!!.uploadCourse(longClickedLocalCourse)
                    longClickedLocalCourse = null
                }


            }
            R.id.ab_rename -> showRenameDialog()
        }
        invalidateOptionsMenu()
        return true
    }

    /**
     * The dialog opens prefilled with the current name. An empty entry only shows a toast and
     * keeps the selection, so the user can try again.
     */
    private fun showRenameDialog() {
        val builder = InputDialog.Builder()
        builder.setTitle("课程重命名")
        builder.setInputText(longClickedLocalCourse!!.courseName)
        builder.setListener(object : InputDialog.Listener {
            override fun onPositive(text: CharSequence) {
                val inputName = text.toString()
                if (TextUtils.isEmpty(inputName)) {
                    showToast("标题不可为空")
                    return
                }
                // The event holds the same Course object that is renamed on the next line, so
                // subscribers see the new name even though the name is set after the assignment.
                val courseChangedEvent = EBEvent.CourseChangedEvent()
                courseChangedEvent.course = longClickedLocalCourse
                longClickedLocalCourse!!.courseName = inputName

                // A writer is made for each rename, used once and released. The field keeps only
                // the most recent one.
                coursesWriter = CoursesWriter(longClickedLocalCourse, this@NewHomeActivity)
                coursesWriter!!.updateCourse(longClickedLocalCourse)
                coursesWriter!!.release()
                EventBus.getDefault().post(courseChangedEvent)
                homeFragment!!.removeSelect(longClickedLocalCourse)
                longClickedLocalCourse = null
                invalidateOptionsMenu()
            }

            override fun onNegative() {
                homeFragment!!.removeSelect(longClickedLocalCourse)
                longClickedLocalCourse = null
                invalidateOptionsMenu()
            }
        }).create().showNow(supportFragmentManager, "rename")
    }

    private var coursesWriter: CoursesWriter? = null

    /**
     * Only logout is handled here. Every other item just closes the drawer.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId

        if (id == R.id.logout) {
            logout()
        }
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * finish() removes this screen, so back from LoginActivity does not return to the home screen
     * of the logged-out user.
     */
    private fun logout() {
        val manager = UserManager.getInstance()
        manager.logout()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    /**
     * Hands the result to the PermissionsDispatcher helper. That helper calls onNeedPermission,
     * storagePermissionDenied or storagePermissionNeverAsk, depending on the grant and on whether
     * the rationale can still be shown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Called back by UserInfoPresenter once the user info has loaded. It redraws the header, badge
     * and profile text.
     */
    override fun onGetUserInfo() {
        setUserInfo()
    }


    override fun onGetUserCourse(courses: List<RequestCourseItem>?) {

    }

    /**
     * Part of UserInfoView. It reads the current user from UserManager on every call instead of
     * caching it.
     */
    override fun getCurrentUser(): User {
        val manager = UserManager.getInstance()
        return manager.currentUser
    }

    override fun getUserManager(): UserManager {
        return UserManager.getInstance()
    }

    override fun getDownloadedCourseId(): String {
        return ""
    }

    /**
     * Nothing more is needed once access is granted. The two handlers below cover refusal.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onNeedPermission() {

    }

    /**
     * Both refusal paths finish the activity, so the home screen is never usable without storage
     * access.
     */
    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun storagePermissionDenied() {
        showShortToast("无储存卡读写权限,请转至权限设置")
        finish()
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun storagePermissionNeverAsk() {
        showShortToast("无储存卡读写权限,请转至权限设置")
        finish()
    }


    /**
     * Copies the asset eng.traineddata to <external cache>/tessdata/ once, and skips the copy when
     * the file already exists. The data is written to a .tmp file and renamed only after a full
     * copy, so an interrupted copy never leaves a file that passes the exists check on the next
     * launch.
     */
    private fun copyOcrDataFile() {
        val tesseractPath = object : Thread() {
            override fun run() {
                val filePath = StringBuilder().append(getExternalCacheDir()?.getPath()).append("/tessdata/eng.traineddata").toString()
                val file = File(filePath)
                if (file.exists()) {
                    return
                }
                if (!file.parentFile.exists()) {
                    file.parentFile.mkdirs()
                }

                // 打开输入流
                var inputStream: InputStream? = null
                var outputStream: FileOutputStream? = null
                val tmpFile = File(filePath + ".tmp")
                try {
                    inputStream = getResources().getAssets().open("eng.traineddata")
                    // 打开输出流
                    outputStream = FileOutputStream(tmpFile)

                    // Copies in 1024-byte reads until read returns 0 or less. For example, a
                    // 2500-byte asset could arrive as 1024, 1024 and 452 bytes, followed by -1 at
                    // the end.
                    val buffer = ByteArray(1024)

                    var len = inputStream.read(buffer)
                    while (len > 0) {
                        outputStream.write(buffer, 0, len)
                        len = inputStream.read(buffer)
                    }
                    inputStream.close()
                    outputStream.close()
                    tmpFile.renameTo(file)
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    // The streams may already be closed by the try block, or still open after an
                    // exception. Each close is attempted separately, so a failure on one still
                    // closes the other.
                    try {
                        inputStream?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    try {
                        outputStream?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

            }
        }
        // The thread is started and not joined, so onCreate goes on while the copy runs.
        tesseractPath.start()
    }


    companion object {
        /**
         * Tags the avatar picker launch, so onActivityResult can tell its result apart from the
         * course requests that use code 25.
         */
        private val REQUEST_CODE_HEAD_IMG_PICKER = 1258

        private val REQUEST_ADD_COLLEGE = 28
    }
}
