package app.adapters;

import java.util.concurrent.CopyOnWriteArrayList;

import app.collect.w0_2;
import storage.DatabaseBase;

/**
 * Each query object registers with the list passed to its super call. ListProvider combines these
 * lists per query index.
 */
public final class QueryDatabase extends DatabaseBase {
    public final WidgetDataAccess parentDatabase;
    public final w0_2 driver;
    // live queries registered per statement
    public final CopyOnWriteArrayList searchHistoryQueries;
    public final CopyOnWriteArrayList widgetVersionQueries;
    public final CopyOnWriteArrayList widgetContainerQueries;
    public final CopyOnWriteArrayList widgetContainerVersionQueries;
    public final CopyOnWriteArrayList widgetCombineEntityQueries;
    public final CopyOnWriteArrayList latestWidgetVersionIdQueries;
    public final CopyOnWriteArrayList widgetDetailQueries;
    public final CopyOnWriteArrayList widgetDetailEntityQueries;
    public final CopyOnWriteArrayList widgetDetailListQueries;
    public final CopyOnWriteArrayList storeCategoryListQueries;
    public final CopyOnWriteArrayList categoryByIdQueries;
    public final CopyOnWriteArrayList allStoreBookCountQueries;
    public final CopyOnWriteArrayList subCategoryListQueries;
    public final CopyOnWriteArrayList categoryQueries;
    public final CopyOnWriteArrayList bookCategoryProductCountQueries;
    public final CopyOnWriteArrayList otherTableQueries;

    /**
     * All lists are created once per instance and never replaced, so references ListProvider
     * returns stay valid for this object's lifetime.
     */
    public QueryDatabase(WidgetDataAccess parentDatabase,
            w0_2 driver) {
        super(8, driver);
        this.parentDatabase = parentDatabase;
        this.driver = driver;
        this.searchHistoryQueries = (new CopyOnWriteArrayList());
        this.widgetVersionQueries = (new CopyOnWriteArrayList());
        this.widgetContainerQueries = (new CopyOnWriteArrayList());
        this.widgetContainerVersionQueries = (new CopyOnWriteArrayList());
        this.widgetCombineEntityQueries = (new CopyOnWriteArrayList());
        this.latestWidgetVersionIdQueries = (new CopyOnWriteArrayList());
        this.widgetDetailQueries = (new CopyOnWriteArrayList());
        this.widgetDetailEntityQueries = (new CopyOnWriteArrayList());
        this.widgetDetailListQueries = (new CopyOnWriteArrayList());
        this.storeCategoryListQueries = (new CopyOnWriteArrayList());
        this.categoryByIdQueries = (new CopyOnWriteArrayList());
        this.allStoreBookCountQueries = (new CopyOnWriteArrayList());
        this.subCategoryListQueries = (new CopyOnWriteArrayList());
        this.categoryQueries = (new CopyOnWriteArrayList());
        this.bookCategoryProductCountQueries = (new CopyOnWriteArrayList());
        new CopyOnWriteArrayList();
        new CopyOnWriteArrayList();
        new CopyOnWriteArrayList();
        new CopyOnWriteArrayList();
        this.otherTableQueries = (new CopyOnWriteArrayList());
    }
}
