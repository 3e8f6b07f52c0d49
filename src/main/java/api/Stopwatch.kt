package api

/**
 * What started a category product list request (NewBookListActivity); [id] is the value the
 * request's start and finish events carry as their trigger.
 */
enum class Stopwatch(val id: String) {
    INITIAL("initial"),
    CATEGORY("category"),
    FILTER("filter"),
    SORT("sort"),
    PULL_TO_REFRESH("pull_to_refresh"),
    LOAD_MORE("load_more"),
}
