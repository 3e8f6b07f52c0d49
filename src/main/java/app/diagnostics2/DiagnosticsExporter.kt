/*
 * Packages the diagnostic log entries of a resource handle into a zip archive with three
 * uncompressed entries: the event rows, a text summary and a redaction report. Events are first
 * streamed to a temporary file while a CRC is computed, because stored entries need their size and
 * CRC before the entry header is written. The zip is built in a second temporary file beside the
 * target and renamed onto it only once it is complete. The thread's interrupt flag is checked
 * between steps, so a cancelled export ends with InterruptedIOException and deletes its temporary
 * files.
 */
package app.diagnostics2

import app.reader.text.ExportConfig
import app.reader.text.ExportRequest
import app.reader4.ReaderSupportAdapter
import app.shelf2.SelectionStore
import org.readium.r2.shared.util.zip.compress.archivers.zip.w_2
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.util.zip.CRC32
import java.util.zip.CheckedOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class DiagnosticsExporter(
    private val source: ExportConfig,
    private val environment: String
) {
    fun export(resource: ResourceHandle, request: ExportRequest, file: File) {
        // The handle is closed on every path, failures included.
        resource.use {
            val target = file.absoluteFile
            val directory = target.parentFile!!
            val events = File(directory, "diagnostics-events.tmp")
            val archive = File(directory, "diagnostics-zip.tmp")
            try {
                ensureNotInterrupted()
                // This check runs before any file is created. An inverted range fails with
                // IllegalArgumentException.
                require(request.fromMillis <= request.toMillis) { "导出时间范围非法" }
                if (!directory.isDirectory && !directory.mkdirs()) {
                    throw IOException("无法建立导出目录")
                }
                val journal = SelectionStore(3)
                val checksum = CRC32()
                // stats holds one element per handle entry, in handle order.
                val stats = writeEvents(resource, request, events, journal, checksum)
                ZipOutputStream(archive.outputStream().buffered()).use { output ->
                    output.putStoredEntry("events.jsonl", events, checksum.value)
                    events.inputStream().use { input ->
                        val buffer = ByteArray(16 * 1024)
                        while (true) {
                            ensureNotInterrupted()
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                        }
                    }
                    output.closeEntry()
                    output.putStoredEntry("summary.txt", buildSummary(resource, request, stats))
                    output.putStoredEntry("redaction-report.txt", journal.report())
                }
                ensureNotInterrupted()
                // The temporary files share the target's directory, so this rename stays on one
                // filesystem.
                if (!archive.renameTo(file)) {
                    throw IOException("无法发布导出文件")
                }
            } catch (e: Throwable) {
                events.delete()
                archive.delete()
                throw e
            }
            events.delete()
            archive.delete()
        }
    }

    private fun writeEvents(
        handle: ResourceHandle,
        request: ExportRequest,
        output: File,
        journal: SelectionStore,
        checksum: CRC32
    ): List<ExportReadStats> {
        val adapter = ReaderSupportAdapter(source)
        // The checksum sees every byte written to the events file, so its value describes exactly
        // that file.
        return CheckedOutputStream(output.outputStream().buffered(), checksum).use { stream ->
            handle.entries.map { record ->
                ensureNotInterrupted()
                record.input.use { input ->
                    adapter.exportRows(w_2(input, this), record.info.length, request, stream, journal)
                }
            }
        }
    }

    private fun buildSummary(handle: ResourceHandle, request: ExportRequest, stats: List<ExportReadStats>): String {
        // For example, first timestamps [null, 500, 300] and last timestamps [null, 900, 700] give
        // actual=[300,900]. With no first timestamps the summary says actual=none.
        val first = stats.mapNotNull { it.firstTimestamp }.minOrNull()
        val last = stats.mapNotNull { it.lastTimestamp }.maxOrNull()
        return listOf(
            environment,
            "requested=[${request.fromMillis},${request.toMillis}]",
            if (first == null) "actual=none" else "actual=[$first,$last]",
            "captured_at=${handle.sessionId}",
            "records=${stats.sumOf { it.recordCount }}",
            "pending_records=${handle.count}",
            "dropped_rows=${stats.sumOf { it.droppedRows }}",
            "missing_bytes=${stats.sumOf { it.missingBytes }}",
            "实际范围仅表示已导出记录的首尾，不表示区间内持续有记录。",
            "仅包含安装本测试版后收集到的日志；突然终止可能缺失尾部。"
        ).joinToString("\n")
    }

    companion object {
        private fun ensureNotInterrupted() {
            if (Thread.currentThread().isInterrupted) throw InterruptedIOException("诊断导出已取消")
        }

        private fun ZipOutputStream.putStoredEntry(name: String, content: String) {
            val bytes = content.toByteArray(Charsets.UTF_8)
            putStoredEntry(name, bytes, checksum = CRC32().apply { update(bytes) }.value)
        }

        private fun ZipOutputStream.putStoredEntry(name: String, file: File, checksum: Long) = putStoredEntry(name, bytes = null, size = file.length(), checksum = checksum)

        private fun ZipOutputStream.putStoredEntry(
            name: String,
            bytes: ByteArray?,
            size: Long = bytes!!.size.toLong(),
            checksum: Long
        ) {
            val entry = ZipEntry(name).apply {
                // A fixed time keeps the entry headers independent of when the export ran.
                time = 0
                method = ZipEntry.STORED
                this.size = size
                // A stored entry is not compressed, so its compressed size equals its size.
                compressedSize = size
                crc = checksum
            }
            putNextEntry(entry)
            // Without bytes only the header is written; the caller streams the content and closes the entry.
            if (bytes != null) {
                write(bytes)
                closeEntry()
            }
        }
    }
}
