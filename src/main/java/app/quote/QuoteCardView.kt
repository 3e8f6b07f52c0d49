/*
 * Shows a card on screen: onMeasure runs QuoteCardRenderer.layoutCard at the view's width to size
 * itself, and onDraw runs layoutCard again followed by drawCard. Both renderer and cardData must
 * be set first.
 */
package app.quote

import android.content.Context
import android.graphics.Canvas
import android.view.View
import app.quote2.QuoteCardSpec

/**
 * 诗卡视图：按当前宽度用 [QuoteCardRenderer] 排版并绘制 [cardData]。
 * 数据或渲染器缺失时不画任何东西，测得的高度为 0。
 */
internal class QuoteCardView(context: Context) : View(context) {
    var renderer: QuoteCardRenderer? = null
    var cardData: QuoteCardSpec? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)

        // 按真实画布宽度重排版，取卡片的自然高度
        val spec = cardData
        val cardRenderer = renderer
        // Height comes only from the card layout; heightMeasureSpec is not consulted, and zero
        // width gives zero height.
        val measuredHeight = if (spec != null && cardRenderer != null && width > 0) {
            cardRenderer.layoutCard(spec, width).frame.heightPx
        } else 0

        setMeasuredDimension(width, measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        val spec = cardData ?: return
        val r = renderer ?: return
        if (width <= 0) return
        val layout = r.layoutCard(spec, width)
        r.drawCard(layout, canvas)
    }
}
