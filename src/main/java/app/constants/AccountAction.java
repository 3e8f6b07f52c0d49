package app.constants;

public enum AccountAction {
    /**
     * 注册
     */
    REGISTER0(1),

    /**
     * 重置
     */
    RESET(2);

    private int value;

    AccountAction(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Changes the code shared by every user of this constant for as long as the process runs.
     */
    public final void setValue(int i) {
        this.value = i;
    }

    public static dt.a_2 getEntries() {
        return ENTRIES;
    }

    private static final dt.a_2 ENTRIES = bc.a_2.h(values());
}
