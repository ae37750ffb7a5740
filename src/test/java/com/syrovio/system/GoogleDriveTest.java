/*
 * Drives Google Drive sign-in, sign-out and token refresh on a real AstCatalogActivity using the
 * play-services-auth client. Results are read from the ShadowAstActivity lists logins, tokens and
 * logouts. Sign-in goes out as an activity-for-result request with code 1112, and reply() feeds a
 * result back and waits for the report. Some reports arrive asynchronously, so idleUntil
 * alternates between running the main looper and sleeping until a list has grown. Stored sign-in
 * state is cleared before each test.
 */
package com.syrovio.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Google Drive sign-in, sign-out and auth token with the real play-services-auth
 * client. There are no Google Play services here, so sign-out and the token request fail, and
 * the tests check that the native part is told so.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {

    /**
     * Account carried in every simulated sign-in reply.
     */
    private static final Account ACCOUNT = new Account("user@example.com", "com.google");

    /**
     * These initializers build a new activity for each test, since JUnit creates a test instance
     * for each method.
     */
    private final AstCatalogActivity activity = Robolectric.buildActivity(AstCatalogActivity.class).setup().get();
    private final ShadowAstActivity nativePart = Shadow.extract(activity);

    /**
     * The library keeps the stored account in static singletons, which outlive each test's
     * application: forget them, as a new process starts without them.
     */
    @Before
    public void forgetStoredSignIn() {
        ReflectionHelpers.setStaticField(Storage.class, "zab", null);
        ReflectionHelpers.setStaticField(zbn.class, "zbd", null);
    }

    /**
     * Polls up to 200 times, idling the main looper and then sleeping 25 ms, so it waits at most
     * about five seconds. On timeout it returns silently, and the caller's assertion then reports
     * the shortfall.
     */
    private static void idleUntil(List<?> callbacks, int size) throws InterruptedException {
        for (int i = 0; i < 200 && callbacks.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private IntentForResult startSignIn() {
        // startLoggingIn returns true when it starts an attempt; with no usable stored account it
        // launches the sign-in activity, whose request code must be 1112.
        assertTrue(activity.startLoggingIn());
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1112, request.requestCode);
        return request;
    }

    private void reply(IntentForResult request, int resultCode, Intent data) throws InterruptedException {
        // Counting the logins first makes the wait target exactly one new report, even after
        // earlier replies.
        int before = nativePart.logins.size();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        idleUntil(nativePart.logins, before + 1);
    }

    @Test
    public void signInStartsTheSignInActivityAndReportsAnAccountInTheReply() throws Exception {
        reply(startSignIn(), Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(ACCOUNT)));
        assertEquals(Arrays.asList(true), nativePart.logins);
    }

    @Test
    public void aCancelledReplyOrOneWithoutAnAccountReportsFailure() throws Exception {
        // Both a cancel and an OK reply without the googleSignInAccount extra count as failures,
        // one false each.
        reply(startSignIn(), Activity.RESULT_CANCELED, null);
        reply(startSignIn(), Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList(false, false), nativePart.logins);
    }

    @Test
    public void aStoredAccountIsReusedOnlyWithTheDriveFileScope() {
        // The stored account lacks the drive.file scope, so sign-in still launches the activity
        // and nothing is reported yet.
        Storage.getInstance(activity).saveDefaultGoogleSignInAccount(
                GoogleSignInAccount.fromAccount(ACCOUNT), GoogleSignInOptions.DEFAULT_SIGN_IN);
        startSignIn();
        assertTrue(nativePart.logins.isEmpty());

        forgetStoredSignIn();
        // fromAccount grants no scope: the library's own factory builds an account with granted scopes
        GoogleSignInAccount granted = GoogleSignInAccount.zaa("1", null, ACCOUNT.name, null, null, null, null,
                Long.MAX_VALUE / 1000, "1", Collections.singleton(new Scope("https://www.googleapis.com/auth/drive.file")));
        // With the scope granted, the stored account is used directly: no activity is started and
        // true is reported at once.
        Storage.getInstance(activity).saveDefaultGoogleSignInAccount(granted, GoogleSignInOptions.DEFAULT_SIGN_IN);
        assertTrue(activity.startLoggingIn());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList(true), nativePart.logins);
    }

    @Test
    public void tokenWithoutACredentialIsNullAndAfterSignInReportsTheClientsOutcome() throws Exception {
        // Before any sign-in there is no credential, so the token report is null and arrives
        // without waiting.
        activity.startUpdatingAuthToken();
        assertEquals(Arrays.asList((String) null), nativePart.tokens);

        reply(startSignIn(), Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(ACCOUNT)));
        activity.startUpdatingAuthToken();
        idleUntil(nativePart.tokens, 2);
        assertEquals(Arrays.asList(null, null), nativePart.tokens);
        // The second null is the Google client's failure without Play services, not a missing credential
        assertTrue(ShadowLog.getLogsForTag("AstActivity").stream()
                .anyMatch(log -> log.msg.startsWith("Failed to get or update") && log.throwable != null));
    }

    @Test
    public void signOutReportsItsOutcome() throws Exception {
        // Without Play services the sign-out call fails, which is reported once as false.
        activity.startLoggingOut();
        idleUntil(nativePart.logouts, 1);
        assertEquals(Arrays.asList(false), nativePart.logouts);
    }
}
