/*
 * Shows an about screen with a fixed version label and three clickable rows. One row opens the
 * agreement screen and one opens the dialer with a preset number. The third opens a QQ chat deep
 * link when the QQ package is installed and otherwise shows a toast. Clicks reach onViewLick
 * through the generated binding class.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;

public class AboutActivity extends AppBaseActivity {

    @BindView(R.id.version_view)
    TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle("关于");
        versionView.setText("当前版本：1.0.1");
    }

    @OnClick({R.id.privacy_policy_view, R.id.service_view_view, R.id.service_qq_view})
    public void onViewLick(View view) {
        // Dispatches on the clicked view id; the three bound ids are the only ones handled.
        switch (view.getId()) {
            case R.id.privacy_policy_view:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            case R.id.service_view_view:
                // ACTION_DIAL only fills the number into the dialer, so no call permission is
                // needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:10000000000"));
                startActivity(intent);
                break;
            case R.id.service_qq_view:
                // The package is checked first because startActivity throws when no app can handle
                // the mqqwpa link.
                if(checkApkExist(this,"com.tencent.mobileqq")){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=10000&version=1")));//uin是发送过去的qq号码
                }else{
                    Toast.makeText(this, "本机未安装QQ应用", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Returns false for a null or empty name, or when the package manager throws
     * NameNotFoundException. GET_UNINSTALLED_PACKAGES also matches apps that were uninstalled but
     * kept their data.
     */
    public  boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
