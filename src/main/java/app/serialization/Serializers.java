/*
 * Creates four shared factories once, when the class loads, each wrapping a function object built
 * with its own code. When CacheSupport.enabled is true, every factory is a QueryDriver. Otherwise,
 * the two built from ComputeFunction use the c_2 type with 19, and the two built from
 * SwitchFunction use ValueHolder.
 */
package app.serialization;

import app.dispatch3.SwitchFunction;

import app.holder3.ValueHolder;

import kw.ComputeFunction;

import px.CacheSupport;
import px.DownloadScheduler;
import px.Snapshot;
import px.QueryDriver;

public abstract class Serializers {
    public static final Snapshot firstFactory;

    public static final Snapshot secondFactory;

    public static final DownloadScheduler thirdFactory;

    public static final DownloadScheduler fourthFactory;

    static {
        // The flag is read only once, here, so changing CacheSupport.enabled later does not switch
        // these factories to the other kind.
        ComputeFunction secondColumnComparator = new ComputeFunction(21);
        firstFactory = CacheSupport.enabled ? new
                QueryDriver(secondColumnComparator)
                : new io.sentry.internal.debugmeta.c_2(19, secondColumnComparator);

        ComputeFunction thirdColumnComparator = new ComputeFunction(22);
        secondFactory = CacheSupport.enabled ?
                new QueryDriver(thirdColumnComparator)
                : new io.sentry.internal.debugmeta.c_2(19, thirdColumnComparator);

        // The last two factories are typed as DownloadScheduler, not Snapshot, so their fallback
        // is ValueHolder rather than c_2.
        SwitchFunction fourthColumnComparator = new SwitchFunction(23);
        thirdFactory = CacheSupport.enabled ?
                new QueryDriver(fourthColumnComparator)
                : new ValueHolder(fourthColumnComparator );

        SwitchFunction fifthColumnComparator = new SwitchFunction(24);
        fourthFactory = CacheSupport.enabled ?
                new QueryDriver(fifthColumnComparator)
                : new ValueHolder(fifthColumnComparator );
    }
}
