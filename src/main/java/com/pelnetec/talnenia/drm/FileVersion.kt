package com.pelnetec.talnenia.drm

/**
 * 文件版本：设备号、inode、大小，以及修改与状态变更时间（秒，纳秒）。任一项变化即视为文件已变。
 */
data class FileVersion(
    val dev: Long,
    val ino: Long,
    val size: Long,
    val mtime: Pair<Long, Long>,
    val ctime: Pair<Long, Long>,
)
