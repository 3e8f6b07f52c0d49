package network

/** The address of the local proxy that the HTTP clients go through ([app.epub.FlagHelper.readConfig]). */
data class ProxyAddress(val host: String, val port: Int)
