package app.analytics

/** What started a profile page request; id is the value written as e_trigger. */
enum class TriggerKind(val id: String) {
    INITIAL("initial"),
    SORT("sort"),
    PULL_TO_REFRESH("pull_to_refresh"),
    LOAD_MORE("load_more"),
    LANGUAGE("language"),
}
