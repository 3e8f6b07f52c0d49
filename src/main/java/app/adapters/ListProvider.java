/*
 * Supplies, on each invoke, the listener lists for one group of statements, picked by queryIndex.
 * Every branch reaches the lists through database.parentDatabase.containerStore rather than
 * through the database field's own lists. Cases 0 and 1 and the default return a store
 * CopyOnWriteArrayList object itself, while cases 2 to 6 return the ArrayList produced by chaining
 * q_2.concat over several lists. Case 2 gathers the lists used by StoreCategoryQuery and by
 * CategoryWidgetQuery indices 0 and 1, along with categoryQueries; cases 3 and 5 gather widget
 * container and version lists, and case 4 the widget detail lists.
 */
package app.adapters;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;
import ws.q_2;

// Returns the combined query lists selected by queryIndex
public final class ListProvider implements Function0 {
    /**
     * Values 0 to 6 have their own branches; any other value falls to the default, which returns
     * the same list as 1.
     */
    public final int queryIndex;
    public final QueryDatabase database;

    public ListProvider(QueryDatabase database, int queryIndex) {
        this.queryIndex = queryIndex;
        this.database = database;
    }

    @Override
    public final Object invoke() {
        switch (this.queryIndex) {
            case 0:
                // Returns the list object itself rather than a new list, so later registrations
                // show up in it.
                return this.database.parentDatabase.containerStore.otherTableQueries;

            case 1:
                return this.database.parentDatabase.containerStore.searchHistoryQueries;

            // Each q_2.concat call takes the previous result as its second argument, so
            // subCategoryListQueries sits innermost. Case 6 repeats this chain exactly, so a
            // change to one should be copied to the other.
            case 2: {
                QueryDatabase adapter2 = this.database;
                QueryDatabase store = adapter2.parentDatabase.containerStore;
                CopyOnWriteArrayList subCategory = store.subCategoryListQueries;
                ArrayList list = q_2.concat(store.allStoreBookCountQueries, subCategory);
                WidgetDataAccess parent = adapter2.parentDatabase;
                ArrayList list1 = q_2.concat(parent.containerStore.categoryByIdQueries, list);
                QueryDatabase store2 = parent.containerStore;
                ArrayList list2 = q_2.concat(store2.bookCategoryProductCountQueries, list1);
                ArrayList list3 = q_2.concat(store2.categoryQueries, list2);
                return q_2.concat(store2.storeCategoryListQueries, list3);
            }

            // Widget version and container lists; widgetCombineEntityQueries is the list
            // CategoryWidgetQuery index 2 registers on, and latestWidgetVersionIdQueries is the
            // one LatestWidgetVersionQuery uses.
            case 3: {
                QueryDatabase adapter3 = this.database;
                QueryDatabase store = adapter3.parentDatabase.containerStore;
                CopyOnWriteArrayList containerVersion = store.widgetContainerVersionQueries;
                ArrayList list = q_2.concat(store.latestWidgetVersionIdQueries, containerVersion);
                WidgetDataAccess parent = adapter3.parentDatabase;
                ArrayList list1 = q_2.concat(parent.containerStore.widgetCombineEntityQueries, list);
                return q_2.concat(parent.containerStore.widgetVersionQueries, list1);
            }

            // Widget detail lists, including widgetDetailEntityQueries, which CategoryWidgetQuery
            // index 3 registers on.
            case 4: {
                QueryDatabase adapter4 = this.database;
                QueryDatabase store = adapter4.parentDatabase.containerStore;
                CopyOnWriteArrayList detailList = store.widgetDetailListQueries;
                ArrayList list = q_2.concat(store.widgetDetailEntityQueries, detailList);
                return q_2.concat(adapter4.parentDatabase.containerStore.widgetDetailQueries, list);
            }

            // Shares widgetCombineEntityQueries and widgetContainerVersionQueries with case 3 but
            // adds widgetContainerQueries in place of the version and latest-version lists.
            case 5: {
                QueryDatabase adapter5 = this.database;
                QueryDatabase store = adapter5.parentDatabase.containerStore;
                CopyOnWriteArrayList containerVersion = store.widgetContainerVersionQueries;
                ArrayList list = q_2.concat(store.widgetCombineEntityQueries, containerVersion);
                return q_2.concat(adapter5.parentDatabase.containerStore.widgetContainerQueries, list);
            }

            case 6: {
                QueryDatabase adapter6 = this.database;
                QueryDatabase store = adapter6.parentDatabase.containerStore;
                CopyOnWriteArrayList subCategory = store.subCategoryListQueries;
                ArrayList list = q_2.concat(store.allStoreBookCountQueries, subCategory);
                WidgetDataAccess parent = adapter6.parentDatabase;
                ArrayList list1 = q_2.concat(parent.containerStore.categoryByIdQueries, list);
                QueryDatabase store2 = parent.containerStore;
                ArrayList list2 = q_2.concat(store2.bookCategoryProductCountQueries, list1);
                ArrayList list3 = q_2.concat(store2.categoryQueries, list2);
                return q_2.concat(store2.storeCategoryListQueries, list3);
            }

            // Falls back to searchHistoryQueries, the same list case 1 returns.
            default:
                return this.database.parentDatabase.containerStore.searchHistoryQueries;
        }
    }
}
