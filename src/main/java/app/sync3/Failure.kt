/*
 * Body variant whose only payload is a CommonUtils value named reason.
 */
package app.sync3

import app.state.CommonUtils

internal data class Failure(val reason: CommonUtils) : Body()
