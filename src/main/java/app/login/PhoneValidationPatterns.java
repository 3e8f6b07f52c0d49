package app.login;

/**
 * Country code is + and 1–4 digits with no leading 0. Mobile is 11 digits starting 13–19.
 */
public abstract class PhoneValidationPatterns {

    public static final jw.p_2 countryCodePattern =
            new jw.p_2("\\+[1-9][0-9]{0,3}");

    public static final jw.p_2 mobilePattern =
            new jw.p_2("1[3-9][0-9]{9}");
}
