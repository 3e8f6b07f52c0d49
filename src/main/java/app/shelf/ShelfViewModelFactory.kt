/*
 * Creates ViewModels for ViewModelProvider. Kind 0 builds only BookshelfViewModel from a
 * ShelfBookOpener and rejects any other class. Other kinds call provider as a lambda and cast its
 * result to the requested type.
 */
package app.shelf

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class ShelfViewModelFactory(
    private val kind: Int,
    private val provider: Any,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when (kind) {
            0 -> if (modelClass.isAssignableFrom(BookshelfViewModel::class.java)) {
                BookshelfViewModel(provider as ShelfBookOpener) as T
            } else {
                throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
            }
            else -> (provider as () -> Any?).invoke() as T
        }
    }
}
