/*
 * Routes the storage permission request for TestAction. If both storage permissions are already
 * held it calls getStoragePermission at once; otherwise it requests them under code 1 and sorts
 * the answer in onRequestPermissionsResult.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class TestActionPermissionsDispatcher {
  private static final int REQUEST_GETSTORAGEPERMISSION = 1;

  private static final String[] PERMISSION_GETSTORAGEPERMISSION = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private TestActionPermissionsDispatcher() {
  }

  static void getStoragePermissionWithPermissionCheck(TestAction target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETSTORAGEPERMISSION)) {
      target.getStoragePermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GETSTORAGEPERMISSION, REQUEST_GETSTORAGEPERMISSION);
    }
  }

  static void onRequestPermissionsResult(TestAction target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETSTORAGEPERMISSION:
      // Every requested permission must be granted. After a refusal, a false rationale flag is
      // read as "don't ask again" and a true one as a plain denial.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.getStoragePermission();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETSTORAGEPERMISSION)) {
          target.neverAskPermission();
        } else {
          target.deniedStoragePermission();
        }
      }
      break;
      default:
      break;
    }
  }
}
