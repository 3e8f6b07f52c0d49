package app.net

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.security.SecureRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

/**
 * Minimal STUN client (RFC 5389): sends one Binding request over UDP and reads the public address
 * from the XOR-MAPPED-ADDRESS (or the older MAPPED-ADDRESS) attribute of the answer.
 *
 * @param transactionIdLength length of the request's transaction id in bytes (12 for RFC 5389).
 * @param preferIpv6 resolve the server to an IPv6 address when it has one, else IPv4.
 */
class StunClient(private val transactionIdLength: Int, private val preferIpv6: Boolean) {

    private val random = SecureRandom()

    /** Asks the STUN server at [host]:[port] for this device's public address; null on any failure. */
    suspend fun query(host: String, port: Int): String? = runInterruptible(Dispatchers.IO) {
        runCatching { exchange(host, port) }.getOrNull()
    }

    private fun exchange(host: String, port: Int): String? {
        val addresses = InetAddress.getAllByName(host)
        val server = addresses.firstOrNull { if (preferIpv6) it is Inet6Address else it is Inet4Address }
            ?: addresses.firstOrNull() ?: return null
        val transactionId = ByteArray(transactionIdLength).also(random::nextBytes)
        val request = ByteBuffer.allocate(8 + transactionIdLength)
            .putShort(BINDING_REQUEST)
            .putShort(0)
            .putInt(MAGIC_COOKIE)
            .put(transactionId)
            .array()
        DatagramSocket().use { socket ->
            socket.soTimeout = RECEIVE_TIMEOUT_MS
            socket.send(DatagramPacket(request, request.size, InetSocketAddress(server, port)))
            val buffer = ByteArray(1024)
            val packet = DatagramPacket(buffer, buffer.size)
            socket.receive(packet)
            return parseResponse(ByteBuffer.wrap(buffer, 0, packet.length), transactionId)
        }
    }

    private fun parseResponse(response: ByteBuffer, transactionId: ByteArray): String? {
        if (response.remaining() < 8 + transactionIdLength) return null
        if (response.short != BINDING_SUCCESS) return null
        val length = response.short.toInt() and 0xFFFF
        if (response.int != MAGIC_COOKIE) return null
        val answeredId = ByteArray(transactionIdLength).also { response.get(it) }
        if (!answeredId.contentEquals(transactionId)) return null
        val end = minOf(response.limit(), response.position() + length)
        var mapped: String? = null
        while (response.position() + 4 <= end) {
            val type = response.short.toInt() and 0xFFFF
            val valueLength = response.short.toInt() and 0xFFFF
            val valueStart = response.position()
            if (valueStart + valueLength > end) return mapped
            when (type) {
                XOR_MAPPED_ADDRESS -> return readAddress(response, xor = true, transactionId)
                MAPPED_ADDRESS -> mapped = readAddress(response, xor = false, transactionId)
            }
            // Attribute values are padded to a multiple of four bytes.
            response.position(valueStart + (valueLength + 3) / 4 * 4)
        }
        return mapped
    }

    private fun readAddress(value: ByteBuffer, xor: Boolean, transactionId: ByteArray): String? {
        value.get() // reserved
        val family = value.get().toInt()
        value.short // port, not needed
        val size = when (family) {
            0x01 -> 4
            0x02 -> 16
            else -> return null
        }
        val raw = ByteArray(size).also { value.get(it) }
        if (xor) {
            // The address is XOR-ed with the magic cookie followed by the transaction id.
            val mask = ByteBuffer.allocate(4 + transactionId.size).putInt(MAGIC_COOKIE).put(transactionId).array()
            for (i in raw.indices) raw[i] = (raw[i].toInt() xor mask[i % mask.size].toInt()).toByte()
        }
        return InetAddress.getByAddress(raw).hostAddress
    }

    private companion object {
        const val BINDING_REQUEST: Short = 0x0001
        const val BINDING_SUCCESS: Short = 0x0101
        const val MAGIC_COOKIE = 0x2112A442
        const val MAPPED_ADDRESS = 0x0001
        const val XOR_MAPPED_ADDRESS = 0x0020
        const val RECEIVE_TIMEOUT_MS = 4000
    }
}
