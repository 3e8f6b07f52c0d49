/*
 * Passes a failed Result and a flag on to viewInterface.onFail, tagged with this instance's api.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData as Result

class GetDataFailure(private val viewInterface: BaseViewInterface, private val api: String) :
    (Result<*>, Boolean) -> Unit {
    override fun invoke(msg: Result<*>, flag: Boolean) {
        viewInterface.onFail(api, msg, flag)
    }
}
