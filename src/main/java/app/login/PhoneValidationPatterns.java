/*
 * Shared regexes: "+" followed by 1 to 4 digits not starting with 0, and 11 digits beginning with
 * 1 then 3 to 9.
 */
package app.login;

public abstract class PhoneValidationPatterns {

    public static final kotlin.text.Regex countryCodePattern =
            new kotlin.text.Regex("\\+[1-9][0-9]{0,3}");

    public static final kotlin.text.Regex mobilePattern =
            new kotlin.text.Regex("1[3-9][0-9]{9}");
}
