package app.core2

/** Members of SetPasswordCoroutine that nothing in the app calls; moved out unchanged: they need UserScope.load/isLoaded and SetPasswordActivity.onLoaded, which exist nowhere. */
private class SetPasswordCoroutinePending {
    // Branch of `when (mode)` in invoke; nothing builds SetPasswordCoroutine with mode 0.
    suspend fun invokeMode0() {
        when (mode) {
            0 -> LoginHelpers.runAndFinishOnExit(
                { model.load() },
                { model.isLoaded() },
                { activity.onLoaded() },
                { activity.finish() },
            )

        }
    }
}
