/*
 * Query object that pages the user's purchased resources: UserResource rows with orderId above 0,
 * latest orderDate first. limit and offset fill the two placeholders in that order.
 */
package app.userdata;

import db.CursorReader;
import com.squareup.sqldelight.Query;

public final class PurchasedResourceQuery extends Query {
    public final SyncDao $database;
    public final long limit;
    public final long offset;

    @Override // query.Query
    public CursorReader execute() {
        // Rows with orderId 0 or below are left out, so resources without an order never appear.
        // The binder must supply limit first, then offset, to match the SQL.
        return this.$database.driver.executeQuery(1449437238, "SELECT resourceId,orderId,resourceTypeId,abbrName,attributes,authors,copyright,cover,\n       dataFileName,description,language,name,status,updateSyncKey,purchasedSyncKey,orderDate,allowTranslation,allowTTS,\n       productId,price,originalPrice,availableForWdBible,trialPercent,categories,trialToc,resourceTrialEnabled,canDownload,trialUnavailableReason\nFROM UserResource\nWHERE orderId > 0\nORDER BY orderDate DESC\nLIMIT ? OFFSET ?", 2, new StatementBinder2(4, this));
    }

    @Override
    public String toString() {
        return "UserData.sq:getPurchasedUserResourceList";
    }

    public PurchasedResourceQuery(SyncDao database, long limit, long offset, RowMappingFunction mapping) {
        // Registers with queryListeners65, so changes signalled on that listener list make this
        // query re-run.
        super(database.queryListeners65, mapping);
        this.$database = database;
        this.limit = limit;
        this.offset = offset;
    }
}
