/*
 * Handles gestures on the favourite-books list for FavoriteBookListActivity. A long press enters
 * multi-select edit mode, and the delete and click helpers pass one book to the activity, either
 * to remove it or to open its detail screen.
 */
package app.booknote;

import android.content.Intent;
import android.view.View;

import com.pelnetec.talnenia.entity.store.FavoriteBookEntity;
import com.pelnetec.talnenia.ui.store.BookDetailActivity;

import com.pelnetec.talnenia.ui.user.FavoriteBookListActivity;

public final class FavoriteLongClickListener implements View.OnLongClickListener {
    public final FavoriteBookListActivity activity;

    public FavoriteLongClickListener(FavoriteBookListActivity favoriteBookListActivity) {
        this.activity = favoriteBookListActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        FavoriteBookListActivity favoriteBookListActivity = this.activity;
        favoriteBookListActivity.getFavoriteAdapter().changeSelectionMode(true);
        // Edit mode follows the selection mode read back from the adapter after it is set, so the
        // adapter and the screen stay in step.
        favoriteBookListActivity.updateEditMode(favoriteBookListActivity.getFavoriteAdapter().getSelectionMode());
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    /** The row's swipe-menu delete: removes this one book from the favourites. */
    public final void deleteItem(FavoriteBookEntity entity, int position) {
        activity.deleteFavorite(entity);
    }

    /** A tap outside selection mode opens the book's detail screen. */
    public final void onItemClick(FavoriteBookEntity entity) {
        activity.startActivity(new Intent(activity, BookDetailActivity.class).putExtra("ProductId", entity.getProductId()));
    }
}
