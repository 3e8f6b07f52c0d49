/*
 * Static helpers that load a field by reflection, open the home screen, scan a query string and
 * build a Locator from JSON. parseLocator reads the JSON through JsonExtensions and checks href
 * and media type first. It then builds LocatorLocations and HighlightText around them. openStore
 * routes through openHome with the store tab. None of the helpers keep state between calls.
 */
package app.epub

import android.app.Activity
import android.content.Context
import android.content.Intent

import app.media.types.MediaType
import com.pelnetec.talnenia.ui.home.HomeMainActivity

import io.sentry.SentryLevel
import io.sentry.ILogger as p0_2

import home.HomeTab
import direction.HighlightText
import direction.Locator
import direction.LocatorLocations
import extensions.JsonExtensions
import url.UrlParser

import java.lang.reflect.Field

import org.json.JSONObject

class AppHelper(
    val kind: Int
) {

    companion object {
        /**
         * Looks up a declared field named "tag" on the named class and makes it accessible. Any
         * failure, such as a missing class or field, is logged as a warning and returns null
         * instead of throwing.
         */
        @JvmStatic
        fun loadTagField(logger: p0_2, className: String): Field? {
            return try {
                val declaredField = Class.forName(className).getDeclaredField("tag")
                declaredField.isAccessible = true
                declaredField
            } catch (e: Exception) {
                logger.log(SentryLevel.WARNING, "Could not load $className.tag field")
                null
            }
        }

        @JvmStatic
        fun openHome(context: Context, homeTab: HomeTab) {
            val intent = Intent(context, HomeMainActivity::class.java)
            val presence = context is Activity
            // Starting from a non-activity context needs a new task.
            if (!presence) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("HomeTab", homeTab.tab)
            context.startActivity(intent)
            // After the launch, the calling activity is finished so it leaves the back stack,
            // unless it is the home activity itself.
            if (presence && context !is HomeMainActivity) {
                (context as Activity).finish()
            }
        }

        @JvmStatic
        fun openStore(context: Context) {
            openHome(context, HomeTab.STORE)
        }

        /**
         * Skips every "&"-separated pair that lacks "customer_id=" and, in the first pair that has
         * it, takes the text between its first and second "=". For example, "a=1&customer_id=42"
         * gives "42".
         */
        @JvmStatic
        fun scanCustomerId(query: String) {
            for (keyValueStr in query.split("&")) {
                if (!keyValueStr.contains("customer_id=", false)) {
                    continue
                }
                val keyValue = keyValueStr.split("=")
                if (keyValue.size > 1) {
                    val customerId = keyValue[1]
                    break
                }
            }
        }

        @JvmStatic
        fun parseLocator(json: JSONObject?): Locator? {
            val href = json?.let { JsonExtensions.optNullableString(it, "href") }
            val type = json?.let { JsonExtensions.optNullableString(it, "type") }
            // Both href and type are required. A null JSON object, a missing key, or an href or
            // type that fails to parse makes the whole result null.
            if (href == null || type == null) return null
            val parsedHref = UrlParser.parseHref(href) ?: return null
            val contentType = MediaType.parse(type) ?: return null
            val title = json?.let { JsonExtensions.optNullableString(it, "title") }
            val locationsJson = json?.optJSONObject("locations")
            val locations = run {
                // Read values are removed from the JSON, the rest becomes the other locations.
                val fragments =
                    locationsJson?.let { JsonExtensions.optStrings(it, "fragments", true) }?.takeIf { it.isNotEmpty() }
                        ?: locationsJson?.let { JsonExtensions.optStrings(it, "fragment", true) }
                        ?: emptyList()
                // Out-of-range values are dropped rather than rejected. progression and
                // totalProgression must lie in 0.0..1.0 and position must be positive. So a
                // progression of 1.5 or a position of 0 becomes null, while the locator is still
                // built. fragments comes from "fragments" when that list is non-empty, otherwise
                // from "fragment".
                LocatorLocations(
                    fragments = fragments,
                    progression = locationsJson?.let { JsonExtensions.optNullableDouble(it, "progression", true) }
                        ?.takeIf { it in 0.0..1.0 },
                    position = locationsJson?.let { JsonExtensions.optNullableInt(it, "position", true) }
                        ?.takeIf { it > 0 },
                    totalProgression = locationsJson?.let { JsonExtensions.optNullableDouble(it, "totalProgression", true) }
                        ?.takeIf { it in 0.0..1.0 },
                    otherLocations = locationsJson?.let { JsonExtensions.toMap(it) } ?: emptyMap()
                )
            }
            val textJson = json?.optJSONObject("text")
            // A HighlightText is always created. When there is no "text" object, all three of its
            // parts are null.
            val text =
                HighlightText(
                    textJson?.let { JsonExtensions.optNullableString(it, "before") },
                    textJson?.let { JsonExtensions.optNullableString(it, "highlight") },
                    textJson?.let { JsonExtensions.optNullableString(it, "after") }
                )
            return Locator(
                href = parsedHref,
                mediaType = contentType,
                title = title,
                locations = locations,
                text = text
            )
        }
    }
}
