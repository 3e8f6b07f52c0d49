/*
 * Immutable menu entry holding int icon and label values, a testId string and a danger flag,
 * compared, hashed and printed by all four fields.
 */
package app.shelf2;

import ui.layout.HashUtils;

public final class GroupManageMenuItem {

    public final int icon;
    public final int label;
    public final String testId;
    public final boolean isDanger;

    public GroupManageMenuItem(int icon, int label, String testId, boolean isDanger) {
        this.icon = icon;
        this.label = label;
        this.testId = testId;
        this.isDanger = isDanger;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GroupManageMenuItem)) return false;
        GroupManageMenuItem that = (GroupManageMenuItem) other;

        // testId.equals throws NullPointerException when this item's testId is null, while a null
        // testId on the other item just yields false.
        return icon == that.icon &&
               label == that.label &&
               testId.equals(that.testId) &&
               isDanger == that.isDanger;
    }

    @Override
    public final int hashCode() {
        // Folds icon times 31 with label through HashUtils.combine, adds testId via combineString,
        // then adds isDanger's hash; it uses the same fields as equals, so equal items hash alike.
        return Boolean.hashCode(isDanger) + HashUtils.combineString(HashUtils.combine(label, Integer.hashCode(icon) * 31, 31), 31, testId);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("GroupManageMenuItem(icon=");
        sb.append(icon);
        sb.append(", label=");
        sb.append(label);
        sb.append(", testId=");
        sb.append(testId);
        sb.append(", isDanger=");
        sb.append(isDanger);
        sb.append(")");

        return sb.toString();
    }
}
