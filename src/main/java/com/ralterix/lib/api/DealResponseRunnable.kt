/*
 * Delivers one parsed response to the view. Errno 200 sends data to initData, and any other value
 * goes to onFail. When isShowDialog is set, the loading dialog is closed in both cases.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData
import com.ralterix.lib.config.ApiConfig
import com.ralterix.lib.log.LogUtil
import com.ralterix.lib.widget.dialog.LoadingDialog

/**
 * @ Description ：处理返回数据的任务
 */
class DealResponseRunnable(
    private val baseBean: BaseData<*>,
    private val viewInterface: BaseViewInterface,
    private val api: String,
    private val resultJson: String,
    private val isShowDialog: Boolean
) : Runnable {

    override fun run() {
        if (baseBean.errno == 200) {
            viewInterface.initData(api, baseBean.data)
        } else {
            val isRelogin = ApiConfig.checkRelogin(api, baseBean)
            // The last argument is true only when ApiConfig.checkRelogin returned false for this
            // api and response.
            viewInterface.onFail(api, baseBean, !isRelogin)
            LogUtil.e("data = " + JsonUtil.objectToJson(baseBean), "返回数据为:$resultJson")
        }
        if (isShowDialog) {
            LoadingDialog.dismissDialog()
        }
    }

}
