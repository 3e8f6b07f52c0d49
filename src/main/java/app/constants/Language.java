/*
 * Five supported languages, each carrying a language-tag string with a script subtag and, for two
 * of them, a region, such as "zh-Hant-TW"; English uses plain "en".
 */
package app.constants;

public enum Language {


    SimplifiedChinese("zh-Hans"),


    TraditionalChinese("zh-Hant"),


    TraditionalChineseTW("zh-Hant-TW"),


    TraditionalChineseHK("zh-Hant-HK"),


    English("en");

    private final String value;

    Language(String _value) {
        this.value = _value;
    }

    public final String getValue() {
        return this.value;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
