package app.qrlogin

import app.tts4.TtsConfig

/**
 * Each instance returns one fixed value selected by [value] (the values nothing builds are in
 * ModuleFactoryPending).
 */
class ModuleFactory(
    @JvmField val value: Int,
) : Function0<Any?> {
    @Override
    public override fun invoke(): Any? =
        when (value) {
            0 -> "screen.qr_login.success"
            1 -> Unit
            2 -> "screen.qr_login.torch"
            3 -> "screen.qr_login.confirm"
            4 -> "screen.qr_login.cancel"
            5 -> Unit
            6 -> Unit
            17 -> "screen.redeem_book.confirm_sheet"
            24 -> TtsConfig.ENVIRONMENT
            else -> throw IllegalArgumentException("ModuleFactory: unknown value $value")
        }
}
