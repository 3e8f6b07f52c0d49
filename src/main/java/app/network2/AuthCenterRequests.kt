/*
 * Encodes an AuthDeviceInfo into a JSON element and stores it under "deviceInfo" on a
 * TaggedDispatcher.
 */
package app.network2

import app.api.ApiHolder
import app.core2.TaggedDispatcher
import app.log.Logger

object AuthCenterRequests {

    val logger: Logger = Logger("AuthCenterRequest")



    /**
     * Overwrites or adds the entry as putElement decides.
     */
    fun addDeviceInfo(dispatcher: TaggedDispatcher, info: AuthDeviceInfo) {
        dispatcher.putElement(
            "deviceInfo", ApiHolder.json.encodeToJsonElement(AuthDeviceInfo.serializer(), info))
    }


}
