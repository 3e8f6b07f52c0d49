/*
 * Finds the device's public address by asking STUN servers on port 3478 in shuffled order,
 * retrying whole rounds with pauses between them. fetchPublicIp drives probeServers, stores the
 * first answer in publicIp, passes it to onIpFound and logs only a masked form of it.
 */
package app.publicip

import app.tts4.ErrorReporter2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import java.util.concurrent.atomic.AtomicBoolean

class PublicIpFetcher {
    val probe: suspend (String, Int) -> String? = stunProbe
    val servers: List<StunServer> = STUN_SERVERS
    /**
     * The list is shuffled again on every round, so each retry may try the servers in a different
     * order.
     */
    val orderServers: (List<StunServer>) -> Iterable<StunServer> = { it.shuffled() }
    val sleep: suspend (Long) -> Unit = { delay(it) }
    val onIpFound: (String) -> Unit = { }
    val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + ErrorReporter2.errorCollector)
    val logger: (String) -> Unit = { }
    val started: AtomicBoolean = AtomicBoolean(false)

    /**
     * Stays empty until a probe succeeds; it is volatile so other threads see the write.
     */
    @Volatile
    var publicIp: String = ""

    /** Returns the first address any server reports, or null when none answers. */
    suspend fun probeServers(): String? {
        for (server in orderServers(servers)) {
            val ip = probe(server.host, 3478)
            if (ip != null) {
                return ip
            }
        }
        return null
    }

    /** Tries up to four rounds over all servers, waiting five seconds between rounds. */
    suspend fun fetchPublicIp() {
        // With the default four-second probe, four silent servers make a round last up to 16 s. A
        // full failure, with three 5 s pauses, takes about 79 s.
        for (attempt in 0 until 4) {
            val ip = probeServers()
            if (ip != null) {
                publicIp = ip
                onIpFound(ip)
                logger("[PublicIP] ip.fetch.succeeded attempt=" + (attempt + 1) + " ip=" + IpUtils.maskIp(ip))
                return
            }
            logger("[PublicIP] ip.fetch.attempt_failed attempt=" + (attempt + 1))
            if (attempt < 3) {
                sleep(5000L)
            }
        }
        logger("[PublicIP] ip.fetch.failed attempts=4")
    }

    companion object {
        val STUN_SERVERS: List<StunServer> = listOf(
            StunServer("stun.nextcloud.com"),
            StunServer("stun.miwifi.com"),
            StunServer("stun.cloudflare.com"),
            StunServer("stun.hitv.com")
        )

        /**
         * Single shared fetcher, created on first access.
         */
        val instance: PublicIpFetcher by lazy { PublicIpFetcher() }
    }
}
