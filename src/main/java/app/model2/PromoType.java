/*
 * Enumerates three promotion kinds, each carrying an integer code from 1 to 3 that getType
 * returns.
 */
package app.model2;

public enum PromoType {
    
    PLATFORM(1),
    
    COUPON(2),
    
    TODOLIST(3);
    
    /**
     * Built once from values() to back getEntries.
     */
    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    
    private int type;
    
    private PromoType(int type) {
        this.type = type;
    }
    
    public final int getType() {
        return type;
    }
    
    /**
     * The code lives on the shared constant, so setType changes it for every user of that
     * constant.
     */
    public final void setType(int type) {
        this.type = type;
    }
    
    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}
