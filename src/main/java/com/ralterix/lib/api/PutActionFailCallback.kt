/*
 * Adapts the two-argument failure callback to BaseViewInterface.onFail, adding the api fixed at
 * construction.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData as ErrorBean

internal class PutActionFailCallback(private val viewInterface: BaseViewInterface, private val api: String) :
    (ErrorBean<Any?>, Boolean) -> Unit {
    override fun invoke(msg: ErrorBean<Any?>, showDialog: Boolean) {
        viewInterface.onFail(api, msg, showDialog)
    }
}
