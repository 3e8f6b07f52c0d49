/*
 * Watches layout changes on the note edit screen. It takes the first child of the activity's
 * content frame, registers a global layout listener built with this object on that view, and keeps
 * the view's layout params for later use.
 */
package app.util9;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelnetec.talnenia.ui.user.NoteEditActivity;

public final class NoteEditKeyboardListener {
   public final FrameLayout.LayoutParams contentParams;
   public final View contentView;
   public boolean visible;
   public int previousHeight;
   public int keyboardHeight;

   public NoteEditKeyboardListener(NoteEditActivity activity) {
      this.visible = true;
      // The content frame must have a child. If it has none, getChildAt(0) returns null and the
      // next calls fail.
      View view = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
      this.contentView = view;
      view.getViewTreeObserver().addOnGlobalLayoutListener(new androidx.appcompat.widget.m0_2(4, this));
      view = this.contentView;
      ViewGroup.LayoutParams params = view.getLayoutParams();
      // The cast needs the child's params to be FrameLayout.LayoutParams, or it throws.
      this.contentParams = (FrameLayout.LayoutParams)params;
   }
}
