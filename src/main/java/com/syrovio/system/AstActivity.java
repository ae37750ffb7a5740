package com.syrovio.system;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.Executor;

import org.qtproject.qt.android.bindings.QtActivity;

/**
 * Java side of the Qt app. Native code calls the public methods here for file sharing, favorites
 * sync through content providers, Google Drive sign-in and window tweaks. Subclasses supply the
 * log file name and the file provider authority.
 */
public abstract class AstActivity extends QtActivity {

    private static final String TAG = "AstActivity";

    /**
     * Column names shared with the external favorites provider. Pushing and pulling both depend on
     * them matching.
     */
    private static final String COLUMN_ACTION = "_ACTION_";
    private static final String COLUMN_EXTRADATA = "_EXTRADATA_";
    private static final String COLUMN_KEY = "_TONE_";
    private static final String COLUMN_ID = "_ID";
    private static final String COLUMN_TEMPO = "_TEMP_";
    private static final String COLUMN_TIMESTAMP = "_MOD_TIME_";

    private final YoutubeHelper youtubeHelper = new YoutubeHelper(this);

    protected abstract String getLogFileName();
    protected abstract String getSharingFileProviderAuthority();

    private boolean hasPendingIntent = false;
    private boolean isNativePartReady = false;

    /**
     * Call native code with the content found in a received intent.
     * @param contents  The content.
     */
    private native void handleFileContentNatively(byte[] contents);

    /**
     * These codes route results in onActivityResult and must stay distinct.
     */
    private static final int REQUEST_CODE_OPEN_FILE = 1111;
    private static final int REQUEST_CODE_GOOGLE_SIGNIN = 1112;
    private static final int REQUEST_CODE_CREATE_BACKUP = 1113;
    
    private static final String SCOPE_DRIVE_FILE = "https://www.googleapis.com/auth/drive.file";

    private GoogleAccountCredential googleDriveCredential;

    private byte[] pendingBackupContent;

    /**
     * Handle a resulting intent from a received file share.
     */
    private void handleIntent(Intent intent) {
        try {
            byte[] contents = SharingHelper.getSharedContent(this, intent);
            if (contents != null)
                handleFileContentNatively(contents);
        } catch (Exception e) {
            Log.w(TAG, "Failed to handle a file sharing intent", e);
        }
    }

