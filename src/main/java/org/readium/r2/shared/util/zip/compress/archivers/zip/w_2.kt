/*
 * Filter stream whose constructor fixes its mode: a BufferedInputStream source gives mode 0, which
 * reads straight through. A LazySnapshotInputStream source gives mode 1, which calls
 * DiagnosticsExporter.ensureNotInterrupted before each read. Every overload switches on a and then
 * forwards to the wrapped stream.
 */
package org.readium.r2.shared.util.zip.compress.archivers.zip

import app.diagnostics2.DiagnosticsExporter
import app.diagnostics2.LazySnapshotInputStream
import java.io.BufferedInputStream
import java.io.FilterInputStream

class w_2 : FilterInputStream {
    // 0: plain buffered stream; 1: checks DiagnosticsExporter before every read.
    @JvmField
    val a: Int

    constructor(stream: BufferedInputStream) : super(stream) {
        a = 0
    }

    constructor(source: LazySnapshotInputStream, exporter: DiagnosticsExporter) : super(source) {
        a = 1
    }

    override fun read(): Int {
        when (this.a) {
            0 -> {
                return this.`in`.read()
            }

            else -> {
                DiagnosticsExporter.ensureNotInterrupted()
                return this.`in`.read()
            }
        }
    }

    override fun read(readLimit : ByteArray) : Int {
        when (this.a) {
            0 -> {
                // Routed through the three-argument read so an empty array returns 0 without
                // touching the wrapped stream.
                return read(readLimit, 0, readLimit.size)
            }

            else -> {
                // FilterInputStream.read(byte[]) calls read(b, 0, b.length), which is the override
                // below, so the interrupt check still runs once.
                return super.read(readLimit)
            }
        }
    }

    override fun read(bytes : ByteArray, offset: Int, length : Int) : Int =
        when (this.a) {
            // A zero length returns 0 at once instead of asking the stream.
            0 -> if (length == 0) 0 else this.`in`.read(bytes, offset, length)
            else -> {
                DiagnosticsExporter.ensureNotInterrupted()
                this.`in`.read(bytes, offset, length)
            }
        }

}
