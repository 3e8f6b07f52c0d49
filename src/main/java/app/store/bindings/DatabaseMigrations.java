/*
 * Creates and upgrades a SQL schema through a SqlDriver. createSchema builds the final tables
 * directly. upgradeSchema replays, in ascending order, each versioned step whose bound lies
 * between the old and new version. getVersion reports the target version, 4.
 */
package app.store.bindings;

import schema.SchemaHandler;

import app.collect.SqlDriver;

public final class DatabaseMigrations implements SchemaHandler {

    public static final DatabaseMigrations INSTANCE = new DatabaseMigrations();

    @Override
    public void createSchema(SqlDriver driver) {
        // A fresh database gets only APIServerHost and SpeedUpServer. FlurryParam is absent, which
        // matches the state after the upgrade step that drops it.
        driver.execute(null, "CREATE TABLE IF NOT EXISTS APIServerHost (\n    typeNme    TEXT,\n    serverUrl    TEXT,\n    serverType  INTEGER NOT NULL,\n    weight  INTEGER NOT NULL,\n    localStatus  INTEGER NOT NULL,\n    PRIMARY KEY (serverUrl))", null);
        driver.execute(null, "CREATE TABLE IF NOT EXISTS SpeedUpServer (\n    serverId INTEGER NOT NULL,\n    title TEXT NOT NULL,\n    key TEXT NOT NULL,\n    createTime INTEGER NOT NULL,\n    lastUpdateTime INTEGER NOT NULL,\n    PRIMARY KEY (serverId)\n)", null);
    }

    @Override
    public void upgradeSchema(SqlDriver driver, int oldVersion, int newVersion) {
        // Step n runs when oldVersion <= n and newVersion > n. For example, going from 1 to 4
        // creates FlurryParam, then creates SpeedUpServer, then drops FlurryParam; step 0 is
        // skipped because 1 <= 0 is false.
        if (oldVersion <= 0 && newVersion > 0) {
            // IF NOT EXISTS means that running a step whose table is already present changes
            // nothing.
            driver.execute(null, "CREATE TABLE IF NOT EXISTS APIServerHost (\n    typeNme    TEXT,\n    serverUrl    TEXT,\n    serverType  INTEGER NOT NULL,\n    weight  INTEGER NOT NULL,\n    localStatus  INTEGER NOT NULL,\n    PRIMARY KEY (serverUrl))", null);
        }

        if (oldVersion <= 1 && newVersion > 1) {
            driver.execute(null, "CREATE TABLE IF NOT EXISTS FlurryParam (\n    paramKey TEXT NOT NULL,\n    paramValue TEXT NOT NULL,\n    createTime INTEGER NOT NULL,\n    lastUpdateTime INTEGER NOT NULL,\n    PRIMARY KEY (paramKey)\n)", null);
        }

        if (oldVersion <= 2 && newVersion > 2) {
            driver.execute(null, "CREATE TABLE IF NOT EXISTS SpeedUpServer (\n    serverId INTEGER NOT NULL,\n    title TEXT NOT NULL,\n    key TEXT NOT NULL,\n    createTime INTEGER NOT NULL,\n    lastUpdateTime INTEGER NOT NULL,\n    PRIMARY KEY (serverId)\n)", null);
        }

        if (oldVersion <= 3 && newVersion > 3) {
            driver.execute(null, "DROP TABLE IF EXISTS FlurryParam", null);
        }

    }

    /**
     * Must equal one more than the highest step bound in upgradeSchema().
     */
    @Override
    public int getVersion() {
        return 4;
    }
}
