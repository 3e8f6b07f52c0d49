package app.flow

import io.ktor.client.HttpClient

/**
 * Kind 2: holds the SDK's download client, which the CFT switch replaces ([flow] is set again
 * when the clients are rebuilt).
 */
class FlowHolder(val kind: Int) {
    lateinit var flow: HttpClient
}
