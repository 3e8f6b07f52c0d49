/*
 * PurchaseTarget that names a purchase by product id alone. It never equals an OrderTarget with
 * the same productId, because equals checks the class.
 */
package app.store;

public final class ProductTarget implements PurchaseTarget {
    public final long productId;
    public ProductTarget(long productId) {
        this.productId = productId;
    }
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof ProductTarget && this.productId == ((ProductTarget) obj).productId;
    }
    public final int hashCode() {
        return Long.hashCode(this.productId);
    }
    public final String toString() {
        return "Product(productId=" + this.productId + ")";
    }
}
