/*
 * An immutable pair of year and month, compared by value.
 */
package entity.store.serializers;

import app.parcel.TextBuilder;

public final class ProductYearMonth {
    public final int year;
    public final int month;

    public ProductYearMonth(int year, int month) {
        this.year = year;
        this.month = month;
    }

    @Override
    public final boolean equals(Object other) {
        // Identity shortcut before the field checks.
        if (this == other) return true;
        if (!(other instanceof ProductYearMonth)) return false;
        ProductYearMonth that = (ProductYearMonth) other;
        if (year != that.year) {
            return false;
        }
        if (month != that.month) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The year is weighted by 31 and the month added: year 10 and month 2 give 10 × 31 + 2 =
        // 312.
        return Integer.hashCode(month) + (Integer.hashCode(year) * 31);
    }

    @Override
    public final String toString() {
        return TextBuilder.build("ProductYearMonth(year=", year, month, ", month=", ")");
    }
}
