/*
 * Fills ordinal-to-case tables for AccountType and LoginMethod once, when the class is loaded, so
 * a switch can index by ordinal() and get a fixed case number. For example, AccountType.Email at
 * any ordinal maps to 2, and LoginMethod.Apple maps to 1.
 */
package app.contact;

import app.entity.AccountType;
import app.entity.LoginMethod;

// Maps enum ordinals to their switch case indices.
public abstract class KindSwitchMap {
    public static final int[] $SwitchMap$app$entity$ContactType;

    static {
        int[] map = new int[AccountType.values().length];
        // Each store sits in its own try. If a constant is missing at run time, the
        // NoSuchFieldError is swallowed and that slot stays 0, which no case uses.
        try {
            map[AccountType.Mobile.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[AccountType.Email.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[AccountType.None.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[AccountType.Unknown.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$entity$ContactType = map;
        // LoginMethod cases run Apple 1, Google 2, Mobile 3 and Email 4, and a missing constant
        // again leaves 0.
        int[] methodMap = new int[LoginMethod.values().length];
        try {
            methodMap[LoginMethod.Apple.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            methodMap[LoginMethod.Google.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            methodMap[LoginMethod.Mobile.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            methodMap[LoginMethod.Email.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
