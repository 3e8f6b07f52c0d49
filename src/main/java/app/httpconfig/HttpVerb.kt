package app.httpconfig

/** HTTP request methods; toString gives the method name as sent on the wire. */
enum class HttpVerb {
    GET,
    POST,
}
