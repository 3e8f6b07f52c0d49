/*
 * Data class holding a list of products of any type, extending d_2.
 */
package app.download2

import com.bumptech.glide.d_2

data class UseCache(
    val products: List<Any>
) : d_2()
