/*
 * Turns a diff between two lists into per-source change records: each method receives positions
 * from a diff replay and appends one record per affected item to the shared changes map. With kind
 * 0 the items are ListEntry values keyed by entry.location.getSource(), and any other kind treats
 * them as uz.g_2 values keyed through their b field. Positions index newItems, except for
 * removals, which index oldItems because removed items exist only there. Records are appended in
 * call order, so each key's list follows the order in which the diff reports them.
 */
package app.text;

import direction.Href;
import androidx.recyclerview.widget.h0_2;

import java.util.LinkedHashMap;
import java.util.List;

public final class DiffCallback implements h0_2 {
    /**
     * 0 selects the ListEntry path; every other value takes the default branch.
     */
    public final int kind;
    public final List newItems;
    /**
     * Filled in place and owned by the caller; keys are sources, and values are lists of change
     * records grown by the DiffCoroutine helpers.
     */
    public final LinkedHashMap changes;
    public final List oldItems;

    public DiffCallback(List newItems, LinkedHashMap changes, List oldItems, int kind) {
        this.kind = kind;
        this.newItems = newItems;
        this.changes = changes;
        this.oldItems = oldItems;
    }

    /**
     * Records a move. The item is read at toPosition in newItems because that is where it now
     * sits, and both positions are kept in the record.
     */
    @Override
    public void a(int fromPosition, int toPosition) {
        switch (kind) {
            case 0: {
                ListEntry entry = (ListEntry) this.newItems.get(toPosition);
                LinkedHashMap linkedHashMap = this.changes;
                EntryMoved entryMoved = new EntryMoved(entry.id, fromPosition, toPosition);
                Href href = entry.location.getSource();
                DiffCoroutine.appendChange(linkedHashMap, entryMoved, href);
                return;
            }
            default: {
                uz.g_2 decoration = (uz.g_2) this.newItems.get(toPosition);
                LinkedHashMap linkedHashMap = this.changes;
                uz.i_2 decorationMoved = new uz.i_2(decoration.a, fromPosition, toPosition);
                i00.y_2 locator = decoration.b;
                DiffCoroutine.appendUpdate(linkedHashMap, decorationMoved, locator);
                return;
            }
        }
    }

    /**
     * Records insertions for count items starting at position in newItems; for example, position 2
     * and count 3 append records for indices 2, 3 and 4, and count 0 appends nothing.
     */
    @Override
    public void b(int position, int count) {
        switch (kind) {
            case 0:
                for (int i = 0; i < count; i++) {
                    ListEntry entry = (ListEntry) this.newItems.get(position + i);
                    LinkedHashMap linkedHashMap = this.changes;
                    EntryInserted entryInserted = new EntryInserted(entry);
                    Href href = entry.location.getSource();
                    DiffCoroutine.appendChange(linkedHashMap, entryInserted, href);
                }
                return;
            default:
                for (int i = 0; i < count; i++) {
                    uz.g_2 decoration = (uz.g_2) this.newItems.get(position + i);
                    LinkedHashMap linkedHashMap = this.changes;
                    uz.h_2 decorationInserted = new uz.h_2(decoration);
                    i00.y_2 locator = decoration.b;
                    DiffCoroutine.appendUpdate(linkedHashMap, decorationInserted, locator);
                }
                return;
        }
    }

    /**
     * Records removals by reading oldItems, the only list still holding the removed items; only
     * the id (or field a) goes into the record, while the old item's own source picks the key.
     */
    @Override
    public void c(int position, int count) {
        switch (kind) {
            case 0:
                for (int i = 0; i < count; i++) {
                    ListEntry entry = (ListEntry) this.oldItems.get(position + i);
                    LinkedHashMap linkedHashMap = this.changes;
                    EntryRemoved entryRemoved = new EntryRemoved(entry.id);
                    Href href = entry.location.getSource();
                    DiffCoroutine.appendChange(linkedHashMap, entryRemoved, href);
                }
                return;
            default:
                for (int i = 0; i < count; i++) {
                    uz.g_2 decoration = (uz.g_2) this.oldItems.get(position + i);
                    LinkedHashMap linkedHashMap = this.changes;
                    uz.j_2 decorationRemoved = new uz.j_2(decoration.a);
                    i00.y_2 locator = decoration.b;
                    DiffCoroutine.appendUpdate(linkedHashMap, decorationRemoved, locator);
                }
                return;
        }
    }

    /**
     * Records content changes and carries the whole new item, so the record holds its current
     * state.
     */
    @Override
    public void d(int position, int count) {
        switch (kind) {
            case 0:
                for (int i = 0; i < count; i++) {
                    ListEntry entry = (ListEntry) this.newItems.get(position + i);
                    LinkedHashMap linkedHashMap = this.changes;
                    EntryChanged entryChanged = new EntryChanged(entry);
                    Href href = entry.location.getSource();
                    DiffCoroutine.appendChange(linkedHashMap, entryChanged, href);
                }
                return;
            default:
                for (int i = 0; i < count; i++) {
                    uz.g_2 decoration = (uz.g_2) this.newItems.get(position + i);
                    LinkedHashMap linkedHashMap = this.changes;
                    uz.k_2 decorationChanged = new uz.k_2(decoration);
                    i00.y_2 locator = decoration.b;
                    DiffCoroutine.appendUpdate(linkedHashMap, decorationChanged, locator);
                }
                return;
        }
    }
}
