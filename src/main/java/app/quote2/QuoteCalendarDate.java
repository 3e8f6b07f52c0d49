/*
 * Immutable value holding a calendar date as four integers: year, month, day and weekday. It
 * provides field-wise equality, hashing and a text form, and the constructor checks no ranges.
 */
package app.quote2;

import app.cursor.CursorColumns;
import ui.layout.HashUtils;

public final class QuoteCalendarDate {
    public final int day;
    public final int month;
    public final int weekday;
    public final int year;

    public QuoteCalendarDate(int year, int month, int day, int weekday) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.weekday = weekday;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        // The same reference short-circuits to true; otherwise every field must match, checked in
        // the order year, month, day, weekday.
        if (this != obj) {
            if (!(obj instanceof QuoteCalendarDate)) {
                return false;
            }
            if (year != ((QuoteCalendarDate)obj).year) {
                return false;
            }
            if (month != ((QuoteCalendarDate)obj).month) {
                return false;
            }
            if (day != ((QuoteCalendarDate)obj).day) {
                return false;
            }
            if (weekday != ((QuoteCalendarDate)obj).weekday) {
                return false;
            }
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Folds year, month and day with multiplier 31 through the shared helper, then adds the
        // weekday hash, which for an int is the value itself.
        return Integer.hashCode(weekday) + HashUtils.addIntHash(day, HashUtils.addIntHash(month, Integer.hashCode(year) * 31, 31), 31);
    }

    @Override // java.lang.Object
    public String toString() {
        return CursorColumns.startBuilder("QuoteCalendarDate(year=", year, month, ", month=", ", day=").append(day).append(", weekday=").append(weekday).append(")").toString();
    }
}
