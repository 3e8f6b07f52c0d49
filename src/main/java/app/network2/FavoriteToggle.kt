package app.network2

import com.google.android.gms.internal.play_billing.g0_2
import app.image.SdkConfig
import app.holder.DispatchHolder

// mode 0 adds the favorite, any other mode removes it
class FavoriteToggle(
    private val mode: Int,
    private val context: DispatchHolder,
    private val body: cs.c0_2,
) {
    suspend operator fun invoke(): Any? {
        val client = context.second as lr.c_2
        val builder = xr.d_2()
        val url: cs.g0_2 = builder.a
        // Only mode 0 selects add; every other value, including 1 or a negative, selects remove,
        // so an unexpected mode removes the favorite.
        val path = if (mode == 0) "/v1/user/favorite/add" else "/v1/user/favorite/remove"
        h.f_2.w((context.first as SdkConfig).getBibleEndpoint(), path, url)
        n8.c_2.q(builder, cs.e_2.a)
        builder.d = rr.k_2(body)
        builder.b(null)
        val statement: zr.i_2 = g0_2.y(builder, cs.x_2.c, builder, client)
        return statement.b()
    }
}
