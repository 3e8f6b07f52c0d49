package app.network2

import com.google.android.gms.internal.play_billing.g0_2
import app.image.SdkConfig
import app.holder.DispatchHolder

// mode 0 updates the email, mode 1 the mobile number, any other mode the password
class UserUpdate(
    private val mode: Int,
    private val context: DispatchHolder,
    private val credential: String,
    private val verificationCode: String,
) {
    suspend operator fun invoke(): Any? {
        val client = context.second as lr.c_2
        val builder = xr.d_2()
        h.f_2.w((context.first as SdkConfig).getApiHost(), "/v2/user/update", builder.a)
        // Modes 0 and 1 send the code as verificationCode; every other mode, negatives included,
        // becomes a password update that sends it as registerVerificationCode.
        when (mode) {
            0 -> {
                k7.i_2.v(builder, "updateType", "email")
                k7.i_2.v(builder, "email", credential)
                k7.i_2.v(builder, "verificationCode", verificationCode)
            }
            1 -> {
                k7.i_2.v(builder, "updateType", "mobile")
                k7.i_2.v(builder, "mobile", credential)
                k7.i_2.v(builder, "verificationCode", verificationCode)
            }
            else -> {
                k7.i_2.v(builder, "updateType", "password")
                k7.i_2.v(builder, "password", credential)
                k7.i_2.v(builder, "registerVerificationCode", verificationCode)
                // The password credential is also passed under the X-WS-SignInfo name.
                k7.i_2.n(builder, "X-WS-SignInfo", credential)
            }
        }
        val statement: zr.i_2 = g0_2.y(builder, cs.x_2.c, builder, client)
        return statement.b()
    }
}
