/*
 * Immutable set of ten on/off reader features, from search and selection through catalog and
 * trial, compared, hashed and printed by value. The constructor takes the flags in the same order
 * as the fields, so a swapped boolean argument still compiles but sets the wrong feature.
 */
package app.reader5;

import app.text2.TextUtils2;
import com.google.android.gms.internal.play_billing.g0_2;

public final class ReaderCapabilitySet {

    public final boolean search;
    public final boolean selection;
    public final boolean annotations;
    public final boolean tts;
    public final boolean chineseConversion;
    public final boolean fontSettings;
    public final boolean zoom;
    public final boolean bookmark;
    public final boolean catalog;
    public final boolean trial;

    public ReaderCapabilitySet(boolean search, boolean selection, boolean annotations, boolean tts, boolean chineseConversion, boolean fontSettings, boolean zoom, boolean bookmark, boolean catalog, boolean trial) {
        this.search = search;
        this.selection = selection;
        this.annotations = annotations;
        this.tts = tts;
        this.chineseConversion = chineseConversion;
        this.fontSettings = fontSettings;
        this.zoom = zoom;
        this.bookmark = bookmark;
        this.catalog = catalog;
        this.trial = trial;
    }

    /**
     * Two sets are equal only when every one of the ten flags matches, so changing any single flag
     * yields an unequal value.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReaderCapabilitySet)) {
            return false;
        }
        ReaderCapabilitySet readerCapabilitySet = (ReaderCapabilitySet) obj;
        return this.search == readerCapabilitySet.search && this.selection == readerCapabilitySet.selection && this.annotations == readerCapabilitySet.annotations && this.tts == readerCapabilitySet.tts && this.chineseConversion == readerCapabilitySet.chineseConversion && this.fontSettings == readerCapabilitySet.fontSettings && this.zoom == readerCapabilitySet.zoom && this.bookmark == readerCapabilitySet.bookmark && this.catalog == readerCapabilitySet.catalog && this.trial == readerCapabilitySet.trial;
    }

    public final int hashCode() {
        // Starts from search's hash times 31, mixes selection through catalog in field order with
        // multiplier 31, then adds trial's hash; keep this chain, equals and toString listing the
        // same fields, or equal sets could hash differently.
        return Boolean.hashCode(this.trial) + TextUtils2.mixBoolean(TextUtils2.mixBoolean(TextUtils2.mixBoolean(TextUtils2.mixBoolean(TextUtils2.mixBoolean(TextUtils2.mixBoolean(TextUtils2.mixBoolean(TextUtils2.mixBoolean(Boolean.hashCode(this.search) * 31, 31, this.selection), 31, this.annotations), 31, this.tts), 31, this.chineseConversion), 31, this.fontSettings), 31, this.zoom), 31, this.bookmark), 31, this.catalog);
    }

    public final String toString() {
        // Prints the flags in field order as name=value pairs and ends with trial and a closing
        // parenthesis.
        StringBuilder sb = g0_2.t("ReaderCapabilitySet(search=", this.search, ", selection=", this.selection, ", annotations=");
        g0_2.B(sb, this.annotations, ", tts=", this.tts, ", chineseConversion=");
        g0_2.B(sb, this.chineseConversion, ", fontSettings=", this.fontSettings, ", zoom=");
        g0_2.B(sb, this.zoom, ", bookmark=", this.bookmark, ", catalog=");
        sb.append(this.catalog);
        sb.append(", trial=");
        sb.append(this.trial);
        sb.append(')');
        return sb.toString();
    }
}
