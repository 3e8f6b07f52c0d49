package app.store.bindings;

import app.collect.w0_2;

import database.AppDatabase;

public final class ServiceHolder extends cu.b_2 implements AppDatabase {

    public final QueueRegistry state;

    /**
     * The registry receives this holder as its parent, so it is built after the super call.
     */
    public ServiceHolder(w0_2 driver) {
        super(8, driver);

        this.state = new QueueRegistry(this, driver);
    }
}
