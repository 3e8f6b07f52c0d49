/*
 * Defines the SQLite layout of this database at schema version 6: createSchema builds the current
 * tables and indexes in one pass for a new database, while upgradeSchema moves an older one
 * forward through numbered steps in ascending order. The two paths agree: upgrading from 0 to 6
 * ends with the same nine tables and five indexes that createSchema makes, because step 1 drops
 * WidgetContainer and WidgetDetail and their indexes go with them. A change to either path needs
 * the matching change in the other.
 */
package app.adapters;

import schema.SchemaHandler;
import app.collect.SqlDriver;

public final class WidgetStoreSchema implements SchemaHandler {
    /**
     * The class has no fields, so this one shared instance serves every caller.
     */
    public static final WidgetStoreSchema INSTANCE = new WidgetStoreSchema();

    @Override
    public int getVersion() {
        // This is the version a database reaches after upgradeSchema's last step, the one that
        // runs for oldVersion 5; raising it needs a new step guarded by oldVersion <= 6 &&
        // newVersion > 6 and the same change in createSchema.
        return 6;
    }

    @Override
    public void createSchema(SqlDriver driver) {
        // Tables come before the CREATE INDEX statements below, which refer to StoreCategory and
        // InAppPurchaseProduct.
        driver.execute(null, "CREATE TABLE IF NOT EXISTS SearchHistory (\n    searchId    TEXT,\n    keywords    TEXT,\n    createTime  INTEGER NOT NULL,\n    updateTime  INTEGER NOT NULL,\n    PRIMARY KEY (keywords))", null);
        // Keyed on versionId and containerId together, so one versionId can appear once for each
        // container.
        driver.execute(null, "CREATE TABLE IF NOT EXISTS WidgetVersion (\n    versionId           INTEGER NOT NULL,\n    containerId         INTEGER NOT NULL,\n    versionCode         INTEGER NOT NULL,\n    dataSourceMethod    INTEGER NOT NULL,\n    status              INTEGER NOT NULL,\n    syncKey             INTEGER NOT NULL,\n    PRIMARY KEY (versionId, containerId)\n)", null);
        // containerKey, language and syncKey are columns the old WidgetContainer never had, and
        // syncKey here is nullable, unlike in WidgetVersion and NewWidgetDetail.
        driver.execute(null, "CREATE TABLE IF NOT EXISTS NewWidgetContainer (\n    containerId         INTEGER NOT NULL ,\n    containerKey        TEXT ,\n    containerTitle      TEXT ,\n    homeType            INTEGER NOT NULL ,\n    status              INTEGER NOT NULL ,\n    language            TEXT ,\n    syncKey             INTEGER,\n    displayOrder        INTEGER NOT NULL,\n    PRIMARY KEY (containerId)\n)", null);
        driver.execute(null, "CREATE TABLE IF NOT EXISTS NewWidgetDetail (\n    detailId          INTEGER NOT NULL,\n    versionId         INTEGER NOT NULL,\n    containerId       INTEGER NOT NULL,\n    imgPath           TEXT ,\n    widgetTitle       TEXT ,\n    widgetDescription TEXT ,\n    widgetViewId      TEXT ,\n    widgetViewParam   TEXT ,\n    status            INTEGER NOT NULL,\n    syncKey           INTEGER NOT NULL,\n    displayOrder      INTEGER NOT NULL,\n    PRIMARY KEY(detailId)\n)", null);
        driver.execute(null, "CREATE TABLE IF NOT EXISTS StoreCategory (\n    categoryId          INTEGER NOT NULL ,\n    parentCategoryId    INTEGER NOT NULL ,\n    categoryName        TEXT ,\n    cover               TEXT ,\n    description         TEXT ,\n    publishId           INTEGER NOT NULL ,\n    productCount        INTEGER NOT NULL ,\n    status              INTEGER NOT NULL ,\n    displayOrder        INTEGER NOT NULL,\n    PRIMARY KEY(categoryId)\n)", null);
        driver.execute(null, "CREATE TABLE IF NOT EXISTS InAppPurchaseProduct (\n    productId       TEXT NOT NULL,\n    price           REAL NOT NULL,\n    status          INTEGER NOT NULL,\n    publishId       INTEGER NOT NULL,\n    displayOrder    INTEGER NOT NULL,\n    createTime      INTEGER NOT NULL,\n    lastUpdateTime  INTEGER NOT NULL,\n    PRIMARY KEY(productId)\n)", null);
        // With AUTOINCREMENT, SQLite hands out ids above any it issued before, even after those
        // rows are deleted.
        driver.execute(null, "CREATE TABLE IF NOT EXISTS ExceptionLogInfoData (\n    id              INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT ,\n    errorCode       INTEGER NOT NULL,\n    errorType       INTEGER NOT NULL,\n    message         TEXT,\n    createTime      INTEGER NOT NULL\n)", null);
        // Keyed on name and language together, so one name can hold a separate row for each
        // language.
        driver.execute(null, "CREATE TABLE IF NOT EXISTS SystemParams (\n    name            TEXT,\n    language        TEXT,\n    value           TEXT,\n    PRIMARY KEY(name, language)\n)", null);
        // user_id is a TEXT primary key, so SQLite does not make it an alias of rowid;
        // display_name and country_code take their defaults when an insert leaves them out.
        driver.execute(null, "CREATE TABLE IF NOT EXISTS login_history (\n  user_id TEXT PRIMARY KEY,\n  account_type INTEGER,\n  account TEXT,\n  display_name TEXT NOT NULL DEFAULT '',\n  country_code TEXT NOT NULL DEFAULT '',\n  avatar_path TEXT,\n  last_login_time INTEGER,\n  is_last_login INTEGER,\n  last_login_method TEXT,\n  fallback_login_method TEXT,\n  last_active_time INTEGER\n)", null);
        // Unlike the tables, these indexes have no IF NOT EXISTS, so createSchema expects a
        // database that does not already hold them; run a second time, this first CREATE INDEX is
        // rejected.
        driver.execute(null, "CREATE INDEX index_StoreCategory_status\nON StoreCategory(status)", null);
        driver.execute(null, "CREATE INDEX index_StoreCategory_publishId\nON StoreCategory(publishId)", null);
        driver.execute(null, "CREATE INDEX index_InAppPurchaseProduct_status\nON InAppPurchaseProduct(status)", null);
        driver.execute(null, "CREATE INDEX index_InAppPurchaseProduct_publishId\nON InAppPurchaseProduct(publishId)", null);
        driver.execute(null, "CREATE INDEX index_InAppPurchaseProduct_displayOrder\nON InAppPurchaseProduct(displayOrder)", null);
    }

