/*
 * Entry screen that first obtains storage read and write permission through
 * TestActionPermissionsDispatcher, then forwards the launching intent. With permission and no
 * current user it opens LoginActivity. Otherwise NewHomeActivity gets the original data and action
 * plus isPdf set to true. Every path finishes this screen, and either kind of refusal shows a
 * toast first.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.db.UserManager;

public class TestAction extends AppBaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_action);
        // Either runs getStoragePermission at once or waits for onRequestPermissionsResult.
        TestActionPermissionsDispatcher.getStoragePermissionWithPermissionCheck(this);
    }

    void getStoragePermission() {
        if (UserManager.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Intent intent = new Intent(this, NewHomeActivity.class);
            Intent i = getIntent();
            intent.putExtra("isPdf", true);
            // Data and action are copied so NewHomeActivity sees what launched this screen.
            intent.setData(i.getData());
            intent.setAction(i.getAction());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TestActionPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void deniedStoragePermission() {
        //拒绝
        showShortToast("无读取储存卡数据权限");
        finish();
    }

    void neverAskPermission() {
        //不再提示的情况下
        showShortToast("无法读取储存卡数据权限");
        finish();
    }
}
