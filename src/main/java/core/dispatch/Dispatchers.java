/*
 * Holds a single static StaticLocal, created when the class loads from a ModuleFactory built with
 * 22.
 */
package core.dispatch;

import app.qrlogin.ModuleFactory;
import app.runtime.StaticLocal;

public abstract class Dispatchers {
    public static final StaticLocal scheduler;

    static {
        ModuleFactory moduleFactory = new ModuleFactory(22);
        scheduler = new StaticLocal(moduleFactory);
    }
}
