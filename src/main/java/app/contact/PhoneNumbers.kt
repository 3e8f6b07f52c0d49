/*
 * Turns profile phone and email values into HistoryContact records of type Email, Mobile or None.
 * resolveContact uses the type stored in a history entry to choose which current profile field to
 * read. fromProfile picks a contact from a profile alone. Both hand phone numbers to
 * splitCountryCode, which separates a leading country code and, when no known code is usable,
 * falls back to extractCountryCode matching against countryCodePrefixes.
 */
package app.contact

import app.entity.AccountType
import app.entity.LoginHistoryEntity
import app.entity.UserProfile
import app.entity.UserDisplayUtils

/**
 * 历史联系方式解析。
 */
fun resolveContact(
    loginHistory: LoginHistoryEntity,
    basic: UserProfile
): HistoryContact? {
    // Only the type and the stored country code come from the history entry; the account is
    // re-read from the current profile, so a Mobile entry whose profile has no phone yields an
    // empty mobile contact.
    return when (loginHistory.toAccountType()) {
        AccountType.Mobile -> splitCountryCode(
            mobile = basic.phone.orEmpty().trim(),
            knownCountryCode = loginHistory.countryCode
        )
        AccountType.Email -> HistoryContact(
            accountType = AccountType.Email.value,
            account = basic.email.orEmpty().trim(),
            countryCode = ""
        )
        AccountType.Unknown -> fromProfile(basic)
        AccountType.None -> null
    }
}

/**
 * Email wins when both are present; a profile with neither, or a null profile, gives type None
 * with an empty account and code.
 */
fun fromProfile(userProfile: UserProfile?): HistoryContact {
    val mobile = userProfile?.phone?.trim()
    val email = userProfile?.email?.trim().orEmpty()
    if (email.isNotEmpty()) {
        return HistoryContact(AccountType.Email.value, email, "")
    }
    if (!mobile.isNullOrEmpty()) {
        return splitCountryCode(mobile, "")
    }
    return HistoryContact(AccountType.None.value, "", "")
}

/**
 * The known code is normalized first, and extraction from the number happens only when that result
 * is empty. With code "+1242", "+124255" becomes account "55"; "55" keeps its account and gains
 * the code; a number starting with some other "+" code is kept whole with an empty code.
 */
fun splitCountryCode(mobile: String, knownCountryCode: String): HistoryContact {
    val account = mobile.trim()
    val countryCode = UserDisplayUtils.normalizePhone(knownCountryCode).ifEmpty {
        extractCountryCode(account)
    }
    // A blank number still returns type Mobile, with an empty account and code.
    if (account.isEmpty()) {
        return HistoryContact(AccountType.Mobile.value, "", "")
    }
    return when {
        countryCode.isNotEmpty() && account.startsWith(countryCode) ->
            HistoryContact(AccountType.Mobile.value, account.removePrefix(countryCode), countryCode)
        countryCode.isNotEmpty() && !account.startsWith("+") ->
            HistoryContact(AccountType.Mobile.value, account, countryCode)
        else -> HistoryContact(AccountType.Mobile.value, account, "")
    }
}

/**
 * 从以 + 开头的纯数字号码中匹配已知区号，匹配不到时返回空串。
 */
private fun extractCountryCode(account: String): String {
    // Only "+" followed by nothing but digits is matched; anything else yields an empty string.
    if (!account.startsWith("+")) return ""
    val digits = account.drop(1)
    if (digits.any { it !in '0'..'9' }) return ""
    // Because the list is ordered longest first, "+124255" matches "+1242" before "+1". The number
    // must be longer than the prefix, so a bare "+1" gives an empty string.
    return countryCodePrefixes.firstOrNull { prefix ->
        account.startsWith(prefix) && account.length > prefix.length
    }.orEmpty()
}

/**
 * Each entry gets a leading "+", and the list is sorted by descending length so the first match in
 * extractCountryCode is the longest one.
 */
val countryCodePrefixes: List<String> =
    "1 7 20 27 30 31 32 33 34 36 39 40 41 43 44 45 46 47 48 49 51 52 53 54 55 56 57 58 60 61 62 63 64 65 66 77 81 82 84 86 90 91 92 93 94 95 98 212 213 216 218 220 221 222 223 224 225 226 227 228 229 230 231 232 233 234 235 236 237 238 239 240 241 242 243 244 245 246 248 249 250 251 252 253 254 255 256 257 258 260 261 262 263 264 265 266 267 268 269 290 291 297 298 299 345 350 351 352 353 354 355 356 358 359 370 371 372 373 374 375 376 377 378 379 380 381 382 385 386 387 389 420 421 423 500 501 502 503 504 505 506 507 508 509 537 590 591 592 593 594 595 596 597 598 599 670 672 673 674 675 676 677 678 679 680 681 682 683 685 686 687 688 689 690 691 692 850 852 853 855 856 872 880 886 960 961 962 963 964 965 966 967 968 970 971 972 973 974 975 976 977 992 993 994 995 996 998 1242 1246 1264 1268 1284 1340 1473 1649 1664 1670 1671 1684 1758 1784 1849 1868 1869 1876 1939"
        .split(' ').map { "+$it" }.sortedWith(Comparator { first, second -> second.length.compareTo(first.length) })
