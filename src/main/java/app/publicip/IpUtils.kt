package app.publicip

object IpUtils {
    /** STUN magic cookie. */
    val magicCookie: ByteArray = byteArrayOf(33, 18, -92, 66)

    /** Keeps the first two parts of an IPv4 address and hides the rest. */
    fun maskIp(ip: String): String {
        val parts = ip.split(".")
        if (parts.size == 4) {
            return "${parts[0]}.${parts[1]}.*.*"
        }
        return "***"
    }

    /** Reads the IPv4 XOR-MAPPED-ADDRESS from a STUN binding success response. */
    fun parseMappedAddress(packet: ByteArray, transactionId: ByteArray): String? {
        // The transaction id must be 12 bytes and the packet must hold at least the 20-byte
        // header.
        if (transactionId.size != 12 || packet.size < 20) {
            return null
        }
        // Message type 0x0101: binding success response
        if ((packet[0].toInt() and 0xff) != 1 || (packet[1].toInt() and 0xff) != 1) {
            return null
        }
        // 20-byte header followed by the message length from bytes 2..3
        val end = (((packet[2].toInt() and 0xff) shl 8) or (packet[3].toInt() and 0xff)) + 20
        if (packet.size < end) {
            return null
        }
        for (i in 0 until 4) {
            if (packet[i + 4] != magicCookie[i]) {
                return null
            }
        }
        for (i in 0 until 12) {
            // The response must echo our own transaction id.
            if (packet[i + 8] != transactionId[i]) {
                return null
            }
        }
        var offset = 20
        while (true) {
            val valueStart = offset + 4
            // The loop ends once the attribute headers run past end, so a response without 0x0020
            // gives null.
            if (valueStart > end) {
                return null
            }
            val type = ((packet[offset].toInt() and 0xff) shl 8) or (packet[offset + 1].toInt() and 0xff)
            val length = ((packet[offset + 2].toInt() and 0xff) shl 8) or (packet[offset + 3].toInt() and 0xff)
            val valueEnd = valueStart + length
            if (valueEnd > end) {
                return null
            }
            // Attribute 0x0020: XOR-MAPPED-ADDRESS, family 1 is IPv4
            if (type == 32) {
                // The family is at byte 5 of the attribute. A non-IPv4 mapped address returns
                // null; the loop does not keep searching.
                if (length < 8 || (packet[offset + 5].toInt() and 0xff) != 1) {
                    return null
                }
                val parts = IntArray(4)
                for (i in 0 until 4) {
                    // For example, a received first byte of 0xE1 XOR 0x21 gives 0xC0, which is
                    // 192.
                    parts[i] = (packet[offset + 8 + i].toInt() and 0xff) xor (magicCookie[i].toInt() and 0xff)
                }
                return parts.joinToString(".")
            }
            // Attribute values are padded to a multiple of four bytes
            offset = (4 - length % 4) % 4 + valueEnd
        }
    }
}
