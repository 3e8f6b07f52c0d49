package app.analytics;

import io.sentry.internal.debugmeta.c_2;

public abstract class SharedMetaHolder {
    /**
     * Created once at class load; every reader gets this same instance.
     */
    public static final c_2 metaFactory = new c_2(1);
}
