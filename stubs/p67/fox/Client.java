// Stand-in for the client of the outside "CFT" speed-up proxy service (a native proxy SDK that
// can't be had here). No proxy ever runs: starting one fails, a server is never verified, and
// every caller is told to connect directly (no proxy).
package p67.fox;

import java.io.IOException;
import java.net.Proxy;

public final class Client {
    /** Host of the running local proxy, null while none runs. Guarded by Client.class. */
    public static String d;
    /** Port of the running local proxy, 0 while none runs. Guarded by Client.class. */
    public static int e;

    private static boolean running;

    private Client() {
    }

    /** The proxy that network and image clients should use: null while no proxy runs. */
    public static synchronized Proxy e() {
        if (!running || d == null) return null;
        return new Proxy(Proxy.Type.HTTP, java.net.InetSocketAddress.createUnresolved(d, e));
    }

    public static Proxy getDefault() {
        return e();
    }

    public static Proxy currentProxy() {
        return e();
    }

    public static Proxy loadOptions() {
        return e();
    }

    /** Whether the local proxy runs. */
    public static synchronized boolean c() {
        return running;
    }

    public static boolean isEnabled() {
        return c();
    }

    /** Host of the running local proxy, null while none runs. */
    public static synchronized String getProxyHost() {
        return d;
    }

    /** Port of the running local proxy, 0 while none runs. */
    public static synchronized int getProxyPort() {
        return e;
    }

    /** Stops using the proxy. */
    public static synchronized void disableOnly() {
        running = false;
        d = null;
        e = 0;
    }

    /** Starts the local proxy with the given config, verifier and optional server: the service is not available. */
    public static void f(Object config, String opaque, String server) throws IOException {
        throw new IOException("The speed-up proxy service is not available");
    }

    /** Verifies that address serves the expected speed-up service: nothing can be verified here. */
    public static boolean d(String serviceTag, String signature, String address) {
        return false;
    }
}
