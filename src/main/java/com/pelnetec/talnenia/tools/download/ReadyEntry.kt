package com.pelnetec.talnenia.tools.download

/** A prepared entry together with its ready state. */
class ReadyEntry(
    val entry: ActiveDownload,
    val ready: ReadyState,
    val owner: DownloadJob
)
