/*
 * Fills an event attribute map with a product count, a total and whether a next page exists. Mode
 * 0 stores the total as n_total, and any other mode stores it as n_total_pages.
 */
package app.analytics

import app.holder.ReaderStoreBridge as ProductStore

class PageInfoFunction(store: ProductStore, val productCount: Int, val total: Int, val hasNext: Boolean, val mode: Int) : (MutableMap<String, Any?>) -> Unit{
    override fun invoke(attributes: MutableMap<String, Any?>) {
       if(mode==0){
           attributes["n_product_count"] = productCount
           attributes["n_total"] = total

       }else{
           attributes["n_product_count"] = productCount
           attributes["n_total_pages"] = total
       }
        attributes["b_has_next"] = hasNext

    }
}
