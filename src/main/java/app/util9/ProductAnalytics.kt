package app.util9

/** Parameters of product events (such as "V1_Product_Click_Buy"). */
object ProductAnalytics {

    /** Name/value pairs: the book, the product and where the purchase started ("trial", ...). */
    @JvmStatic
    fun productParams(resourceId: String, productId: Long, source: String): Array<String?> =
        arrayOf("ProductId", productId.toString(), "ResourceId", resourceId.trim(), "Source", source)
}
