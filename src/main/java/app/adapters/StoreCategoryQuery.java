/*
 * Runs one of three StoreCategory statements keyed only by a status code: the summed productCount
 * of top-level categories, the product count of every category, or the non-empty top-level
 * categories in display order. Top-level means parentCategoryId = -1 in each statement that
 * filters on it. The constructor picks both queryIndex and the listener list, and execute and
 * toString switch on that index.
 */
package app.adapters;

import com.squareup.sqldelight.Query;
import com.squareup.sqldelight.db.SqlCursor;
import app.dispatch5.SwitchFunction;
import app.support.DispatchFunction;

public final class StoreCategoryQuery extends Query {
    public final int queryIndex;
    public final QueryDatabase database;
    public final int code;

    /**
     * The mapper type decides the overload: DispatchFunction gives index 1, SwitchFunction gives
     * index 0, and DispatchFunction with the byte marker gives index 2.
     */
    public StoreCategoryQuery(QueryDatabase database, int code, DispatchFunction mapper) {
        super(database.bookCategoryProductCountQueries, mapper);
        this.queryIndex = 1;
        this.database = database;
        this.code = code;
    }

    // the byte parameter only tells this overload apart
    public StoreCategoryQuery(QueryDatabase database, int code, DispatchFunction mapper, byte marker) {
        super(database.storeCategoryListQueries, mapper);
        this.queryIndex = 2;
        this.database = database;
        this.code = code;
    }

    public StoreCategoryQuery(QueryDatabase database, int code, SwitchFunction mapper) {
        super(database.allStoreBookCountQueries, mapper);
        this.queryIndex = 0;
        this.database = database;
        this.code = code;
    }

    @Override
    public final SqlCursor execute() {
        // Every statement has one placeholder, and the third argument to executeQuery repeats that count. SUM
        // over no matching rows yields NULL, not 0.
        switch (this.queryIndex) {
            case 0:
                // Example: status 1 with top-level categories holding 4, 0 and 9 products yields
                // 13; child categories are left out even when their status matches.
                return this.database.driver
                        .executeQuery(395011856,
                        "SELECT SUM(productCount)\nFROM StoreCategory\nWHERE status = ? AND parentCategoryId = -1",
                        1, (kotlin.jvm.functions.Function1) new DispatchFunction(21, this));

            case 1:
                // Not limited to top-level categories, so it yields one categoryId and
                // productCount pair per category with that status.
                return this.database.driver
                        .executeQuery(1032880571,
                        "SELECT categoryId, productCount\nFROM StoreCategory\nWHERE status = ?",
                        1, (kotlin.jvm.functions.Function1) new DispatchFunction(22, this));

            default:
                // Same top-level rows as case 0 minus those with productCount 0, so in that
                // example only the 4 and 9 categories come back, highest displayOrder first.
                return this.database.driver
                        .executeQuery(1838031239,
                        "SELECT categoryId, parentCategoryId, categoryName, cover,\n       description, publishId, productCount, status, displayOrder\nFROM StoreCategory\nWHERE status = ? AND parentCategoryId = -1 AND productCount > 0\nORDER BY displayOrder DESC",
                        1, (kotlin.jvm.functions.Function1) new DispatchFunction(26, this));
        }
    }

    @Override
    public final String toString() {
        switch (this.queryIndex) {
            case 0:
                return "AppData.sq:getAllStoreBookCount";
            case 1:
                return "AppData.sq:getBookCategoryProductCountList";
            default:
                return "AppData.sq:getStoreCategoryList";
        }
    }
}
