/*
 * Immutable value that pairs a product id with whether the product is purchased. Equality and
 * hashing both use the two fields.
 */
package app.store;

public final class ProductPurchaseState {
    public final long productId;
    public final boolean purchased;
    public ProductPurchaseState(long productId, boolean purchased) {
        this.productId = productId;
        this.purchased = purchased;
    }
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProductPurchaseState)) {
            return false;
        }
        ProductPurchaseState other = (ProductPurchaseState) obj;
        if (this.productId != other.productId) {
            return false;
        }
        return this.purchased == other.purchased;
    }
    public final int hashCode() {
        // Example: id 5 and purchased true give 5*31 + 1231 = 1386, because Boolean.hashCode(true)
        // is 1231.
        int iHashCode = Long.hashCode(this.productId) * 31;
        return iHashCode + Boolean.hashCode(this.purchased);
    }
    public final String toString() {
        // The output begins "Product(" rather than the class name.
        return "Product(id=" + this.productId + ", purchased=" + this.purchased + ")";
    }
}
