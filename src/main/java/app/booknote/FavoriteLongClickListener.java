package app.booknote;

import android.view.View;

import com.pelnetec.talnenia.ui.user.FavoriteBookListActivity;

public final class FavoriteLongClickListener implements View.OnLongClickListener {
    public final FavoriteBookListActivity activity;

    public FavoriteLongClickListener(FavoriteBookListActivity favoriteBookListActivity) {
        this.activity = favoriteBookListActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        FavoriteBookListActivity favoriteBookListActivity = this.activity;
        // Turns edit mode on first, then syncs the activity with the adapter's resulting flag.
        favoriteBookListActivity.getFavoriteAdapter().setEditMode(true);
        favoriteBookListActivity.updateEditMode(favoriteBookListActivity.getFavoriteAdapter().editMode);
        // Returning true consumes the long click, so no ordinary click follows.
        return true;
    }
}
