package com.microsoft.clarity.b5

import ui.toast.ToastUtils

/** The app's toast helper ([ToastUtils]) under the name the compiled code calls it by. */
object ToastHelper {
    /** Shows the string [resId] as a short toast. */
    @JvmStatic
    fun showShort(resId: Int) = ToastUtils.showShortToast(resId)
}
