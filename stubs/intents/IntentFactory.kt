// Stand-in for the SSO provider apps' launch protocol (the intent a partner app accepts to sign a
// user in and call back): it belongs to the outside SSO service and can't be had here, so a launch
// always fails as "provider not available".
package intents

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

object IntentFactory {
    /** Always throws: no provider app can be launched. Callers report the attempt as failed. */
    fun createLaunchIntent(context: Context, providerPackage: String, callback: Class<*>): Intent =
        throw ActivityNotFoundException("SSO provider $providerPackage is not available")
}
