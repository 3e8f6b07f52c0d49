package app.download

import java.io.IOException

/** A download request that the server answered with an HTTP status the download can't use. */
class HttpStatusException(val statusCode: Int) : IOException("HTTP $statusCode")
