package com.dorvivia.baseframe.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.baseframe.ui.IBaseView;

import butterknife.ButterKnife;

/**
 * Base activity: a head bar (title and an optional right button) built in code above the page
 * layout, ButterKnife binding, and default IBaseView behaviour.
 */
public class BaseActivity extends AppCompatActivity implements IBaseView {
    protected Context mContext;
    /**
     * The head bar. Set by setContentView; with noHead it exists but stays GONE.
     */
    protected View headView;
    protected TextView titleView;
    private TextView rightBtn;
    private String title;
    private ProgressDialog loadingDialog;
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /**
     * The layout is placed under the head bar and bound with ButterKnife.
     */
    @Override
    public void setContentView(int layoutResID) {
        setContentView(layoutResID, false);
    }

    /**
     * noHead true sets the layout alone (the page has its own toolbar or is full screen); headView
     * is still created, but GONE and not attached.
     */
    public void setContentView(int layoutResID, boolean noHead) {
        buildHeadView();
        if (noHead) {
            headView.setVisibility(View.GONE);
            super.setContentView(layoutResID);
        } else {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(headView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 48)));
            View content = LayoutInflater.from(this).inflate(layoutResID, root, false);
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            super.setContentView(root);
        }
        ButterKnife.bind(this);
    }

    private void buildHeadView() {
        FrameLayout bar = new FrameLayout(this);
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            bar.setBackgroundColor(value.data);
        } else {
            bar.setBackgroundColor(Color.DKGRAY);
        }
        titleView = new TextView(this);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(title);
        bar.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        rightBtn = new TextView(this);
        rightBtn.setTextColor(Color.WHITE);
        rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rightBtn.setGravity(Gravity.CENTER);
        int padding = Utils.dip2px(this, 12);
        rightBtn.setPadding(padding, 0, padding, 0);
        rightBtn.setVisibility(View.GONE);
        bar.addView(rightBtn, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        headView = bar;
    }

    /**
     * Writes the head bar title; a title set before setContentView is applied when the bar is built.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Kotlin's {@code title = …} and setTitle(int) come here; they write the head bar title too.
     */
    @Override
    public void setTitle(CharSequence title) {
        setTitle(title.toString());
    }

    /**
     * Shows the right button of the head bar with this text and click listener.
     */
    public void setRightCustomBtn(String text, View.OnClickListener listener) {
        if (rightBtn == null) return;
        rightBtn.setText(text);
        rightBtn.setOnClickListener(listener);
        rightBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        if (isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showShortToast(String msg) {
        if (TextUtils.isEmpty(msg)) return;
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        showShortToast(TextUtils.isEmpty(errorMsg) ? "请求失败，错误码：" + errorCode : errorMsg);
    }

    @Override
    public void onConnectionFailed(Exception ex) {
        showShortToast("网络链接异常");
    }

    @Override
    public void onHttpStateError(String result, int statusCode) {
        showShortToast("服务器异常：" + statusCode);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