    /**
     * oldVersion is the stored version and newVersion the target. Each block runs when
     * oldVersion <= n < newVersion, so the steps apply in order and stack. Going from 2 to 6 runs
     * the blocks for 2, 3, 4 and 5; starting from 0, every block runs.
     */
    @Override
    public void upgradeSchema(SqlDriver driver, int oldVersion, int newVersion) {
        // Step 0 builds the first layout: WidgetContainer and WidgetDetail with their indexes,
        // plus StoreCategory and InAppPurchaseProduct, which last unchanged into version 6.
        if (oldVersion <= 0 && newVersion > 0) {
            driver.execute(null, "CREATE TABLE IF NOT EXISTS WidgetContainer (\n    containerId         INTEGER NOT NULL ,\n    containerTitle      TEXT ,\n    market              TEXT ,\n    imgPath             TEXT ,\n    status              INTEGER NOT NULL ,\n    publishId           INTEGER NOT NULL ,\n    containerViewParam  TEXT ,\n    containerViewId     TEXT ,\n    homeType            INTEGER NOT NULL ,\n    widgetKey           TEXT ,\n    widgetType          TEXT ,\n    displayOrder        INTEGER NOT NULL,\n    PRIMARY KEY (containerId)\n)", null);
            // These CREATE INDEX statements have no IF NOT EXISTS, so this step expects a database
            // that lacks these indexes.
            driver.execute(null, "CREATE INDEX index_WidgetContainer_status\nON WidgetContainer(status)", null);
            driver.execute(null, "CREATE INDEX index_WidgetContainer_homeType_status\nON WidgetContainer(homeType, status)", null);
            driver.execute(null, "CREATE TABLE IF NOT EXISTS WidgetDetail (\n    detailId          INTEGER NOT NULL,\n    widgetTitle       TEXT ,\n    widgetDescription TEXT ,\n    widgetViewId      TEXT ,\n    widgetViewParam   TEXT ,\n    market            TEXT ,\n    imgPath           TEXT ,\n    status            INTEGER NOT NULL,\n    publishId         INTEGER NOT NULL,\n    containerId       INTEGER NOT NULL,\n    displayOrder      INTEGER NOT NULL,\n    PRIMARY KEY(detailId)\n)", null);
            driver.execute(null, "CREATE INDEX index_WidgetDetail_status\nON WidgetDetail(status)", null);
            driver.execute(null, "CREATE INDEX index_WidgetDetail_publishId\nON WidgetDetail(publishId)", null);
            driver.execute(null, "CREATE INDEX index_WidgetDetail_containerId_status\nON WidgetDetail(containerId, status)", null);
            driver.execute(null, "CREATE TABLE IF NOT EXISTS StoreCategory (\n    categoryId          INTEGER NOT NULL ,\n    parentCategoryId    INTEGER NOT NULL ,\n    categoryName        TEXT ,\n    cover               TEXT ,\n    description         TEXT ,\n    publishId           INTEGER NOT NULL ,\n    productCount        INTEGER NOT NULL ,\n    status              INTEGER NOT NULL ,\n    displayOrder        INTEGER NOT NULL,\n    PRIMARY KEY(categoryId)\n)", null);
            driver.execute(null, "CREATE INDEX index_StoreCategory_status\nON StoreCategory(status)", null);
            driver.execute(null, "CREATE INDEX index_StoreCategory_publishId\nON StoreCategory(publishId)", null);
            driver.execute(null, "CREATE TABLE IF NOT EXISTS InAppPurchaseProduct (\n    productId       TEXT NOT NULL,\n    price           REAL NOT NULL,\n    status          INTEGER NOT NULL,\n    publishId       INTEGER NOT NULL,\n    displayOrder    INTEGER NOT NULL,\n    createTime      INTEGER NOT NULL,\n    lastUpdateTime  INTEGER NOT NULL,\n    PRIMARY KEY(productId)\n)", null);
            driver.execute(null, "CREATE INDEX index_InAppPurchaseProduct_status\nON InAppPurchaseProduct(status)", null);
            driver.execute(null, "CREATE INDEX index_InAppPurchaseProduct_publishId\nON InAppPurchaseProduct(publishId)", null);
            driver.execute(null, "CREATE INDEX index_InAppPurchaseProduct_displayOrder\nON InAppPurchaseProduct(displayOrder)", null);
        }
        // Step 1 moves widgets to the new tables: it creates them first and then drops the old
        // pair without copying any rows, so no widget data carries over.
        if (oldVersion <= 1 && newVersion > 1) {
            driver.execute(null, "CREATE TABLE IF NOT EXISTS SearchHistory (\n    searchId    TEXT,\n    keywords    TEXT,\n    createTime  INTEGER NOT NULL,\n    updateTime  INTEGER NOT NULL,\n    PRIMARY KEY (keywords))", null);
            driver.execute(null, "CREATE TABLE IF NOT EXISTS WidgetVersion (\n    versionId           INTEGER NOT NULL,\n    containerId         INTEGER NOT NULL,\n    versionCode         INTEGER NOT NULL,\n    dataSourceMethod    INTEGER NOT NULL,\n    status              INTEGER NOT NULL,\n    syncKey             INTEGER NOT NULL,\n    PRIMARY KEY (versionId, containerId)\n)", null);
            driver.execute(null, "CREATE TABLE IF NOT EXISTS NewWidgetContainer (\n    containerId         INTEGER NOT NULL ,\n    containerKey        TEXT ,\n    containerTitle      TEXT ,\n    homeType            INTEGER NOT NULL ,\n    status              INTEGER NOT NULL ,\n    language            TEXT ,\n    syncKey             INTEGER,\n    displayOrder        INTEGER NOT NULL,\n    PRIMARY KEY (containerId)\n)", null);
            driver.execute(null, "CREATE TABLE IF NOT EXISTS NewWidgetDetail (\n    detailId          INTEGER NOT NULL,\n    versionId         INTEGER NOT NULL,\n    containerId       INTEGER NOT NULL,\n    imgPath           TEXT ,\n    widgetTitle       TEXT ,\n    widgetDescription TEXT ,\n    widgetViewId      TEXT ,\n    widgetViewParam   TEXT ,\n    status            INTEGER NOT NULL,\n    syncKey           INTEGER NOT NULL,\n    displayOrder      INTEGER NOT NULL,\n    PRIMARY KEY(detailId)\n)", null);
            // IF EXISTS lets the drop succeed where the table is absent, and dropping a table in
            // SQLite also removes its indexes, which is how the three indexes from step 0
            // disappear.
            driver.execute(null, "DROP TABLE IF EXISTS WidgetContainer", null);
            driver.execute(null, "DROP TABLE IF EXISTS WidgetDetail", null);
            // StoreCategory keeps its structure and indexes; only its rows are removed.
            driver.execute(null, "DELETE FROM StoreCategory", null);
        }
        // Step 2 adds the error log and parameter tables, and IF NOT EXISTS lets it run even where
        // they already exist.
        if (oldVersion <= 2 && newVersion > 2) {
            driver.execute(null, "CREATE TABLE IF NOT EXISTS ExceptionLogInfoData (\n    id              INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT ,\n    errorCode       INTEGER NOT NULL,\n    errorType       INTEGER NOT NULL,\n    message         TEXT,\n    createTime      INTEGER NOT NULL\n)", null);
            driver.execute(null, "CREATE TABLE IF NOT EXISTS SystemParams (\n    name            TEXT,\n    language        TEXT,\n    value           TEXT,\n    PRIMARY KEY(name, language)\n)", null);
        }
        // Step 3 empties the error log but keeps its structure; because of AUTOINCREMENT, ids
        // logged afterwards still continue above the highest id ever issued.
        if (oldVersion <= 3 && newVersion > 3) {
            driver.execute(null, "DELETE FROM ExceptionLogInfoData", null);
        }
        // Step 4 clears the rows of the three widget tables from step 1 and leaves the tables in
        // place. Example: going from 4 to 6, this step and step 5 run, so the widget tables end up
        // empty and login_history is created.
        if (oldVersion <= 4 && newVersion > 4) {
            driver.execute(null, "DELETE FROM WidgetVersion", null);
            driver.execute(null, "DELETE FROM NewWidgetContainer", null);
            driver.execute(null, "DELETE FROM NewWidgetDetail", null);
        }
        // This is the same guard as the other blocks, inverted, so execution continues only when
        // oldVersion <= 5 < newVersion. A statement added after this return would only run when this
        // step does, so each new step needs its own guard.
        if (oldVersion > 5 || newVersion <= 5) {
            return;
        }
        // This is the last statement of step 5, so a database that was at any version from 0 to 5
        // and targets 6 now has the layout createSchema builds.
        driver.execute(null, "CREATE TABLE IF NOT EXISTS login_history (\n  user_id TEXT PRIMARY KEY,\n  account_type INTEGER,\n  account TEXT,\n  display_name TEXT NOT NULL DEFAULT '',\n  country_code TEXT NOT NULL DEFAULT '',\n  avatar_path TEXT,\n  last_login_time INTEGER,\n  is_last_login INTEGER,\n  last_login_method TEXT,\n  fallback_login_method TEXT,\n  last_active_time INTEGER\n)", null);
    }
}
