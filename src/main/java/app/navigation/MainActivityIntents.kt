package app.navigation

import android.content.Context
import android.content.Intent
import com.pelnetec.talnenia.base.RuntimeRestrictedActivity

object MainActivityIntents {

    /** Opens the restricted screen as the only one of a new task. */
    @JvmStatic
    fun restrictedIntent(context: Context): Intent =
        Intent(context, RuntimeRestrictedActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
}
