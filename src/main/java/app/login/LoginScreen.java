/*
 * Four login screens in fixed order, ordinals 0 to 3; getEntries returns an immutable EnumEntries
 * list built once from values().
 */
package app.login;

public enum LoginScreen {
    AccountList,
    PasswordLogin,
    ThirdPartyEntry,
    AccountRegister;

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final kotlin.enums.EnumEntries $ENTRIES =
            kotlin.enums.EnumEntriesKt.enumEntries(values());
}
