/*
 * Shows the signed-in user's profile and lets the user edit it in place. onActivityCreated builds
 * the presenters with this fragment as their view, reads the cached user from UserManager,
 * requests user info and fills the views. Tapping an edit icon opens one inline editor at a time,
 * and tapping it again saves. Saving copies the edit text to its display view and calls a
 * presenter method. The view getters at the end return the edited text, with gender labels mapped
 * to codes and the intro prefix stripped. City and avatar changes are also written into the cached
 * user and saved through UserManager.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorvivia.drawpanel.AppBaseFragment;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.PicassoImageLoader;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.ui.mvp.presenter.ChangAvatarPresenter;
import com.dorvivia.drawpanel.ui.mvp.presenter.UpdateUserInfoPresenter;
import com.dorvivia.drawpanel.ui.mvp.presenter.UserInfoPresenter;
import com.dorvivia.drawpanel.ui.mvp.views.UserInfoView;
import com.dorvivia.drawpanel.ui.mvp.views.UserView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each presenter is built with this fragment as its view, so the overridden getters and callbacks
 * at the end are what it can read edits from and report back to.
 */
public class UserFragement extends AppBaseFragment implements UserView, UserInfoView {

    @BindView(R.id.head_img_view)
    ImageView headImgView;
    @BindView(R.id.user_name_view)
    TextView userNameView;
    @BindView(R.id.name_view)
    TextView nameView;
    @BindView(R.id.comment_view)
    TextView commentView;
    @BindView(com.chuanjieguodu.studyroom.student.R.id.phone_view)
    TextView phoneView;
    @BindView(R.id.gender_view)
    TextView genderView;
    @BindView(R.id.school_view)
    TextView schoolView;
    @BindView(R.id.grade_view)
    TextView gradeView;
    @BindView(R.id.birth_view)
    TextView birthView;
    @BindView(R.id.city_view)
    TextView cityView;
    /**
     * Each editable field pairs an icon with an edit view that is shown only while editing; the
     * icon shows save_info while its editor is open and edit_document otherwise.
     */
    @BindView(R.id.name_edit)
    ImageView nameEdit;
    @BindView(R.id.nickname_edit_view)
    TextView nameEditView;
    @BindView(R.id.comment_edit)
    ImageView commentEdit;
    @BindView(R.id.comment_edit_view)
    TextView commentEditView;
    @BindView(R.id.gender_edit)
    ImageView genderEdit;
    @BindView(R.id.school_edit)
    ImageView schoolEdit;
    @BindView(R.id.school_eidt_view)
    EditText schoolEidtView;
    @BindView(R.id.grade_edit)
    ImageView gradeEdit;
    @BindView(R.id.grade_eidt_view)
    TextView gradeEidtView;
    @BindView(R.id.birth_edit)
    ImageView birthEdit;
    @BindView(R.id.city_edit)
    ImageView cityEdit;
    @BindView(R.id.city_edit_view)
    EditText cityEditView;
    private UpdateUserInfoPresenter updateUserInfoPresenter;
    /**
     * Obtained once in onActivityCreated; the city and avatar saves write currentUser back through
     * it.
     */
    private UserManager userManager;
    /**
     * Cached user read once in onActivityCreated. City and avatar edits change it in place, and
     * onHiddenChanged and toVerifyId check it. Nickname, intro, school, grade, gender and birth
     * saves go only to the presenter and leave it as it was.
     */
    private User currentUser;
    /**
     * The pick is started from this fragment with this code, so the host hands the result to
     * onActivityResult here, which matches the same value.
     */
    private static final int REQUEST_CODE_PICKER = 7877;
    /**
     * Shows vip_checked when the user has both a real name and an identity, and vip_normal
     * otherwise; tapping it goes through toVerifyId.
     */
    @BindView(R.id.vip_view)
    ImageView vipView;
    private UserInfoPresenter userInfoPresenter;
    Unbinder unbinder;
    /**
     * Used only in onActivityResult, to upload the picked avatar path.
     */
    ChangAvatarPresenter changAvatarPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_info;
    }


    /**
     * The UserManager and all presenters are set up before getUserInfo runs. currentUser is read
     * before setDataToInfoView, which dereferences it. The cached user is rendered right after the
     * info request is made.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userManager = UserManager.getInstance(getActivity());
        updateUserInfoPresenter = new UpdateUserInfoPresenter(this);
        userInfoPresenter = new UserInfoPresenter(this);
        currentUser = userManager.getCurrentUser();
        changAvatarPresenter = new ChangAvatarPresenter(this);
        userInfoPresenter.getUserInfo();
        setDataToInfoView(currentUser);
    }

    /**
     * Acts only when the fragment becomes visible again. It toasts one reminder for an empty
     * nickname and another for an empty intro, so both can appear. It reads currentUser, which
     * nickname and intro saves in this fragment do not update.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (TextUtils.isEmpty(currentUser.getNickName())) {
                showToast("请完善用户昵称");
            }
            if (TextUtils.isEmpty(currentUser.getComment())) {
                showToast("请完善个人简介");
            }
        }
    }

    /**
     * One handler for every clickable view. The navigation cases start other activities. The five
     * inline editors (name, comment, school, grade and city) share the toggle pattern described at
     * the name case.
     */
    @OnClick({R.id.my_wallet, R.id.head_img_view, R.id.name_edit, R.id.comment_edit,
            R.id.gender_edit, R.id.school_edit, R.id.grade_edit, R.id.birth_edit, R.id.city_edit,
            R.id.btn_logout, R.id.vip_view, R.id.buy_history, R.id.upload_history,R.id.download_history})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.download_history:
                Intent downloadIntent = new Intent(getActivity(),DownloadManagerActivity.class);
                getActivity().startActivity(downloadIntent);
                break;
            case R.id.buy_history:
                Intent intent = new Intent(getActivity(), BoughtCouseListActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.upload_history:
                Intent uploadIntent = new Intent(getActivity(), UploadedCourseListActivity.class);
                getActivity().startActivity(uploadIntent);
                break;
            // Logs out, opens the login screen and finishes the host activity, so Back does not
            // return to this profile.
            case R.id.btn_logout:
                UserManager.getInstance(getActivity()).logout();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
                break;
            case R.id.vip_view:
                toVerifyId();
                break;
            case R.id.my_wallet:
                Intent intent3 = new Intent(getContext(), WalletActivity.class);
                startActivity(intent3);
                break;
            // The picker is a shared singleton, so it is configured before ImageGridActivity
            // starts.
            case R.id.head_img_view:
                initImagePicker();
                Intent intent2 = new Intent(getActivity(), ImageGridActivity.class);
                startActivityForResult(intent2,REQUEST_CODE_PICKER);
                break;
            // First closes every other inline editor, shows its display view and resets its icon,
            // without copying the text typed there. Then it toggles this one: if the name editor
            // is open, the click saves and closes it; if it is closed, the click opens it with the
            // save_info icon. So the first tap opens the editor and the second saves.
            case R.id.name_edit:
                cityEditView.setVisibility(View.GONE);
                schoolEidtView.setVisibility(View.GONE);
                gradeEidtView.setVisibility(View.GONE);
                commentEditView.setVisibility(View.GONE);
                cityView.setVisibility(View.VISIBLE);
                schoolView.setVisibility(View.VISIBLE);
                gradeView.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.VISIBLE);
                commentEdit.setImageResource(R.mipmap.edit_document);
                    cityEdit.setImageResource(R.mipmap.edit_document);
                    schoolEdit.setImageResource(R.mipmap.edit_document);
                    gradeEdit.setImageResource(R.mipmap.edit_document);
                if (nameEditView.getVisibility()==View.VISIBLE) {
                    nameEdit.setImageResource(R.mipmap.edit_document);
                    nameEditView.setVisibility(View.GONE);
                    nameView.setVisibility(View.VISIBLE);
                    // changeNickName takes no arguments; getNickName below returns nameEditView's
                    // text, which hiding the editor leaves intact.
                    updateUserInfoPresenter.changeNickName();
                    nameView.setText(nameEditView.getText().toString());
                } else {
                    nameEditView.setVisibility(View.VISIBLE);
                    nameView.setVisibility(View.GONE);
                    nameEdit.setImageResource(R.mipmap.save_info);
                }
                break;
            // Same toggle for the intro. setDataToInfoView fills commentView with a prefixed
            // intro, but a save here replaces that with the bare edit text.
            case R.id.comment_edit:
                cityEditView.setVisibility(View.GONE);
                gradeEidtView.setVisibility(View.GONE);
                schoolEidtView.setVisibility(View.GONE);
                nameEditView.setVisibility(View.GONE);
                cityView.setVisibility(View.VISIBLE);
                schoolView.setVisibility(View.VISIBLE);
                gradeView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.VISIBLE);
                nameEdit.setImageResource(R.mipmap.edit_document);
                cityEdit.setImageResource(R.mipmap.edit_document);
                schoolEdit.setImageResource(R.mipmap.edit_document);
                gradeEdit.setImageResource(R.mipmap.edit_document);
                if (commentEditView.getVisibility()==View.VISIBLE) {
                    commentEdit.setImageResource(R.mipmap.edit_document);
                    commentEditView.setVisibility(View.GONE);
                    commentView.setVisibility(View.VISIBLE);
                    updateUserInfoPresenter.changeIntro();
                    commentView.setText(commentEditView.getText().toString());
                } else {
                    commentEditView.setVisibility(View.VISIBLE);
                    commentView.setVisibility(View.GONE);
                    commentEdit.setImageResource(R.mipmap.save_info);
                }
                break;
            case R.id.gender_edit:
                showGenderSelector();
                break;
            // Same toggle for school. Here the display view is set before changeSchool runs, the
            // reverse of the name case; this does not affect getSchool, which reads
            // schoolEidtView.
            case R.id.school_edit:
                cityEditView.setVisibility(View.GONE);
                gradeEidtView.setVisibility(View.GONE);
                nameEditView.setVisibility(View.GONE);
                commentEditView.setVisibility(View.GONE);
                cityView.setVisibility(View.VISIBLE);
                gradeView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.VISIBLE);
                commentEdit.setImageResource(R.mipmap.edit_document);
                cityEdit.setImageResource(R.mipmap.edit_document);
                gradeEdit.setImageResource(R.mipmap.edit_document);
                nameEdit.setImageResource(R.mipmap.edit_document);
                if (schoolEidtView.getVisibility()==View.VISIBLE) {
                    schoolEidtView.setVisibility(View.GONE);
                    schoolView.setVisibility(View.VISIBLE);
                    schoolView.setText(schoolEidtView.getText().toString());
                    updateUserInfoPresenter.changeSchool();
                    schoolEdit.setImageResource(R.mipmap.edit_document);
                } else {
                    schoolEidtView.setVisibility(View.VISIBLE);
                    schoolView.setVisibility(View.GONE);
                    schoolEdit.setImageResource(R.mipmap.save_info);
                }
                break;
            // Same toggle for grade; the saved value is what getGrade returns from gradeEidtView.
            case R.id.grade_edit:
                cityEditView.setVisibility(View.GONE);
                schoolEidtView.setVisibility(View.GONE);
                nameEditView.setVisibility(View.GONE);
                commentEditView.setVisibility(View.GONE);
                cityView.setVisibility(View.VISIBLE);
                schoolView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.VISIBLE);
                commentEdit.setImageResource(R.mipmap.edit_document);
                cityEdit.setImageResource(R.mipmap.edit_document);
                schoolEdit.setImageResource(R.mipmap.edit_document);
                nameEdit.setImageResource(R.mipmap.edit_document);
                if (gradeEidtView.getVisibility()==View.VISIBLE) {
                    gradeEidtView.setVisibility(View.GONE);
                    gradeView.setVisibility(View.VISIBLE);
                    gradeView.setText(gradeEidtView.getText().toString());
                    updateUserInfoPresenter.changeGrade();
                    gradeEdit.setImageResource(R.mipmap.edit_document);
                } else {
                    gradeEidtView.setVisibility(View.VISIBLE);
                    gradeView.setVisibility(View.GONE);
                    gradeEdit.setImageResource(R.mipmap.save_info);
                }
                break;
            case R.id.birth_edit:
                showDatePicker();
                break;
            // Same toggle for city, but a save makes no presenter call: the text is set on
            // currentUser and written with userManager.update. setDataToInfoView fills neither
            // cityView nor cityEditView, so both start with whatever the layout holds.
            case R.id.city_edit:
                schoolEidtView.setVisibility(View.GONE);
                gradeEidtView.setVisibility(View.GONE);
                nameEditView.setVisibility(View.GONE);
                commentEditView.setVisibility(View.GONE);
                schoolView.setVisibility(View.VISIBLE);
                gradeView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.VISIBLE);
                commentEdit.setImageResource(R.mipmap.edit_document);
                 gradeEdit.setImageResource(R.mipmap.edit_document);
                schoolEdit.setImageResource(R.mipmap.edit_document);
                nameEdit.setImageResource(R.mipmap.edit_document);
                if (cityEditView.getVisibility()==View.VISIBLE) {
                    cityView.setVisibility(View.VISIBLE);
                    cityEditView.setVisibility(View.GONE);
                    currentUser.setCity(cityEditView.getText().toString());
                    cityView.setText(cityEditView.getText().toString());
                    userManager.update(currentUser);
                    cityEdit.setImageResource(R.mipmap.edit_document);
                } else {
                    cityEditView.setVisibility(View.VISIBLE);
                    cityView.setVisibility(View.GONE);
                    cityEdit.setImageResource(R.mipmap.save_info);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same test as the vip icon. If the real name or identity is null or empty, it opens
     * VerifyIdentityActivity; if both are set, it only shows a toast.
     */
    private void toVerifyId() {
        String realName = currentUser.getRealName();
        String identity = currentUser.getIdentity();
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(identity)) {
            Intent intent = new Intent(getContext(), VerifyIdentityActivity.class);
            startActivity(intent);
        } else {
            showToast("已认证");
        }
    }

    /**
     * Configures single-image mode with a fixed-ratio rectangular crop. The 800x800 crop frame and
     * the 1000x1000 output are both square, so a saved avatar is square.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                        //显示拍照按钮
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);                              //允许裁剪（单选才有效）
        imagePicker.setFixedAspectRatio(true);
        imagePicker.setSaveRectangle(true);                     //是否按矩形区域保存
        imagePicker.setSelectLimit(16);                         //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);    //裁剪框的形状
        imagePicker.setFocusWidth(800);                         //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                        //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                           //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);
    }

    /**
     * Acts only on the picker's request code together with its result code, and uses only the
     * first returned item. Its path is stored as the head image, saved through userManager and
     * passed to uploadAvatar. Then it is loaded from the local file into headImgView, without the
     * placeholder and resize used in setDataToInfoView.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1004 is the image picker's result code for selected items
        if (requestCode==REQUEST_CODE_PICKER&&resultCode==1004) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // An empty result list leaves the avatar and the cached user unchanged.
                if (!images.isEmpty()) {
                    currentUser.setHeadImage(images.get(0).path);
                    userManager.update(currentUser);
                    changAvatarPresenter.uploadAvatar(images.get(0).path);
                    Picasso.get().load(new File(currentUser.getHeadImage())).into(headImgView);
                }
            }
        }
    }

    /**
     * Tapping an item sets its label on genderView and then calls changeGender; getGender maps
     * that label back to a code. For example, which = 1 selects the second label, which getGender
     * turns into F.
     */
    private void showGenderSelector() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Order matters: which indexes this array. getGender turns the first two labels into M and
        // F and treats any other text, the third label included, as S.
        final String[] items = new String[]{"男", "女", "保密"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                genderView.setText(items[which]);
                updateUserInfoPresenter.changeGender();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Fills both the display views and the edit views from one user, so an editor opened later
     * starts from the stored value. Gender is first set raw and then replaced by a label mapped
     * from M, F or anything else; birthView is set twice with the same value.
     */
    private void setDataToInfoView(User user) {
        nameView.setText(user.getNickName());
        // The intro display carries a five-character prefix that commentEditView does not;
        // getIntro strips it if present.
        commentView.setText("个人简介：" + user.getComment());
        genderView.setText(user.getGender());
        phoneView.setText("手机号：" + user.getMobileNumber());
        schoolView.setText(user.getSchool());
        gradeView.setText(user.getGrade());
        birthView.setText(user.getBirthMonth());
        userNameView.setText("用户名：" + user.getUserName());

        nameEditView.setText(user.getNickName());
        String gender = user.getGender();
        genderView.setText("M".equals(gender) ? "男" : "F".equals(gender) ? "女" : "保密");
        schoolEidtView.setText(user.getSchool());
        gradeEidtView.setText(user.getGrade());
        birthView.setText(user.getBirthMonth());
        commentEditView.setText(user.getComment());

        // Both values must be non-empty for the checked icon; toVerifyId applies the same rule.
        String realName = user.getRealName();
        String identity = user.getIdentity();
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(identity)) {
            vipView.setImageResource(R.mipmap.vip_normal);
        } else {
            vipView.setImageResource(R.mipmap.vip_checked);
        }

        // The avatar is loaded only when a head image is set; otherwise the layout's image stays.
        // Loads show head_change while pending and on failure, scaled to fit within 200x200.
        if (!TextUtils.isEmpty(user.getHeadImage())) {
            Picasso.get().load(user.getHeadImage())
                    .placeholder(R.mipmap.head_change)
                    .error(R.mipmap.head_change)
                    .resize(200, 200)
                    .centerInside()
                    .into(headImgView);
        }
    }

    /**
     * Seeds the dialog from birthView text in year-month-day form. For example, 2010-3-15 splits
     * into three parts and opens at year 2010, month index 2 and day 15, because DatePickerDialog
     * counts months from 0. Text with fewer than three parts, including empty text, falls back to
     * 2000-1-1. Parts beyond the third are ignored, and a part that is not a whole number makes
     * parseInt throw.
     */
    private void showDatePicker() {
        String birthYear = birthView.getText().toString().trim();
        String[] split;
        if (birthYear.split("-").length < 3) {
            split = new String[3];
            split[0] = "2000";
            split[1] = "1";
            split[2] = "1";
        } else {
            split = birthYear.split("-");
        }
        int year = Integer.parseInt(split[0]);
        int month = Integer.parseInt(split[1]) - 1;
        int day = Integer.parseInt(split[2]);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int dayofMonth) {
                String dateDesc = year + "-" + (month + 1) + "-" + dayofMonth;
                birthView.setText(dateDesc);
                updateUserInfoPresenter.changeBirthYear();
            }
        }, year, month, day);
        // Stops the user from picking a date later than now.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    @Override
    public void onHttpStateError(String html, int status) {

    }

    /**
     * These getters return the current trimmed text of the edit views, not of the display views.
     * Gender and birth have no edit view, so they are read from genderView and birthView.
     */
    @Override
    public String getNickName() {
        return nameEditView.getText().toString().trim();
    }

    /**
     * Drops the prefix that setDataToInfoView adds; substring(5) matches its length of five
     * characters. For example, the prefix followed by hello returns hello, and text without the
     * prefix is returned unchanged.
     */
    @Override
    public String getIntro() {
        String trim = commentEditView.getText().toString().trim();
        if (trim.startsWith("个人简介：")) {
            trim = trim.substring(5);
        }
        return trim;
    }

    /**
     * Reverses the label mapping: 男 becomes M, 女 becomes F, and any other text, 保密 included,
     * becomes S.
     */
    @Override
    public String getGender() {
        String s = genderView.getText().toString();
        if ("男".equals(s)) {
            return "M";
        } else if ("女".equals(s)) {
            return "F";
        } else {
            return "S";
        }
    }

    @Override
    public String getSchool() {
        return schoolEidtView.getText().toString().trim();
    }

    @Override
    public String getGrade() {
        return gradeEidtView.getText().toString().trim();
    }

    @Override
    public String getBirthYear() {
        return birthView.getText().toString().trim();
    }

    /**
     * Empty, so this callback leaves the views as setDataToInfoView set them.
     */
    @Override
    public void onGetUserInfo() {

    }

    @Override
    public void onGetUserCourse(List<RequestCourseItem> userCourse) {

    }

    /**
     * Fetches the user from UserManager on each call instead of returning the cached currentUser
     * field.
     */
    @Override
    public User getCurrentUser() {
        return UserManager.getInstance(getContext()).getCurrentUser();
    }

    @Override
    public UserManager getUserManager() {
        // Looks the manager up on each call rather than returning the userManager field.
        return UserManager.getInstance(getContext());
    }

    @Override
    public String getDownloadedCourseId() {
        return null;
    }
}
