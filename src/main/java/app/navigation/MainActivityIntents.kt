package app.navigation

import android.content.Context
import android.content.Intent
import com.pelnetec.talnenia.base.RuntimeRestrictedActivity
import com.pelnetec.talnenia.ui.home.HomeMainActivity

object MainActivityIntents {

    /** Opens the restricted screen as the only one of a new task. */
    @JvmStatic
    fun restrictedIntent(context: Context): Intent =
        Intent(context, RuntimeRestrictedActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

    /** Opens the main screen, reusing the one already in the task rather than stacking a new one. */
    @JvmStatic
    fun create(context: Context): Intent =
        Intent(context, HomeMainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
}
