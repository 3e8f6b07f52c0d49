package app.diagnostics2

/**
 * Records a state-change event of AppStateTracker: [prop] gives the event's context (its book and
 * auth sequence) and [data] the changed state, whose values become the event's fields under the
 * same keys the state snapshot uses. [data] is only asked for while the sink is enabled.
 */
fun EventSink.record(
    name: String,
    level: ReportType = ReportType.EVENT,
    prop: ReaderStateInfo = ReaderStateInfo(),
    data: () -> Any?,
) {
    if (!enabled) return
    log(name, reportType = level, context = DiagnosticContext(bookId = prop.bookId, accountEpoch = prop.authSeq)) { fields ->
        when (val state = data()) {
            is AuthState -> {
                fields["b_logged_in"] = state.loggedIn
                if (state.accountId.isNotEmpty()) fields["account_id"] = state.accountId
            }
            is NetworkState -> {
                fields["e_network"] = state.type
                fields["b_cft_connected"] = state.cftConnected
            }
            is RouteChange -> {
                fields["e_screen"] = state.route
                if (state.tab != null) fields["e_tab"] = state.tab
            }
            is StateSnapshot -> (state.properties as? Map<*, *>)?.forEach { (key, value) -> fields[key.toString()] = value }
            else -> {}
        }
    }
}
