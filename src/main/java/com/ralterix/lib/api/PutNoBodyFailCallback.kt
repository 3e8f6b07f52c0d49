/*
 * Forwards a failure to BaseViewInterface.onFail together with the api captured at construction.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData as ErrorBean

internal class PutNoBodyFailCallback(private val viewInterface: BaseViewInterface, private val api: String) :
    (ErrorBean<Any?>, Boolean) -> Unit {
    override fun invoke(msg: ErrorBean<Any?>, showDialog: Boolean) {
        viewInterface.onFail(api, msg, showDialog)
    }
}
