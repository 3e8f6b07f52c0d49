package app.sync3

/**
 * Why a row of an updated-resource page was not applied. The constant's name is what
 * UpdatedResourceRepair.reason stores.
 */
enum class RejectionReason {
    MISSING_RESOURCE_ID,
    INVALID_EVENT_KEY,
    INCONSISTENT_EVENT_KEY,
    UNORDERED_EVENT_KEY,
    DUPLICATE_RESOURCE,
    AMBIGUOUS_PAGE_BOUNDARY,
}
