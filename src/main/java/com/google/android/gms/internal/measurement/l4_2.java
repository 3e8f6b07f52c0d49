package com.google.android.gms.internal.measurement;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import javax.net.ssl.SSLException;

/**
 * Helpers the app reaches under this name. Only the network-failure classifier is here so far.
 */
public final class l4_2 {

    private l4_2() {
    }

    /**
     * Classifies a network failure as "timeout", "offline" or "tls" (the tags the sync and DRM
     * retry rules know), and anything else as "other".
     */
    public static String f(Throwable error) {
        // Ktor's request and connect timeouts are not InterruptedIOExceptions (its connect timeout
        // is a ConnectException), so they are told apart by name before the offline check.
        if (error instanceof InterruptedIOException || error.getClass().getSimpleName().contains("Timeout")) {
            return "timeout";
        }
        if (error instanceof UnknownHostException || error instanceof ConnectException
                || error instanceof NoRouteToHostException) return "offline";
        if (error instanceof SSLException) return "tls";
        return "other";
    }
}
