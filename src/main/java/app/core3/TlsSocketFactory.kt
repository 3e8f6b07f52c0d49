/*
 * Wraps the platform's default TLS socket factory so that each socket it makes allows only TLS 1.2
 * and 1.3. create() builds the delegate from a default-initialised SSLContext. Every createSocket
 * overload passes its arguments to the delegate and then runs the result through restrict. Cipher
 * suite queries pass straight through unchanged.
 */
package app.core3

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * The platform's TLS socket factory with every socket limited to TLS 1.2 and newer.
 */
class TlsSocketFactory private constructor(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket =
        restrict(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String?, port: Int): Socket = restrict(delegate.createSocket(host, port))

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket =
        restrict(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress?, port: Int): Socket = restrict(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket =
        restrict(delegate.createSocket(address, port, localAddress, localPort))

    private fun restrict(socket: Socket): Socket {
        // A socket that is not an SSLSocket is returned as it is.
        if (socket is SSLSocket) {
            // Only versions the socket supports are kept, in the socket's own order. For example,
            // supported [TLSv1, TLSv1.1, TLSv1.2] gives [TLSv1.2].
            val modern = socket.supportedProtocols.filter { it == "TLSv1.2" || it == "TLSv1.3" }
            // When neither version is supported, the socket keeps its default enabled protocols
            // rather than being given an empty list.
            if (modern.isNotEmpty()) {
                socket.enabledProtocols = modern.toTypedArray()
            }
        }
        return socket
    }

    companion object {
        @JvmStatic
        fun create(): TlsSocketFactory {
            val context = SSLContext.getInstance("TLS")
            // Null key managers, trust managers and random source make the context use the
            // platform defaults.
            context.init(null, null, null)
            return TlsSocketFactory(context.socketFactory)
        }
    }
}
