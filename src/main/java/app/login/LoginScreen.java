package app.login;

/**
 * getEntries returns a list built once from values(), in declaration order.
 */
public enum LoginScreen {
    AccountList,
    PasswordLogin,
    ThirdPartyEntry,
    AccountRegister;

    public static dt.a_2 getEntries() {
        return $ENTRIES;
    }

    private static final dt.a_2 $ENTRIES =
            bc.a_2.h(values());
}
