/*
 * Routes a failed header POST result to viewInterface.onFail, along with api and the dialog flag.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData as ResultEntity

internal class DoPostActionWithHeaderOnFail(
  private val viewInterface: BaseViewInterface,
  private val api: String,
) : (ResultEntity<*>, Boolean) -> Unit {
  override fun invoke(msg: ResultEntity<*>, isShowDialog: Boolean) {
    viewInterface.onFail(api, msg, isShowDialog)
  }
}
