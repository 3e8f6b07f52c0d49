package app.holder

/**
 * The pair that the network calls are made with: [first] is the SDK configuration (hosts and
 * endpoints), [second] the HTTP client that sends the requests.
 */
class DispatchHolder(@JvmField val first: Any?, @JvmField val second: Any?)
