package app.net

import app.callbacks.DispatchFunction0
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

/**
 * The STUN transport of the public-address probe: one Binding request over UDP per query, sent
 * and read by DispatchFunction0's STUN kind (a 12-byte transaction id, a four-second receive
 * timeout, the IPv4 XOR-MAPPED-ADDRESS of the answer read by IpUtils.parseMappedAddress).
 *
 * @param transactionIdLength length of the request's transaction id in bytes, as the probe asks
 *   for it (12, what the request sends).
 * @param preferIpv6 whether the probe asks for IPv6; the request takes the first address the
 *   resolver gives for the host.
 */
class StunClient(val transactionIdLength: Int, val preferIpv6: Boolean) {

    /** Asks the STUN server at [host]:[port] for this device's public address; null on any failure. */
    suspend fun query(host: String, port: Int): String? = runInterruptible(Dispatchers.IO) {
        DispatchFunction0(this, host, port).invoke() as String?
    }
}
