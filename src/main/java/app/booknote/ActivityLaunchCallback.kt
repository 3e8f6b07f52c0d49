/*
 * A function object that starts each Intent it is given as an activity from the host fragment,
 * whatever the type value.
 */
package app.booknote

import android.content.Intent
import androidx.fragment.app.Fragment

class ActivityLaunchCallback(val host: Fragment, val type: Int) :
    (Intent) -> Unit {

    override fun invoke(intent: Intent) {
        val intent2 = intent
        when (type) {
            0 -> {
                host.startActivity(intent2)
            }
            else -> {
                host.startActivity(intent2)
            }
        }
    }
}
