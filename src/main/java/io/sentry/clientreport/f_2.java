/*
 * Declares operations keyed by a d_2 type that take an event or a reason, one of them with a
 * latency in milliseconds.
 */
package io.sentry.clientreport;

import app.holder.ReaderSupport;
import io.sentry.j4;
import io.sentry.l;

public interface f_2 {
    void l(d_2 type, ReaderSupport event);

    void c(d_2 type, l reason);

    void m(d_2 type, l reason, long latencyMs);

    ReaderSupport d(ReaderSupport event);

    void r(d_2 type, j4 reason);
}
