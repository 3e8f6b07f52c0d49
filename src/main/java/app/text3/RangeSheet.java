package app.text3;

import java.util.ArrayList;

public final class RangeSheet {
    public String name;
    public String lastValue;
    public ArrayList rows;

    /**
     * The rows as a book's chapters: a row's index is the chapter number, its keys the verse
     * numbers and its values the verse links, in the same order.
     */
    public final ArrayList<Row> getChapters() {
        return (ArrayList<Row>) this.rows;
    }

    /**
     * Writes value into columns startKey to endKey (1-based, inclusive) of the row numbered
     * rowIndex. If no such row exists, a new one is appended. Exceptions are printed, not thrown.
     */
    public final void setRange(String value, int rowIndex, int startKey, int endKey) {
        ArrayList sheetRows = this.rows;
        try {
            for (Row row : (ArrayList<Row>) sheetRows) {
                if (rowIndex == row.index) {
                    fillRow(row, startKey, endKey, value);
                    return;
                }
            }
            Row newRow = new Row();
            newRow.keys = new ArrayList();
            newRow.values = new ArrayList();
            newRow.index = rowIndex;
            fillRow(newRow, startKey, endKey, value);
            sheetRows.add(newRow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void fillRow(Row row, int startKey, int endKey, String value) {
        ArrayList keys = row.keys;
        ArrayList values = row.values;
        // Keys hold 1-based column numbers, so size is the next free column. For example, with 3
        // keys and startKey 6, columns 4 and 5 are filled first.
        int size = keys.size() + 1;
        // Fill the gap before startKey with the previous value, or with the new one
        if (startKey > size) {
            // Gap columns reuse the previous value only when lastValue is non-empty and the row
            // already has values. lastValue must be non-null here.
            String commonValue = (this.lastValue.isEmpty() || values.isEmpty()) ? value : this.lastValue;
            while (size < startKey) {
                keys.add(String.valueOf(size));
                values.add(commonValue);
                size++;
            }
        }
        while (startKey <= endKey) {
            int index = startKey - 1;
            if (index < keys.size()) {
                values.set(index, value);
            } else {
                keys.add(String.valueOf(startKey));
                values.add(value);
            }
            startKey++;
        }
        this.lastValue = value;
    }
}
