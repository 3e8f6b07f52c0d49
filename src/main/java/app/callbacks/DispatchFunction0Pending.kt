package app.callbacks

import app.diagnostics2.AppStateTracker
import app.lazylist.LazyListOwner
import app.lazylist.ScrollRequest
import app.publicip.IpUtils
import app.random.RandomAdapter
import app.stun.StunUdpTransport
import app.text.TextLayout
import v9.Logger2

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.security.SecureRandom

/** Members of DispatchFunction0 that nothing in the app calls (no DispatchFunction0 is built with any kind; the two
 * secondary constructors, for kinds 2 and 3, have no caller); moved out unchanged: kind 0 and kind 2 are copies of
 * Compose text-layout and lazy-list internals (TextLayout, LazyListOwner, ScrollRequest), kind 3 needs app.stun and
 * app.random, and kinds 4 and up need AppStateTracker.isActive() and finish(); none of these exist. */
private class DispatchFunction0Pending(val value: Any?, val number: Int, val kind: Int) {
    fun invoke(): Any? {
        when (kind) {
            0 -> {
                // Returns the index of the line containing offset number; layoutResult must be a
                // TextLayout.
                return ((this.value as TextLayoutOwner).layoutResult as TextLayout).paragraphs.lineForOffset(this.number)
            }
            2 -> {
                // The second argument is fixed at 0.
                return ScrollRequest(
                    this.number,
                    0,
                    this.value as LazyListOwner
                )
            }
            3 -> {
                val str = this.value as String
                val timeoutMs = 4000
                val intValue = this.number
                return try {
                    val secureRandom = SecureRandom()
                    val random = RandomAdapter(secureRandom)
                    // These 12 bytes are the transaction id. They are also passed to
                    // parseMappedAddress together with the reply.
                    val randomBytes = ByteArray(12)
                    random.impl().nextBytes(randomBytes)
                    // STUN binding request header: type, length, magic cookie, transaction id
                    val cookieBytes = byteArrayOf(0, 1, 0, 0) + IpUtils.magicCookie + randomBytes
                    val packetBuf = ByteArray(512 + 36)
                    DatagramSocket().use { datagramSocket ->
                        datagramSocket.soTimeout = timeoutMs
                        val address = InetAddress.getByName(str)
                        datagramSocket.send(
                            DatagramPacket(
                                cookieBytes,
                                cookieBytes.size,
                                address,
                                intValue
                            )
                        )
                        val responsePacket = DatagramPacket(packetBuf, packetBuf.size)
                        datagramSocket.receive(responsePacket)
                        // Only the bytes actually received are kept, since the buffer can be
                        // larger than the reply.
                        val responseBytes = packetBuf.copyOf(responsePacket.length)
                        IpUtils.parseMappedAddress(responseBytes, randomBytes)
                    }
                } catch (e: Exception) {
                    // Any exception, including a failed host lookup or a timeout, is logged with
                    // the host and the exception class, and null is returned.
                    Logger2.log(
                        "StunUdpTransport",
                        "[PublicIP] ip.fetch.transport_error host=$str reason=${e.javaClass.simpleName}"
                    )
                    null
                }
            }
            else -> {
                // Finishes only while active and only for the generation this callback was created
                // with. A callback from an older generation does nothing.
                if ((this.value as AppStateTracker).isActive() && (this.value as AppStateTracker).generation == this.number) {
                    (this.value as AppStateTracker).finish()
                }
                return kotlin.Unit
            }
        }
    }

    constructor(number: Int, owner: LazyListOwner) : this(owner, number, 2)

    /**
     * host is kept as value and port as number, under kind 3.
     */
    constructor(transport: StunUdpTransport, host: String, port: Int) : this(host, port, 3)
}
