/*
 * Carries the connection state and GMS availability together as one value.
 */
package app.login

import app.util9.ConnectionState

internal data class GoogleEntryConditions(
    /** CFT 状态。 */
    val cftStatus: ConnectionState,
    /** GMS（谷歌移动服务）是否可用。 */
    val gmsAvailable: Boolean,
)
