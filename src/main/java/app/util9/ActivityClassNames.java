/*
 * Builds three sets of fully qualified activity class names once, at class load: reader screens,
 * account screens and a local checkout set. Each set is made by prefixing the app package to short
 * names. The public union then gathers all three into one ordered set. Static initialisation order
 * matters here, because the reader and account sets must be assigned before the union reads them.
 */
package app.util9;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class ActivityClassNames {
    public static final Set readerActivities;
    public static final Set accountActivities;
    // Union of the reader, account and order activity sets.
    public static final LinkedHashSet orderActivities;

    static {
        // toSet drops duplicate short names and keeps them in their listed order.
        Iterable readerNames = (Iterable) kotlin.collections.ArraysKt.toSet(new String[]{"ui.reader.readium.ReadiumReaderActivity", "ui.reader.readium.TableViewerActivity", "ui.read.ImageFullSizeActivity", "ui.read.search.BookSearchActivity", "ui.user.BookNoteDetailActivity", "ui.user.NoteEditActivity"});
        // Sizes the list to the set's element count, six here; the value 10 applies only to
        // iterables that are not collections.
        ArrayList readerList = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(readerNames, 10));
        Iterator readerIterator = readerNames.iterator();
        while (readerIterator.hasNext()) {
            // For example, "ui.read.ImageFullSizeActivity" becomes the prefix followed by that
            // string; the prefix already ends in a dot.
            readerList.add("com.pelnetec.talnenia." + (String) readerIterator.next());
        }
        readerActivities = kotlin.collections.CollectionsKt.toSet(readerList);
        Iterable accountNames = (Iterable) kotlin.collections.ArraysKt.toSet(new String[]{"ui.account.LoginActivity", "ui.account.SSOLoginActivity", "ui.account.register.RegisterActivity", "ui.account.ResetPasswordActivity", "ui.account.BindPhoneOrEmailActivity", "ui.account.DeviceManagerActivity", "ui.SetPasswordActivity", "ui.SecurityVerifyActivity", "ui.AccountSecurityActivity", "ui.EditAccountActivity", "ui.EditNameActivity", "ui.user.DeleteAccountActivity", "ui.user.feedback.FeedbackDetailActivity", "ui.user.feedback.EditFeedbackActivity", "ui.user.redeem.RedeemBookActivity", "tools.util.crop.CropImageActivity"});
        ArrayList accountList = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(accountNames, 10));
        Iterator accountIterator = accountNames.iterator();
        while (accountIterator.hasNext()) {
            accountList.add("com.pelnetec.talnenia." + (String) accountIterator.next());
        }
        accountActivities = kotlin.collections.CollectionsKt.toSet(accountList);
        // Five checkout names; ui.account.OrderListActivity sits here, not in the account set.
        Iterable checkoutNames = (Iterable) kotlin.collections.ArraysKt.toSet(new String[]{"ui.store.OrderConfirmActivity", "ui.store.UnbindCardHelperActivity", "ui.user.cart.CartBuySuccessActivity", "ui.account.OrderListActivity", "ui.account.OrderDetailActivity"});
        ArrayList checkoutList = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(checkoutNames, 10));
        Iterator checkoutIterator = checkoutNames.iterator();
        while (checkoutIterator.hasNext()) {
            checkoutList.add("com.pelnetec.talnenia." + (String) checkoutIterator.next());
        }
        Set checkoutActivities = kotlin.collections.CollectionsKt.toSet(checkoutList);
        // Concatenation keeps reader names first, then account names, then checkout names; a name
        // seen earlier keeps its first place. With 6, 16 and 5 distinct names and no overlaps, the
        // union holds 27.
        orderActivities = (LinkedHashSet) kotlin.collections.SetsKt.plus(kotlin.collections.SetsKt.plus(readerActivities, (Iterable) accountActivities), (Iterable) checkoutActivities);
    }

}
