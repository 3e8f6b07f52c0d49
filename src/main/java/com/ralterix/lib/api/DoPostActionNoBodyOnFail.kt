/*
 * Forwards a failed no-body POST result to viewInterface.onFail, along with the fixed api and the
 * caller's dialog flag.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData as ResultEntity

/** 失败时回调 viewInterface.onFail  */
internal class DoPostActionNoBodyOnFail(
  private val viewInterface: BaseViewInterface,
  private val api: String,
) : (ResultEntity<*>, Boolean) -> Unit {
  override fun invoke(msg: ResultEntity<*>, isShowDialog: Boolean) {
    viewInterface.onFail(api, msg, isShowDialog)
  }
}
