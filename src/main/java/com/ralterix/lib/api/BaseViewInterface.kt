package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData

/**
 * The screen side of a request: initData gets the data of a successful answer (errno 200) for api,
 * onFail gets the whole answer otherwise, with showToast telling whether the error should be shown.
 */
interface BaseViewInterface {
    fun <T> initData(api: String, data: T)

    fun onFail(api: String, msg: BaseData<*>, showToast: Boolean)
}
