package app.state;

import app.cysatia.Callbacks;
import app.cysatia.CysaTiaConfiguration;
import app.cysatia.KmmLogger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.collections.CollectionsKt;

/**
 * The list builders that the Java files call as CommonUtils.x(...). The other helpers of this
 * package are top-level functions in CommonUtils.kt.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** An immutable one-element list. */
    public static <T> List<T> wrapInList(T element) {
        return Collections.singletonList(element);
    }

    /** The elements as a fixed-size list backed by the array; no elements give the empty list. */
    @SafeVarargs
    public static <T> List<T> listOfElements(T... elements) {
        if (elements.length > 0) {
            return Arrays.asList(elements);
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Puts [configuration] in force: the KMM log entries reach the diagnostics interceptor through
     * a KmmLogger only while enableKmmLogging is on.
     */
    public static void resetConfiguration(CysaTiaConfiguration configuration) {
        Callbacks.listener = configuration.getEnableKmmLogging() ? new KmmLogger() : null;
    }
}
