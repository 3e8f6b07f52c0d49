/*
 * Intercepts activity instantiation so that the restricted screen replaces whatever activity the
 * system was asked to create.
 */
package app.integrity

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.util.Log
import com.pelnetec.talnenia.base.RuntimeRestrictedActivity

// Creates RuntimeRestrictedActivity in place of every other activity the system asks for.
class RestrictionInstrumentation : Instrumentation() {
    override fun newActivity(cl: ClassLoader, className: String, intent: Intent): Activity {
        val classToCreate = RuntimeRestrictedActivity::class.java.name
        // Only the restricted class itself goes through normal instantiation with the given class
        // loader; every other class name gets a directly constructed RuntimeRestrictedActivity.
        if (className == classToCreate) {
            return super.newActivity(cl, className, intent)
        }
        Log.i("RuntimeRestriction", "substituted $className")
        return RuntimeRestrictedActivity()
    }
}
