package app.publicip

import app.net.StunClient
import kotlinx.coroutines.withTimeoutOrNull

/** Default probe: asks one STUN server for the public address and gives up after four seconds. */
val stunProbe: suspend (String, Int) -> String? = { host, port ->
    val client = StunClient(12, false)
    withTimeoutOrNull(4000L) { client.query(host, port) }
}
