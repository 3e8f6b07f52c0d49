package app.holder

/**
 * The pair that the network calls are made with: [first] is the SDK configuration (hosts and
 * endpoints), [second] the HTTP client that sends the requests (replaced when CFT switches the
 * proxy, so calls read it each time).
 */
class DispatchHolder(@JvmField val first: Any?, @JvmField var second: Any?)
