package app.sync3

import android.support.v4.media.session.r
import app.image.SdkConfig
import kotlinx.coroutines.CoroutineScope

/**
 * The SDK's event hub, built by SessionCoordinator: the SDK configuration, the user API its event
 * requests go through, the source that [sessionSource] reads the session from when an event is sent,
 * and the [scope] (background, supervised) that the sends run in.
 */
class EventHub(val config: SdkConfig, val userApi: r, val sessionSource: () -> Any?, val scope: CoroutineScope)
