package com.pelnetec.talnenia.tools.download

import java.io.File

/** The result of committing one file. */
data class CommittedEntry(val target: File, val backup: File?)
