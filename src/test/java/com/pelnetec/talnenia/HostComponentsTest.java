/*
 * Robolectric tests that start components Android launches from the manifest and check each one
 * through Android's own entry points: the account authenticator service, two content providers and
 * the download service. Two more tests check the slide animations used when TransitionFragment and
 * BaseActivity start or finish screens. Each test builds its own component, so the only state
 * shared between tests is AppStartupState's process-wide restriction flag, which the file provider
 * test sets. The @After method resets that static field by reflection after every test.
 */
package com.pelnetec.talnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.OpenableColumns;
import androidx.core.content.FileProvider;
import app.integrity.AppStartupState;
import com.pelnetec.talnenia.security.RuntimeRestrictedFileProvider;
import com.ralterix.lib.base.BaseActivity;
import com.ralterix.lib.download.ADownloadEntity;
import com.ralterix.lib.download.ADownloadService;
import com.ralterix.lib.download.ADownloadTask;
import com.ralterix.lib.download.ADownloadingListener;
import download.DownloadBinder;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import okhttp3.OkHttpClient;
import org.junit.After;
import androidx.fragment.app.FragmentActivity;
import app.integrity.StubContentProvider;
import app.sso.SsoAccountAuthenticator;
import com.pelnetec.talnenia.auth.SsoAccountAuthenticatorService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ui.base.TransitionFragment;

/**
 * The services and providers that Android starts from the manifest, joined to the host as it would join them.
 * The manifest's application class (base.APP) hosts them, as it does in the program.
 */
@RunWith(RobolectricTestRunner.class)
public class HostComponentsTest {

    @Test
    public void authenticatorServiceBindsOneAuthenticatorThatRefusesOutsideRequests() {
        // setupService runs onCreate first, so onBind is called on a created service.
        SsoAccountAuthenticatorService service = Robolectric.setupService(SsoAccountAuthenticatorService.class);
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        IBinder first = service.onBind(bind);
        // A second bind returns the very same binder, so the service holds one authenticator
        // instead of making one per bind.
        assertSame(first, service.onBind(bind));

        // The response, token type, features and options are all null here, and the refusal still
        // comes back as a result bundle carrying ERROR_CODE_UNSUPPORTED_OPERATION rather than as
        // an exception.
        Bundle refused = new SsoAccountAuthenticator(service).addAccount(null, "com.pelnetec.talnenia", null, null, null);
        assertEquals(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, refused.getInt(AccountManager.KEY_ERROR_CODE));
        // The feature name "x" is arbitrary; the answer is false, read from KEY_BOOLEAN_RESULT.
        assertFalse(new SsoAccountAuthenticator(service).hasFeatures(null, null, new String[] {"x"})
            .getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
    }

    @Test
    public void startMetricsProviderAnswersNothing() {
        // Registering under the startmetrics authority makes the resolver send content URIs of
        // that authority to StubContentProvider.
        Robolectric.setupContentProvider(StubContentProvider.class, "com.pelnetec.talnenia.startmetrics");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://com.pelnetec.talnenia.startmetrics/any");
        // The path "any" is arbitrary: query and insert give null and delete reports 0 rows.
        assertNull(resolver.query(uri, null, null, null, null));
        assertNull(resolver.insert(uri, new ContentValues()));
        assertEquals(0, resolver.delete(uri, null, null));
    }

    @Test
    public void transitionFragmentSlidesInEveryScreenItStarts() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TransitionFragment fragment = new TransitionFragment();
        // commitNow attaches the fragment at once; Fragment.startActivity throws while a fragment
        // has no host.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "screen").commitNow();
        fragment.startActivity(new Intent(host, FragmentActivity.class));
        assertEquals(FragmentActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The start goes through the host activity, and the host's pending transition records the
        // enter and exit animations.
        assertEquals(R.anim.base_slide_in_right, shadowOf(host).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.base_anim_normal, shadowOf(host).getPendingTransitionExitAnimationResourceId());
    }

    @After
    public void liftRestriction() throws Exception {
        // A restriction lasts for the process; each test starts as a fresh process would.
        Field restricted = AppStartupState.class.getDeclaredField("restricted");
        // getDeclaredField also returns non-public fields, but they cannot be written until
        // setAccessible is called.
        restricted.setAccessible(true);
        // The null target works only because the field is static.
        restricted.setBoolean(null, false);
    }

    @Test
    public void fileProviderServesFilesUntilTheRuntimeIsRestricted() throws Exception {
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = "com.pelnetec.talnenia.fileprovider";
        // FileProvider refuses to attach unless grantUriPermissions is true.
        info.grantUriPermissions = true;
        RuntimeRestrictedFileProvider provider =
            Robolectric.buildContentProvider(RuntimeRestrictedFileProvider.class).create(info).get();
        Application app = RuntimeEnvironment.getApplication();
        // The file lives under getFilesDir so that a configured root of the provider covers it;
        // getUriForFile throws IllegalArgumentException for a file outside every root.
        File book = new File(app.getFilesDir(), "book.txt");
        java.nio.file.Files.write(book.toPath(), "text".getBytes());
        Uri uri = FileProvider.getUriForFile(app, "com.pelnetec.talnenia.fileprovider", book);
        // The MIME type comes from the .txt extension.
        assertEquals("text/plain", provider.getType(uri));
        assertNotNull(provider.openFile(uri, "r"));

        // After the restriction the same URI gets no type, cannot be opened, and its query returns
        // an empty cursor that still has DISPLAY_NAME at column 0, so callers read no rows instead
        // of getting a null cursor.
        AppStartupState.restrict("test");
        assertNull(provider.getType(uri));
        assertThrows(FileNotFoundException.class, () -> provider.openFile(uri, "r"));
        try (Cursor rows = provider.query(uri, null, null, null, null)) {
            assertEquals(0, rows.getCount());
            assertEquals(0, rows.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
    }

    @Test
    public void downloadServiceStopsWhileATaskIsRegistered() {
        ADownloadService service = Robolectric.setupService(ADownloadService.class);
        // onBind ignores the null intent here and returns the service's DownloadBinder.
        DownloadBinder binder = (DownloadBinder) service.onBind(null);
        ADownloadEntity entity = new ADownloadEntity();
        entity.setTag("book-1");
        // The task is stored under the same key as its entity's tag.
        binder.getTasks().put("book-1", new ADownloadTask(new OkHttpClient(), entity, new ADownloadingListener() {}));
        // No assertion follows this first destroy: it only has to return without throwing while a
        // task is registered.
        service.onDestroy();

        binder.getTasks().clear();
        binder.getListeners().add(new ADownloadingListener() {});
        service.onDestroy();
        // With no task registered, destroy clears the listener list, leaving 0 listeners.
        assertEquals(0, binder.getListeners().size());
    }

    @Test
    public void libraryScreensSlideAndHoldTheirContentInTheSwipeBackLayout() {
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertNotNull(screen.getSwipeBackLayout());
        // The swipe-back layout is the decor view's first child, so it wraps the window's content.
        assertSame(screen.getSwipeBackLayout(), ((android.view.ViewGroup) screen.getWindow().getDecorView()).getChildAt(0));
        screen.startActivity(new Intent(screen, FragmentActivity.class));
        assertEquals(R.anim.base_slide_in_right, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
        screen.finish();
        // finish records slide-out-right as the exit animation.
        assertEquals(R.anim.base_slide_out_right, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
    }
}
