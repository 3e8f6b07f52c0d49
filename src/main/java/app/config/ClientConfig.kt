/*
 * Parses a client configuration JSON string into a few public fields: the raw text, three required
 * strings (client API URL, environment, merchant ID), the PayPal flag, an ordered set of challenge
 * names, and a currency code and display name taken from the nested paypal object. All the work
 * happens in the single constructor, which reads the sections in turn with optional lookups and
 * defaults. Malformed JSON or a missing required key throws JSONException, so no partly built
 * object is returned.
 */
package app.config

import android.text.TextUtils
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.Locale
import json.JsonUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds values parsed from a client configuration. The same fields also back the
 * type-parameter context, the wheel scrolling and the profile writing that the
 * other constructors set up.
 */
class ClientConfig {
    /**
     * Stays false when the key is missing or its value can't be read as a boolean.
     */
    @JvmField
    var paypalEnabled: Boolean = false
    /**
     * The three vals here and merchantId must each be assigned exactly once by the constructor;
     * they are typed Any? although they hold the Strings from getString, so readers have to cast.
     */
    @JvmField
    val clientApiUrl: Any?
    @JvmField
    val environment: Any?
    @JvmField
    val displayName: Any?
    @JvmField
    var currencyIsoCode: Any? = null
    @JvmField
    val merchantId: Any?
    @JvmField
    var challenges: Any? = null
    /**
     * Holds the unparsed input text exactly as it was passed in.
     */
    @JvmField
    var rawConfig: Any? = null

