package app.analytics

/** Which kind of person a profile page shows; id is the value written as e_profile_kind. */
enum class ProfileKind(val id: String) {
    PUBLISHER("publisher"),
    EDITOR("editor"),
}
