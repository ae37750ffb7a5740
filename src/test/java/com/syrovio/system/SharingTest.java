/*
 * Covers file exchange with other apps. Files arriving by SEND or VIEW, at launch or later, are
 * held until checkPendingSharingIntent() is called and are handed on at once after that; only the
 * latest held intent is kept. Log and favorites exports are written under the app's files folder
 * and shared through a chooser as content URIs of the com.syrovio.system.catalog.sharing
 * authority, which the tests read back through the ContentResolver. Favorites import uses an
 * open-document request with code 1111, and backup a create-document request with code 1113.
 */
package com.syrovio.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/** Open a shared file, export the log and favorites, import and back up favorites. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /** FileProvider caches its roots per authority in a static, which outlives each test's files folder. */
    @Before
    public void forgetFileProviderRoots() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * setup() creates, starts and resumes the activity before the test acts; the controller is
     * returned so tests can deliver new intents.
     */
    private static ActivityController<AstCatalogActivity> launch(Intent intent) {
        return Robolectric.buildActivity(AstCatalogActivity.class, intent).setup();
    }

    private static ActivityController<AstCatalogActivity> launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static ShadowAstActivity nativePart(Activity activity) {
        return Shadow.extract(activity);
    }

    /**
     * Writes the text to a fresh temporary file and returns its file URI, so each handed-on file
     * can be told apart by its content.
     */
    private static Uri fileWith(String text) throws Exception {
        File file = File.createTempFile("shared", ".csv");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file);
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Reads a URI through the activity's resolver and closes the stream, to check what a shared
     * content URI actually serves.
     */
    private static String read(Activity activity, Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return text(in.readAllBytes());
        }
    }

    @Test
    public void sendIntentAtLaunchIsHandedOnOnceTheNativePartIsReady() throws Exception {
        // The file travels in EXTRA_STREAM rather than in the intent data, with a CSV type.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/csv").putExtra(Intent.EXTRA_STREAM, fileWith("sent"));
        AstCatalogActivity activity = launch(send).get();
        assertTrue(nativePart(activity).fileContents.isEmpty());

        activity.checkPendingSharingIntent();
        assertEquals(1, nativePart(activity).fileContents.size());
        assertEquals("sent", text(nativePart(activity).fileContents.get(0)));
    }

    @Test
    public void newIntentsAreDeferredUntilReadyThenHandedOnAtOnce() throws Exception {
        ActivityController<AstCatalogActivity> controller = launch();
        AstCatalogActivity activity = controller.get();
        ShadowAstActivity nativePart = nativePart(activity);

        // Two VIEW intents arrive before readiness: only the newer is kept, so a single file,
        // newest, is handed on.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, fileWith("older")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, fileWith("newest")));
        assertTrue(nativePart.fileContents.isEmpty());
        activity.checkPendingSharingIntent();
        assertEquals(1, nativePart.fileContents.size());
        assertEquals("newest", text(nativePart.fileContents.get(0)));

        // Once the native part is ready, a new VIEW intent is handed on immediately with no
        // further call.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, fileWith("at once")));
        assertEquals(2, nativePart.fileContents.size());
        assertEquals("at once", text(nativePart.fileContents.get(1)));

        // An intent with data but no action is ignored, leaving the count at two.
        controller.newIntent(new Intent().setData(fileWith("no action")));
        assertEquals(2, nativePart.fileContents.size());
    }

    /**
     * Takes the chooser the activity started and checks the SEND intent it wraps: the given MIME
     * type and a content URI under the app's sharing authority rather than a file URI.
     */
    private static Intent sharedThroughChooser(Activity activity, String type) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", uri.getScheme());
        assertEquals("com.syrovio.system.catalog.sharing", uri.getAuthority());
        return send;
    }

    @Test
    public void logExportSharesTheLogFileAndASecondExportReplacesIt() throws Exception {
        AstCatalogActivity activity = launch().get();

        // The first log is longer than the second, so any leftover tail of the first would show up
        // in the read-back of the second.
        activity.requestLogExport("first log, the longer one".getBytes(StandardCharsets.UTF_8));
        sharedThroughChooser(activity, "text/plain");
        activity.requestLogExport("second log".getBytes(StandardCharsets.UTF_8));
        Intent send = sharedThroughChooser(activity, "text/plain");

        assertEquals("second log", read(activity, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class)));
        // Both exports go to logs/astcatalog.txt under the files folder, and the second overwrites
        // the first.
        File file = new File(activity.getFilesDir(), "logs/astcatalog.txt");
        assertEquals("second log", text(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void favoritesExportSharesACsvUnderFavorites() throws Exception {
        AstCatalogActivity activity = launch().get();

        // The second argument names the file, which is placed under favorites/ in the files
        // folder.
        activity.requestFavoritesExport("7;3;120".getBytes(StandardCharsets.UTF_8), "favorites.csv");
        Intent send = sharedThroughChooser(activity, "text/csv");

        assertEquals("7;3;120", read(activity, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class)));
        assertTrue(new File(activity.getFilesDir(), "favorites/favorites.csv").isFile());
    }

    @Test
    public void importHandsThePickedDocumentOnAndACancelNothing() throws Exception {
        AstCatalogActivity activity = launch().get();
        ShadowAstActivity nativePart = nativePart(activity);

        activity.requestFavoritesImport();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1111, request.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        assertEquals("text/*", request.intent.getType());
        assertTrue(request.intent.hasCategory(Intent.CATEGORY_OPENABLE));

        // A cancelled pick delivers nothing.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(nativePart.fileContents.isEmpty());

        // The data URI of an OK result is read and its bytes handed on.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(fileWith("imported")));
        assertEquals(1, nativePart.fileContents.size());
        assertEquals("imported", text(nativePart.fileContents.get(0)));
    }

    @Test
    public void backupWritesTheBytesToThePickedDocumentAndACancelNothing() throws Exception {
        AstCatalogActivity activity = launch().get();
        byte[] backup = "7;3;120\n8;4;90\n".getBytes(StandardCharsets.UTF_8);

        activity.requestFavoritesBackup(backup, "backup.csv");
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1113, request.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        assertEquals("text/csv", request.intent.getType());
        assertEquals("backup.csv", request.intent.getStringExtra(Intent.EXTRA_TITLE));

        // Creating and then deleting a temp file gives a free path, so the cancel check can see
        // that nothing was created there.
        File target = File.createTempFile("backup", ".csv");
        assertTrue(target.delete());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(!target.exists());

        // On OK, the bytes passed to requestFavoritesBackup are written unchanged to the returned
        // URI.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        assertArrayEquals(backup, Files.readAllBytes(target.toPath()));
    }
}
