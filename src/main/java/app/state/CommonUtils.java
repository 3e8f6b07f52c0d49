package app.state;

import app.cysatia.Callbacks;
import app.cysatia.CysaTiaConfiguration;
import app.cysatia.KmmLogger;
import java.util.List;

/**
 * The names that the Java files (and SessionCoordinator) call as CommonUtils.x(...). The list
 * builders are CommonUtils.kt's own top-level functions; this class only hands the calls on.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** An immutable one-element list. */
    public static <T> List<T> wrapInList(T element) {
        return CommonUtilsKt.wrapInList(element);
    }

    /** The elements as a fixed-size list backed by the array; no elements give the empty list. */
    @SafeVarargs
    public static <T> List<T> listOfElements(T... elements) {
        return CommonUtilsKt.listOfElements(elements);
    }

    /**
     * Puts [configuration] in force: the KMM log entries reach the diagnostics interceptor through
     * a KmmLogger only while enableKmmLogging is on.
     */
    public static void resetConfiguration(CysaTiaConfiguration configuration) {
        Callbacks.listener = configuration.getEnableKmmLogging() ? new KmmLogger() : null;
    }
}
