package app.download

import java.io.IOException

/** The transfer ended before the file was complete: fewer bytes arrived than the server announced. */
class DownloadIncompleteException(received: Long, expected: Long) :
    IOException("download incomplete: $received of $expected bytes")
