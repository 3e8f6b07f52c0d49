/*
 * Turns a 28-value argument array into a UserResource by position, converting numeric slots
 * through Number so that any boxed numeric type is accepted. The instance's typeId picks a branch,
 * but both branches check the size and map every index identically, so KIND_0 and KIND_1 give
 * equal results for the same arguments. Callers can reuse the shared companion instances rather
 * than constructing new ones.
 */
package app.userdata

import app.library.UserResource
import kotlin.jvm.functions.FunctionN

/**
 * As a FunctionN it can be called with any number of arguments, so the size check inside invoke,
 * not the type, enforces the count of 28.
 */
internal class ResourceArgsFactory(
    private val typeId: Int,
) : FunctionN<UserResource> {
    /**
     * Reports 28 to match the size that invoke requires. The two must change together if a column
     * is added.
     */
    override val arity: Int
        get() = 28

    /**
     * typeId 0 takes the first branch, and every other value, such as 1 or 7, takes else.
     */
    override fun invoke(vararg args: Any?): UserResource = when (typeId) {
        // Numeric slots go through Number, so a boxed Int in slot 1 becomes a Long orderId and a
        // Double 2.9 in slot 12 truncates to status 2. A Long outside the Int range wraps when
        // narrowed by toInt. Slots 0, 23, 24 and 27 are non-null String casts, so a null there
        // throws.
        0 -> {
            // Runs before any cast, so a short array fails here with IllegalArgumentException
            // rather than an index error partway through, and an overlong array is rejected
            // instead of having its extras ignored.
            require(args.size == 28) { "Expected 28 arguments" }
            // args[i] fills the i-th column of UserResource, in table order.
            UserResource(
                resourceId = args[0] as String,
                orderId = (args[1] as Number).toLong(),
                resourceTypeId = args[2] as String?,
                abbrName = args[3] as String?,
                attributes = args[4] as String?,
                authors = args[5] as String?,
                copyright = args[6] as String?,
                cover = args[7] as String?,
                dataFileName = args[8] as String?,
                description = args[9] as String?,
                language = args[10] as String?,
                name = args[11] as String?,
                status = (args[12] as Number).toInt(),
                updateSyncKey = (args[13] as Number).toLong(),
                purchasedSyncKey = (args[14] as Number).toLong(),
                orderDate = (args[15] as Number).toLong(),
                allowTranslation = (args[16] as Number).toInt(),
                allowTTS = (args[17] as Number).toInt(),
                productId = (args[18] as Number).toLong(),
                price = (args[19] as Number).toDouble(),
                originalPrice = (args[20] as Number).toDouble(),
                availableForWdBible = (args[21] as Number).toInt(),
                trialPercent = (args[22] as Number).toInt(),
                categories = args[23] as String,
                trialToc = args[24] as String,
                resourceTrialEnabled = (args[25] as Number).toInt(),
                canDownload = (args[26] as Number).toInt(),
                trialUnavailableReason = args[27] as String,
            )
        }
        else -> {
            // Keeps the same 28-argument guard, so both branches reject short or long arrays
            // alike.
            require(args.size == 28) { "Expected 28 arguments" }
            // Same mapping as kind 0.
            UserResource(
                resourceId = args[0] as String,
                orderId = (args[1] as Number).toLong(),
                resourceTypeId = args[2] as String?,
                abbrName = args[3] as String?,
                attributes = args[4] as String?,
                authors = args[5] as String?,
                copyright = args[6] as String?,
                cover = args[7] as String?,
                dataFileName = args[8] as String?,
                description = args[9] as String?,
                language = args[10] as String?,
                name = args[11] as String?,
                status = (args[12] as Number).toInt(),
                updateSyncKey = (args[13] as Number).toLong(),
                purchasedSyncKey = (args[14] as Number).toLong(),
                orderDate = (args[15] as Number).toLong(),
                allowTranslation = (args[16] as Number).toInt(),
                allowTTS = (args[17] as Number).toInt(),
                productId = (args[18] as Number).toLong(),
                price = (args[19] as Number).toDouble(),
                originalPrice = (args[20] as Number).toDouble(),
                availableForWdBible = (args[21] as Number).toInt(),
                trialPercent = (args[22] as Number).toInt(),
                categories = args[23] as String,
                trialToc = args[24] as String,
                resourceTrialEnabled = (args[25] as Number).toInt(),
                canDownload = (args[26] as Number).toInt(),
                trialUnavailableReason = args[27] as String,
            )
        }
    }

    /**
     * Each instance holds only its typeId, so these two can be shared across all calls.
     */
    companion object {
        val KIND_0: ResourceArgsFactory = ResourceArgsFactory(0)

        val KIND_1: ResourceArgsFactory = ResourceArgsFactory(1)
    }
}
