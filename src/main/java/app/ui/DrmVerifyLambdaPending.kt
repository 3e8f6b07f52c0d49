package app.ui

import app.util11.AnimationSpecs
import app.unit.Density
import kotlin.jvm.functions.Function1

// Kind 0 of DrmVerifyLambda, moved out unchanged: a Compose SheetState role (AnimationSpecs, app.unit.Density,
// SheetValue, SheetState exist nowhere) that nothing in the build creates. The DRM verify step (the other kinds)
// is built, for DrmLicenseDownloader.
private class DrmVerifyLambdaPending(
    val kind: Int,
    val owner: Any?,
    val session: Any?,
    val request: Any?,
    val expected: Any?,
    val flag: Boolean,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val state = owner as SheetValue
            val density = session as Density
            val callback = request as Function1<*, *>
            val animSpec = expected as AnimationSpecs
            SheetState(state, density, callback, animSpec, flag)
        }
        else -> throw IllegalArgumentException("DrmVerifyLambda kind $kind")
    }
}
