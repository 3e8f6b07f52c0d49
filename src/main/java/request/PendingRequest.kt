/*
 * Wraps a pending request string in a CommonUtils subclass.
 */
package request

import support.util.CommonUtils

class PendingRequest(val pendingRequest: String) : CommonUtils()