    @NotNull
    private Executor executor() {
        // The shared AsyncTask pool runs blocking work such as token fetching.
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    /**
     * Handle a resulting intent from an invoked file opening.
     */
    private void handleOpenFileIntent(int resultCode, @Nullable Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            Log.w(TAG, "File open canceled or failed (resultCode=" + resultCode + ")");
            return;
        }

        try {
            // A null result is only logged, and native code receives nothing.
            byte[] contents = SharingHelper.getOpenedContent(this, intent);
            if (contents != null) {
                Log.d(TAG, "Successfully opened file, size=" + contents.length + " bytes");
                handleFileContentNatively(contents);
            } else {
                Log.w(TAG, "Received empty or unreadable file content from intent");
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to handle an file opening intent", e);
        }
    }

    private void handleBackupUriReceivedIntent(int resultCode, @Nullable Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        try {
            SharingHelper.writeBackupToSelectedPath(this, intent, pendingBackupContent);
        } catch (Exception e) {
            Log.w(TAG, "Failed to handle a write backup intent", e);
        }
    }

    /**
     * Asks native Qt part if there was a pending intent (i.e. the user clicked
     * a file in a file manager and opened it with this app) and handles
     * it if any.
     *
     * This is only used once during the app's startup so that the UI part of
     * Qt is initialized and loaded already.
     */
    public void checkPendingSharingIntent() {
        // Runs once the native side is ready. The intent being handled is the one from onCreate,
        // or the last one stored by onNewIntent through setIntent.
        if (hasPendingIntent) {
            Log.i(TAG, "Has a pending intent. Processing it");
            handleIntent(getIntent());
        }
        // Set only after the pending intent is handled. From then on onNewIntent hands each intent
        // straight to handleIntent instead of deferring it.
        isNativePartReady = true;
    }


    /**
     * Handle an incoming intent. If the app has been started from sharing,
     * this will also be received.
     *
     * However, this intent should only be used subsequent times when the app
     * has already been started. The first intent cannot be immediately handled
     * as the UI is not ready. You should call {@link #checkPendingSharingIntent()}
     * to handle the initial intent after you have done other necessary initializations.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        // Intents without an action are ignored, so they neither get handled nor set
        // hasPendingIntent.
        if (action == null)
            return;

        if (isNativePartReady) {
            Log.i(TAG, "onNewIntent(): Calling handleIntent()");
            handleIntent(intent);
        } else {
            Log.i(TAG, "onNewIntent(): Saving a pending intent");
            // Replaces any earlier deferred intent, so only the newest one is handled by
            // checkPendingSharingIntent.
            setIntent(intent); // enable later retrieval via getIntent()
            hasPendingIntent = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Any intent with an action counts as pending, including a plain launch.
                // handleIntent must cope with intents that carry no shared content.
                hasPendingIntent = true;
                Log.i(TAG, "onCreate(): Has a pending intent. Deferring handling of it");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Checks if the given RGB is light or dark.
     */
    protected boolean isColorLight(int color) {
        // Weights the channels by perceived brightness and ignores alpha. Pure red gives 1 - 0.299
        // = 0.701 and counts as dark. Pure green gives 1 - 0.587 = 0.413 and counts as light.
        final double darknessPercentage = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darknessPercentage < 0.5;
    }

    private int statusBarColor = Color.BLACK;

    @SuppressWarnings("WeakerAccess")
    public void setStatusBarColor(int color) {
        // Below Android 10 the call has no effect and the stored color stays as it was.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return;

        statusBarColor = color;
        updateStatusBarApperance(statusBarColor);
    }

    @SuppressWarnings("WeakerAccess")
    public void updateStatusBarApperance(int color) {
        // Window changes must happen on the UI thread, which lets native code call this from any
        // thread.
        runOnUiThread(() -> {
            try {
                Window window = getWindow();
                if (window == null)
                    return;

                // A light background needs dark status bar icons, so isColorLight maps directly
                // onto the light appearance flag.
                new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(isColorLight(color));
            } catch (Exception e) {
                Log.w(TAG, "updateStatusBarApperance raised exception", e);
            }
        });
    }

    private int navigationBarColor = Color.BLACK;

    @SuppressWarnings("WeakerAccess")
    public void setNavigationBarColor(int color) {
        // Unlike the status bar, the color is stored even below Android 10. Only the appearance
        // update is skipped there.
        navigationBarColor = color;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return;

        updateNavigationBarApperance(navigationBarColor);
    }

    @SuppressWarnings("WeakerAccess")
    public void updateNavigationBarApperance(int color) {
        runOnUiThread(() -> {
            try {
                Window window = getWindow();
                if (window == null)
                    return;

                new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightNavigationBars(isColorLight(color));
            }
            catch (Exception e) {
                Log.w(TAG, "updateNavigationBarApperance raised exception", e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult(): requestCode " + requestCode + ", resultCode " + resultCode);

        if (requestCode == REQUEST_CODE_OPEN_FILE) {
            handleOpenFileIntent(resultCode, data);
        } else if (requestCode == REQUEST_CODE_GOOGLE_SIGNIN) {
            handleSignInIntent(resultCode, data);
        } else if (requestCode == REQUEST_CODE_CREATE_BACKUP) {
            handleBackupUriReceivedIntent(resultCode, data);
        }
    }

    /**
     * Invokes an activity to export the log file to the user.
     * To be called by native code.
     */
    public void requestLogExport(byte[] logContent) {
        Log.d(TAG, "Requesting log export");

        try {
            SharingHelper.requestLogExport(this, getSharingFileProviderAuthority(), logContent, getLogFileName());

        } catch (Exception e) {
            Log.w(TAG, "Failed to request log export", e);
        }
    }

    /**
     * Invokes an activity to export the favorites to the user.
     * To be called by native code.
     */
    public void requestFavoritesExport(byte[] content, String filename) {
        Log.d(TAG, "Requesting favorites export");

        try {
            SharingHelper.requestFavoritesExport(this, getSharingFileProviderAuthority(), content, filename);
        } catch (Exception e) {
            Log.w(TAG, "Failed to request favorites export", e);
        }
    }

    /**
     * Invokes an activity to import the favorites from the user.
     * To be called by native code.
     */
    public void requestFavoritesImport() {
        Log.d(TAG, "Requesting favorites import");

        try {
            SharingHelper.requestFavoritesImport(this, REQUEST_CODE_OPEN_FILE);
        } catch (Exception e) {
            Log.w(TAG, "Failed to request favorites import", e);
        }
    }

    /**
     * Invokes an activity to backup favorites to a selected target.
     * To be called by native code.
     */
    public void requestFavoritesBackup(byte[] content, String suggestedFullFilename) {
        Log.d(TAG, "Requesting favorites backup");

        // Remember the contents because the reply handling is done in
        // a different method via onActivityResult()
        pendingBackupContent = content;

        try {
            SharingHelper.requestFavoritesBackup(this, REQUEST_CODE_CREATE_BACKUP, suggestedFullFilename);
        } catch (Exception e) {
            Log.w(TAG, "Failed to request favorites backup");
            pendingBackupContent = null;
        }
    }

    boolean isAutoColorThemeDark() {
        // Reads the system night mode, so it reflects the device setting rather than the app's own
        // theme.
        final int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        return (nightModeFlags == Configuration.UI_MODE_NIGHT_YES);
    }

    /**
     * Safely close and release a ContentProviderClient.
     */
    private static void releaseProviderClient(@Nullable ContentProviderClient client) {
        if (client != null)
            client.close(); // In API level 24 and later this implicitly releases the client
    }

    @Nullable
    @Contract("null -> null")
    public static Uri parseUri(@Nullable String uri) {

        try {
            // Any exception from parsing is swallowed and reported as null.
            return Uri.parse(uri);
        }
        catch (Exception e) {
            return null; // Not a valid URI
        }
    }

    /**
     * Test probe whether an external application supports the given content URI.
     * @return  True if that provider seems to be alive, false if not.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean contentProviderExists(@NotNull Uri contentUri) {
        ContentProviderClient favoritesClient = null;
        ContentProviderClient modTimeClient = null;

        try {
            ContentResolver resolver = getContentResolver();

            // Test the favorites table
            Log.d(TAG, "content uri is " + contentUri);
            favoritesClient = resolver.acquireContentProviderClient(contentUri);
            if (favoritesClient == null)
                return false; // Does not exist

            // Test the mod timestamp table
            final Uri modTimeUri = contentUri.buildUpon().appendPath("time").build();
            Log.d(TAG, "mod time uri is " + modTimeUri);
            // A provider that serves the favorites table but not its "time" sub-path does not
            // count as existing.
            modTimeClient = resolver.acquireContentProviderClient(modTimeUri); // Must not be null

            return (modTimeClient != null);
        }
        catch (Exception e) {
            Log.w(TAG, "Failed to test whether the content provider exists", e);
            return false;
        }
        finally {
            // Both clients are released even after an early return or an exception.
            releaseProviderClient(favoritesClient);
            releaseProviderClient(modTimeClient);
        }
    }

    /**
     * From the given cursor to the favorites table, reads all column values and returns them to the caller.
     * @return  The values or null on error (missing expected column).
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    private Object[] readFavoritesFromCursor(@NotNull Cursor cursor) {
        final int idIndex = cursor.getColumnIndex(COLUMN_ID);
        final int keyIndex = cursor.getColumnIndex(COLUMN_KEY);
        final int tempIndex = cursor.getColumnIndex(COLUMN_TEMPO);
        final int actionIndex = cursor.getColumnIndex(COLUMN_ACTION);
        final int modTimeIndex = cursor.getColumnIndex(COLUMN_TIMESTAMP);
        final int extraDataIndex = cursor.getColumnIndex(COLUMN_EXTRADATA);

        // Detect out-of-sync problems
        if (idIndex == -1 || keyIndex == -1 || tempIndex == -1 || actionIndex == -1 || modTimeIndex == -1) {
            return null;
        }

        // The arrays are sized by getCount, and moveToNext starts from the cursor's current
        // position. The cursor must therefore sit before the first row, as a fresh query result
        // does.
        final int numRows = cursor.getCount();
        final int[] ids = new int[numRows];
        final long[] timestamps = new long[numRows];
        final int[] keys = new int[numRows];
        final int[] tempos = new int[numRows];
        final short[] actions = new short[numRows];
        // Without the extra data column, slot 5 of the result is null rather than an array.
        final Object[] extraDatas = (extraDataIndex >= 0) ? new Object[numRows] : null;

        int row = 0;
        while (cursor.moveToNext()) {
            ids[row] = cursor.getInt(idIndex);
            keys[row] = cursor.getInt(keyIndex);
            tempos[row] = cursor.getInt(tempIndex);
            timestamps[row] = cursor.getLong(modTimeIndex);
            actions[row] = cursor.getShort(actionIndex);
            if (extraDatas != null && extraDataIndex >= 0)
                extraDatas[row] = cursor.getBlob(extraDataIndex);
            row++;
        }

        // The slot order must match the layout documented on pullFavoritesFromContentProvider,
        // which native code relies on.
        return new Object[]{ids, timestamps, keys, tempos, actions, extraDatas};
    }

    /**
     * Pull all available favorites from the given external content provider.
     * @param contentUri    The URI to pull from.
     * @return  Null if failed, otherwise:
     *          {
    *               [0] = & int[] entity_ids,
    *               [1] = & long[] modification_timestamps,
    *               [2] = & int[] keys,
    *               [3] = & int[] tempos,
    *               [4] = & short[] actions,
    *               [5] = & Object[] extra_data (one byte[] per tone, if supported, otherwise null)
    *           }
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    public Object[] pullFavoritesFromContentProvider(@NotNull Uri contentUri) {
        try {
            // Test the favorites table
            try (Cursor cursor = getContentResolver().query(contentUri, null, null, null, null)) {
                // A null cursor means the provider could not be queried and is reported as
                // failure. The try-with-resources closes the cursor in every other case.
                if (cursor == null)
                    return null;

                return readFavoritesFromCursor(cursor);
            }
        }
        catch (Exception e) {
            Log.w(TAG, "Failed to pull favorites from the content provider", e);
            return null;
        }
    }

    /**
     * Syncs (push) local favorites to the given external content provider.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean pushFavoritesToContentProvider(@NotNull Uri contentUri, @NotNull int[] ids, @NotNull long[] timestamps, @NotNull int[] keys, @NotNull int[] tempos, @NotNull short[] actions, @NotNull Object[] extraDatas) {
        final int length = ids.length;
        // A length mismatch throws before the try block, so it reaches the caller instead of
        // turning into false.
        if (length != timestamps.length
                || length != keys.length
                || length != tempos.length
                || length != actions.length
                || length != extraDatas.length)
            throw new IllegalArgumentException();

        try {
            ContentResolver resolver = getContentResolver();

            // Rows are inserted one at a time. If a later insert throws, the earlier rows stay
            // inserted and the method still returns false.
            for (int row = 0; row < length; row++) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_ID, ids[row]);
                values.put(COLUMN_TIMESTAMP, timestamps[row]);
                values.put(COLUMN_KEY, keys[row]);
                values.put(COLUMN_TEMPO, tempos[row]);
                values.put(COLUMN_ACTION, actions[row]);
                // Each element must be a byte[] or null. Any other type throws inside the try and
                // yields false.
                values.put(COLUMN_EXTRADATA, (byte[])extraDatas[row]);

                resolver.insert(contentUri, values);
            }

            return true;
        }
        catch (Exception e) {
            Log.w(TAG, "Failed to push favorites to the content provider", e);
            return false;
        }
    }

    /* Login. Called from native. */
    @SuppressWarnings("unused")
    public boolean startLoggingIn() {
        try {
            // First try to reuse the last signed-in account
            GoogleSignInAccount existingAccount = findReusableLastSignedInAccount();
            if (existingAccount != null) {
                googleDriveCredential = createCredentialForAccount(existingAccount);
                // In this branch the native login callback fires before returning. In the other
                // branch it comes later through handleSignInIntent.
                onGoogleDriveLogin(true);
                return true;
            }

            // Otherwise let the user sign-in
            Intent signInIntent = createSignInClient().getSignInIntent();
            startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGNIN);
            // True only means sign-in was started. The outcome arrives through onGoogleDriveLogin.
            return true;
        }
        catch (Exception e) {
            Log.w(TAG, "Failed to start logging in", e);
            onGoogleDriveLogin(false);
            return false;
        }
    }

    /* Logout. Called from native. */
    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public boolean startLoggingOut() {
        try {
            GoogleSignInClient client = createSignInClient();
            Task<Void> task = client.signOut();
            task.addOnCompleteListener(unused -> {
                // The credential is dropped whether sign-out succeeds or fails.
                googleDriveCredential = null;
                Exception e = task.getException();
                if (e == null) {
                    onGoogleDriveLogout(true);
                } else {
                    Log.w(TAG, "Google Drive signing out failed with", e);
                    onGoogleDriveLogout(false);
                }
            });

            return true;
        }
        catch (Exception e) {
            Log.w(TAG, "Failed to create a sign-in client for logging out", e);
            onGoogleDriveLogout(false);
            return false;
        }
    }

    /** Asynchronously reads the auth token from Google. Native code is signaled back. */
    @SuppressWarnings("unused")
    public void startUpdatingAuthToken() {
        if (googleDriveCredential == null) {
            Log.e(TAG, "Attempt to start updating an auth token without a constructed GoogleDriveCredential");
            onGoogleDriveTokenUpdate(null);
            return;
        }

        // getToken blocks, so it runs on the shared thread pool. The native callback is therefore
        // invoked from a pool thread, not the UI thread.
        executor().execute(() -> {
            try {
                onGoogleDriveTokenUpdate(googleDriveCredential.getToken());
            } catch (Exception e) {
                Log.w(TAG, "Failed to get or update the Google Drive auth token", e);
                onGoogleDriveTokenUpdate(null);
            }
        });
    }

    /**
     * Returns an account that has a valid permission from the user to be reused.
     */
    @SuppressWarnings("unused")
    private GoogleSignInAccount findReusableLastSignedInAccount() throws Exception {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null)
            return null;

        // An account supports our required access scope?
        Set<Scope> scopes = account.getGrantedScopes();
        // The sign-in options request this scope, but the user may not have granted it.
        if (!scopes.contains(new Scope(SCOPE_DRIVE_FILE)))
            return null;

        return account;
    }

    /**
     * Creates a new credential for the given Google account.
     */
    private GoogleAccountCredential createCredentialForAccount(GoogleSignInAccount account) throws Exception {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(SCOPE_DRIVE_FILE));
        credential.setSelectedAccount(account.getAccount());
        return credential;
    }

    /**
     * Creates a new sign-in client.
     */
    private GoogleSignInClient createSignInClient() throws Exception {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(SCOPE_DRIVE_FILE))
                .build();
        return GoogleSignIn.getClient(this, signInOptions);
    }

    private void handleSignInIntent(int resultCode, @Nullable Intent intent) {
        if (resultCode != RESULT_OK) {
            onGoogleDriveLogin(false);
            return;
        }

        // Any previous credential is cleared before the async result arrives, so a failed sign-in
        // leaves no credential.
        googleDriveCredential = null;

        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
        task.addOnCompleteListener(result -> {
            final Exception e = task.getException();
            if (e != null) {
                Log.w(TAG, "Failed to perform a Google Drive signin", e);
                onGoogleDriveLogin(false);
                return;
            }

            GoogleSignInAccount account = task.getResult();
            if (account == null) {
                Log.w(TAG, "getSignedInAccountFromIntent() did not return an account");
                onGoogleDriveLogin(false);
                return;
            }

            try {
                googleDriveCredential = createCredentialForAccount(account);
                onGoogleDriveLogin(true);
            } catch (Exception e1) {
                Log.w(TAG, "Failed to create the credential from a Google Drive account", e1);
                onGoogleDriveLogin(false);
            }
        });
    }

    /**
     * Called from the native part when the user wants to watch Youtube music.
     * The Youtube application is opened directly for the intended search.
     */
    @SuppressWarnings("unused")
    public void launchYoutubeSongView(String searchTerms, boolean showSearchList) {
        // showSearchList chooses between the result list and opening the first result directly.
        if (showSearchList)
            youtubeHelper.openSearchList(searchTerms);
        else
            youtubeHelper.openFirstSearchResult(searchTerms);
    }

    private native void onGoogleDriveTokenUpdate(String token);

    private native void onGoogleDriveLogin(boolean success);

    private native void onGoogleDriveLogout(boolean success);

    public void setKeepScreenOn(boolean enable) {
        // Window flags must change on the UI thread. A missing window is silently ignored.
        runOnUiThread(() -> {
            try {
                Window window = getWindow();
                if (window == null)
                    return;

                if (enable)
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            catch (Exception e) {
                Log.w(TAG, e.getMessage(), e);
            }
        });
    }

    @SuppressWarnings("unused")
    public void showNativeTooltip(String tooltip) {
        
        // Toasts must be created on the UI thread, while native callers may be on another thread.
        runOnUiThread(() -> {
            Toast.makeText(this, tooltip, Toast.LENGTH_LONG).show();
        });
    }

    @SuppressWarnings("unused")
    public void terminateApplication() {
        runOnUiThread(() -> {
            // The task is removed from recents before the process exits with status 0.
            finishAndRemoveTask();
            System.exit(0);
        });
    }
}
