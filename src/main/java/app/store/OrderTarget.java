/*
 * PurchaseTarget value that names a purchase by order id and product id. Two targets are equal
 * only when both ids match.
 */
package app.store;

public final class OrderTarget implements PurchaseTarget {
    public final long orderId;
    public final long productId;
    public OrderTarget(long orderId, long productId) {
        this.orderId = orderId;
        this.productId = productId;
    }
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OrderTarget)) {
            return false;
        }
        OrderTarget orderTarget = (OrderTarget) obj;
        if (this.orderId != orderTarget.orderId) {
            return false;
        }
        return this.productId == orderTarget.productId;
    }
    public final int hashCode() {
        // Example: orderId 1 and productId 2 give 2 + 1*31 = 33, since Long.hashCode of a small
        // non-negative value is the value itself.
        return Long.hashCode(this.productId) + (Long.hashCode(this.orderId) * 31);
    }
    public final String toString() {
        // The output begins "Order(" rather than the class name.
        StringBuilder sb = new StringBuilder("Order(orderId=");
        sb.append(this.orderId);
        sb.append(", productId=");
        sb.append(this.productId);
        sb.append(")");
        return sb.toString();
    }
}
