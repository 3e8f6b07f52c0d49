package app.constants;

public enum Language {


    SimplifiedChinese("zh-Hans"),


    TraditionalChinese("zh-Hant"),


    TraditionalChineseTW("zh-Hant-TW"),


    TraditionalChineseHK("zh-Hant-HK"),


    English("en");

    /**
     * Language tags, not Locale objects. The TW and HK entries narrow zh-Hant by region.
     */
    private final String value;

    Language(String _value) {
        this.value = _value;
    }

    public final String getValue() {
        return this.value;
    }

    public static dt.a_2 getEntries() {
        return ENTRIES;
    }

    private static final dt.a_2 ENTRIES = bc.a_2.h(values());
    public static final DelayedTask Companion = new DelayedTask();
}
