/*
 * Reads pixel width and height from the first bytes of an image, recognizing PNG, GIF, JPEG and
 * WebP VP8X headers. parseSize tries each format in that order and returns on the first match. The
 * byte readers turn fixed offsets into unsigned integers, and createSize turns them into a Double
 * pair or null. A null result means no format matched, the buffer was too short, the JPEG scan
 * found no frame marker, or a dimension was not positive.
 */
package com.pelnetec.talnenia.ui.reader.readium

import java.nio.charset.StandardCharsets

object ImageSizeParser {
    /**
     * Compared with the first eight bytes of the buffer; a PNG is accepted only when at least 24
     * bytes are present, so both dimension words can be read.
     */
    val PNG_SIGNATURE = byteArrayOf(
        0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
    )

    /**
     * Marker bytes whose segments carry the frame dimensions, kept as a set for the membership
     * test in the JPEG scan.
     */
    val JPEG_SOF_MARKERS = arrayOf(
        0xC0, 0xC1, 0xC2, 0xC3, 0xC5, 0xC6, 0xC7, 0xC9, 0xCA, 0xCB, 0xCD, 0xCE, 0xCF,
    ).toSet()

    fun parseSize(header: ByteArray): Pair<Double, Double>? {
        // PNG：宽高位于字节 16、20，各 4 字节大端
        if (header.size >= 24 && header.copyOfRange(0, 8).contentEquals(PNG_SIGNATURE)) {
            return createSize(
                width = readInt32BE(16, header),
                height = readInt32BE(20, header)
            )
        }

        // GIF87a / GIF89a：宽高为 little-endian 16 位，位于字节 6-9
        if (header.size >= 10) {
            val prefix = String(header, 0, 6, StandardCharsets.US_ASCII)
            if (prefix == "GIF87a" || prefix == "GIF89a") {
                // Example: bytes 6-7 of 0x40 0x01 give a width of 0x0140 = 320.
                return createSize(
                    width = (header[6].toInt() and 0xFF) or ((header[7].toInt() and 0xFF) shl 8),
                    height = (header[8].toInt() and 0xFF) or ((header[9].toInt() and 0xFF) shl 8)
                )
            }
        }

        // JPEG：扫描 SOI 后的段标记，找到 SOF 标记（高在 +5，宽在 +7）
        if (header.size >= 4 && header[0] == 0xFF.toByte() && header[1] == 0xD8.toByte()) {
            var i = 2
            // The bound keeps i + 8 inside the buffer, the last byte a frame read touches; a frame
            // marker beyond that point is not found and parsing falls through to the WebP check.
            while (i + 8 < header.size) {
                if (header[i] != 0xFF.toByte()) {
                    i++
                    continue
                }
                val marker = header[i + 1].toInt() and 0xFF
                when {
                    // Example: a frame marker at i = 2 takes the height from bytes 7-8 and the
                    // width from bytes 9-10.
                    marker in JPEG_SOF_MARKERS -> return createSize(
                        width = readUInt16BE(i + 7, header),
                        height = readUInt16BE(i + 5, header)
                    )
                    // SOI、EOI 为无长度段，直接跳 2 字节
                    marker == 0xD8 || marker == 0xD9 -> i += 2
                    else -> {
                        // 读段长度，小于 2 则 break 避免死循环
                        val segLen = readUInt16BE(i + 2, header)
                        if (segLen < 2) break
                        // Example: a marker at i = 2 with length 16 moves i to 20, because the
                        // length counts its own two bytes but not the marker.
                        i += 2 + segLen
                    }
                }
            }
        }

        // WebP 扩展格式（VP8X）：字节 0 为 "RIFF"、8 为 "WEBP"、12 为 "VP8X"；
        // 宽高各 3 字节 little-endian，位于字节 24、27，存储值 +1 为实际像素
        if (header.size >= 30) {
            val isRiff = String(header, 0, 4, StandardCharsets.US_ASCII) == "RIFF"
            val isWebP = String(header, 8, 4, StandardCharsets.US_ASCII) == "WEBP"
            val isVp8x = String(header, 12, 4, StandardCharsets.US_ASCII) == "VP8X"
            if (isRiff && isWebP && isVp8x) {
                // Example: a stored 24-bit width of 799 becomes 800 pixels.
                return createSize(
                    width = readUInt24LE(24, header) + 1,
                    height = readUInt24LE(27, header) + 1
                )
            }
        }

        return null
    }

    /**
     * Masking each byte with 0xFF stops sign extension; values of 2^31 or more come out negative,
     * and createSize then rejects them.
     */
    fun readInt32BE(offset: Int, bytes: ByteArray): Int =
        ((bytes[offset].toInt() and 0xFF) shl 24) or
            ((bytes[offset + 1].toInt() and 0xFF) shl 16) or
            ((bytes[offset + 2].toInt() and 0xFF) shl 8) or
            (bytes[offset + 3].toInt() and 0xFF)

    fun readUInt16BE(offset: Int, bytes: ByteArray): Int =
        ((bytes[offset].toInt() and 0xFF) shl 8) or
            (bytes[offset + 1].toInt() and 0xFF)

    fun readUInt24LE(offset: Int, bytes: ByteArray): Int =
        (bytes[offset].toInt() and 0xFF) or
            ((bytes[offset + 1].toInt() and 0xFF) shl 8) or
            ((bytes[offset + 2].toInt() and 0xFF) shl 16)

    /**
     * Zero or negative dimensions yield null, the same result as an unrecognized header.
     */
    fun createSize(width: Int, height: Int): Pair<Double, Double>? {
        if (width <= 0 || height <= 0) return null
        return Pair(width.toDouble(), height.toDouble())
    }
}
