package ui.toast

/**
 * Short toasts by text or string resource, shown through [ToastUtils].
 */
object ToastUtil {
    /** A repeat of the last message within three seconds is skipped. */
    @JvmStatic
    fun show(text: String?) = ToastUtils.showToast(text)

    @JvmStatic
    fun show(resId: Int) = ToastUtils.showShortToast(resId)
}
