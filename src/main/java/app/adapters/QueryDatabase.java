/*
 * Holds the SQL driver and one listener list per statement for the app data queries, plus a link
 * to a parent WidgetDataAccess. The query classes here pass one of these lists to their superclass
 * when built and call driver.executeQuery when run, while ListProvider reaches the lists through
 * parentDatabase.containerStore. All fields are final and assigned once in the constructor, and
 * every list starts empty.
 */
package app.adapters;

import java.util.concurrent.CopyOnWriteArrayList;

import com.squareup.sqldelight.Query;

import app.collect.SqlDriver;
import database.DatabaseBase;

public final class QueryDatabase extends DatabaseBase {
    /**
     * ListProvider goes through this field's containerStore to find lists, so the lists it returns
     * belong to that QueryDatabase, not necessarily to this instance.
     */
    public final WidgetDataAccess parentDatabase;
    /**
     * The same driver handed to the superclass; the query classes read it directly to run their
     * SQL.
     */
    public final SqlDriver driver;
    // live queries registered per statement
    public final CopyOnWriteArrayList<Query<?>> searchHistoryQueries;
    public final CopyOnWriteArrayList<Query<?>> widgetVersionQueries;
    public final CopyOnWriteArrayList<Query<?>> widgetContainerQueries;
    public final CopyOnWriteArrayList<Query<?>> widgetContainerVersionQueries;
    /**
     * CategoryWidgetQuery index 2 registers here, and ListProvider cases 3 and 5 both include this
     * list.
     */
    public final CopyOnWriteArrayList<Query<?>> widgetCombineEntityQueries;
    public final CopyOnWriteArrayList<Query<?>> latestWidgetVersionIdQueries;
    public final CopyOnWriteArrayList<Query<?>> widgetDetailQueries;
    public final CopyOnWriteArrayList<Query<?>> widgetDetailEntityQueries;
    public final CopyOnWriteArrayList<Query<?>> widgetDetailListQueries;
    public final CopyOnWriteArrayList<Query<?>> storeCategoryListQueries;
    /**
     * Used by CategoryWidgetQuery index 0 and, with the other StoreCategory lists, by ListProvider
     * cases 2 and 6.
     */
    public final CopyOnWriteArrayList<Query<?>> categoryByIdQueries;
    public final CopyOnWriteArrayList<Query<?>> allStoreBookCountQueries;
    public final CopyOnWriteArrayList<Query<?>> subCategoryListQueries;
    public final CopyOnWriteArrayList<Query<?>> categoryQueries;
    public final CopyOnWriteArrayList<Query<?>> bookCategoryProductCountQueries;
    public final CopyOnWriteArrayList<Query<?>> otherTableQueries;

    public QueryDatabase(WidgetDataAccess parentDatabase,
            SqlDriver driver) {
        super(8, driver);
        this.parentDatabase = parentDatabase;
        this.driver = driver;
        // A CopyOnWriteArrayList copies its array on each add or remove and its iterators see a
        // snapshot, so a query can join or leave a list while that list is being walked.
        this.searchHistoryQueries = (new CopyOnWriteArrayList<>());
        this.widgetVersionQueries = (new CopyOnWriteArrayList<>());
        this.widgetContainerQueries = (new CopyOnWriteArrayList<>());
        this.widgetContainerVersionQueries = (new CopyOnWriteArrayList<>());
        this.widgetCombineEntityQueries = (new CopyOnWriteArrayList<>());
        this.latestWidgetVersionIdQueries = (new CopyOnWriteArrayList<>());
        this.widgetDetailQueries = (new CopyOnWriteArrayList<>());
        this.widgetDetailEntityQueries = (new CopyOnWriteArrayList<>());
        this.widgetDetailListQueries = (new CopyOnWriteArrayList<>());
        this.storeCategoryListQueries = (new CopyOnWriteArrayList<>());
        this.categoryByIdQueries = (new CopyOnWriteArrayList<>());
        this.allStoreBookCountQueries = (new CopyOnWriteArrayList<>());
        this.subCategoryListQueries = (new CopyOnWriteArrayList<>());
        this.categoryQueries = (new CopyOnWriteArrayList<>());
        this.bookCategoryProductCountQueries = (new CopyOnWriteArrayList<>());
        new CopyOnWriteArrayList();
        new CopyOnWriteArrayList();
        new CopyOnWriteArrayList();
        new CopyOnWriteArrayList();
        // This is the list ListProvider case 0 returns.
        this.otherTableQueries = (new CopyOnWriteArrayList<>());
    }
}
