package legacytext

/** How a marked run of chapter text is shown: SGREEK as Greek script, SHEBREW as Hebrew script. */
enum class TextTransform {
    SGREEK,
    SHEBREW,
}
