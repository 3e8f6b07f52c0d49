package com.pelnetec.talnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import androidx.fragment.app.FragmentActivity;
import app.integrity.StubContentProvider;
import app.sso.SsoAccountAuthenticator;
import com.pelnetec.talnenia.auth.SsoAccountAuthenticatorService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import ui.base.TransitionFragment;

/**
 * The services and providers that Android starts from the manifest, joined to the host as it would join them.
 * The manifest's application class (base.APP) is not in the build yet (README), so a plain Application hosts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostComponentsTest {

    @Test
    public void authenticatorServiceBindsOneAuthenticatorThatRefusesOutsideRequests() {
        SsoAccountAuthenticatorService service = Robolectric.setupService(SsoAccountAuthenticatorService.class);
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        IBinder first = service.onBind(bind);
        assertSame(first, service.onBind(bind));

        Bundle refused = new SsoAccountAuthenticator(service).addAccount(null, "com.pelnetec.talnenia", null, null, null);
        assertEquals(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, refused.getInt(AccountManager.KEY_ERROR_CODE));
        assertFalse(new SsoAccountAuthenticator(service).hasFeatures(null, null, new String[] {"x"})
            .getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
    }

    @Test
    public void startMetricsProviderAnswersNothing() {
        Robolectric.setupContentProvider(StubContentProvider.class, "com.pelnetec.talnenia.startmetrics");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://com.pelnetec.talnenia.startmetrics/any");
        assertNull(resolver.query(uri, null, null, null, null));
        assertNull(resolver.insert(uri, new ContentValues()));
        assertEquals(0, resolver.delete(uri, null, null));
    }

    @Test
    public void transitionFragmentSlidesInEveryScreenItStarts() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TransitionFragment fragment = new TransitionFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "screen").commitNow();
        fragment.startActivity(new Intent(host, FragmentActivity.class));
        assertEquals(FragmentActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.base_slide_in_right, shadowOf(host).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.base_anim_normal, shadowOf(host).getPendingTransitionExitAnimationResourceId());
    }
}
