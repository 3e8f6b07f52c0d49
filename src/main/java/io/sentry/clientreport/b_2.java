/*
 * Serializes a report as a timestamp, then the list of discarded events, then any extra entries
 * held in the map c, in that order.
 */
package io.sentry.clientreport;

import app.parcel.TextBuilder;
import io.sentry.p0_2;
import io.sentry.t2_2;
import io.sentry.x1_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class b_2 implements x1_2 {
    public final Date a;
    public HashMap c;
    public final ArrayList b;

    public b_2(Date timestamp, ArrayList discardedEvents) {
        this.a = timestamp;
        this.b = discardedEvents;
    }

    @Override
    public final void serialize(t2_2 writer, p0_2 logger) throws IOException {
        // The writer is cast to the concrete c_2 type, so any other t2_2 implementation throws
        // ClassCastException.
        io.sentry.internal.debugmeta.c_2 typedWriter = (io.sentry.internal.debugmeta.c_2) writer;
        typedWriter.A();
        typedWriter.L("timestamp");
        typedWriter.c0(io.sentry.config.ValueBase.w(this.a));
        typedWriter.L("discarded_events");
        typedWriter.Z(logger, this.b);
        Map unknown = this.c;
        // The extra map is optional: when it is null, only the two fixed keys are written, and
        // otherwise each entry follows them under its own key.
        if (unknown != null) {
            for (String key : (Set<String>) unknown.keySet()) {
                TextBuilder.serializeEntry(this.c, key, typedWriter, key, logger);
            }
        }

        typedWriter.E();
    }
}
