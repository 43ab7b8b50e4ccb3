/*
 * Collects an id number, a real name and one picked image, then hands submission to a
 * VerifyIdentityPresenter, which reads the inputs back through this activity's VerifyIdentityView
 * getters. Tapping the image opens the picker activity, and its result stores the first picked
 * file path and shows it with Picasso. The picker singleton is configured in onCreate, before any
 * tap can open it. A successful submit is reported with a toast.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.PicassoImageLoader;
import com.dorvivia.drawpanel.ui.mvp.presenter.VerifyIdentityPresenter;
import com.dorvivia.drawpanel.ui.mvp.views.VerifyIdentityView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * 身份认证
 */
public class VerifyIdentityActivity extends AppBaseActivity implements VerifyIdentityView {

    @BindView(R.id.id_view)
    TextInputEditText idView;
    @BindView(R.id.name_view)
    TextInputEditText nameView;
    @BindView(R.id.image_view)
    ImageView imageView;
    @BindView(R.id.submit_btn)
    AppCompatButton submitBtn;
    /**
     * Request code that ties the picker launch in onViewClicked to the check in onActivityResult.
     */
    private static final int REQUEST_CODE_PICKER = 0x9E;
    VerifyIdentityPresenter verifyIdentityPresenter;
    /**
     * Starts empty and changes only after a successful pick, so a submit before picking hands the
     * presenter the initial value.
     */
    String imageLocalPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_identity);
        // The presenter gets this activity as its view and pulls field values from it on demand.
        verifyIdentityPresenter = new VerifyIdentityPresenter(this);
        // Configures the shared ImagePicker instance, so the settings apply to the
        // ImageGridActivity started from the image click.
        initImagePicker();
    }

    @OnClick({R.id.image_view, R.id.submit_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.image_view:
                startActivityForResult(new Intent(this, ImageGridActivity.class), REQUEST_CODE_PICKER);
                break;
            case R.id.submit_btn:
                // Nothing is passed in; the presenter calls getIdNum, getRealName and
                // getImageLocalPath itself.
                verifyIdentityPresenter.submitVerifyInfo();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold: a cancelled pick, another request code or a missing
        // intent leaves the previous image and path unchanged.
        if (requestCode == REQUEST_CODE_PICKER && ImagePicker.RESULT_CODE_ITEMS == resultCode && data != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            // Only the first item is used; with multi mode off the picker returns a single item.
            if (!images.isEmpty()) {
                imageLocalPath = images.get(0).path;
                // Shows the local file that was just picked, so the preview matches the path the
                // presenter will read.
                Picasso.get().load(new File(imageLocalPath))
                        .into(imageView);
            }

        }
    }

    @Override
    public String getImageLocalPath() {
        return imageLocalPath;
    }

    @Override
    public String getIdNum() {
        // The text is read at call time, so the presenter sees whatever is in the field when
        // submit is tapped.
        return idView.getText().toString();
    }

    @Override
    public String getRealName() {
        return nameView.getText().toString();
    }

    @Override
    public void onSubmitSuccess() {
        showToast("认证信息提交成功，请等待审核");
    }

    /**
     * ImagePicker is a singleton, so these settings persist for any later use of the picker in the
     * process.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        // Single-selection mode, which the crop setting on the next line depends on.
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setFixedAspectRatio(false);
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(16);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

}
