/*
 * Draws a progress bar in a box scope. A full-width track 2 high is drawn by w1_2.b from a
 * ClampedFraction supplier. A shadowed round thumb of size 14 is then drawn, shifted along the bar
 * by the position that b4_2.k returns. The track and thumb share centerStart alignment and the
 * palette's progressColor.
 */
package app.tts2

import com.google.android.gms.internal.measurement.b4_2

import com.pelnetec.talnenia.R

import app.ui.sheet2.w1_2

class TtsProgressBar(
    val progress: Float,
    val colors: PlayerPalette,
) : (h0.s, g1.o_2, Int) -> Unit {
    override fun invoke(
        scope: h0.s,
        composerParam: g1.o_2,
        changed: Int
    ) {
        var flags = changed
        if ((flags and 6) == 0) {
            flags = flags or if ((composerParam as g1.t_2).g(scope)) 4 else 2
        }
        val shouldRun = (flags and 0x13) != 18
        val composer = composerParam as g1.t_2
        if (composer.P(flags and 1, shouldRun)) {
            val fill = progress
            val fillCd = composer.d(fill)
            var stateObj = composer.M()
            // ClampedFraction is rebuilt only when progress changes; otherwise the stored one is
            // reused.
            if (fillCd || stateObj === g1.n_2.a) {
                stateObj = ClampedFraction(fill)
                composer.j0(stateObj)
            }
            val fraction = stateObj as Function0<*>
            val bar = u1.n_2.a
            val track = androidx.compose.foundation.layout.b_2.e(androidx.compose.foundation.layout.b_2.d(bar, 1.0f), 2f)
            val centerStart = u1.c_2.d
            val boxScope = scope as h0.t_2
            val box = h0.r.a
            val trackAligned = box.b(track, centerStart)
            val colors = colors
            w1_2.b(fraction, trackAligned, colors.progressColor, colors.trackColor, 0, composer, 0, 16)
            // barWidth comes from boxScope.d(). With barWidth 300 and a b4_2.k result of 0.5, the
            // x offset is 0.5 * 300 - 7 = 143; a result of 0 gives -7, half the thumb before the
            // bar start.
            val barWidth = boxScope.d()
            // the 14dp thumb is centred on the current position
            val thumb = androidx.compose.foundation.layout.b_2.m(
                h0.c_2.u(bar, b4_2.k(fill, 0.0f, 1.0f) * barWidth - 7, 0.0f, 2),
                14f
            )
            val circle = o0.g_2.a
            val thumbFilled = b0.q_2.g(
                y1.f_2.h(
                    thumb, 3f, circle,
                    n8.a_2.m(composer, R.color.tts_progress_shadow),
                    n8.a_2.m(composer, R.color.tts_progress_shadow),
                    4
                ),
                colors.progressColor, circle
            )
            // A 1.5 b2.w_2.f outline circles the filled thumb, which is aligned centerStart like
            // the track.
            h0.o_2.a(box.b(b0.q_2.h(1.5f, b2.w_2.f, circle, thumbFilled), centerStart), composer, 0)
        } else {
            composer.S()
        }
    }
}
