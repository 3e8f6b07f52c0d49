/*
 * Runs one of two zero-argument jobs chosen by kind. Kind 1 reports whether a reader prompt still
 * applies to the session number captured in number. Kind 3 sends one STUN binding request over UDP
 * to the host in value on port number and parses the mapped address from the reply, returning null
 * on any exception. Any other kind throws IllegalArgumentException, and the secondary constructor
 * builds the kind 3 form.
 */
package app.callbacks

import app.net.StunClient as StunUdpTransport
import app.publicip.IpUtils
import app.random.RandomAdapter
import com.pelnetec.talnenia.ui.reader.readium.PromptStatus
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import v9.Logger2

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.security.SecureRandom

// Function0 whose behaviour is selected by [kind]; [number] and [value] are the captured values.
class DispatchFunction0(value: Any?, number: Int, kind: Int) : Function0<Any?> {
    /**
     * Only 1 and 3 are handled; 0, 2 and any other value throw when invoked.
     */
    val kind: Int
    val number: Int
    val value: Any?

    init {
        this.kind = kind
        this.number = number
        this.value = value
    }

    override fun invoke(): Any? {
        when (kind) {
            1 -> {
                @Suppress("UNUSED_VARIABLE")
                val companion = ReadiumReaderActivity.sessionKeys
                val isBaseCurrentSession = (this.value as ReadiumReaderActivity).currentSessionId == this.number
                // Visibility is checked before the session, so a hidden prompt is DISMISSED even
                // for a stale session. A visible prompt with currentSessionId 7 and number 5 is
                // SUPERSEDED; with number 7 it is VALID.
                if (!(this.value as ReadiumReaderActivity).promptVisible) {
                    return PromptStatus.DISMISSED
                }
                if (!isBaseCurrentSession) {
                    return PromptStatus.SUPERSEDED
                }
                return PromptStatus.VALID
            }
            3 -> {
                val str = this.value as String
                val timeoutMs = 4000
                val intValue = this.number
                return try {
                    val secureRandom = SecureRandom()
                    val random = RandomAdapter(secureRandom)
                    // Twelve random bytes form the transaction id; the same array is passed to
                    // parseMappedAddress together with the reply.
                    val randomBytes = ByteArray(12)
                    random.impl().nextBytes(randomBytes)
                    // STUN binding request header: type, length, magic cookie, transaction id
                    val cookieBytes = byteArrayOf(0, 1, 0, 0) + IpUtils.magicCookie + randomBytes
                    // Reply buffer: receive cuts a longer datagram to this size, and copyOf keeps
                    // only the bytes actually received.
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
                        val responseBytes = packetBuf.copyOf(responsePacket.length)
                        IpUtils.parseMappedAddress(responseBytes, randomBytes)
                    }
                } catch (e: Exception) {
                    // The log records only the host and the exception class name; every failure
                    // returns null.
                    Logger2.log(
                        "StunUdpTransport",
                        "[PublicIP] ip.fetch.transport_error host=$str reason=${e.javaClass.simpleName}"
                    )
                    null
                }
            }
            else -> throw IllegalArgumentException("DispatchFunction0: unknown kind $kind")
        }
    }

    /**
     * transport is not stored; host becomes value and port becomes number, with kind 3.
     */
    constructor(transport: StunUdpTransport, host: String, port: Int) : this(host, port, 3)
}
