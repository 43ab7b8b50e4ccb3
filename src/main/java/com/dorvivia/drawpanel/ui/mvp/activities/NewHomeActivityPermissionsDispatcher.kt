/*
 * Storage permission gate for NewHomeActivity, written as extension functions. The check function
 * either runs onNeedPermission at once or asks for both storage permissions. The activity must
 * forward the system result to onRequestPermissionsResult, which routes it to the grant, denial or
 * never-ask handler.
 */
package com.dorvivia.drawpanel.ui.mvp.activities

import android.app.Activity
import android.content.Context

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private val PERMISSION_ONNEEDPERMISSION = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
private const val REQUEST_ONNEEDPERMISSION = 0

fun NewHomeActivity.onNeedPermissionWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_ONNEEDPERMISSION)) {
        onNeedPermission()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_ONNEEDPERMISSION, REQUEST_ONNEEDPERMISSION)
    }
}

fun NewHomeActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_ONNEEDPERMISSION -> {
            // Any request code other than REQUEST_ONNEEDPERMISSION falls through the when and is
            // ignored. Access is granted only if every entry in grantResults is granted.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                onNeedPermission()
            } else {
                // After a refusal, the absence of a due rationale is taken as "don't ask again",
                // so storagePermissionNeverAsk runs; otherwise storagePermissionDenied runs.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_ONNEEDPERMISSION)) {
                    storagePermissionNeverAsk()
                } else {
                    storagePermissionDenied()
                }
            }
        }
    }
}
