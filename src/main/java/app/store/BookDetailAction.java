/*
 * Function0 that runs one of five book-detail actions, chosen by the index fixed at construction,
 * against a BookDetailActivity. Index 0 derives a ProductType from the activity's detail entity.
 * Index 1 clears the pending trial state and dismisses its download dialog. Indexes 2 and 3 each
 * build a new helper object bound to the activity. Any other index builds a CheckoutInfo from the
 * intent's purchase source.
 */
package app.store;

import com.pelnetec.talnenia.ui.store.BookDetailActivity;
import com.pelnetec.talnenia.entity.store.ProductDetailEntity;
import entity.store.serializers.ProductType;
import app.analytics.CheckoutInfo;
import app.util9.BookPaths;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BookDetailAction implements Function0 {
    public final int index;
    public final BookDetailActivity activity;
    public BookDetailAction(BookDetailActivity bookDetailActivity, int index) {
        this.index = index;
        this.activity = bookDetailActivity;
    }
    @Override
    public final Object invoke() {
        int i = this.index;
        ProductType productType = null;
        BookDetailActivity bookDetailActivity = this.activity;
        // The result type depends on the index: a ProductType or null, Unit, a helper object, or a
        // CheckoutInfo, so callers must know which index they built.
        switch (i) {
            case 0:
                ProductDetailEntity book = bookDetailActivity.detailEntity;
                if (book != null) {
                    // The product type code: 1 means BOOK and 2 means BUNDLE. Any other value, or a
                    // missing book, returns null.
                    int type = book.getProductType();
                    if (type == 1) {
                        productType = ProductType.BOOK;
                    } else if (type == 2) {
                        productType = ProductType.BUNDLE;
                    }
                }
                return productType;
            case 1:
                // The pending trial entity and the trial task are both cleared before the dialog
                // is dismissed with true.
                bookDetailActivity.setPendingTrialEntity(null);
                bookDetailActivity.setTrialTask(null);
                bookDetailActivity.dismissTrialDownloadingDialog(true);
                return Unit.INSTANCE;
            case 2:
                int mode = BookDetailActivity.DEFAULT_MODE;
                // Each call creates a new PackageShelfAdder, which wraps the activity in a
                // BookDetailActivityRef and takes the shared registry held in
                // EntityStatusUtils.providerValue.
                return new PackageShelfAdder(new BookDetailActivityRef(bookDetailActivity), (ShelfRegistry) EntityStatusUtils.providerValue.getValue());
            case 3:
                // The navigator reads the product id and the linked-product flag at call time, so
                // it reflects the activity's current values.
                return new ProductActivityNavigator(bookDetailActivity, bookDetailActivity.getProductId(), bookDetailActivity.getFromLinkedProduct());
            default:
                int defaultMode = BookDetailActivity.DEFAULT_MODE;
                // The extra is read as is and may be null; the normalized page name goes into
                // CheckoutInfo together with the fixed values null, 1 and 0.
                String pageName = BookPaths.normalizePurchaseSource(bookDetailActivity.getIntent().getStringExtra("extra_purchase_source"));
                return new CheckoutInfo(pageName, null, 1, 0);
        }
    }
}
