/*
 * Abstract FlagService base whose constructor builds the ServiceStub superclass with argument 0.
 */
package app.gms;

import app.rpc.ServiceStub;

public abstract class BaseServiceStub extends ServiceStub implements FlagService {
    public static final int DEFAULT_VALUE = 0;

    protected BaseServiceStub() {
        super(0);
    }
}
