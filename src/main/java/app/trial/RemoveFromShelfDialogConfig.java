/*
 * Immutable settings for the remove-from-shelf dialog: resource ids for the title and confirm
 * text, an optional subtitle id and a danger flag. equals, hashCode and toString all cover every
 * one of the four fields.
 */
package app.trial;

import app.cursor.CursorColumns;
import ui.layout.HashUtils;

public final class RemoveFromShelfDialogConfig {
    public final boolean danger;
    public final int confirmTextRes;
    /**
     * Null means no subtitle. equals compares it with Objects.equals, so two null subtitles match,
     * and Objects.hashCode counts a null as 0.
     */
    public final Integer subtitleRes;
    public final int titleRes;

    public RemoveFromShelfDialogConfig(int titleRes, int confirmTextRes, Integer subtitleRes, boolean danger) {
        this.titleRes = titleRes;
        this.confirmTextRes = confirmTextRes;
        this.subtitleRes = subtitleRes;
        this.danger = danger;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof RemoveFromShelfDialogConfig) {
                RemoveFromShelfDialogConfig removeFromShelfDialogConfig = (RemoveFromShelfDialogConfig) obj;
                if (this.titleRes == removeFromShelfDialogConfig.titleRes && this.confirmTextRes == removeFromShelfDialogConfig.confirmTextRes && java.util.Objects.equals(this.subtitleRes, removeFromShelfDialogConfig.subtitleRes) && this.danger == removeFromShelfDialogConfig.danger) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Title times 31 seeds the hash, and HashUtils.combine folds in the confirm text id. The
        // subtitle hash is then added and the sum multiplied by 31. The danger flag adds 1231 when
        // true or 1237 when false.
        int hashCode = Integer.hashCode(this.titleRes) * 31;
        int combined = HashUtils.combine(this.confirmTextRes, hashCode, 31);
        int hashCode2 = (java.util.Objects.hashCode(this.subtitleRes) + combined) * 31;
        return Boolean.hashCode(this.danger) + hashCode2;
    }

    @Override
    public final String toString() {
        StringBuilder builder = CursorColumns.newBuilderWithInts("RemoveFromShelfDialogConfig(titleRes=", this.titleRes, this.confirmTextRes, ", confirmTextRes=", ", subtitleRes=");
        // subtitleRes is appended as an Integer object, so an absent subtitle prints as null.
        builder.append(this.subtitleRes);
        builder.append(", danger=");
        builder.append(this.danger);
        builder.append(")");
        return builder.toString();
    }
}
