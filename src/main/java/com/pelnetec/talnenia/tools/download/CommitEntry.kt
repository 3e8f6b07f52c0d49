package com.pelnetec.talnenia.tools.download

import java.io.File

/** One entry moved into place by a commit, with the backup of what it replaced (null if nothing was there). */
data class CommitEntry(val target: File, val backup: File?)
