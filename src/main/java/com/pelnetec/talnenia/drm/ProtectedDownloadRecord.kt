package com.pelnetec.talnenia.drm

/** A protected book's download record (one FileDownload row); ShelfQueryBlock is its class. */
typealias ProtectedDownloadRecord = ShelfQueryBlock
