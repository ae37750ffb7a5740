/*
 * Replaces AstActivity's four native callbacks under Robolectric: each logs one line and appends
 * its argument to the matching public list, in call order.
 */
package com.syrovio.system;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Qt app's native (C++) part, which is not served by any registry. As a
 * Robolectric shadow of AstActivity it implements the four native callbacks: each call is logged
 * and what it received is kept in public lists for a run or a test to read.
 */
@Implements(AstActivity.class)
public class ShadowAstActivity extends ShadowActivity {

    private static final String TAG = "NativePart";

    public final List<byte[]> fileContents = new CopyOnWriteArrayList<>();
    public final List<Boolean> logins = new CopyOnWriteArrayList<>();
    public final List<Boolean> logouts = new CopyOnWriteArrayList<>();
    /** Tokens as received; a failed update adds null. */
    public final List<String> tokens = new CopyOnWriteArrayList<>();

    @Implementation
    protected void handleFileContentNatively(byte[] contents) {
        Log.i(TAG, "handleFileContentNatively: " + contents.length + " bytes");
        fileContents.add(contents);
    }

    @Implementation
    protected void onGoogleDriveLogin(boolean success) {
        Log.i(TAG, "onGoogleDriveLogin: " + success);
        logins.add(success);
    }

    @Implementation
    protected void onGoogleDriveLogout(boolean success) {
        Log.i(TAG, "onGoogleDriveLogout: " + success);
        logouts.add(success);
    }

    @Implementation
    protected void onGoogleDriveTokenUpdate(String token) {
        Log.i(TAG, "onGoogleDriveTokenUpdate: " + (token == null ? "null" : "a token"));
        tokens.add(token);
    }
}
