package app.quote

/**
 * 卡片页脚用到的文案：品牌名与二维码提示。
 */
internal data class QuoteCardStrings(val brandName: String, val qrHint: String)
