package app.diagnostics2

import app.reader.text.ShardInfo
import java.io.File

/**
 * Files under [root]: the `sessions/<sessionId>/` shard directories, the boot session's
 * `attachments` directory and the `install-salt` file.
 */
class ShardStore(
    @JvmField val root: File,
    val bootSessionId: String,
) {
    @JvmField val sessionsDir = File(root, "sessions")
    @JvmField val bootSessionDir = File(sessionsDir, bootSessionId)
    @JvmField val attachmentsDir = File(bootSessionDir, "attachments")

    init {
        // The boot session's manifest path is built here but not kept.
        File(bootSessionDir, "manifest.json")
    }

    @JvmField val installSaltFile = File(root, "install-salt")

    /** Shard files across all session directories, sorted by [SHARD_ORDER]. */
    fun listShards(): List<ShardInfo> {
        // A missing or unreadable sessions directory gives an empty list instead of throwing.
        val sessionDirs = runCatching { sessionsDir.listFiles() }.getOrNull() ?: return emptyList()
        return sessionDirs.asSequence()
            .filter { it.isDirectorySafe() }
            .flatMap { sessionDir ->
                runCatching { sessionDir.listFiles() }.getOrNull().orEmpty().asSequence().mapNotNull { file ->
                    val sessionId = sessionDir.name
                    // Names not matching the pattern are skipped. An index or start time that does
                    // not fit Int/Long also skips the file.
                    val match = ShardInfo.FILE_PATTERN.matchEntire(file.name) ?: return@mapNotNull null
                    val index = match.groupValues[1].toIntOrNull()
                    val startMillis = match.groupValues[2].toLongOrNull()
                    if (index == null || startMillis == null || !runCatching { file.isFile }.getOrDefault(false)) {
                        return@mapNotNull null
                    }
                    ShardInfo(
                        sessionId = sessionId,
                        index = index,
                        startMillis = startMillis,
                        sizeBytes = runCatching { file.length() }.getOrDefault(0L),
                        currentSession = sessionId == bootSessionId,
                    )
                }
            }
            .sortedWith(SHARD_ORDER)
            .toList()
    }

    fun shardFile(shard: ShardInfo): File =
        File(File(sessionsDir, shard.sessionId), shard.fileName)

    companion object {
        // sessionId compares as a string, so the order is lexical. index and startMillis compare
        // as numbers.
        val SHARD_ORDER = compareBy<ShardInfo> { it.sessionId }
            .thenBy { it.index }
            .thenBy { it.startMillis }

        @JvmStatic
        fun ensureDirectory(directory: File): Boolean =
            directory.runCatching { isDirectory || mkdirs() || isDirectory }.getOrDefault(false)

        fun File.isDirectorySafe(): Boolean =
            runCatching { isDirectory }.getOrDefault(false)
    }
}
