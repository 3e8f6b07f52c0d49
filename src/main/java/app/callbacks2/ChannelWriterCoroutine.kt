package app.callbacks2

import at.h_2
import app.ui.sheet2.i1_2
import io.ktor.utils.io.n_2
import io.ktor.utils.io.v_2
import java.nio.channels.Channel
import kotlin.jvm.internal.z_2
import ny.k_2
import tw.d0_2
import xr.e_2

class ChannelWriterCoroutine(
    private val source: k_2,
    private val context: h_2,
    private val pool: e_2,
) {
    suspend operator fun invoke(scope: v_2) {
        // use closes the source when the loop ends or throws.
        source.use {
            val readCount = z_2()
            val channel: Channel = source
            // keep writing until the source closes, the context ends or the end of input is reached
            while (channel.isOpen && d0_2.y(context) && readCount.a >= 0) {
                n_2.M(scope.a, 1, i1_2(readCount, channel, pool, 2))
            }
        }
    }
}
