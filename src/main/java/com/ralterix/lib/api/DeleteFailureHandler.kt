/*
 * Passes a failed BaseData and its flag to viewInterface.onFail, tagged with the api this handler
 * was created with.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData

/**
 * @ Description ：请求失败时回调给viewInterface
 */
class DeleteFailureHandler(
    private val viewInterface: BaseViewInterface,
    private val api: String
) : (BaseData<*>, Boolean) -> Unit {

    override fun invoke(errorData: BaseData<*>, flag: Boolean) {
        viewInterface.onFail(api, errorData, flag)
    }

}
