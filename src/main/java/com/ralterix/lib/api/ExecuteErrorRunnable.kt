/*
 * Delivers a non-timeout failure to onFail, then closes the loading dialog.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.ResourceUtil
import com.ralterix.lib.base.BaseData as ErrorBean
import com.ralterix.lib.widget.dialog.LoadingDialog

internal class ExecuteErrorRunnable(private val outer: ExecuteCallRunnable, private val bean: ErrorBean<Any?>) :
    Runnable {
    override fun run() {
        // The flag is true unless ResourceUtil.isSkipError matches this api and bean.
        outer.onFail.invoke(bean, !ResourceUtil.isSkipError(outer.api, bean))
        LoadingDialog.dismissDialog()
    }
}
