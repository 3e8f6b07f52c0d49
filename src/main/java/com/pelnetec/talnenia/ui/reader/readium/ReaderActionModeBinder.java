/*
 * Compose content lambda that stores the arguments ReaderSupport.ReaderContent needs. On each
 * invoke it forwards them, with the composer, to that function.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.view.ActionMode;

import app.coroutine.PublicationSource;
import book.BookId;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ReaderActionModeBinder implements Function2 {
  public final ActionMode.Callback actionCallback;
  public final AuthErrorCode authErrorCode;
  public final boolean authority;
  public final h0.a2_2 contentSource;
  public final PublicationSource name;
  public final ReaderLinkRouter navigationHelper;
  public final androidx.compose.ui.Modifier cachedPage;
  public final DecorationTapHandler2 cachedPage2;
  public final BookId contentFlow;
  public final Function1 userText;

  /**
   * The constructor's argument order differs from the call order below: the modifier and h0.a2_2
   * come before bookId here, and the router and tap handler come after it.
   */
  public ReaderActionModeBinder(PublicationSource publicationSource, AuthErrorCode authErrorCode2, boolean z, androidx.compose.ui.Modifier cachedPage, h0.a2_2 contentSource,
      BookId bookId, ReaderLinkRouter navigationHelper2, DecorationTapHandler2 decorationTapHandler2, ActionMode.Callback callback, Function1 function1, int flags) {
    this.name = publicationSource;
    this.authErrorCode = authErrorCode2;
    this.authority = z;
    this.cachedPage = cachedPage;
    this.contentSource = contentSource;
    this.contentFlow = bookId;
    this.navigationHelper = navigationHelper2;
    this.cachedPage2 = decorationTapHandler2;
    this.actionCallback = callback;
    this.userText = function1;
  }

  @Override
  public final Object invoke(Object composer, Object composer2) {
    // The first argument is the composer. The second, an Integer, is only checked for null through
    // getClass() and has no other use.
    g1.o_2 composer3 = (g1.o_2) composer;
    ((Integer) composer2).getClass();
    // The change mask passed on is computed by g1.i_2.J from a constant, not taken from the
    // caller's Integer.
    int $changed = g1.i_2.J(3137);
    // The stored values go in field order, with composer and mask last. Any field added or
    // reordered must match ReaderContent's parameter order.
    ReaderSupport.ReaderContent(this.name, this.authErrorCode, this.authority, this.cachedPage, this.contentSource, this.contentFlow, this.navigationHelper, this.cachedPage2, this.actionCallback, this.userText, composer3, $changed);
    return Unit.INSTANCE;
  }
}
