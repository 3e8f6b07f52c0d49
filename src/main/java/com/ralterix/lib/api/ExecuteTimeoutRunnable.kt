package com.ralterix.lib.api

import f.a.a.a_2.ResourceUtil
import com.ralterix.lib.base.BaseData as ErrorBean
import f.a.a.f.b.c.DialogHelper

internal class ExecuteTimeoutRunnable(private val outer: ExecuteCallRunnable, private val bean: ErrorBean<Any?>) :
    Runnable {
    override fun run() {
        // The dialog is shown unless isSkipError accepts this api and error.
        outer.onFail.invoke(bean, !ResourceUtil.isSkipError(outer.api, bean))
        DialogHelper.hide()
    }
}
