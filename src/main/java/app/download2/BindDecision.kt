package app.download2

/**
 * What RecommendWidgetViewHolder.bind does with a widget: clear the row ([EMPTY]), keep the
 * products already shown ([REUSE_SAME_CONTENT]), show products cached for the widget
 * ([FROM_CACHE]) or load them ([FETCH]).
 */
sealed class BindDecision {
    object EMPTY : BindDecision()
    object REUSE_SAME_CONTENT : BindDecision()
    data class FROM_CACHE(val cachedProducts: List<Any>) : BindDecision()
    object FETCH : BindDecision()
}