    /**
     * Any JSONException from parsing or from a required getString propagates to the caller.
     */
    @Throws(JSONException::class)
    constructor(
        configJson: String
    ) {
        rawConfig = configJson
        val json = JSONObject(configJson)
        JsonUtils.optString(json, "assetsUrl", "")
        // getString throws when the key is absent, which makes clientApiUrl a required key.
        clientApiUrl = json.getString("clientApiUrl")

        // A LinkedHashSet keeps first-seen order and drops repeats: ["cvv","postal_code","cvv"]
        // becomes {cvv, postal_code}.
        challenges = LinkedHashSet<String>()
        // optJSONArray gives null when the key is missing or is not an array, and challenges then
        // stays an empty set.
        val challengesJson: JSONArray? = json.optJSONArray("challenges")
        if (challengesJson != null) {
            val challengeCount = challengesJson.length()
            for (challengeIndex in 0..<challengeCount) {
                (challenges as LinkedHashSet<String>).add(challengesJson.optString(challengeIndex, ""))
            }
        }

        val braintreeApiJson: JSONObject? = json.optJSONObject("braintreeApi")
        val braintreeAccessToken: String? = JsonUtils.optString(braintreeApiJson, "accessToken", "")
        JsonUtils.optString(braintreeApiJson, "url", "")
        TextUtils.isEmpty(braintreeAccessToken)

        val creditCardsJson: JSONObject? = json.optJSONObject("creditCards")

        // The safe call yields null when the creditCards object is absent, so the loop below is
        // skipped and the list stays empty.
        val supportedCardTypesJson: JSONArray? = creditCardsJson?.optJSONArray("supportedCardTypes")
        val supportedCardTypes: MutableList<String?> = ArrayList()
        if (supportedCardTypesJson != null) {
            val supportedCardTypesSize: Int = supportedCardTypesJson.length()
            for (supportedCardTypeIndex in 0..<supportedCardTypesSize) {
                supportedCardTypes.add(supportedCardTypesJson.optString(supportedCardTypeIndex, ""))
            }
        }

        creditCardsJson?.optBoolean("collectDeviceData", false)
        JsonUtils.optString(json, "cardinalAuthenticationJWT", null)
        // Required like clientApiUrl: a missing key aborts construction here.
        environment = json.getString("environment")

        val androidPay: JSONObject? = json.optJSONObject("androidPay")
        androidPay?.optBoolean("enabled", false)
        JsonUtils.optString(androidPay, "googleAuthorizationFingerprint", null)
        JsonUtils.optString(androidPay, "environment", null)
        JsonUtils.optString(androidPay, "displayName", "")
        val supportedNetworksJson: JSONArray? = androidPay?.optJSONArray("supportedNetworks")
        val supportedNetworks: MutableList<String?> = ArrayList()
        if (supportedNetworksJson != null) {
            val supportedNetworksSize: Int = supportedNetworksJson.length()
            for (networkIndex in 0..<supportedNetworksSize) {
                // An entry whose read throws JSONException is skipped rather than aborting the
                // constructor, so this list can end up shorter than the JSON array.
                try {
                    supportedNetworks.add(supportedNetworksJson.getString(networkIndex))
                } catch (ignored: JSONException) {
                }
            }
        }

        JsonUtils.optString(androidPay, "paypalClientId", "")
        val graphQL: JSONObject? = json.optJSONObject("graphQL")

        val graphQLUrl: String? = JsonUtils.optString(graphQL, "url", "")
        val graphQLFeatures: JSONArray? = graphQL?.optJSONArray("features")
        // A HashSet collapses duplicate feature names and keeps no order.
        val features: MutableSet<String?> = HashSet()
        if (graphQLFeatures != null) {
            val featuresSize: Int = graphQLFeatures.length()
            for (featureIndex in 0..<featuresSize) {
                features.add(graphQLFeatures.optString(featureIndex, ""))
            }
        }

        TextUtils.isEmpty(graphQLUrl)

        // Reads the top-level flag, not anything inside the paypal object.
        paypalEnabled = json.optBoolean("paypalEnabled", false)
        json.optBoolean("threeDSecureEnabled", false)
        JsonUtils.optString(json, "merchantAccountId", null)
        // Third required key; it is read after all the optional sections above.
        merchantId = json.getString("merchantId")

        val payPalJson: JSONObject? = json.optJSONObject("paypal")
        TextUtils.isEmpty(JsonUtils.optString(payPalJson, "directBaseUrl", null))
        val paypalDisplayName: String? = JsonUtils.optString(payPalJson, "displayName", null)
        JsonUtils.optString(payPalJson, "clientId", null)
        JsonUtils.optString(payPalJson, "privacyUrl", null)
        JsonUtils.optString(payPalJson, "userAgreementUrl", null)
        JsonUtils.optString(payPalJson, "environment", null)
        payPalJson?.optBoolean("touchDisabled", true)
        val paypalCurrencyIsoCode: String? = JsonUtils.optString(payPalJson, "currencyIsoCode", null)

        val venmoJson: JSONObject? = json.optJSONObject("payWithVenmo")
        val venmoAccessToken: String? = JsonUtils.optString(venmoJson, "accessToken", "")
        JsonUtils.optString(venmoJson, "environment", "")
        JsonUtils.optString(venmoJson, "merchantId", "")
        // isNull is true both for a missing key and for an explicit JSON null, so the flag is read
        // only when a real value is present.
        if (venmoJson != null && !venmoJson.isNull("enrichedCustomerDataEnabled")) {
            venmoJson.optBoolean("enrichedCustomerDataEnabled", false)
        }
        TextUtils.isEmpty(venmoAccessToken)

        val visaCheckoutJson: JSONObject? = json.optJSONObject("visaCheckout")
        val visaCheckoutApiKey: String? = JsonUtils.optString(visaCheckoutJson, "apikey", "")
        JsonUtils.optString(visaCheckoutJson, "externalClientId", "")

        val visaSupportedCardTypesJson: JSONArray? = visaCheckoutJson?.optJSONArray("supportedCardTypes")
        val visaSupportedCardTypes: MutableList<String> = ArrayList()
        if (visaSupportedCardTypesJson != null) {
            val visaSupportedCardTypesSize: Int = visaSupportedCardTypesJson.length()
            for (visaSupportedCardTypeIndex in 0..<visaSupportedCardTypesSize) {
                visaSupportedCardTypes.add(
                    visaSupportedCardTypesJson.optString(
                        visaSupportedCardTypeIndex,
                        ""
                    )
                )
            }
        }

        visaCheckoutJson?.optBoolean("collectDeviceData", false)
        val visaCheckoutSupportedPaymentCards: MutableList<String> = ArrayList()
        for (cardType in visaSupportedCardTypes) {
            // Lowercasing with Locale.ROOT keeps matching independent of the device locale. "Visa"
            // and "American Express" map to VISA and AMEX, and unrecognised names are dropped.
            when (cardType.lowercase(Locale.ROOT)) {
                "mastercard" -> visaCheckoutSupportedPaymentCards.add("MASTERCARD")
                "american express" -> visaCheckoutSupportedPaymentCards.add("AMEX")
                "visa" -> visaCheckoutSupportedPaymentCards.add("VISA")
                "discover" -> visaCheckoutSupportedPaymentCards.add("DISCOVER")
                else -> {}
            }
        }

        visaCheckoutApiKey == ""

        val threeDSecureCvv: Boolean = (challenges as LinkedHashSet<String>).contains("cvv")
        val threeDSecurePostalCode: Boolean = (challenges as LinkedHashSet<String>).contains("postal_code")
        // Currency and display name come from the nested paypal object, read with null as the
        // fallback, not from the top level.
        currencyIsoCode = paypalCurrencyIsoCode
        displayName = paypalDisplayName
    }

}
