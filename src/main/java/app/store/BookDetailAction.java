package app.store;

import com.pelnetec.talnenia.ui.store.BookDetailActivity;
import entity.store.serializers.Book;
import entity.store.serializers.ProductType;
import app.analytics.CheckoutInfo;
import app.util9.BookPaths;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One Function0 covers five actions chosen by index; indexes above 3 build checkout info.
 */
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
        switch (i) {
            case 0:
                Book book = bookDetailActivity.detailEntity;
                if (book != null) {
                    // The value read as productId is treated as a type code: 1 means BOOK and 2
                    // means BUNDLE. Any other value, or a missing book, returns null.
                    int type = book.productId;
                    if (type == 1) {
                        productType = ProductType.BOOK;
                    } else if (type == 2) {
                        productType = ProductType.BUNDLE;
                    }
                }
                return productType;
            case 1:
                // Both pending fields are cleared before the order dialog is dismissed, so neither
                // outlives the dialog.
                bookDetailActivity.pendingTrialEntity = null;
                bookDetailActivity.pendingBook = null;
                bookDetailActivity.dismissOrderDialog(true);
                return Unit.INSTANCE;
            case 2:
                int mode = BookDetailActivity.DEFAULT_MODE;
                return new PackageShelfAdder(new BookDetailActivityRef(bookDetailActivity), (ShelfRepository) EntityStatusUtils.defaultState.getValue());
            case 3:
                return new AuthLogoutResponse(bookDetailActivity, bookDetailActivity.productId, bookDetailActivity.fromLinkedProduct);
            default:
                int defaultMode = BookDetailActivity.DEFAULT_MODE;
                // The purchase source extra is normalized before it is used as the page name; a
                // missing extra is passed through as null.
                String pageName = BookPaths.normalizePurchaseSource(bookDetailActivity.getIntent().getStringExtra("extra_purchase_source"));
                // Apart from the page name, the checkout info arguments are fixed.
                return new CheckoutInfo(pageName, null, 1, 0);
        }
    }
}
