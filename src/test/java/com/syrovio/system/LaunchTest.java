/*
 * Checks how a file passed at launch reaches the native part. The activity keeps a VIEW intent
 * from its start and hands the file's bytes on only when checkPendingSharingIntent() is called, so
 * nothing arrives during setup(). A launcher start with no file hands on nothing, even after that
 * call.
 */
package com.syrovio.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The start, and a file opened with the app at launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void viewIntentAtLaunchIsDeferredUntilTheNativePartIsReady() throws Exception {
        // A real temporary file lets the activity read actual bytes through the file URI, and
        // exactly the written bytes must arrive.
        File file = File.createTempFile("favorites", ".csv");
        byte[] bytes = "1;2;3\n".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));

        AstCatalogActivity activity = Robolectric.buildActivity(AstCatalogActivity.class, intent).setup().get();
        ShadowAstActivity nativePart = Shadow.extract(activity);
        assertTrue(nativePart.fileContents.isEmpty());

        // The native part makes this call once it is ready; the deferred file is then delivered
        // once, in full.
        activity.checkPendingSharingIntent();
        assertEquals(1, nativePart.fileContents.size());
        assertArrayEquals(bytes, nativePart.fileContents.get(0));
    }

    @Test
    public void launchWithoutAFileHandsTheNativePartNothing() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AstCatalogActivity activity = Robolectric.buildActivity(AstCatalogActivity.class, intent).setup().get();

        activity.checkPendingSharingIntent();
        assertTrue(((ShadowAstActivity) Shadow.extract(activity)).fileContents.isEmpty());
    }
}
