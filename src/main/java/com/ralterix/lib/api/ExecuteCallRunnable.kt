/*
 * Runs an action on the current thread and turns any exception it throws into an error bean. That
 * bean is posted to the presenter's handler, using ExecuteTimeoutRunnable for a socket timeout and
 * ExecuteErrorRunnable for anything else.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.ResourceUtil
import com.ralterix.lib.base.BaseData as ErrorBean
import java.net.SocketTimeoutException

internal class ExecuteCallRunnable(
    private val presenter: PresenterUtil,
    private val action: () -> Unit,
    val onFail: (ErrorBean<Any?>, Boolean) -> Unit,
    val api: String
) : Runnable {
    override fun run() {
        try {
            action.invoke()
        } catch (e: SocketTimeoutException) {
            val bean = ErrorBean<Any?>().apply {
                this.errno = PresenterUtil.ERROR_timed_out
                this.msg = "网络连接超时，请检查网络连接状态"
            }
            // Passing this runnable lets the posted one read onFail and api on the handler's
            // thread.
            presenter.handler.post(ExecuteTimeoutRunnable(this, bean))
        } catch (e: Exception) {
            val bean = ErrorBean<Any?>().apply {
                this.errno = PresenterUtil.ERROR_un_know
                this.msg = ResourceUtil.getString(R.string.unknow_error) + e.message
            }
            presenter.handler.post(ExecuteErrorRunnable(this, bean))
        }
    }
}
