/*
 * Keeps one shared ReaderStoreBridge, built with argument 2 at class load.
 */
package app.analytics;

import app.holder.ReaderStoreBridge;

public abstract class SharedCacheHolder {
    public static final ReaderStoreBridge cacheFactory = new ReaderStoreBridge(2);
}
