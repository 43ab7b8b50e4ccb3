/*
 * Exposes static helpers an activity can call to show or hide its loading indicator and to turn
 * request errors or connection failures into short toasts. The loading calls catch any exception
 * thrown by the activity and only print it, so the caller never sees it.
 */
package com.dorvivia.drawpanel.ui

import com.dorvivia.baseframe.base.BaseActivity
import com.dorvivia.baseframe.common.LogUtil
import com.dorvivia.baseframe.common.Utils

class BaseUIHandler {

    companion object {

        fun showLoading(baseActivity: BaseActivity) {
            try {
                baseActivity.showLoading()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        fun hideLoading(baseActivity: BaseActivity) {
            try {
                baseActivity.hideLoading()
            } catch (e: Exception) {
                LogUtil.i("test", "hideLoadingerror")
                e.printStackTrace()
            }

        }


        fun onError(errorCode: Int, errorMsg: String?, baseActivity: BaseActivity) {
            // Because of string templating, a null errorMsg is shown as the text "null" in front
            // of the error code.
            Utils.showShortToast(baseActivity, "$errorMsg" + "错误码：" + errorCode)
        }

        fun onConnectionFailed(ex: Exception?, baseActivity: BaseActivity) {
            LogUtil.i("result", "onConnectionFailed")
            Utils.showShortToast(baseActivity, "网络链接异常")
            ex?.printStackTrace()
        }
    }
}
